/*
 * Extends Graph with editing: an edit-mode overlay, hit testing, and the drag, rotate and move
 * operations that a press sorted by getDownEvent leads to.
 */
package com.brilerel.robot.ui.map.graph;

import android.graphics.Canvas;

import com.brilerel.robot.ui.map.GraphAction;

public interface OperateGraph extends Graph {
     void drawEdit(Canvas canvas);

     boolean containPoint(int checkGraphX, int checkGraphY, float xhypotenuse);

     void drag(int checkGraphX, int checkGraphY);

     void rotate(int centerX, int centerY, int checkGraphX, int checkGraphY);

     void move(int checkGraphX, int checkGraphY);

     GraphAction getDownEvent(int checkGraphX, int checkGraphY, boolean isEdit);

}
