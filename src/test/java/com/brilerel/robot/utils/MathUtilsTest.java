/*
 * Checks the MathUtils geometry with small 3-4-5 and axis-aligned cases whose answers can be
 * worked by hand. It covers distance to a segment, rotation about a centre, the foot of a
 * perpendicular and the map-to-drawing scaling.
 */
package com.brilerel.robot.utils;

import android.graphics.Point;
import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The geometry the X801 map editors rest on: distances to segments, rotation, foot points. */
@RunWith(RobolectricTestRunner.class)
public class MathUtilsTest {

    @Test
    public void distanceToASegmentUsesTheNearerEndBeyondIt() {
        assertEquals(3, MathUtils.pointToLine(0, 0, 4, 0, 2, 3), 1e-9);
        // (7, 4) lies past the end (4, 0), so the distance is to that end: sqrt(3² + 4²) = 5, not
        // the perpendicular 4.
        assertEquals("beyond the end", 5, MathUtils.pointToLine(0, 0, 4, 0, 7, 4), 1e-9);
        assertEquals("on an end", 0, MathUtils.pointToLine(0, 0, 4, 0, 4, 0), 1e-9);
        assertEquals("a point segment", 5, MathUtils.pointToLine(1, 1, 1, 1, 4, 5), 1e-9);
        assertEquals(5, MathUtils.lineSpace(0, 0, 3, 4), 1e-9);
    }

    @Test
    public void pointsTurnAboutACentreAndDropOntoALine() {
        // The offset (10, 0) from the centre turns 90 degrees to (0, 10), so a positive angle
        // takes +x towards +y.
        PointF turned = MathUtils.obtainRoationPoint(new PointF(1, 1), new PointF(11, 1), 90);
        assertEquals("1.0 11.0", turned.x + " " + turned.y);
        turned = MathUtils.obtainRoationPoint(new PointF(0, 0), new PointF(-3, -4), 180);
        assertEquals("3.0 4.0", turned.x + " " + turned.y);
        PointF same = new PointF(2, 2);
        // A point on the centre comes back equal to itself at 45 degrees.
        assertEquals(same, MathUtils.obtainRoationPoint(same, new PointF(2, 2), 45));

        assertEquals(new Point(2, 7), MathUtils.getFootLine(new Point(2, 0), new Point(2, 9), new Point(5, 7)));
        assertEquals(new Point(2, 2), MathUtils.getFootLine(new Point(0, 0), new Point(4, 4), new Point(0, 4)));
        // (2, 3) becomes (12, -18): x is multiplied by 6 and y by -6.
        assertEquals("map units to drawing units", new Point(12, -18), MathUtils.getPointX8(new Point(2, 3)));
    }
}
