package com.brilerel.robot.entity;

/**
 * The app's map point: android.graphics.Point under the entity package, so it has the public x/y,
 * set() and equals() the map code uses.
 */
public class Point extends android.graphics.Point {

    public Point() {
        super();
    }

    public Point(int x, int y) {
        super(x, y);
    }
}
