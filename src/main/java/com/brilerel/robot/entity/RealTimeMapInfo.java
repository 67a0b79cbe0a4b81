package com.brilerel.robot.entity;

/**
 * AbleCloud "clean_realtime" class data read by Gson: clean_data is the Base64 live map pack.
 */
public class RealTimeMapInfo {

    private String clean_data;

    public String getClean_data() {
        return clean_data;
    }
}
