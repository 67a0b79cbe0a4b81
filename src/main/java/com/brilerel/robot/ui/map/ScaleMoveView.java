/*
 * Pans and pinch-zooms whatever a subclass draws, turning one-finger drags and two-finger pinches
 * into a translation and a scale that onDraw folds into one Matrix on the canvas. onTouch keeps
 * live values (transX, transY, scale) that change during a gesture, and committed values
 * (currentDx, currentDy, currentScale) that each new drag or pinch is measured from and that are
 * updated when fingers lift. A tap detector runs on every event before canScale is checked, so
 * click and doubleClick still fire when scaling is off. getX and getY invert the last drawn matrix
 * to map screen touches back to content coordinates.
 */
package com.brilerel.robot.ui.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brilerel.robot.utils.MyLog;

public class ScaleMoveView extends View implements View.OnTouchListener {

     private static final String TAG = "ScaleView";
     /**
      * Live pan offset in content units, before scaling; onDraw multiplies it by scale, so the
      * on-screen shift is transX times scale.
      */
     private float transX;
     private float transY;
     private float currentScale = 1f;  //默认是缩放到1
     private float currentDy = 0;
     private float currentDx = 0;

     private Matrix matrix;

     private float maxScale = DEFAULT_MAX_SCALE;
     private float minScale = DEFAULT_MIN_SCALE;
     private final static float DEFAULT_MAX_SCALE = 3.0f;
     private final static float DEFAULT_MIN_SCALE = 0.6f;


     private float[] values = new float[9];
     private float scale = 1f;

     private PointF downPoint;
     private int pointerNum;
     private float originalDistance;

     private boolean isDoubleClickScale = false;             //是否通过双击来缩放
     private boolean touchScale = false;                  //是否通过触摸来缩放
     protected boolean canScale = true;                      //是否可以缩放
     private long lastTouchScaleTime;

     public long getLastTouchScaleTime() {
          return lastTouchScaleTime;
     }

     public boolean getTouchScale() {
          return touchScale;
     }

     /**
      * Sets both the live and the committed offset, so the next drag continues from here instead
      * of snapping back.
      */
     public void setTransX(float transX) {
          this.currentDx = transX;
          this.transX = transX;
     }

     public void setTransY(float transY) {
          this.currentDy = transY;
          this.transY = transY;
     }

     public void setScale(float scale) {
          this.scale = judgeScale(scale);
          this.currentScale = scale;
     }

     public float getScale() {

          return scale;
     }

     public void setMaxScale(float maxScale) {
          this.maxScale = maxScale;
     }

     public void setMinScale(float minScale) {
          this.minScale = minScale;
     }

     public void setCanScale(boolean canScale) {
          this.canScale = canScale;
     }


     /**
      * Undoes the matrix from the last onDraw, which maps content x to scale*(x+transX)+width/2:
      * with width 1000, transX 0 and scale 2, screen x 700 gives (700-500)/2 = 100. Before the
      * first draw the matrix is identity and x comes back unchanged.
      */
     public float getX(float x) {
          matrix.getValues(values);
          return (x - values[2]) / values[0];
     }

     public float getY(float y) {
          matrix.getValues(values);
          return (y - values[5]) / values[0];
     }

     protected Context context;
     protected int width;
     protected int height;

     public void setDoubleClickScale(boolean isDoubleClickScale) {
          this.isDoubleClickScale = isDoubleClickScale;
     }

     public ScaleMoveView(Context context) {
          this(context, null);
     }

     public ScaleMoveView(Context context, AttributeSet attrs) {
          this(context, attrs, 0);
     }

     public ScaleMoveView(Context context, AttributeSet attrs, int defStyleAttr) {
          super(context, attrs, defStyleAttr);
          this.context = context;
          initData();
     }

     private void initData() {
          downPoint = new PointF();
          matrix = new Matrix();

          setOnTouchListener(this);

     }

     @Override
     public boolean onTouch(View v, MotionEvent event) {
          // With canScale false the event is still consumed but never pans or zooms.
          touchHelper(event);
          if (!canScale) {
               return true;
          }
          // Masking strips the pointer index bits so POINTER_DOWN and POINTER_UP match whichever
          // finger caused them.
          int action = (event.getAction() & MotionEvent.ACTION_MASK);//取出动作类型,用于区分多点触控事件
          switch (action) {
               case MotionEvent.ACTION_DOWN:
                    //第一个点
                    downPoint.set(event.getX(), event.getY());
                    pointerNum = 1;
                    break;
               case MotionEvent.ACTION_POINTER_DOWN:
                    //第二个点,第三点
                    originalDistance = distance(event);
                    pointerNum++;
                    break;
               case MotionEvent.ACTION_MOVE:
                    if (pointerNum == 1) {
                         // Dividing the finger delta by scale cancels the later multiplication in
                         // onDraw, so content follows the finger: at scale 2 a 100 px drag adds 50
                         // to transX and moves the view 100 px.
                         transX = (event.getX() - downPoint.x) / scale + currentDx;
                         transY = (event.getY() - downPoint.y) / scale + currentDy;
                    }
                    else if (pointerNum > 1) {
                         // Scale is relative to the committed scale: fingers 200 px apart
                         // spreading to 300 px at currentScale 1 give 1.5, then clamped to the
                         // limits.
                         scale = (distance(event) / originalDistance) * currentScale;//按两指距离的比例计算缩放
                         scale = judgeScale(scale);
                    }
                    touchScale = true;
                    invalidate();
                    break;
               case MotionEvent.ACTION_POINTER_UP:
                    pointerNum--;
                    // Back to one finger: restart the pan from the finger still down and commit
                    // the pinch, otherwise the next move would jump by the gap between fingers.
                    // With two fingers, the one left is index 1 when index 0 lifted, otherwise
                    // index 0.
                    if (pointerNum == 1) {

                         if (event.getActionIndex() == 0) {
                              downPoint.set(event.getX(1), event.getY(1));
                         }
                         else {
                              downPoint.set(event.getX(0), event.getY(0));
                         }
                         currentDx = transX;
                         currentDy = transY;
                         currentScale = scale;
                    }

                    break;
               case MotionEvent.ACTION_UP:
                    pointerNum = 0;
                    currentDx = transX;
                    currentDy = transY;
                    lastTouchScaleTime = System.currentTimeMillis();
                    break;
          }
          return true;
     }

     private long downTime, upTime;       //用来监听双击的时间
     private int clickMode;              //用来监听双击的次数

     /**
      * Doubles the committed scale, or halves it once at or above maxScale, clamping either way;
      * with limits 0.6 and 3 the steps run 1, 2, 3, 1.5, 3. Translation is left as is.
      */
     private void doubleClickScale() {
          if (isDoubleClickScale) {
               if (currentScale >= maxScale) {
                    scale = currentScale * 0.5f;
               }
               else {
                    scale = currentScale * 2;
               }
               scale = judgeScale(scale);
               currentScale = scale;
               invalidate();
          }
     }


     //边界控制
     private float judgeScale(float scale) {
          if (scale > maxScale) {
               scale = maxScale;
          }
          else if (scale < minScale) {
               scale = minScale;
          }
          return scale;
     }

     //双击和单击事件
     private void touchHelper(MotionEvent event) {
          int action = event.getAction();
          switch (action) {
               case MotionEvent.ACTION_DOWN:
                    downTime = System.currentTimeMillis();
                    if (downTime - upTime > 200) {
                         clickMode = 0;
                    }
                    break;
               case MotionEvent.ACTION_UP:
                    upTime = System.currentTimeMillis();
                    if (upTime - downTime < 100) {
                         if (clickMode == 1) {
                              doubleClickScale();
                              doubleClick(event.getX(), event.getY());
                              clickMode = 0;
                         }
                         else {
                              clickMode = 1;
                         }
                         click();
                    }
                    else {
                         clickMode = 0;
                    }
                    break;
          }
     }

     //计算多点触摸时候2点之间的距离
     public float distance(MotionEvent event) {
          float x = event.getX(0) - event.getX(1);
          float y = event.getY(0) - event.getY(1);
          return (float) Math.sqrt(x * x + y * y);
     }

     @Override
     protected void onDraw(Canvas canvas) {
          super.onDraw(canvas);
          if (width == 0 || height == 0) {
               width = getMeasuredWidth();
               height = getMeasuredHeight();
          }
          MyLog.e(TAG, "transX: " + transX + "transY: " + transY + "scale: " + scale);
          MyLog.e(TAG, "width: " + width + "height: " + height);
          drawBefore();
          matrix.reset();
          // Translate first, then scale about the view center, so the content origin lands at the
          // center shifted by scale times the offsets; drawing after this call uses content
          // coordinates.
          matrix.postTranslate(width / 2f + transX, height / 2f + transY);
          matrix.postScale(scale, scale, width / 2, height / 2);
          canvas.concat(matrix);
     }

     protected void drawBefore() {
     }

     public void doubleClick(float x, float y) {

     }

     public void click() {

     }

}
