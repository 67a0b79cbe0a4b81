/*
 * Collects the points of a cleaning track from paged history and keeps each flagged point once.
 * Losing window focus resets the page counter and starts a request, and each full page of 1000
 * records asks for the next. decodeData reads 6-byte entries after a 4-byte header, clears the
 * list at a marker coordinate and keeps new flag-1 points.
 */
package com.brilerel.robot.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.View;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACMsg;
import com.accloud.service.ACObject;
import com.brilerel.robot.entity.Point;
import com.brilerel.robot.utils.DataUtils;
import com.brilerel.robot.utils.DeviceUtils;
import com.brilerel.robot.utils.MyLog;

import java.util.ArrayList;

public class PartCanvasView extends View {

    int width, height, device_id;
    int pageNo, index;
    String TAG = "PartCanvasView";
    String subDomain;
    byte[] coordinates = new byte[2];
    ArrayList<Point> points = new ArrayList<>();

    public PartCanvasView(Context context) {
        super(context);
    }

    public PartCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            // Size is captured once, on the first focus gain.
            if (width == 0) {
                width = getWidth();
                height = getHeight();
            }
        } else {
            // Resetting to 0 makes the request that follows ask for page 1.
            pageNo = 0;
            getRealTimeMap();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * 获取实时轨迹图
     */
    private void getRealTimeMap() {
        pageNo++;
        ACMsg acMsg = new ACMsg();
        acMsg.setName("searchCleanRealTimeMore");
        acMsg.put("device_id", device_id);
        acMsg.put("pageNo", pageNo);

        AC.sendToService("", DeviceUtils.getServiceName(subDomain), 1, acMsg, new PayloadCallback<ACMsg>() {
            @Override
            public void success(ACMsg output) {
                ArrayList<ACObject> arrayList = (ArrayList) output.get("data");
                if (arrayList != null && arrayList.size() > 0) {
                    for (ACObject ac : arrayList) {
                        byte[] bytes = Base64.decode(ac.getString("clean_data"), Base64.DEFAULT);
                        if (bytes == null)//过滤条件
                            continue;
                        // Records whose length after the 4-byte header is not a multiple of 6 are
                        // skipped, so decodeData never reads past the end: 16 bytes leave 12,
                        // which is two entries.
                        if ((bytes.length - 4) % 6 != 0)
                            continue;
                        decodeData(bytes);
                    }
                    if (arrayList.size() == 1000)
                        getRealTimeMap();
                    else {
                        invalidate();
                    }
                }
            }

            @Override
            public void error(ACException errorObj) {
                MyLog.e(TAG, "getRealTimeMap error:" + errorObj.toString());
            }
        });
    }


    public void decodeData(byte[] bytes) {
        int len = bytes.length;
        // Within each entry, x is at i and i+1, y at i+2 and i+3, and the flag at i+5.
        for (int i = 4; i < len; i = i + 6) {
            coordinates[0] = bytes[i];
            coordinates[1] = bytes[i + 1];
            int x = DataUtils.bytesToInt(coordinates, 0);
            coordinates[0] = bytes[i + 2];
            coordinates[1] = bytes[i + 3];
            int y = DataUtils.bytesToInt(coordinates, 0);

            // The coordinate pair (32767, 32767) clears all points collected so far.
            if (x == 32767 && y == 32767) {
                points.clear();
                invalidate();
            } else {
                byte flag = bytes[i + 5];
                Point point = new Point(x, y);
                // Only flag-1 points are added, and only when the list does not already contain an
                // equal point.
                if (flag == 1 && !points.contains(point)) {
                    points.add(point);
                    index++;
                }
            }
        }
    }


}
