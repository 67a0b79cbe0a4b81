/*
 * Represents an editable divider segment built on Line: it draws the segment and, when pointList
 * holds two or more points, a solid overlay between the points MathUtils.getFootLine returns for
 * the first two. getDownEvent sorts a press, records which endpoint it grabbed and clears
 * pointList; callers then use drag to place that endpoint or move to shift the whole segment. drag
 * relies on the dragPoint left by the last getDownEvent.
 */
package com.brilerel.robot.ui.map.graph;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import com.brilerel.robot.entity.map.Line;
import com.brilerel.robot.ui.map.DrawHelper;
import com.brilerel.robot.ui.map.GraphAction;
import com.brilerel.robot.utils.MathUtils;

import java.util.List;

public class DivideGraph extends Line implements OperateGraph {
     //用以区分新增和绘制的,
     private boolean newAdd = false;
     //被拖拽的点
     private int dragPoint = 0;

     private List<Point> pointList;

     public List<Point> getPointList() {
          return pointList;
     }

     public void setPointList(List<Point> pointList) {
          this.pointList = pointList;
     }

     public boolean isNewAdd() {
          return newAdd;
     }

     public void setNewAdd(boolean newAdd) {
          this.newAdd = newAdd;
     }

     public DivideGraph(Point startPoint, Point stopPoint) {
          super(startPoint, stopPoint);
     }

     public DivideGraph(Line line) {
          super(line);
     }

     @Override
     public void draw(Canvas canvas) {
          canvas.drawLine(startPoint.x, startPoint.y, stopPoint.x, stopPoint.y, DrawHelper.getInstance().getDoorLinePaint());
          // Only the first two points are used; fewer than two means no overlay.
          if (pointList != null && pointList.size() >= 2) {
               Point point1 = MathUtils.getFootLine(startPoint, stopPoint, pointList.get(0));
               Point point2 = MathUtils.getFootLine(startPoint, stopPoint, pointList.get(1));
               canvas.drawLine(point1.x, point1.y, point2.x, point2.y, DrawHelper.getInstance().getDoorSolidPaint());
          }
     }

     @Override
     public void drawEdit(Canvas canvas) {
          Bitmap bitmap = DrawHelper.getInstance().getAdjustBitmap();
          canvas.drawBitmap(bitmap, startPoint.x - bitmap.getWidth() / 2, startPoint.y - bitmap.getHeight() / 2, null);
          canvas.drawBitmap(bitmap, stopPoint.x - bitmap.getWidth() / 2, stopPoint.y - bitmap.getWidth() / 2, null);
     }

     @Override
     public boolean containPoint(int checkGraphX, int checkGraphY, float xhypotenuse) {
          double pointToLine = MathUtils.pointToLine(startPoint.x, startPoint.y, stopPoint.x, stopPoint.y, checkGraphX, checkGraphY);
          return pointToLine <= xhypotenuse;
     }

     @Override
     public void drag(int checkGraphX, int checkGraphY) {
          // Arguments are absolute positions; the endpoint chosen by the last getDownEvent goes
          // there, startPoint by default.
          if (dragPoint == 0) {
               startPoint.x = checkGraphX;
               startPoint.y = checkGraphY;
          }
          else {
               stopPoint.x = checkGraphX;
               stopPoint.y = checkGraphY;
          }
     }

     @Override
     public void rotate(int centerX, int centerY, int checkGraphX, int checkGraphY) {

     }

     @Override
     public void move(int checkGraphX, int checkGraphY) {
          // Unlike drag, these arguments are deltas: move(5, -3) takes a start of (10, 10) to (15,
          // 7).
          startPoint.x += checkGraphX;
          startPoint.y += checkGraphY;
          stopPoint.x += checkGraphX;
          stopPoint.y += checkGraphY;
     }

     @Override
     public GraphAction getDownEvent(int checkGraphX, int checkGraphY, boolean isEdit) {
          if (isEdit) {
               Bitmap bitmap = DrawHelper.getInstance().getAdjustBitmap();
               double spaceStartPoint = MathUtils.lineSpace(startPoint.x, startPoint.y, checkGraphX, checkGraphY);
               // Endpoints get a full bitmap width of reach and the start is tested first, so
               // where the two ends overlap the start wins.
               if (spaceStartPoint < bitmap.getWidth()) {
                    dragPoint = 0;
                    // Any hit drops the overlay points, so the solid overlay disappears once the
                    // divider is touched.
                    pointList = null;
                    return GraphAction.ACTION_DRAG;
               }
               double spaceStopPoint = MathUtils.lineSpace(stopPoint.x, stopPoint.y, checkGraphX, checkGraphY);
               if (spaceStopPoint < bitmap.getWidth()) {
                    dragPoint = 1;
                    pointList = null;
                    return GraphAction.ACTION_DRAG;
               }
          }


          double pointToLine = MathUtils.pointToLine(startPoint.x, startPoint.y, stopPoint.x, stopPoint.y, checkGraphX, checkGraphY);
          // Off the handles, a press within 20 units of the segment moves the whole divider, in
          // edit mode or not.
          if (pointToLine < 20) {//因为是线判断现在宽再加点
               pointList = null;
               return GraphAction.ACTION_MOVE;
          }


          return GraphAction.ACTION_NONE;
     }

     @Override
     public int getHeight() {
          int height = Math.abs(startPoint.y - stopPoint.y);
          return height;
     }

     @Override
     public int getWidth() {
          int width = Math.abs(startPoint.x - stopPoint.x);
          return width;
     }

     @Override
     public Point getCenter() {
          // Integer midpoint, truncated: ends at x 3 and 6 give 4.
          return new Point((startPoint.x + stopPoint.x) / 2, (startPoint.y + stopPoint.y) / 2);
     }

     @Override
     public boolean isScale() {
          return false;
     }
}
