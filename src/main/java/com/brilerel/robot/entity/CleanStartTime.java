package com.brilerel.robot.entity;

/**
 * One CleanHistoryStartTime timeline item, mapped by fastjson from {"timestamp": ms, "data": id}:
 * data is the map id the clean started, timestamp when it was reported.
 */
public class CleanStartTime {

    private long data;
    private long timestamp;

    public long getData() {
        return data;
    }

    public void setData(long data) {
        this.data = data;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
