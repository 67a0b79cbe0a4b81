/*
 * Represents a segment between two points with an int id, used for doors and virtual walls. Two
 * static helpers convert between scales. createLineX8 multiplies each coordinate by 6 and negates
 * y, and getOriginalLineX8 divides by 6 and negates y again to reverse it.
 */
package com.brilerel.robot.entity.map;

import android.graphics.Point;

public class Line {

    protected int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Example: start (2, 3) becomes (12, -18). The id is carried into the new Line.
     */
    public static Line createLineX8(Line line) {
        int startX = line.getStartPoint().x * 6;
        int startY = -line.getStartPoint().y * 6;
        int stopX = line.getStopPoint().x * 6;
        int stopY = -line.getStopPoint().y * 6;
        Point startPoint = new Point(startX, startY);
        Point stopPoint = new Point(stopX, stopY);
        return new Line(startPoint, stopPoint,line.getId());
    }

    /**
     * Integer division truncates toward zero, so coordinates that are not multiples of 6 lose
     * precision: (13, -19) gives (2, 3). The result has id 0 because the two-argument constructor
     * is used.
     */
    public static Line getOriginalLineX8(Line line) {
        int startX = line.getStartPoint().x / 6;
        int startY = -line.getStartPoint().y / 6;
        int stopX = line.getStopPoint().x / 6;
        int stopY = -line.getStopPoint().y / 6;
        Point startPoint = new Point(startX, startY);
        Point stopPoint = new Point(stopX, stopY);
        return new Line(startPoint, stopPoint);
    }

    /**
     * Shares the same Point objects rather than copying them, so changing a point's x or y through
     * one Line also changes the copy.
     */
    public Line(Line line) {
        startPoint = line.getStartPoint();
        stopPoint = line.getStopPoint();
        id = line.getId();
    }

    /**
     * The id stays at its default of 0 with this constructor.
     */
    public Line(Point startPoint, Point stopPoint) {
        this.startPoint = startPoint;
        this.stopPoint = stopPoint;
    }

    public Line(Point startPoint, Point stopPoint, int id) {
        this.startPoint = startPoint;
        this.stopPoint = stopPoint;
        this.id = id;
    }

    public Point getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(Point startPoint) {
        this.startPoint = startPoint;
    }

    protected Point startPoint;

    public Point getStopPoint() {
        return stopPoint;
    }

    public void setStopPoint(Point stopPoint) {
        this.stopPoint = stopPoint;
    }

    protected Point stopPoint;

    @Override
    public String toString() {
        // A null point prints as "null" instead of throwing.
        StringBuilder sb = new StringBuilder();
        sb.append("startPoint: ");
        if (startPoint == null) {
            sb.append("null");
        } else {
            sb.append("[" + startPoint.x + "," + startPoint.y + "]");
        }
        sb.append("  endPoint: ");
        if (stopPoint == null) {
            sb.append("null");
        } else {
            sb.append("[" + stopPoint.x + "," + stopPoint.y + "]");
        }

        return sb.toString();
    }
}
