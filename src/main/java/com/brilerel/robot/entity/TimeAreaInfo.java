package com.brilerel.robot.entity;

/**
 * EventBus event with the current clean's area (hundredths of m²) and time (seconds).
 */
public class TimeAreaInfo {

    private int area;
    private int time;

    public TimeAreaInfo(int area, int time) {
        this.area = area;
        this.time = time;
    }

    public int getArea() {
        return area;
    }

    public int getTime() {
        return time;
    }
}
