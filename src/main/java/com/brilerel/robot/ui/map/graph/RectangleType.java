/*
 * Maps a GraphEvent to the int kind stored in a rectangle and checked by RectangleGraph.draw.
 */
package com.brilerel.robot.ui.map.graph;

import com.brilerel.robot.ui.map.GraphEvent;

public class RectangleType {

    public static final int TYPE_FORBIDDEN_CLEAN = 0;

    public static final int TYPE_FORBIDDEN_MOP = 1;

    public static final int TYPE_SELECT_AREA = 3;

    public static int getType(GraphEvent event) {
        switch (event) {
            case EVENT_CLEAN_FORBIDDEN:
                return TYPE_FORBIDDEN_CLEAN;
            case EVENT_MOP_FORBIDDEN:
                return TYPE_FORBIDDEN_MOP;
            case EVENT_SELECT_AREA:
                return TYPE_SELECT_AREA;
            default:
                // Any event other than the three listed falls back to the no-clean kind.
                return TYPE_FORBIDDEN_CLEAN;
        }
    }
}
