/*
 * Shows a popup of four direction buttons that send CleanDirection property requests through
 * RequestManager. For products other than PRODUCT_KEY_320, showAtLocation starts a Timer that runs
 * a shared Task every 4000 ms. Each press sets the Task's view id and runs it at once, so a held
 * button sends its mode immediately and again on each tick. Release clears the id and sends mode
 * 5. For PRODUCT_KEY_320 no timer is created, and one request with the button's mode goes out on
 * release. Request callbacks post through a WeakHandler to re-enable the buttons.
 */
package com.brilerel.robot.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.badoo.mobile.util.WeakHandler;
import com.brilerel.robot.R;
import com.brilerel.robot.request.MyRequestListener;
import com.brilerel.robot.request.RequestManager;
import com.brilerel.robot.utils.Constants_;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.ToastUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ControlPopupWindow extends PopupWindow implements MyRequestListener {

    private final String TAG = ControlPopupWindow.class.getSimpleName();
    protected Context context;

    private ImageView image_left;
    private ImageView image_right;
    private ImageView image_forward;
    private ImageView image_back;
    /**
     * Posts request callbacks back to the thread that created the window so the buttons can be
     * changed there.
     */
    WeakHandler wh = new WeakHandler();
    HashMap<String, Object> params;

    String productKey;
    RequestManager requestManager;
    private Timer timer;
    private Task timeTask;
    /**
     * Time of the last accepted ACTION_DOWN. It is used to drop presses closer than 400 ms and to
     * detect taps shorter than 300 ms on release.
     */
    private long lastDownTime;
    int curStatus;
    /**
     * Handles the delayed PAUSE message that sends mode 5 after a short tap.
     */
    WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == PAUSE) {
                request(5);
            }
            return false;
        }
    });
    private static final int PAUSE = 0x01;

    public ControlPopupWindow(Context context, String iotId, String productKey) {
        super(context);
        this.context = context;
        this.productKey = productKey;
        // productKey must be assigned before this call because initContentView picks the back
        // button's image from it.
        setContentView(initContentView());
        setHeight(initHeight());
        setWidth(initWidth());
        setOutsideTouchable(false);
        setTouchable(true);
        setFocusable(false);
        setBackgroundDrawable(new ColorDrawable());
        requestManager = new RequestManager();
        params = new HashMap<String, Object>();
        params.put(Constants_.KEY_IOT_ID, iotId);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // The timer and timeTask are created only here, so for non-320 products the window must be
        // shown before touches arrive. The first run at delay 0 has resId 0 and sends nothing.
        if (!productKey.equals(Constants_.PRODUCT_KEY_320)) {
            timer = new Timer();
            timeTask = new Task();
            timer.schedule(timeTask, 0, 4000);
        }
    }

    public View initContentView() {
        View view = LayoutInflater.from(context).inflate(R.layout.window_direction, null);
        image_left = (ImageView) view.findViewById(R.id.image_left);
        image_right = (ImageView) view.findViewById(R.id.image_right);
        image_forward = (ImageView) view.findViewById(R.id.image_forward);
        image_back = (ImageView) view.findViewById(R.id.image_back);
        setListener();
        // For these three products the back button gets another image and loses the listener
        // setListener just attached, so it sends nothing. This must run after setListener.
        if (productKey.equals(Constants_.PRODUCT_KEY_610) || productKey.equals(Constants_.PRODUCT_KEY_650) || productKey.equals(Constants_.PRODUCT_KEY_500)) {
            image_back.setImageResource(R.drawable.map_aty_dir_down);
            image_back.setOnTouchListener(null);
        } else {
            image_back.setImageResource(R.drawable.map_aty_down_bg);
        }
        return view;
    }

    public void hideBackButton() {
        image_back.setBackground(context.getResources().getDrawable(R.drawable.map_aty_dir_down));
        image_back.setOnTouchListener(null);
    }

    public void setListener() {
        image_left.setOnTouchListener(new MyTouchListener());
        image_right.setOnTouchListener(new MyTouchListener());
        image_forward.setOnTouchListener(new MyTouchListener());
        image_back.setOnTouchListener(new MyTouchListener());
    }

    class MyTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Disabling every button and then re-enabling the touched one keeps a second button
            // from being pressed at the same time.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                setAllUnEnable();
                v.setEnabled(true);
                v.setSelected(true);
                // Ignore presses that follow the previous one too quickly
                if (System.currentTimeMillis() - lastDownTime < 400) {
                    v.setSelected(false);
                    setAllEnable();
                    return false;
                }
                lastDownTime = System.currentTimeMillis();

                // Sends the pressed button's mode now. The timer then resends it every 4000 ms
                // while resId stays set.
                if (!productKey.equals(Constants_.PRODUCT_KEY_320)) {
                    timeTask.setId(v.getId());
                    timeTask.run();
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                setAllEnable();
                v.setSelected(false);

                // Clearing the id stops repeat sends, and the run call that follows returns at
                // once because resId is 0.
                if (!productKey.equals(Constants_.PRODUCT_KEY_320)) {
                    timeTask.setId(0);
                    timeTask.run();
                    // Example: down at 1000 ms and up at 1200 ms is 200 ms, so mode 5 goes out 300
                    // ms later through PAUSE. A 500 ms hold sends it immediately.
                    if (System.currentTimeMillis() - lastDownTime < 300) {
                        handler.sendEmptyMessageDelayed(PAUSE, 300);
                    } else {
                        request(5);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    int mode = getMode(v.getId());
                    request(mode);
                }
            }
            return true;
        }
    }

    public void setAllUnEnable() {
        image_left.setEnabled(false);
        image_right.setEnabled(false);
        image_forward.setEnabled(false);
        image_back.setEnabled(false);
    }

    public void setAllEnable() {
        image_left.setEnabled(true);
        image_right.setEnabled(true);
        image_forward.setEnabled(true);
        image_back.setEnabled(true);
    }

    /**
     * The timer is null for PRODUCT_KEY_320 or when the window was never shown.
     */
    public void dismiss() {
        super.dismiss();
        if (timer != null) timer.cancel();
    }

    /**
     * setId and run are synchronized because setId runs on the UI thread while the Timer calls run
     * on its own thread. The touch listener also calls run directly.
     */
    class Task extends TimerTask {

        int resId = 0;

        public Task() {
        }

        public synchronized void setId(int viewId) {
            resId = viewId;
        }

        public synchronized void run() {
            MyLog.e(TAG, "TimerTask Run  " + resId);
            if (resId == 0) {
                return;
            }
            int mode = getMode(resId);
            if (mode != 0) {
                request(mode);
            }
        }
    }

    public void request(int mode) {
        MyLog.e(TAG, "request mode = " + mode);
        // Mode 3 yields {"CleanDirection":3}. It is sent under KEY_ITEMS, with the raw mode also
        // put under "mode".
        JSONObject jsonObject = JSONObject.parseObject("{\"CleanDirection\":" + mode + "}");
        // Each call copies the shared map, which keeps the iot id from the constructor, and fills in the copy.
        HashMap<String, Object> requestParams = new HashMap<String, Object>(params);
        requestParams.put(Constants_.KEY_ITEMS, jsonObject);
        requestParams.put("mode", mode);
        requestManager.send(Constants_.PATH_SET_PROPERTIES, Constants_.API_VERSION_1_0_2, requestParams, this);
    }

    /**
     * Maps button ids to direction codes: forward 1, back 2, left 3, right 4. Any other id gives
     * 0, which Task treats as nothing to send.
     */
    public int getMode(int id) {
        int mode = 0;
        switch (id) {
            case R.id.image_left:
                mode = 3;
                break;
            case R.id.image_right:
                mode = 4;
                break;
            case R.id.image_forward:
                mode = 1;
                break;
            case R.id.image_back:
                mode = 2;
                break;
            default:
                mode = 0;
                break;
        }
        return mode;
    }

    public int initHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public int initWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onFailure(IoTRequest ioTRequest, Exception e) {
        wh.post(() -> {
            MyLog.e(TAG, "onFailure e = " + e.toString());
            setAllEnable();
            ToastUtils.showToast(context, context.getString(R.string.consume_aty_conn_timeout));
        });
    }

    @Override
    public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
        // Re-enabling on response undoes the disabling done on ACTION_DOWN, even if the button is
        // still held.
        wh.post(() -> {
            MyLog.e(TAG, "onResponse mode = " + ioTRequest.getParams().toString());
            setAllEnable();
        });
    }

    public void setStatus(int status) {
        this.curStatus = status;
    }
}
