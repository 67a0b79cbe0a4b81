/*
 * Represents a door segment built on Line that can be marked but not reshaped: draw renders the
 * line with the door paint, drawEdit puts a checked or unchecked icon at the midpoint depending on
 * isDelete, and a press near the midpoint returns ACTION_CHECKED in or out of edit mode. drag,
 * rotate and move do nothing.
 */
package com.brilerel.robot.ui.map.graph;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import com.brilerel.robot.entity.map.Line;
import com.brilerel.robot.ui.map.DrawHelper;
import com.brilerel.robot.ui.map.GraphAction;
import com.brilerel.robot.utils.MathUtils;

public class DoorGraph extends Line implements OperateGraph {
     //true 表示要删除,false表示要保留
     private boolean isDelete = false;

     public boolean isDelete() {
          return isDelete;
     }

     public void setDelete(boolean delete) {
          isDelete = delete;
     }


     public DoorGraph(Point startPoint, Point stopPoint) {
          super(startPoint, stopPoint);
     }

     public DoorGraph(Line line) {
          super(line);
     }

     @Override
     public void draw(Canvas canvas) {
          canvas.drawLine(startPoint.x, startPoint.y, stopPoint.x, stopPoint.y, DrawHelper.getInstance().getDoorPaint());
     }

     @Override
     public void drawEdit(Canvas canvas) {
          if (isDelete) {
               Bitmap bitmap = DrawHelper.getInstance().getCheckedBitmap();
               // getCenter builds a new Point on each call; the icon sits on the segment midpoint.
               canvas.drawBitmap(bitmap, getCenter().x - bitmap.getWidth() / 2, getCenter().y - bitmap.getWidth() / 2, null);
          }
          else {
               Bitmap bitmap = DrawHelper.getInstance().getUncheckedBitmap();
               canvas.drawBitmap(bitmap, getCenter().x - bitmap.getWidth() / 2, getCenter().y - bitmap.getWidth() / 2, null);
          }
     }

     @Override
     public boolean containPoint(int checkGraphX, int checkGraphY, float xhypotenuse) {
          double pointToLine = MathUtils.pointToLine(startPoint.x, startPoint.y, stopPoint.x, stopPoint.y, checkGraphX, checkGraphY);
          // True when the distance MathUtils.pointToLine reports is at most the caller's
          // tolerance, the bound included.
          return pointToLine <= xhypotenuse;
     }

     @Override
     public void drag(int checkGraphX, int checkGraphY) {
     }

     @Override
     public void rotate(int centerX, int centerY, int checkGraphX, int checkGraphY) {

     }

     @Override
     public void move(int checkGraphX, int checkGraphY) {

     }

     @Override
     public GraphAction getDownEvent(int downX, int downY, boolean isEdit) {
          Bitmap uncheckBitmap = DrawHelper.getInstance().getUncheckedBitmap();
          // The hit radius is a full unchecked-bitmap width around the midpoint, so with a 40 px
          // icon a press 39 px away still selects the door.
          double lineSpace = MathUtils.lineSpace(getCenter().x, getCenter().y, downX, downY);

          if (lineSpace < uncheckBitmap.getWidth()) {
               return GraphAction.ACTION_CHECKED;
          }

          return GraphAction.ACTION_NONE;
     }

     public int getHeight() {
          // Size is the segment's bounding box: ends (0,0) and (30,40) give width 30 and height
          // 40.
          int height = Math.abs(startPoint.y - stopPoint.y);
          return height;
     }

     public int getWidth() {
          int width = Math.abs(startPoint.x - stopPoint.x);
          return width;
     }

     @Override
     public Point getCenter() {
          return new Point((startPoint.x + stopPoint.x) / 2, (startPoint.y + stopPoint.y) / 2);
     }

     @Override
     public boolean isScale() {
          return false;
     }
}
