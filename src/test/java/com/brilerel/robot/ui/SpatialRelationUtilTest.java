package com.brilerel.robot.ui;

import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Inside and on-the-edge tests of a point against an L-shaped room. */
@RunWith(RobolectricTestRunner.class)
public class SpatialRelationUtilTest {

    @Test
    public void tellsInsideOutsideAndOnTheEdge() {
        // an L: 10 wide at the bottom, 4 wide above y = 4
        List<Point> room = Arrays.asList(new Point(0, 0), new Point(10, 0), new Point(10, 4), new Point(4, 4),
                new Point(4, 10), new Point(0, 10));
        StringBuilder inside = new StringBuilder(), edge = new StringBuilder();
        for (Point p : new Point[]{new Point(2, 8), new Point(8, 2), new Point(8, 8), new Point(-1, 2),
                new Point(10, 2), new Point(6, 4), new Point(0, 0)}) {
            inside.append(SpatialRelationUtil.isPolygonContainsPoint(room, p) ? 'i' : '-');
            edge.append(SpatialRelationUtil.isPointInPolygonBoundary(room, p) ? 'e' : '-');
        }
        assertEquals("ii----i", inside.toString()); // of the edges, only the left one counts as inside
        assertEquals("----eee", edge.toString());
    }
}
