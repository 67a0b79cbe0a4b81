/*
 * Rasterizes one saved map into a 1500×1500 offscreen bitmap, then shows it centred and scaled to
 * the view, with a charging-base icon on top. The map is drawn from live SLAM byte chunks when
 * present, otherwise from the history run list. Both paths paint cells column by column and record
 * every drawn pixel, and setToMid uses those pixels to compute the midpoint and scale that
 * onDraw's matrix applies. A map id of 0 leaves all of this unset and only the background is
 * painted.
 */
package com.brilerel.robot.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;

import com.glidebitmappool.GlideBitmapPool;
import com.brilerel.robot.R;
import com.brilerel.robot.entity.HistoryInfo901;
import com.brilerel.robot.entity.Point;
import com.brilerel.robot.utils.DataUtils;
import com.brilerel.robot.utils.DisplayUtil;
import com.brilerel.robot.utils.MyLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MapManageItemView extends View {
	private int x, width, height, y;
	private final String TAG = MapManageItemView.class.getSimpleName();
	private HashMap<String, byte[]> realSlam, realSlamData;
	private HashMap<Integer, Paint> drawHm;
	private int color;
	private HistoryInfo901 mapInfo;
	/**
	 * Holds the map id. When it is 0, init and initdata are skipped, so onDraw must not touch the
	 * bitmap, matrix state or chargeP.
	 */
	private final long startTime;
	private Context context;
	private Paint paint_1, paint_2;// slam
	private Paint pt;
	private Paint paint_slam, cvPaint;
	private Bitmap chb_bitmap;
	private int dif;
	private int chwid, chhei;
	private Rect chRect;
	private Bitmap mapBitmap;
	private Canvas mapCanvas;
	private Bitmap scBitmap;
	/**
	 * initPaint runs even for an empty map, because onDraw always needs the background colour.
	 */
	public MapManageItemView(Context context,HistoryInfo901 mapInfo) {
		super(context);
		this.context=context;
		this.mapInfo = mapInfo;
		startTime = this.mapInfo.getMapid();
		if (startTime != 0) {
			init();
			initdata();
		}
		initPaint();
	}

	private void initdata() {
		chargeP = new Point();
		realSlam = mapInfo.getRealSlam();
		if (mapInfo.getChargeP() != null) {
			chargeP.set(mapInfo.getChargeP().x, mapInfo.getChargeP().y);
		}
	}

	private void init() {
		isFirstScale = true;
		xList = new ArrayList<Integer>();
		yList = new ArrayList<Integer>();
		unByte = new byte[2];
		midP = new PointF();
		lastP = new Point();
		// Map coordinates are shifted by 750 and y is flipped as 1500 - y, placing the map's
		// origin at the bitmap centre.
		mapBitmap = GlideBitmapPool.getBitmap(1500, 1500,
				Bitmap.Config.ARGB_8888);
		mapCanvas = new Canvas(mapBitmap);
		// The icon copy scaled to one third is used only for its half extents, so the full icon is
		// drawn into a one-third-size rectangle.
		matrixs.postScale(1f/3f, 1f/3f);// 长的缩放比例
		
        chb_bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.charge_base);
        chRect = new Rect(0, 0, chb_bitmap.getWidth(), chb_bitmap.getHeight());
        scBitmap=Bitmap.createBitmap(chb_bitmap, 0, 0, chb_bitmap.getWidth(),chb_bitmap.getHeight(), matrixs, true);
        chwid=scBitmap.getWidth()/2;
        chhei=scBitmap.getHeight()/2;
	}

	private void initPaint() {
		drawHm = DisplayUtil.getdrPainthm(context);
		 color = this.getResources().getColor(R.color.all_title_color);
		paint_slam = new Paint();
		paint_1 = DisplayUtil.getMapPaint(this.getResources().getColor(
				R.color.obstacles_color));
		 paint_2 = drawHm.get(1);
		 pt = new Paint();
		 pt.setFilterBitmap(false);
		 pt.setAntiAlias(false);
	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (0 == width || 0 == height) {
			width = this.getMeasuredWidth();
			height = this.getMeasuredHeight();
		}
		canvas.drawColor(color);
		if (startTime != 0) {
			// Moves the map's content midpoint to the view centre, then scales about that centre
			// by sc.
			matrix.reset();
			matrix.postTranslate(width / 2 - midP.x, height / 2
					- midP.y);
			matrix.postScale(sc, sc, width / 2,
					height / 2);
			canvas.concat(matrix);
			// The map is re-rasterized into the offscreen bitmap on each draw before the bitmap is
			// blitted with unfiltered pixels.
			drawMap(mapCanvas);
			canvas.drawBitmap(mapBitmap, 0, 0, pt);
			// The icon is drawn only when both charge coordinates are non-zero.
			if (chargeP.x != 0 && chargeP.y != 0) {
				canvas.drawBitmap(chb_bitmap, chRect, getDstRects(
                        chargeP.x, chargeP.y), null);
			}
		}
	}
	private Matrix matrix = new Matrix();
	private Matrix matrixs = new Matrix();
	/**
	 * Stays 0 until setScale sees a positive height span.
	 */
	private float sc;
	/**
	 * Pixel coordinates of every drawn cell, collected for the bounds computed in setToMid.
	 */
	private ArrayList<Integer> xList, yList;
	private byte[] unByte;
	private Point chargeP;
	private boolean isFirstScale;
	private Point lastP;
	private PointF midP;

	/**
	 * Live SLAM chunks take priority over the stored history run list.
	 */
	private void drawMap(Canvas canvas) {
		if (realSlam != null && realSlam.size() > 0) {
			drawRealSlam(canvas);
		} else {
			drawHistoryMap(canvas);
		}
	}

	private void drawRealSlam(Canvas canvas) {
		if (realSlam != null && realSlam.size() > 0) {
			xList.clear();
			yList.clear();
			for (Map.Entry<String, byte[]> entry : realSlam.entrySet()) {
				byte[] mValues = entry.getValue();
				MyLog.e(TAG, "drawSlamBytes:" + mValues.length);
				if (mValues.length > 0) {
					// Bytes 2-3 and 4-5 give the chunk's start column and top row, both shifted by
					// 750. Bytes 6-7 are subtracted from absY to give the row where each column
					// stops.
					int absX = 750 + DataUtils.bytesToInt(
							new byte[] { mValues[2], mValues[3] }, 0);
					int absY = 750 + DataUtils.bytesToInt(
							new byte[] { mValues[4], mValues[5] }, 0);
					int rol = absY - DataUtils.bytesToInt(
							new byte[] { mValues[6], mValues[7] }, 0);
					y = absY;
					x = absX;
					int dataLen = mValues.length;
					// Runs start at index 8 as (type, count) byte pairs, each masked to 0..255.
					for (int i = 8; i < dataLen; i += 2) {
						int mType = (mValues[i] & 0xff);
						int mCount = (mValues[i + 1] & 0xff);
						// Type 1 uses the obstacle paint, 2 and 11 use paint_2, 4 uses table entry
						// 25, and types above 11 use entry type - 10. Any other type keeps the
						// previous paint.
						if (mType == 1) {
							paint_slam = paint_1;
						} else if (mType == 2 || mType == 11) {
							paint_slam = paint_2;
						} else if (mType == 4) {
							paint_slam = drawHm.get(25);
						} else if (mType > 11) {
							paint_slam = drawHm.get(mType - 10);
						}
						for (int j = 0; j < mCount; j++) {
							// Cells fill downward, then step one column left. With absY 760 and
							// rol 758, a run of 4 lands at (x,760), (x,759), (x-1,760) and
							// (x-1,759).
							if (y <= rol) {
								x = x - 1;
								y = absY;
							}
							// Type 3 cells advance the cursor without being drawn or counted in
							// the bounds.
							if (mType != 3) {
								canvas.drawPoint(x, 1500 - y, paint_slam);
								xList.add(x);
								yList.add(1500 - y);
							}
							y = y - 1;
						}
					}
					x = absX;
					y = absY;
					canvas.save();
					canvas.restore();
				}
			}
			// Bounds are taken once, after all chunks are drawn.
			setToMid();
		}
	}

	private void drawHistoryMap(Canvas canvas) {
		if (mapInfo != null) {
			xList.clear();
			yList.clear();
			// The history list uses the same column walk, starting at maxX/maxY and wrapping at
			// minY, without the 750 shift.
			int absX = mapInfo.getMaxX();
			int absY = mapInfo.getMaxY();
			int rol = mapInfo.getMinY();
			ArrayList<Integer> dataList = mapInfo.getTypeList();
			if (dataList != null && dataList.size() > 0) {
				x = absX;
				y = absY;
				int size = dataList.size();
				for (int i = 0; i < size; i += 2) {
					int m = dataList.get(i);
					int j = dataList.get(i + 1);

					if (m == 1) {
						paint_slam = paint_1;
					} else if (m == 2 || m == 11) {
						paint_slam = paint_2;
					} else if (m == 4) {
						paint_slam = drawHm.get(25);
					} else if (m > 11) {
						paint_slam = drawHm.get(m - 10);
					}
					for (int k = 0; k < j; k++) {
						if (y <= rol) {
							x = x - 1;
							y = absY;
						}
						if (m != 3) {
							canvas.drawPoint(x, 1500 - y, paint_slam);
							xList.add(x);
							yList.add(1500 - y);
						}
						y = y - 1;
					}
				}
				x = absX;
				y = absY;
				canvas.save();
				canvas.restore();
			}
			setToMid();
		}
	}

	private void setToMid() {
		if (xList.size() > 0 && yList.size() > 0) {
			// Sorting gives the extremes. For example, x from 700 to 800 puts the midpoint at 750.
			Collections.sort(xList);
			Collections.sort(yList);
			int minX = xList.get(0);
			int maxX = xList.get(xList.size() - 1);
			int minY = yList.get(0);
			int maxY = yList.get(yList.size() - 1);
			midP.set((maxX + minX) / 2, (maxY + minY) / 2);
			setScale(maxX - minX, maxY - minY);
		}

	}

	private void setScale(int disX, int disY) {
		if (disY > 0) {
			// The scale fits the map's height span into three quarters of the view, clamped to [1,
			// 3]. Height 400 gives 300, so a span of 150 gives 2.0. The integer division means 401
			// also gives 300.
			sc =(float)( (height/4*3) * 1.0 / disY);
			sc = sc > 3 ? 3 : sc;
			sc = sc < 1 ? 1 : sc;
		}
		 // The first onDraw applied its matrix before the midpoint and scale existed, so one extra
		 // redraw is requested to show the fitted view.
		 if (isFirstScale) {
			invalidate();
			 isFirstScale = false;
		 }
		MyLog.e(
				TAG,
				"setMapToMid===:" + width + "," + height + "," + disX + ","
						+ disY + "," + sc + "," + midP.x + "," + midP.y + "<->");

	}

	/**
	 * Builds a rectangle centred on the position using the scaled icon's half width and half
	 * height.
	 */
	private Rect getDstRects(int posX, int posY) {
		return new Rect(posX - chwid, posY - chhei, posX + chwid, posY + chhei);// charge_base正在显示的地图
	}

}
