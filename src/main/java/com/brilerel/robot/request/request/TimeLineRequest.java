package com.brilerel.robot.request.request;

/**
 * Time-ranged history query; start and end bound the records, and size caps one page.
 */
public interface TimeLineRequest extends MyRequest {
	long getStartTime(); //开始时间
	long getEndTime(); //截至时间
	int getSize(); //一次发送多少条数据
	String getIdentifier(); //事件属性的标识
}
