package com.brilerel.robot.entity;

/**
 * A line segment in map units: start (sx, sy) and end (ex, ey).
 */
public class LineInfo {
    public int sx;
    public int sy;
    public int ex;
    public int ey;
}
