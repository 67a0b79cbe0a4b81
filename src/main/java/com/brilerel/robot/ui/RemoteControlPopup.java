/*
 * Shows a popup direction pad whose four arrow images become property-setting requests for one
 * device, identified by iotId. Pressing an arrow sends its direction code at once. A timer started
 * in showAtLocation resends that code every 4 seconds until the arrow is released. On release the
 * code is cleared and pause code 5 is sent, 300 ms late if the tap was very short. While an arrow
 * is held the other arrows are disabled, and request callbacks re-enable them. Dismissing cancels
 * the timer and sets the work mode property to 2 through RequestCenter.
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
import com.brilerel.robot.request.RequestCenter;
import com.brilerel.robot.request.RequestManager;
import com.brilerel.robot.request.response.MyResponse;
import com.brilerel.robot.request.response.RequestCallback;
import com.brilerel.robot.utils.Constants_;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RemoteControlPopup extends PopupWindow implements MyRequestListener {
    private final String TAG = RemoteControlPopup.class.getSimpleName();

    /**
     * context must be assigned before initContentView runs, because inflation reads it. The params
     * map is created once here holding the device id, and every later request reuses and
     * overwrites it.
     */
    public RemoteControlPopup(Context context, String iotId) {
        super(context);

        this.context = context;
        setContentView(initContentView());
        setHeight(initHeight());
        setWidth(initWidth());
        setOutsideTouchable(true);
        setTouchable(true);
        //设置PopupWindow可获得焦点
        setFocusable(true);
        // An empty background drawable is set because on older platform versions a PopupWindow
        // only dismisses on outside touches when it has a background.
        setBackgroundDrawable(new ColorDrawable());
        this.iotId = iotId;

        //请求管理器
        requestManager = new RequestManager();
        //参数
        params = new HashMap<>();
        params.put(Constants_.KEY_IOT_ID, iotId);
    }

    /**
     * A new Timer and Task are made on each show because dismiss cancels the old timer, and a
     * cancelled Timer accepts no new tasks. The task runs now and every 4000 ms after, but it
     * sends nothing while its id is 0, so it only repeats a held direction. The touch listener
     * uses timeTask, so the pad relies on being shown through this method.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        timer = new Timer();
        timeTask = new Task();
        timer.schedule(timeTask, 0, 4000);
    }

    private Task timeTask;
    private Timer timer;

    public View initContentView() {
        View view = LayoutInflater.from(context).inflate(R.layout.window_direction, null);
        image_left = (ImageView) view.findViewById(R.id.image_left);
        image_right = (ImageView) view.findViewById(R.id.image_right);
        image_forward = (ImageView) view.findViewById(R.id.image_forward);
        image_back = (ImageView) view.findViewById(R.id.image_back);

        setListener();

        return view;
    }

    /**
     * Swaps the back arrow's image and removes its touch listener, so back presses stop sending
     * commands; the view itself stays enabled.
     */
    public void hideBackButton() {
        image_back.setBackground(context.getResources().getDrawable(R.drawable.map_aty_dir_down));
        image_back.setOnTouchListener(null);
    }


    /**
     * Each arrow gets its own listener instance, but all of them share the popup's lastDownTime
     * and timeTask.
     */
    public void setListener() {
        image_left.setOnTouchListener(new MyTouchListener());
        image_right.setOnTouchListener(new MyTouchListener());
        image_forward.setOnTouchListener(new MyTouchListener());
        image_back.setOnTouchListener(new MyTouchListener());
    }

    /**
     * Called on each accepted press; the listener then re-enables the pressed arrow, and release
     * or a request callback restores the rest.
     */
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

    public int initHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public int initWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Stops the repeat timer and then sets the work mode property to 2 with empty callbacks, so
     * the result of that request is ignored.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (timer != null) {
            timer.cancel();
        }
        setPause();
    }

    private ImageView image_left;
    private ImageView image_right;
    private ImageView image_forward;
    private ImageView image_back;
    protected Context context;

    class MyTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {


                // Only the pressed arrow stays enabled and is marked selected while it is held.
                setAllUnEnable();
                v.setEnabled(true);
                v.setSelected(true);

                // A press under 400 ms after the last accepted one is dropped: the selection is
                // undone, all arrows are re-enabled, false is returned and lastDownTime is left
                // alone. lastDownTime starts at 0, so the first press always passes.
                if ((System.currentTimeMillis() - lastDownTime) < 400) {
                    v.setSelected(false);
                    setAllEnable();
                    return false;
                }

                lastDownTime = System.currentTimeMillis();
                // Setting the id arms the timer's repeat. Calling run directly sends the first
                // command at once on this thread, instead of waiting up to 4 s for the next tick.
                timeTask.setId(v.getId());
                timeTask.run();
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {


                setAllEnable();
                v.setSelected(false);
                // Clearing the id stops the repeat; this direct run only logs and returns.
                timeTask.setId(0);
                timeTask.run();

                // 如果离上次按下小于300毫秒则延迟300毫秒再发送暂停
                if ((System.currentTimeMillis() - lastDownTime) < 300) {
                    // Example: pressed at 1000 ms and released at 1150 ms gives 150 < 300, so
                    // pause code 5 goes out at about 1450 ms. A release at 1400 ms sends it at
                    // once.
                    handler.sendEmptyMessageDelayed(PAUSE, 300);
                } else {
                    request(PAUSE_WORKMODE);
                }
            }
            return true;
        }
    }

    private long lastDownTime;
    /**
     * wh posts request callbacks onto the thread that built the popup; handler is a separate one,
     * used only for the delayed pause.
     */
    WeakHandler wh = new WeakHandler();

    /**
     * A message code for the delayed pause, separate from the direction values; handleMessage
     * sends 5, the same value as PAUSE_WORKMODE.
     */
    private static final int PAUSE = 1;
    WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == PAUSE) {
                request(5);
            }
            return false;
        }
    });

    /**
     * resId is written by the touch listener on the UI thread and read by Timer ticks on the timer
     * thread. setId and run both lock the task, so each tick sees the latest id. Ids other than
     * the four arrows leave action at 0, and no request is sent.
     */
    class Task extends TimerTask {
        int resId = 0;


        public Task() {

        }

        public synchronized void setId(int id) {
            this.resId = id;
        }

        @Override
        public synchronized void run() {
            MyLog.e(TAG, "TimerTask Run  " + resId);
            if (resId == 0) {
                return;
            }
            int action = 0;
            switch (resId) {
                case R.id.image_back:
                    action = BACK_WORKMODE;
                    break;
                case R.id.image_forward:
                    action = FORWARD_WORKMODE;

                    break;
                case R.id.image_left:
                    action = LEFT_WORKMODE;
                    break;
                case R.id.image_right:
                    action = RIGHT_WORKMODE;
                    break;
            }
            if (action != 0) {

                request(action);
            }

        }
    }

    RequestManager requestManager;
    HashMap<String, Object> params;
    private String iotId;

    /**
     * Synchronized because both the Timer thread and the UI thread call it, and it changes the
     * shared params map. Mode 3, for example, becomes {"CleanDirection":3} under KEY_ITEMS and 3
     * under "mode", replacing whatever the previous call stored.
     */
    public synchronized void request(int mode) {
        MyLog.e(TAG, "request mode = " + mode);
        JSONObject jsonObject = JSONObject.parseObject("{\"CleanDirection\":" + mode + "}");
        params.put(Constants_.KEY_ITEMS, jsonObject);
        params.put("mode", mode);
        requestManager.send(Constants_.PATH_SET_PROPERTIES, Constants_.API_VERSION_1_0_2, params, this);
    }

    public void setPause() {
        Map<String, Object> tempMap = new HashMap<>();
        tempMap.put(Constants_.KEY_WORK_MODE, 2);
        RequestCenter.setProperties(iotId, tempMap, new RequestCallback() {
            @Override
            public void onSuccess(MyResponse response) {

            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    /**
     * View work is posted through wh so it runs on the handler's thread, whatever thread the
     * callback arrives on. A failure re-enables the arrows and shows a timeout toast.
     */
    @Override
    public void onFailure(IoTRequest request, Exception e) {
        wh.post(() -> {
            MyLog.e(TAG,"onFailure e = " + e.toString());
            setAllEnable();
            ToastUtils.showToast(context, context.getString(R.string.consume_aty_conn_timeout));
        });
    }

    /**
     * A response only re-enables the arrows; its params are logged and its content is not checked.
     */
    @Override
    public void onResponse(IoTRequest request, IoTResponse response) {
        wh.post(() ->{
            MyLog.e(TAG, "onResponse mode = " + request.getParams().toString());
            setAllEnable();
        });
    }


    /**
     * Direction codes sent as CleanDirection; Task keeps 0 as its no-action value.
     */
    private static final int PAUSE_WORKMODE = 5;
    private static final int RIGHT_WORKMODE = 4;
    private static final int LEFT_WORKMODE = 3;
    private static final int BACK_WORKMODE = 2;
    private static final int FORWARD_WORKMODE = 1;
    int curStatus;

    public void setStatus(int status) {
        curStatus = status;
    }

}
