/*
 * Common contract for map items: draw on a canvas and report center, size and scalability.
 */
package com.brilerel.robot.ui.map.graph;

import android.graphics.Canvas;
import android.graphics.Point;

public interface Graph {
     //画笔和图片统一由 DrawHelper 提供
     void draw(Canvas canvas);
     Point getCenter();
     int getHeight();
     int getWidth();
     boolean isScale();
}
