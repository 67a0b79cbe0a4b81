package com.brilerel.robot.entity;

import java.io.Serializable;

/**
 * One schedule row of the Aliyun robots: the week text shown, time, on/off flag, and the clean
 * type, mode and count. Serializable so lists of it travel in Intents.
 */
public class NewClockInfo implements Serializable {

    private String week;
    private byte hour;
    private byte minute;
    private byte open;
    private int clean_type;
    private int clean_mode;
    private int clean_count;

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public byte getHour() {
        return hour;
    }

    public void setHour(byte hour) {
        this.hour = hour;
    }

    public byte getMinute() {
        return minute;
    }

    public void setMinute(byte minute) {
        this.minute = minute;
    }

    public byte getOpen() {
        return open;
    }

    public void setOpen(byte open) {
        this.open = open;
    }

    public int getClean_type() {
        return clean_type;
    }

    public int getClean_mode() {
        return clean_mode;
    }

    public int getClean_count() {
        return clean_count;
    }
}
