package com.brilerel.robot.entity;

/**
 * 预约时间
 */
public class StartTimeList extends BaseBean {

}
