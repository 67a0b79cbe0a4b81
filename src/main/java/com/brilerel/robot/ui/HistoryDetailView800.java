/*
 * Renders a recorded path as a grid of cells that the user can pan and pinch-zoom. The constructor
 * decodes the Base64 records once into a flat list of (type, count) runs. Each onDraw walks those
 * runs with a shared x/y cursor and paints one point per non-empty cell. The touch handler updates
 * the drag offset and scale that onDraw reads when it builds its matrix.
 */
package com.brilerel.robot.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import com.brilerel.robot.R;
import com.brilerel.robot.utils.DataUtils;
import com.brilerel.robot.utils.DisplayUtil;
import com.brilerel.robot.utils.MyLog;

import java.util.ArrayList;

public class HistoryDetailView800 extends View implements View.OnTouchListener {
	private final String TAG = HistoryDetailView800.class.getSimpleName();
	private boolean isFirst;
	/**
	 * absX/absY are the grid origin read from the first record. x/y are the cursor that onDraw
	 * advances cell by cell and resets to that origin when it finishes.
	 */
	private int absX, absY, x, y, width, height;
	private ArrayList<String> mList;
	/**
	 * Flattened runs: an even index holds a cell type and the following odd index holds how many
	 * consecutive cells have that type.
	 */
	private ArrayList<Integer> dataList;
	private Paint canvas_paint;// 画板
	private Paint road_paint; // 画笔
	private Paint brPaint;
	private Paint drPaint;
	private Paint paint;// 画笔
	private Matrix matrix;
	private float curScale = 1f;
	private float orgScale = 1f;
	private float dragx;
	private float dragy;
	/**
	 * Finger distance when the current pinch began; the zoom ratio is the new distance divided by
	 * this one.
	 */
	float oriDis = 1f;
	private float minScale = 0.8f;
	public static final int NONE = 1;
	public static final int DRAG = 2;
	public static final int ZOOM = 3;
	/**
	 * Starts at 0, which matches none of NONE, DRAG or ZOOM, so move events before the first down
	 * do nothing.
	 */
	int mode = 0;
	PointF startPoint;// 移动初始点
	PointF midPoint;// 中心点
	private float dx;
	private float dy;
	/**
	 * Pixel pitch between cell centres; the road stroke is space - 4 = 2 px and the br/dr strokes
	 * are the full 6 px.
	 */
	private int space = 6;
	private String mSubdomain;

	public HistoryDetailView800(Context context, String subdomain,
			ArrayList<String> list) {
		super(context);
		mList = list;
		mSubdomain = subdomain;
		init();
		getData();
		setOnTouchListener(this);
	}

	private void init() {
		isFirst = true;
		dataList = new ArrayList<Integer>();
		startPoint = new PointF();
		matrix = new Matrix();
		paint = new Paint();
		canvas_paint = DisplayUtil.getMapPaint(this.getResources().getColor(
				R.color.paint_bg));
		road_paint = DisplayUtil.getMapPaint(this.getResources().getColor(
				R.color.road_color));
		road_paint.setStrokeWidth(space - 4);
		road_paint.setStrokeCap(Paint.Cap.ROUND);
		brPaint = DisplayUtil.getMapPaint(this.getResources().getColor(
				R.color.paint_br));
		brPaint.setStrokeWidth(space);
		drPaint = DisplayUtil.getMapPaint(this.getResources().getColor(
				R.color.paint_dr));
		drPaint.setStrokeWidth(space);
	}

	private int rowWid;
	private int mLength;

	/**
	 * The header comes from the first record only. Cell runs are taken from every record whose
	 * byte 2 equals 0x01, reading from index 10 in steps of three: type, count, then one skipped
	 * byte.
	 */
	private void getData() {
		if (mList != null && mList.size() > 0) {
			byte[] mByte = Base64.decode(mList.get(0), Base64.DEFAULT);
			absX = DataUtils.bytesToInt(new byte[] { mByte[3], mByte[4] }, 0);
			absY = DataUtils.bytesToInt(new byte[] { mByte[5], mByte[6] }, 0);
			x = absX;
			y = absY;
			rowWid = DataUtils.bytesToInt(new byte[] { mByte[6], mByte[7] }, 0);
			for (int i = 0; i < mList.size(); i++) {
				byte[] strBytes = Base64.decode(mList.get(i), Base64.DEFAULT);
				if (strBytes[2] == (byte) 0x01) {
					for (int j = 10; j < strBytes.length; j += 3) {
						byte mType = strBytes[j];
						byte mCount = strBytes[j + 1];
						dataList.add((int) (mType));
						// The count is masked to 0..255, so a count byte of 0xC8 gives 200, not
						// -56. The type keeps its signed value.
						dataList.add(mCount & 0xFF);
					}
				}
			}
			MyLog.e(TAG, "data length==:" + absX + "<->" + absY + "<->"
					+ rowWid);
		}
	}
	private byte tempdata = (byte) 0x00;
	private byte mapdata = (byte) 0x00;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (0 == width || 0 == height) {
			width = this.getMeasuredWidth();
			height = this.getMeasuredHeight();
		}
		// Clears the previous frame before filling the whole canvas with the background paint.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		canvas.drawPaint(canvas_paint);
		// The matrix is rebuilt every frame. It first moves the origin to the view centre plus the
		// drag offset, then scales about the centre. For example, width 400 and dragx 10 put the
		// origin at x = 210 before scaling.
		matrix.reset();
		matrix.postTranslate(width / 2 + dragx, height / 2 + dragy);
		matrix.postScale(curScale, curScale, width / 2, height / 2);
		canvas.concat(matrix);

		if (dataList != null && dataList.size() > 0) {
			for (int i = 0; i < dataList.size(); i += 2) {
				int mType = dataList.get(i);
				int mCount = dataList.get(i + 1);
				// Type 2 uses brPaint and type 3 uses drPaint. Other non-zero types reuse
				// whichever paint was chosen last.
				if (mType == 2) {
					paint = brPaint;
				} else if (mType == 3) {
					paint = drPaint;
				}
				for (int j = 0; j < mCount; j++) {
					// Row wrap: for example, with absX 0, rowWid 3 and a run of 5, cells land at
					// (0,0), (1,0), (2,0), (0,1) and (1,1).
					if (x >= rowWid) {
						x = absX;
						y = y + 1;
					}
					// Type 0 cells advance the cursor without drawing anything.
					if (mType != 0) {
						// x is negated, so columns grow leftward from the origin, while rows grow
						// downward.
						canvas.drawPoint(-x * space, y * space, paint);
						canvas.save();
					}
					x = x + 1;
				}
			}
			// Resets the cursor so the next onDraw walks the runs from the origin again instead of
			// continuing from where this frame stopped.
			x = absX;
			y = absY;
		}

	}

	/**
	 * 触碰事件处理
	 */
	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		// Masking strips the pointer index, so second-finger down and up events match the POINTER
		// cases.
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			initDraging(event);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			initZooming(event);
			break;
		case MotionEvent.ACTION_UP:
			// Saves the finished drag as the base offset for the next drag.
			dx = dragx;
			dy = dragy;
			mode = NONE;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Saves the finished pinch scale as the base for the next pinch.
			orgScale = curScale;
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			doDragOrZoom(event);
			break;
		}
		return true;
	}

	/**
	 * zoom or drag
	 * 
	 * @param event
	 */
	private void doDragOrZoom(MotionEvent event) {
		if (mode == DRAG) {
			// Screen movement is divided by the current scale, because the translate is applied
			// before the scale. At scale 2, a 30 px finger move shifts dragx by 15.
			dragx = (event.getX() - startPoint.x) / curScale + dx;
			dragy = (event.getY() - startPoint.y) / curScale + dy;
			MyLog.e(TAG, "Draging===:" + dragx + "," + dragy + "<--->" + dx
					+ "," + dy);
			invalidate();
		} else if (mode == ZOOM) {
			MyLog.e(TAG, "Zooming===:" + "<--->" + curScale);
			float newDis = DataUtils.distance(event);
			// Readings with fingers within 10 px of each other are ignored, which keeps the ratio
			// from jumping.
			if (newDis > 10f) {
				// For example, oriDis 100, newDis 150 and orgScale 1 give 1.5. The result is then
				// clamped to the range [0.8, 10].
				curScale = (newDis / oriDis) * orgScale;
				curScale = curScale >= 10 ? 10 : curScale;
				if (curScale <= minScale) {
					curScale = minScale;
				}
				invalidate();
			}
		}
	}

	/**
	 * init drag
	 * 
	 * @param event
	 */
	private void initDraging(MotionEvent event) {
		startPoint.set(event.getX(), event.getY());
		mode = DRAG;
	}

	/**
	 * init zoom
	 * 
	 * @param event
	 */
	private void initZooming(MotionEvent event) {
		oriDis = DataUtils.distance(event);
		// Zoom mode starts only if the fingers are more than 10 px apart; otherwise the mode stays
		// as it was.
		if (oriDis > 10f) {
			midPoint = DataUtils.midPoint(event);
			mode = ZOOM;
		}
	}
}
