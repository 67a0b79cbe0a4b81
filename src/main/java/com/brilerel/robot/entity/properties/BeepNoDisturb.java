/*
 * Holds the quiet-hours window for the device beep: a start and end time (hour and minute, 22:00
 * to 08:00 by default) plus an on/off flag. The format getters give two-digit text for display.
 * getTime packs the four values into one int, one byte each, and setTime unpacks such an int back
 * into the fields, so the two are inverses for values from 0 to 255.
 */
package com.brilerel.robot.entity.properties;

import com.brilerel.robot.entity.BaseBean;

public class BeepNoDisturb extends BaseBean {
    /**
     * isSwitch : false
     * startHour : 22
     * startMinute : 0
     * endHour : 8
     * endMinute : 0
     */

    private boolean isSwitch = false;
    private int startHour = 22;
    private int startMinute = 0;
    private int endHour = 8;
    private int endMinute = 0;

    public int getStartMinute() {
        return startMinute;
    }

    /**
     * Values below 10 get a leading zero, so 5 becomes "05" while 30 stays "30"; the other three
     * format getters work the same way.
     */
    public String getFormatStartMinute() {
        if (startMinute < 10) {
            return "0" + startMinute;
        } else {
            return String.valueOf(startMinute);
        }
    }

    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

    public int getStartHour() {
        return startHour;
    }

    public String getFormatStartHour() {
        if (startHour < 10) {
            return "0" + startHour;
        } else {
            return String.valueOf(startHour);
        }
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getEndHour() {
        return endHour;
    }

    public String getFormatEndHour() {
        if (endHour < 10) {
            return "0" + endHour;
        } else {
            return String.valueOf(endHour);
        }
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public String getFormatEndMinute() {
        if (endMinute < 10) {
            return "0" + endMinute;
        } else {
            return String.valueOf(endMinute);
        }
    }

    public void setEndMinute(int endMinute) {
        this.endMinute = endMinute;
    }

    /**
     * Flips the flag; the overload below sets it to a given value.
     */
    public void setSwitch() {
        isSwitch = !isSwitch;
    }

    public boolean isSwitch() {
        return isSwitch;
    }

    public void setSwitch(boolean aSwitch) {
        isSwitch = aSwitch;
    }

    /**
     * Byte order from high to low is start hour, start minute, end hour, end minute; each value is
     * masked to 8 bits first. For the default 22:00 to 08:00 this is (22 << 24) + (8 << 8) =
     * 0x16000800.
     */
    public int getTime() {
        return ((startHour & 0xFF) << 24) + ((startMinute & 0xFF) << 16) + ((endHour & 0xFF) << 8) + (endMinute & 0xFF);
    }

    public void setTime(int value) {

        // Shift binds tighter than &, so each line takes (value >>> n) & 0xff; 0x16000800 gives
        // start hour 22, start minute 0, end hour 8, end minute 0.
        startHour = value >>> 24 & (0xff);
        startMinute = value >>> 16 & (0xff);
        endHour = value >>> 8 & (0xff);
        endMinute = (value & (0xff));
    }
}
