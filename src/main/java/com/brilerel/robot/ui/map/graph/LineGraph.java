/*
 * Represents an editable line segment built on Line. In edit mode drawEdit puts a delete icon on
 * the start point and an adjust icon on the stop point, and getDownEvent maps a press on those
 * icons to ACTION_DELETE or ACTION_DRAG; a press near the segment itself gives ACTION_MOVE. drag
 * moves only the stop point, so the start stays anchored while the line is adjusted.
 */
package com.brilerel.robot.ui.map.graph;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import com.brilerel.robot.entity.map.Line;
import com.brilerel.robot.ui.map.DrawHelper;
import com.brilerel.robot.ui.map.GraphAction;
import com.brilerel.robot.utils.MathUtils;

public class LineGraph extends Line implements OperateGraph {


     public LineGraph(Point startPoint, Point stopPoint) {
          super(startPoint, stopPoint);
     }

     public LineGraph(Line line) {
          super(line);
     }

     @Override
     public void draw(Canvas canvas) {
          canvas.drawLine(startPoint.x, startPoint.y, stopPoint.x, stopPoint.y, DrawHelper.getInstance().getLinePaint());
     }

     @Override
     public void drawEdit(Canvas canvas) {
          Bitmap delBitmap = DrawHelper.getInstance().getDelBitmap();
          Bitmap adjustBitmap = DrawHelper.getInstance().getAdjustBitmap();
          canvas.drawBitmap(delBitmap, startPoint.x - delBitmap.getWidth() / 2, startPoint.y - delBitmap.getHeight() / 2, null);
          canvas.drawBitmap(adjustBitmap, stopPoint.x - adjustBitmap.getWidth() / 2, stopPoint.y - adjustBitmap.getWidth() / 2, null);

     }

     @Override
     public boolean containPoint(int checkGraphX, int checkGraphY, float xhypotenuse) {
          // The tolerance bound is inclusive.
          double pointToLine = MathUtils.pointToLine(startPoint.x, startPoint.y, stopPoint.x, stopPoint.y, checkGraphX, checkGraphY);
          return pointToLine <= xhypotenuse;
     }

     @Override
     public void drag(int checkGraphX, int checkGraphY) {
          // Absolute position: the stop point jumps to the given spot.
          stopPoint.x = checkGraphX;
          stopPoint.y = checkGraphY;
     }

     @Override
     public void rotate(int centerX, int centerY, int checkGraphX, int checkGraphY) {

     }

     @Override
     public void move(int checkGraphX, int checkGraphY) {
          // Arguments are deltas; both ends shift together, keeping the length and angle.
          startPoint.x += checkGraphX;
          startPoint.y += checkGraphY;
          stopPoint.x += checkGraphX;
          stopPoint.y += checkGraphY;
     }

     @Override
     public GraphAction getDownEvent(int downX, int downY, boolean isEdit) {
          // Icons are tested only in edit mode, start before stop, each within half its own bitmap
          // width, the drawn icon's radius.
          if (isEdit) {
               Bitmap bitmap = DrawHelper.getInstance().getDelBitmap();
               double spaceStartPoint = MathUtils.lineSpace(startPoint.x, startPoint.y, downX, downY);
               if (spaceStartPoint < bitmap.getWidth() / 2f) {
                    return GraphAction.ACTION_DELETE;
               }

               bitmap = DrawHelper.getInstance().getAdjustBitmap();
               double spaceStopPoint = MathUtils.lineSpace(stopPoint.x, stopPoint.y, downX, downY);
               if (spaceStopPoint < bitmap.getWidth() / 2f) {
                    return GraphAction.ACTION_DRAG;
               }
          }


          double pointToLine = MathUtils.pointToLine(startPoint.x, startPoint.y, stopPoint.x, stopPoint.y, downX, downY);
          // Outside the icons, any press within 20 units of the segment moves it, in edit mode or
          // not.
          if (pointToLine < 20) {//因为是线判断现在宽再加点
               return GraphAction.ACTION_MOVE;
          }

          return GraphAction.ACTION_NONE;
     }

     public int getHeight() {
          int height = Math.abs(startPoint.y - stopPoint.y);
          return height;
     }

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
