package com.brilerel.robot.entity.map;

import java.util.ArrayList;
import java.util.List;

/**
 * Live map gathered across decodes: map points, door points and the bounds of every point seen.
 * The bounds are 0 until the first point arrives.
 */
public class RealMapData {

    private List<CoordinatePoint> points = new ArrayList<>();
    private List<CoordinatePoint> doorPoints = new ArrayList<>();
    private int maxX;
    private int minX;
    private int maxY;
    private int minY;
    private boolean hasX;
    private boolean hasY;

    public List<CoordinatePoint> getPoints() {
        return points;
    }

    public List<CoordinatePoint> getDoorPoints() {
        return doorPoints;
    }

    public int getMaxX() {
        return maxX;
    }

    public int getMinX() {
        return minX;
    }

    public int getMaxY() {
        return maxY;
    }

    public int getMinY() {
        return minY;
    }

    /**
     * Widens the x bounds to include x.
     */
    public void compareAndSetX(int x) {
        if (!hasX) {
            minX = x;
            maxX = x;
            hasX = true;
        } else if (x < minX) {
            minX = x;
        } else if (x > maxX) {
            maxX = x;
        }
    }

    /**
     * Widens the y bounds to include y.
     */
    public void compareAndSetY(int y) {
        if (!hasY) {
            minY = y;
            maxY = y;
            hasY = true;
        } else if (y < minY) {
            minY = y;
        } else if (y > maxY) {
            maxY = y;
        }
    }

    /**
     * Drops all points and bounds, for a new clean.
     */
    public void cleanData() {
        points.clear();
        doorPoints.clear();
        maxX = minX = maxY = minY = 0;
        hasX = hasY = false;
    }
}
