package com.brilerel.robot.entity.map;

/**
 * One point of the live map with its type (2 barrier, 3 door, 4 road ...).
 */
public class CoordinatePoint {

    private int x;
    private int y;
    private byte type;

    public CoordinatePoint(int x, int y, byte type) {
        this.x = x;
        this.y = y;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * x in the X8 drawing frame: scaled by 6, as Line.createLineX8.
     */
    public int getX8FormatX() {
        return x * 6;
    }

    /**
     * y in the X8 drawing frame: scaled by 6 and negated, as Line.createLineX8.
     */
    public int getX8FormatY() {
        return -y * 6;
    }
}
