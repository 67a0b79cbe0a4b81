/*
 * Shows and resets the remaining life of a robot's side brush, main brush and filter. On creation
 * it reads the device id from shared preferences, asks the IoT API for the device properties, and
 * draws each percentage as a progress bar and text. A long press on a part opens a confirm dialog.
 * Confirming sends all three life values back with the chosen one set to 100, and a 200 reply
 * redraws that bar. The three life fields are state shared by the fetch, the dialog and the reset
 * reply, and request callbacks post their UI work through the handler.
 */
package com.brilerel.robot.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.badoo.mobile.util.WeakHandler;
import com.brilerel.robot.R;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.request.MyRequestListener;
import com.brilerel.robot.request.RequestManager;
import com.brilerel.robot.utils.AlertDialogUtils;
import com.brilerel.robot.utils.DisplayUtil;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.SpUtils;
import com.brilerel.robot.utils.ToastUtils;

import java.util.HashMap;

import static com.brilerel.robot.utils.Constants_.API_VERSION_1_0_2;
import static com.brilerel.robot.utils.Constants_.KEY_FILTER_LIFE;
import static com.brilerel.robot.utils.Constants_.KEY_IOT_ID;
import static com.brilerel.robot.utils.Constants_.KEY_ITEMS;
import static com.brilerel.robot.utils.Constants_.KEY_MAIN_BRUSH_LIFE;
import static com.brilerel.robot.utils.Constants_.KEY_PARTS_STATUS;
import static com.brilerel.robot.utils.Constants_.KEY_SIDE_BRUSH_LIFE;
import static com.brilerel.robot.utils.Constants_.KEY_VALUE;
import static com.brilerel.robot.utils.Constants_.PATH_GET_PROPERTIES;
import static com.brilerel.robot.utils.Constants_.PATH_SET_PROPERTIES;

public class ConsumesActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {
    final String TAG = ConsumesActivity.class.getSimpleName();
    Context context;
    ProgressBar pb_side;
    ProgressBar pb_roll;
    ProgressBar pb_filter;
    TextView tv_sideNum;
    TextView tv_rollNum;
    TextView tv_filterNum;
    AlertDialog alertDialog;
    /**
     * Request callbacks post their view changes here, so views are touched on the thread that
     * created the activity rather than the callback's thread.
     */
    WeakHandler wh = new WeakHandler();
    /**
     * Last known life percentages. They start at 0, are filled by the fetch and set to 100 by a
     * successful reset, and all three are sent back on every reset.
     */
    int sideBrushLife;
    int mainBrushLife;
    int filterLife;
    RequestManager requestManager;
    String iotId;
    /**
     * One map is reused for every request; each sender clears it first so keys from the previous
     * call are not sent again.
     */
    HashMap<String, Object> params;
    /**
     * The reset dialog is 280dp wide, converted to pixels, and its height wraps its content.
     */
    int width;
    int height;
    /**
     * Template for the reset payload; its zeros are replaced from the life fields on every click
     * before anything is sent.
     */
    String str = "{\"PartsStatus\":{\"FilterLife\":0,\"SideBrushLife\":0,\"MainBrushLife\":0}}";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consumes);
        // initView must run first because it sets context, which initData needs to read the stored
        // device id.
        initView();
        initData();
    }

    private void initView() {
        context = this;
        width = DisplayUtil.dip2px(context, 280);
        height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        pb_side = (ProgressBar) findViewById(R.id.pb_side);
        pb_roll = (ProgressBar) findViewById(R.id.pb_roll);
        pb_filter = (ProgressBar) findViewById(R.id.pb_filter);

        tv_sideNum = (TextView) findViewById(R.id.tv_sideNum);
        tv_rollNum = (TextView) findViewById(R.id.tv_rollNum);
        tv_filterNum = (TextView) findViewById(R.id.tv_filterNum);

        ImageView imageBack = (ImageView) findViewById(R.id.image_back);
        RelativeLayout rl_side = (RelativeLayout) findViewById(R.id.rl_side);
        RelativeLayout rl_roll = (RelativeLayout) findViewById(R.id.rl_roll);
        RelativeLayout rl_filter = (RelativeLayout) findViewById(R.id.rl_filter);

        imageBack.setOnClickListener(this);

        // Only long presses are registered on the part rows, so a plain tap on them does nothing.
        rl_side.setOnLongClickListener(this);
        rl_roll.setOnLongClickListener(this);
        rl_filter.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.image_back) {
            finish();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.rl_side:
                resetDialog(R.string.consume_aty_resetSide);
                break;
            case R.id.rl_filter:
                resetDialog(R.string.consume_aty_resetFilter);
                break;
            case R.id.rl_roll:
                resetDialog(R.string.consume_aty_resetRoll);
                break;
        }
        // Returning true consumes the press so no click follows it; an id outside the three rows
        // opens nothing but is still consumed.
        return true;
    }

    /**
     * 弹出重置提示窗口
     *
     * @param tag 标记
     */
    private void resetDialog(int tag) {
        // Each call builds a new dialog and replaces alertDialog, which MyListener dismisses.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_consume_reset, null);
        alertDialog = AlertDialogUtils.showDialog(context, view, width, height);
        // A touch outside does not close the dialog; its cancel and confirm buttons dismiss it.
        alertDialog.setCanceledOnTouchOutside(false);
        initResetView(view, tag);
    }

    /**
     * 设置替换窗口
     *
     * @param view
     * @param tag
     */
    public void initResetView(View view, int tag) {
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        // The string resource id is both the dialog title and the key MyListener switches on to
        // pick which part to reset.
        tv_title.setText(tag);
        // Cancel and confirm get separate instances of the same listener type, which tells them
        // apart by view id.
        tv_cancel.setOnClickListener(new MyListener(tag));
        tv_confirm.setOnClickListener(new MyListener(tag));
    }

    /**
     * 设置损耗品进度条
     *
     * @param tv  进度条数字
     * @param pb  进度条
     * @param num 损耗品寿命
     */
    private void setConsumeProgressBar(TextView tv, int num, ProgressBar pb) {
        pb.setProgress(num);
        tv.setText(num + "%");
        // Chooses the bar style by band: 20 and above uses the long drawable, 5 to 19 the medium
        // one, below 5 the small one. For example, 12 shows "12%" with the medium drawable.
        if (num >= 20) {
            pb.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progress_drawable_long));
        } else if ((num >= 5) && (num < 20)) {
            pb.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progress_drawable_medium));
        } else if (num < 5) {
            pb.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progress_drawable_small));
        }
    }

    public void initData() {
        params = new HashMap<>();
        requestManager = new RequestManager();
        iotId = SpUtils.getSpString(context, KEY_IOT_ID);

        params.clear();
        params.put(KEY_IOT_ID, iotId);
        // A failure is only logged, so the bars and labels keep whatever the layout gave them.
        requestManager.send(PATH_GET_PROPERTIES, API_VERSION_1_0_2, params, new MyRequestListener() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                MyLog.e(TAG, "initData() onFailure e = " + e.toString());
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                MyLog.e(TAG, "initData onResponse = " + response.getData());
                // Non-200 replies and empty data leave the screen unchanged.
                if (response.getCode() == 200) {
                    String resp = response.getData().toString();
                    if (!TextUtils.isEmpty(resp)) {
                        JSONObject propertiesJson = JSONObject.parseObject(resp);
                        if (propertiesJson.containsKey(KEY_PARTS_STATUS)) {
                            // The life values are read from the value object nested under the
                            // parts-status property; a missing key keeps the field's previous
                            // value, which is 0 on first load.
                            JSONObject partsJson = propertiesJson.getJSONObject(KEY_PARTS_STATUS)
                                    .getJSONObject(KEY_VALUE);
                            if (partsJson.containsKey(KEY_SIDE_BRUSH_LIFE)) {
                                sideBrushLife = partsJson.getIntValue(KEY_SIDE_BRUSH_LIFE);
                            }
                            if (partsJson.containsKey(KEY_MAIN_BRUSH_LIFE)) {
                                mainBrushLife = partsJson.getIntValue(KEY_MAIN_BRUSH_LIFE);
                            }
                            if (partsJson.containsKey(KEY_FILTER_LIFE)) {
                                filterLife = partsJson.getIntValue(KEY_FILTER_LIFE);
                            }
                        }
                        // This redraw runs whenever the data is non-empty, even with no
                        // parts-status entry, in which case it shows the fields as they stand.
                        wh.post(() -> {
                            setConsumeProgressBar(tv_sideNum, sideBrushLife, pb_side);
                            setConsumeProgressBar(tv_rollNum, mainBrushLife, pb_roll);
                            setConsumeProgressBar(tv_filterNum, filterLife, pb_filter);
                        });
                    }
                }
            }
        });
    }

    /**
     * 提示dialog点击事件
     */
    public class MyListener implements View.OnClickListener {
        int tag;

        public MyListener(int tag) {
            this.tag = tag;
        }

        @Override
        public void onClick(View v) {
            // A fresh copy is parsed on each click so edits from an earlier click never carry
            // over. The current three lives are copied in so the parts not chosen are sent back
            // unchanged.
            JSONObject resetStatus = JSONObject.parseObject(str);
            resetStatus.getJSONObject(KEY_PARTS_STATUS).put(KEY_SIDE_BRUSH_LIFE, sideBrushLife);
            resetStatus.getJSONObject(KEY_PARTS_STATUS).put(KEY_MAIN_BRUSH_LIFE, mainBrushLife);
            resetStatus.getJSONObject(KEY_PARTS_STATUS).put(KEY_FILTER_LIFE, filterLife);
            // The dialog closes for either button; on cancel nothing more happens and the payload
            // built above is dropped.
            AlertDialogUtils.dismiss(alertDialog);
            if (v.getId() == R.id.tv_confirm) {
                // Example: with side 40, main 70 and filter 10, a filter reset sends FilterLife
                // 100, SideBrushLife 40 and MainBrushLife 70.
                switch (tag) {
                    case R.string.consume_aty_resetFilter:
                        resetStatus.getJSONObject(KEY_PARTS_STATUS).put(KEY_FILTER_LIFE, 100);
                        break;
                    case R.string.consume_aty_resetRoll:
                        resetStatus.getJSONObject(KEY_PARTS_STATUS).put(KEY_MAIN_BRUSH_LIFE, 100);
                        break;
                    case R.string.consume_aty_resetSide:
                        resetStatus.getJSONObject(KEY_PARTS_STATUS).put(KEY_SIDE_BRUSH_LIFE, 100);
                        break;
                }
                // The shared map is rebuilt with the device id and the whole parts-status object
                // as the items to set.
                params.clear();
                params.put(KEY_IOT_ID, iotId);
                params.put(KEY_ITEMS, resetStatus);
                requestManager.send(PATH_SET_PROPERTIES, API_VERSION_1_0_2, params, new MyRequestListener() {
                    @Override
                    public void onFailure(IoTRequest request, Exception e) {
                        // Any request failure shows the timeout toast, whatever its cause.
                        wh.post(() -> ToastUtils.showToast(context, getString(R.string.consume_aty_conn_timeout)));
                    }

                    @Override
                    public void onResponse(IoTRequest request, IoTResponse response) {
                        MyLog.e(TAG, String.valueOf(response.getData()));
                        wh.post(() -> {
                            // A non-200 code gives no feedback. On 200 the part's life is 100,
                            // so a later reset of another part sends it as 100.
                            if (response.getCode() == 200) {
                                switch (tag) {
                                    case R.string.consume_aty_resetFilter:
                                        // The assignment inside the argument stores 100 in the
                                        // field and draws the full bar in one step.
                                        setConsumeProgressBar(tv_filterNum, filterLife = 100, pb_filter);
                                        break;
                                    case R.string.consume_aty_resetRoll:
                                        setConsumeProgressBar(tv_rollNum, mainBrushLife = 100, pb_roll);
                                        break;
                                    case R.string.consume_aty_resetSide:
                                        setConsumeProgressBar(tv_sideNum, sideBrushLife = 100, pb_side);
                                        break;
                                }
                                ToastUtils.showToast(context, getString(R.string.consume_reset_success));
                            }
                        });
                    }
                });
            }
        }
    }
}
