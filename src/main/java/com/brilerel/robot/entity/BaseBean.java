/*
 * Empty Serializable base type, so Planning and PlanningWrap, which extend it, are Serializable
 * too.
 */
package com.brilerel.robot.entity;

import java.io.Serializable;

public class BaseBean implements Serializable
{
}
