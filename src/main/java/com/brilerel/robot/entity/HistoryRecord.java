/*
 * Bean for one clean record, filled field by field through its setters. start_time is a boxed
 * Long, so it stays null until set. historyData and the other fields are stored exactly as passed.
 * Every field is itself Serializable, so the whole record can go into an Intent.
 */
package com.brilerel.robot.entity;

import java.io.Serializable;

/**
 * One clean record: its times, area, start/stop reasons and the Base64 map packs in pack order.
 * Serializable so it can travel in an Intent to the detail screens.
 */
public class HistoryRecord implements Serializable {

    /**
     * Has a setter but no getter in this class.
     */
    private String lineSpace;
    /**
     * Boxed: getStart_time returns null when it was never set, and unboxing that to long throws
     * NullPointerException.
     */
    private Long start_time;
    private int work_time;
    private int clean_area;
    /**
     * Separate from start_time; HistoryActivity fills only start_time, so timestamp stays 0 there.
     */
    private long timestamp;
    private int start_reason;
    private int stop_reason;
    private String[] historyData;

    public void setLineSpace(String lineSpace) {
        this.lineSpace = lineSpace;
    }

    public Long getStart_time() {
        return start_time;
    }

    public void setStart_time(Long start_time) {
        this.start_time = start_time;
    }

    public int getWork_time() {
        return work_time;
    }

    public void setWork_time(int work_time) {
        this.work_time = work_time;
    }

    public int getClean_area() {
        return clean_area;
    }

    public void setClean_area(int clean_area) {
        this.clean_area = clean_area;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getStart_reason() {
        return start_reason;
    }

    public void setStart_reason(int start_reason) {
        this.start_reason = start_reason;
    }

    public int getStop_reason() {
        return stop_reason;
    }

    public void setStop_reason(int stop_reason) {
        this.stop_reason = stop_reason;
    }

    public String[] getHistoryData() {
        return historyData;
    }

    /**
     * Keeps the caller's array without copying, so later changes to that array show here.
     */
    public void setHistoryData(String[] historyData) {
        this.historyData = historyData;
    }
}
