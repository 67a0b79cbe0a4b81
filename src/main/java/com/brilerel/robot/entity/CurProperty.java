/*
 * Empty class with no fields or methods, so its instances carry no state.
 */
package com.brilerel.robot.entity;

public class CurProperty
{
}
