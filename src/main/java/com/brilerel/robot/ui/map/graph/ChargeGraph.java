/*
 * Wraps a ChargePoint as a map graph: when its display switch is on, draws the charge bitmap from
 * DrawHelper centered on the point, and reports that bitmap's size and the point as center. A null
 * point draws nothing and centers at (0,0).
 */
package com.brilerel.robot.ui.map.graph;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import com.brilerel.robot.entity.ChargePoint;
import com.brilerel.robot.ui.map.DrawHelper;
import com.brilerel.robot.utils.MyLog;

public class ChargeGraph implements Graph {
     private ChargePoint chargePoint;

     public ChargePoint getChargePoint() {
          return chargePoint;
     }

     public void setChargePoint(ChargePoint chargePoint) {
          this.chargePoint = chargePoint;
     }

     public ChargeGraph(ChargePoint chargePoint) {
          this.chargePoint = chargePoint;
     }

     @Override
     public void draw(Canvas canvas) {
          MyLog.e("ChargeGraph", "draw");
          if (chargePoint == null) {
               return;
          }
          MyLog.e("ChargeGraph", chargePoint.toString());
          if(chargePoint.getDisplaySwitch()){
               Bitmap bitmap = DrawHelper.getInstance().getChargeBitmap();
               // Subtracting half the bitmap size centers the icon on the point instead of putting
               // its top-left corner there.
               canvas.drawBitmap(bitmap, chargePoint.getX() - bitmap.getWidth() / 2, chargePoint.getY() - bitmap.getHeight() / 2, null);
          }
     }

     @Override
     public int getHeight() {
          // Size comes from the shared bitmap, not the point, so it does not depend on chargePoint
          // being set.
          Bitmap bitmap = DrawHelper.getInstance().getChargeBitmap();
          int i = bitmap.getHeight();
          return i;
     }

     @Override
     public int getWidth() {
          return DrawHelper.getInstance().getChargeBitmap().getWidth();
     }

     @Override
     public Point getCenter() {
          if (chargePoint == null) {
               return new Point(0, 0);
          }
          return new Point(chargePoint.getX(), chargePoint.getY());
     }

     @Override
     public boolean isScale() {
          return false;
     }

}
