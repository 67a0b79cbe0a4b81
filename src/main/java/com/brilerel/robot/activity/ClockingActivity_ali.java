/*
 * Shows seven weekday alarm rows and keeps them in step with the device's seven numbered schedule
 * properties: row 0 pairs with slot 7, and rows 1 to 6 pair with slots 1 to 6. Requests go through
 * RequestManager with the activity as listener. onResponse tells the get and set results apart by
 * request path and posts every row change onto the main looper. A row tap opens a time picker
 * whose confirm button sends the chosen time with the alarm on, while a switch tap sends the row's
 * stored time with its state flipped.
 */
package com.brilerel.robot.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.brilerel.robot.R;
import com.brilerel.robot.adapter.ClockAdapter;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.entity.NewClockInfo;
import com.brilerel.robot.request.MyRequestListener;
import com.brilerel.robot.request.RequestManager;
import com.brilerel.robot.utils.AlertDialogUtils;
import com.brilerel.robot.utils.Constants_;
import com.brilerel.robot.utils.DialogUtils;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.SpUtils;
import com.brilerel.robot.utils.TimePickerUIUtil;
import com.brilerel.robot.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ClockingActivity_ali extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, MyRequestListener {
    final String TAG = ClockingActivity.class.getSimpleName();
    /**
     * Separator used in the hour_minute text stored in last.
     */
    final String UNDER_LINE = "_";
    Context context;
    RequestManager requestManager;
    HashMap<String, Object> params;
    AlertDialog alertDialog;
    Handler mainHandler = new Handler(Looper.getMainLooper());
    Dialog dialog;
    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    LayoutInflater inflater;
    ClockAdapter adapter;
    ArrayList<NewClockInfo> clockInfos;
    ImageView image_back;
    TimePicker timePicker;
    TextView tv_confirm, tv_cancel;
    byte[] bytes;
    String iotId;
    /**
     * Read from preferences in initData. setClock calls equals on it to choose a template, so it
     * must be non-null before any set.
     */
    String productKey;
    /**
     * These hold the values for the next setClock call. onResponse writes the values carried in
     * the request into the row when the set succeeds.
     */
    int open, hour, minute;
    /**
     * Hour and minute shown when the picker opened, such as "7_5" for 7:05. Confirm sends only if
     * the picked time differs.
     */
    String last;
    String[] weeks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock);
        initView();
        initData();
        getClockInfo();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private void initView() {
        context = this;
        clockInfos = new ArrayList<>();
        dialog = DialogUtils.createLoadingDialog_(context);
        inflater = LayoutInflater.from(context);
        adapter = new ClockAdapter(context, clockInfos);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_bright));
        refreshLayout.setOnRefreshListener(this);
        image_back = findViewById(R.id.image_back);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        image_back.setOnClickListener(this);
        adapter.setListener(new ClockAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                showSetClockDialog(position);
            }

            @Override
            public void onSwitchClick(int position) {
                NewClockInfo newClockInfo = clockInfos.get(position);
                hour = newClockInfo.getHour();
                minute = newClockInfo.getMinute();
                open = newClockInfo.getOpen();
                // Flips the stored state: 1 becomes 0, and any other value becomes 1.
                open = open == 1 ? 0 : 1;
                setClock(position, open);
            }
        });

    }

    private void initData() {
        bytes = new byte[20];
        params = new HashMap<>();
        requestManager = new RequestManager();
        iotId = SpUtils.getSpString(context, Constants_.KEY_IOT_ID);
        productKey = SpUtils.getSpString(context, "ProductKeyBind");
        //首次进去没记录需要单独添加时
        weeks = getResources().getStringArray(R.array.array_week);
        // Seven placeholder rows at 0:00 and off are created, one per weekday name, so every row
        // exists before the first response. onResponse overwrites only the rows whose slot is
        // present.
        for (int i = 0; i < 7; i++) {
            NewClockInfo newClockInfo = new NewClockInfo();
            newClockInfo.setWeek(weeks[i]);
            newClockInfo.setHour((byte) 0);
            newClockInfo.setMinute((byte) 0);
            newClockInfo.setOpen((byte) 0);
            clockInfos.add(newClockInfo);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 设置闹钟
     *
     * @param position
     */
    public void showSetClockDialog(int position) {
        // The dialog view and picker are built once and reused; later calls only show the existing
        // dialog again.
        if (alertDialog == null) {
            View view = inflater.inflate(R.layout.layout_timepick_dialog, null);
            timePicker = view.findViewById(R.id.timePicker);
            timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
            TimePickerUIUtil.set_timepicker_text_colour(timePicker, context);
            tv_confirm = view.findViewById(R.id.tv_confirm);
            tv_cancel = view.findViewById(R.id.tv_cancel);
            int width = (int) getResources().getDimension(R.dimen.dp_300);
            int height = (int) getResources().getDimension(R.dimen.dp_300);
            alertDialog = AlertDialogUtils.showDialog(context, view, width, height);
        } else {
            if (!alertDialog.isShowing()) {
                alertDialog.show();
            }
        }
        // The listeners are bound again on every call so that both buttons act on the row tapped
        // most recently.
        tv_cancel.setOnClickListener(new MyListener(position));
        tv_confirm.setOnClickListener(new MyListener(position));
        byte h, min;
        h = clockInfos.get(position).getHour();
        min = clockInfos.get(position).getMinute();
        last = String.valueOf((int) h) + UNDER_LINE + String.valueOf((int) min);

        // The picker follows the system 12- or 24-hour setting.
        if (DateFormat.is24HourFormat(context)) {
            timePicker.setIs24HourView(true);
        } else {
            timePicker.setIs24HourView(false);
        }
        timePicker.setCurrentHour((int) h);
        timePicker.setCurrentMinute((int) min);
    }

    @Override
    public void onRefresh() {
        getClockInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
        }
    }

    /**
     * 获取自动工作计划
     */
    public void getClockInfo() {
        //获取闹钟信息
        params.clear();
        // The shared params map is emptied and reused for the get request.
        params.put(Constants_.KEY_IOT_ID, iotId);
        requestManager.send(Constants_.PATH_GET_PROPERTIES, Constants_.API_VERSION_1_0_2, params, this);
    }

    @Override
    public void onFailure(IoTRequest request, Exception e) {
        // A failure of either request only stops the spinner and shows a timeout message; the rows
        // are unchanged.
        mainHandler.post(() -> {
            stopRefreshing();
            ToastUtils.showToast(context,
                    getString(R.string.consume_aty_conn_timeout));
        });
    }

    @Override
    public void onResponse(IoTRequest request, IoTResponse response) {
        // Any code other than 200 only stops the spinner, without a message.
        if (response.getCode() == 200) {
            String path = request.getPath();
            if (path.equals(Constants_.PATH_GET_PROPERTIES)) {
                JSONObject jsonObject = JSONObject.parseObject(response.getData().toString());
                // Slot numbers are i + 1. Slot 7 fills row 0 and any lower slot n fills row n, so
                // slot 3 goes to row 3.
                for (int i = 0; i < 7; i++) {
                    String key = Constants_.KEY_SCHEDULE + (i + 1);
                    String week;
                    if (jsonObject.containsKey(key)) {
                        int h = jsonObject.getJSONObject(key).getJSONObject(Constants_.KEY_VALUE).getIntValue(Constants_.KEY_SCHEDULE_HOUR);
                        int min = jsonObject.getJSONObject(key).getJSONObject(Constants_.KEY_VALUE).getIntValue(Constants_.KEY_SCHEDULE_MINUTES);
                        int open = jsonObject.getJSONObject(key).getJSONObject(Constants_.KEY_VALUE).getIntValue(Constants_.KEY_SCHEDULE_ENABLE);
                        NewClockInfo info;
                        if (i != 6) {
                            week = weeks[(i + 1)];
                            info = clockInfos.get(i + 1);
                        } else {
                            week = weeks[0];
                            info = clockInfos.get(0);
                        }
                        // The values and target row are fixed per pass, so each posted update
                        // writes its own slot's values.
                        mainHandler.post(() -> {
                            info.setWeek(week);
                            info.setOpen((byte) open);
                            info.setHour((byte) h);
                            info.setMinute((byte) min);
                        });
                    }
                }
            } else if (path.equals(Constants_.PATH_SET_PROPERTIES)) {
                // KEY_EXTRA holds the slot number stored by setClock. Slot 7 maps back to row 0,
                // and every other slot maps to the row of the same number.
                int data = (int) request.getParams().get(Constants_.KEY_EXTRA);
                int position = data == 7 ? 0 : data;
                // The row receives the values sent in this request rather than the shared fields,
                // which a later tap may already have overwritten.
                JSONObject sent = ((JSONObject) request.getParams().get(Constants_.KEY_ITEMS)).getJSONObject(Constants_.KEY_SCHEDULE + data);
                NewClockInfo newClockInfo = clockInfos.get(position);
                mainHandler.post(() -> {
                    newClockInfo.setOpen((byte) sent.getIntValue(Constants_.KEY_SCHEDULE_ENABLE));
                    newClockInfo.setHour((byte) sent.getIntValue(Constants_.KEY_SCHEDULE_HOUR));
                    newClockInfo.setMinute((byte) sent.getIntValue(Constants_.KEY_SCHEDULE_MINUTES));
                });
            }
            // Posted on the same handler after the row updates, so the adapter is notified only
            // once those updates have run.
            mainHandler.post(() -> {
                adapter.notifyDataSetChanged();
                stopRefreshing();
            });
        } else {
            mainHandler.post(() -> {
                stopRefreshing();
            });
        }
    }

    /**
     * 停止刷新
     */
    public void stopRefreshing() {
        if (refreshLayout != null) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Request templates. setClock renames the first KEY_SCHEDULE occurrence to the slot key, and
     * the fields it puts afterwards replace the template values.
     */
    String schedule = "{\"Schedule\":{\"ScheduleHour\":5,\"ScheduleEnd\":0,\"ScheduleEnable\":1,\"ScheduleMode\":2,\"ScheduleWeek\":0,\"ScheduleArea\":0,\"ScheduleMinutes\":4}}";
    String schedule_x800 = "{\"Schedule\":{\"ScheduleHour\":5,\"ScheduleEnd\":0,\"ScheduleEnable\":1,\"ScheduleMode\":2,\"ScheduleWeek\":0,\"ScheduleArea\":0,\"ScheduleMinutes\":4,\"ScheduleType\":0,\"ScheduleArea\":\"0\"}}";
    String schedule901 = "{\"Schedule\":{\"ScheduleHour\":0,\"ScheduleMinutes\":0,\"ScheduleMode\":6,\"ScheduleEnd\":0,\"ScheduleWeek\":0,\"ScheduleEnable\":1,\"ScheduleType\":0,\"ScheduleArea\":\"0\",\"ScheduleLoop\":0,\"ScheduleRoom\":0}}";

    /**
     * 发送设定时间
     *
     * @param position
     */
    public void setClock(int position, int open) {
        // Row 0 is sent as slot 7, so from here position holds a slot number from 1 to 7.
        if (position == 0) {
            position = 7;
        }
        String schedule_key = Constants_.KEY_SCHEDULE + position;//对应星期几的key
        JSONObject contentJson;
        // X800, 500 and 650 products use the template with the extra type and area fields; every
        // other product uses the shorter one.
        if (productKey.equals(Constants_.PRODUCT_KEY_X800) || productKey.equals(Constants_.PRODUCT_KEY_500) || productKey.equals(Constants_.PRODUCT_KEY_650)) {
            // replaceFirst renames only the first match of KEY_SCHEDULE. The
            // getJSONObject(schedule_key) lookups below find the schedule object only if that
            // match is its outer key.
            contentJson = JSONObject.parseObject(schedule_x800.replaceFirst(Constants_.KEY_SCHEDULE, schedule_key));
        } else {
            contentJson = JSONObject.parseObject(schedule.replaceFirst(Constants_.KEY_SCHEDULE, schedule_key));
        }
        contentJson.getJSONObject(schedule_key).put(Constants_.KEY_SCHEDULE_ENABLE, open);
        contentJson.getJSONObject(schedule_key).put(Constants_.KEY_SCHEDULE_HOUR, hour);
        contentJson.getJSONObject(schedule_key).put(Constants_.KEY_SCHEDULE_MINUTES, minute);
        // The week field receives the slot number itself, for example 7 for row 0.
        contentJson.getJSONObject(schedule_key).put(Constants_.KEY_SCHEDULE_WEEK, position);
        contentJson.getJSONObject(schedule_key).put(Constants_.KEY_SCHEDULE_MODE, 6);

        if (productKey.equals(Constants_.PRODUCT_KEY_500)) {
            contentJson.getJSONObject(schedule_key).put(Constants_.KEY_SCHEDULE_AREA, "AAAAAAAAAAAAAAAAAAAAAAAAAAA=");
        }

        // Each set gets its own map, since onResponse reads the slot and values back from it.
        params = new HashMap<>();
        params.put(Constants_.KEY_IOT_ID, iotId);
        params.put(Constants_.KEY_ITEMS, contentJson);
        // The slot number travels with the request so that onResponse can find the row it belongs
        // to.
        params.put(Constants_.KEY_EXTRA, position);
        String sendContent = contentJson.toString();
        MyLog.e(TAG, "sendContent = " + sendContent);
        requestManager.send(Constants_.PATH_SET_PROPERTIES, Constants_.API_VERSION_1_0_2, params, this);
    }

    /**
     * Builds a string of twenty '0' characters.
     */
    public String genContnet() {
        StringBuilder stringBuilder = new StringBuilder();
        while (stringBuilder.length() < 20) {
            stringBuilder.append("0");
        }
        return stringBuilder.toString();
    }

    class MyListener implements View.OnClickListener {
        int position;

        public MyListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The dialog closes on either button; only confirm can lead to a send.
            AlertDialogUtils.dismiss(alertDialog);
            switch (v.getId()) {
                case R.id.tv_confirm:
                    hour = timePicker.getCurrentHour();
                    minute = timePicker.getCurrentMinute();
                    String hourAndMinute = String.valueOf(hour) + UNDER_LINE + String.valueOf(minute);
                    // Confirming an unchanged time sends nothing, while a changed time is always
                    // sent with the alarm switched on.
                    if (!hourAndMinute.equals(last)) {
                        open = 1;
                        setClock(position, open);
                    }
                    break;
            }
        }
    }


}
