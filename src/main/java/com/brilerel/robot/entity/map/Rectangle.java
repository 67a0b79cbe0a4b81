/*
 * Describes a four-corner shape with corners A to D and an int type. Its static converters work
 * like those in Line: createX8 multiplies each coordinate by 6 and negates y, and originalX8
 * divides by 6 and negates y back. Both return a new Rectangle with new Points and the same type.
 */
package com.brilerel.robot.entity.map;

import android.graphics.Point;

public class Rectangle {

    /**
     * Example: a corner at (1, 2) becomes (6, -12).
     */
    public static Rectangle createX8(Rectangle rectangle){
        Rectangle temp = new Rectangle();
        temp.setPointA(new Point(rectangle.getPointA().x*6, -rectangle.getPointA().y*6));
        temp.setPointB(new Point(rectangle.getPointB().x*6, -rectangle.getPointB().y*6));
        temp.setPointC(new Point(rectangle.getPointC().x*6, -rectangle.getPointC().y*6));
        temp.setPointD(new Point(rectangle.getPointD().x*6, -rectangle.getPointD().y*6));
        temp.setType(rectangle.getType());
        return temp;
    }

    /**
     * Division truncates toward zero: (7, -13) gives 7/6 = 1 and -(-13)/6 = 2, so (1, 2), and the
     * remainders are lost.
     */
    public static Rectangle originalX8(Rectangle rectangle){
        Rectangle temp = new Rectangle();
        temp.setPointA(new Point(rectangle.getPointA().x/6, -rectangle.getPointA().y/6));
        temp.setPointB(new Point(rectangle.getPointB().x/6, -rectangle.getPointB().y/6));
        temp.setPointC(new Point(rectangle.getPointC().x/6, -rectangle.getPointC().y/6));
        temp.setPointD(new Point(rectangle.getPointD().x/6, -rectangle.getPointD().y/6));
        temp.setType(rectangle.getType());
        return temp;
    }
    /**
     * Starts every corner at (0, 0), so the converters see no null corner unless a setter stores
     * one.
     */
    public Rectangle(){
        pointA = new Point(0,0);
        pointB = new Point(0,0);
        pointC = new Point(0,0);
        pointD = new Point(0,0);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Defaults to 0 until set; both converters copy it unchanged.
     */
    protected int type;

    public Point getPointA() {
        return pointA;
    }

    public void setPointA(Point pointA) {
        this.pointA = pointA;
    }

    protected Point pointA;

    public Point getPointB() {
        return pointB;
    }

    public void setPointB(Point pointB) {
        this.pointB = pointB;
    }

    protected Point pointB;

    public Point getPointC() {
        return pointC;
    }

    public void setPointC(Point pointC) {
        this.pointC = pointC;
    }

    protected Point pointC;

    public Point getPointD() {
        return pointD;
    }

    public void setPointD(Point pointD) {
        this.pointD = pointD;
    }

    protected Point pointD;

}
