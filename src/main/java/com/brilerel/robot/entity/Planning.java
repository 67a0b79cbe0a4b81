/*
 * Holds one schedule entry as int and String fields and is Serializable through BaseBean. The
 * fastjson @JSONField names on the getters keep the capitalized field names as JSON keys instead
 * of the lower-case names fastjson would derive from the getter names. getFormatWeek turns the
 * stored week value into text from a resource array, and setEnableSwitch toggles the enable flag.
 * PlanningWrap extends this class and wraps another instance.
 */
package com.brilerel.robot.entity;

import android.content.Context;

import com.alibaba.fastjson.annotation.JSONField;
import com.brilerel.robot.R;

public class Planning extends BaseBean {
    /**
     * All these ints default to 0, so getFormatWeek fails until ScheduleWeek is set to 1 or
     * higher.
     */
    private int ScheduleWeek, ScheduleHour, ScheduleMinutes, ScheduleEnd, ScheduleEnable,
            ScheduleRoom, ScheduleType, ScheduleMode, ScheduleLoop;
    private String ScheduleArea;

    public Planning() {
    }

    /**
     * Without this name, fastjson would write the key as scheduleMinutes, lower-casing the first
     * letter taken from the getter name.
     */
    @JSONField(name = "ScheduleMinutes")
    public int getScheduleMinutes() {
        return ScheduleMinutes;
    }

    public void setScheduleMinutes(int scheduleMinutes) {
        ScheduleMinutes = scheduleMinutes;
    }

    @JSONField(name = "ScheduleWeek")
    public int getScheduleWeek() {
        return ScheduleWeek;
    }

    @JSONField(name = "ScheduleHour")
    public int getScheduleHour() {
        return ScheduleHour;
    }

    public void setScheduleHour(int scheduleHour) {
        ScheduleHour = scheduleHour;
    }

    @JSONField(name = "ScheduleMode")
    public int getScheduleMode() {
        return ScheduleMode;
    }

    public void setScheduleMode(int scheduleMode) {
        ScheduleMode = scheduleMode;
    }

    @JSONField(name = "ScheduleEnd")
    public int getScheduleEnd() {
        return ScheduleEnd;
    }

    public void setScheduleEnd(int scheduleEnd) {
        ScheduleEnd = scheduleEnd;
    }

    public String getFormatWeek(Context context) {
        // Week values are 1-based: 1 reads element 0 and 7 reads element 6, while 0 or a value
        // past the array's length throws ArrayIndexOutOfBoundsException.
        return context.getResources().getStringArray(R.array.array_week_901)[ScheduleWeek - 1];
    }

    public void setScheduleWeek(int scheduleWeek) {
        // Stored unchecked; the range is checked only when getFormatWeek indexes the array.
        ScheduleWeek = scheduleWeek;
    }

    @JSONField(name = "ScheduleEnable")
    public int getScheduleEnable() {
        return ScheduleEnable;
    }

    public void setScheduleEnable(int scheduleEnable) {
        ScheduleEnable = scheduleEnable;
    }

    @JSONField(name = "ScheduleType")
    public int getScheduleType() {
        return ScheduleType;
    }

    public void setScheduleType(int scheduleType) {
        ScheduleType = scheduleType;
    }

    @JSONField(name = "ScheduleArea")
    public String getScheduleArea() {
        return ScheduleArea;
    }

    public void setScheduleArea(String scheduleArea) {
        ScheduleArea = scheduleArea;
    }

    @JSONField(name = "ScheduleLoop")
    public int getScheduleLoop() {
        return ScheduleLoop;
    }

    public void setScheduleLoop(int scheduleLoop) {
        ScheduleLoop = scheduleLoop;
    }

    @JSONField(name = "ScheduleRoom")
    public int getScheduleRoom() {
        return ScheduleRoom;
    }

    public void setScheduleRoom(int scheduleRoom) {
        ScheduleRoom = scheduleRoom;
    }

    public void setEnableSwitch() {
        // Toggles the flag: 1 becomes 0, and any other value, such as 0 or 2, becomes 1.
        ScheduleEnable = ScheduleEnable == 1 ? 0 : 1;
    }
}
