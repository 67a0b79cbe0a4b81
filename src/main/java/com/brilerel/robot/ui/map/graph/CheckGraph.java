/*
 * Draws a check point from the inherited CheckPoint fields x, y and checked, as a checked or
 * unchecked icon centered on it, and turns a press near it into ACTION_CHECKED. It can only be
 * selected: containPoint returns false, drag, rotate and move do nothing, and size is reported as
 * 0. The walls list is only stored and handed back.
 */
package com.brilerel.robot.ui.map.graph;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import com.brilerel.robot.entity.map.CheckPoint;
import com.brilerel.robot.ui.map.DrawHelper;
import com.brilerel.robot.ui.map.GraphAction;
import com.brilerel.robot.utils.MathUtils;

import java.util.ArrayList;
import java.util.List;

public class CheckGraph extends CheckPoint implements OperateGraph {

     private static final String TAG = "CheckGraph";

     private List<Point> walls = new ArrayList<>();

     public List<Point> getWalls() {
          return walls;
     }

     public void setWalls(List<Point> walls) {
          this.walls = walls;
     }

     public CheckGraph(CheckPoint checkPoint) {
          super(checkPoint);
     }

     @Override
     public void draw(Canvas canvas) {
          Bitmap checkedBitmap = DrawHelper.getInstance().getCheckedBitmap();
          if (checked) {
               // Half-bitmap offsets center the icon on the point.
               canvas.drawBitmap(checkedBitmap, x - checkedBitmap.getWidth() / 2f, y - checkedBitmap.getHeight() / 2f, null);
          }
          else {
               canvas.drawBitmap(DrawHelper.getInstance().getUncheckedBitmap(), x - checkedBitmap.getWidth() / 2f, y - checkedBitmap.getHeight() / 2f, null);
          }
     }

     @Override
     public void drawEdit(Canvas canvas) {

     }

     @Override
     public boolean containPoint(int checkGraphX, int checkGraphY, float xhypotenuse) {
          return false;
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
          Bitmap checkedBitmap = DrawHelper.getInstance().getCheckedBitmap();
          // A press closer than half the checked bitmap width selects the point; with a 40 px
          // bitmap, 19 px away counts and 20 px does not.
          double lineSpace = MathUtils.lineSpace(downX, downY, getX(), getY());
          if (lineSpace < checkedBitmap.getWidth() / 2f) {
               return GraphAction.ACTION_CHECKED;
          }
          return GraphAction.ACTION_NONE;
     }

     @Override
     public int getHeight() {

          return 0;
     }

     @Override
     public int getWidth() {
          return 0;
     }

     @Override
     public Point getCenter() {
          return new Point(x, y);
     }

     @Override
     public boolean isScale() {
          return false;
     }

}
