/*
 * Plain holder for the five byte values of one alarm slot, with a getter and setter for each. Java
 * bytes are signed, so a week mask with its top bit set reads back as a negative number.
 */
package com.brilerel.robot.entity;

/**
 * One alarm slot of the AbleCloud robots, as the 5 bytes the device sends: number, on/off, week
 * mask, hour, minute.
 */
public class ClockInfo {

    private byte number;
    private byte isOpen;
    private byte week;
    private byte hour;
    private byte minute;

    /**
     * Leaves all five fields at 0.
     */
    public ClockInfo() {
    }

    /**
     * The arguments come in the order minute, hour, week, flag, unlike the field order:
     * ClockInfo(1, 30, 8, w, 1) is slot 1 at 8:30, on.
     */
    public ClockInfo(byte number, byte minute, byte hour, byte week, byte isOpen) {
        this.number = number;
        this.minute = minute;
        this.hour = hour;
        this.week = week;
        this.isOpen = isOpen;
    }

    public byte getNumber() {
        return number;
    }

    public void setNumber(byte number) {
        this.number = number;
    }

    public byte getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(byte isOpen) {
        this.isOpen = isOpen;
    }

    public byte getWeek() {
        return week;
    }

    public void setWeek(byte week) {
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
}
