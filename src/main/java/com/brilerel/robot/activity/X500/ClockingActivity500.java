/*
 * Shows and toggles the seven schedule slots of one device. getClockInfo reads the device
 * properties through RequestCenter, turns the keys KEY_SCHEDULE + 1 to KEY_SCHEDULE + 7 into
 * Planning objects with defaults filled in, and refills the static list that the ClockAdapter801
 * displays. Pull-to-refresh, EventBus Planning events and an OK result from another screen all
 * lead back to getClockInfo. A switch tap goes to setClock, which rejects a clash found by
 * hasSameTime, changes the entry and writes only that slot back, undoing the local change if the
 * request fails.
 */
package com.brilerel.robot.activity.X500;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brilerel.robot.R;
import com.brilerel.robot.activity.ClockingActivity;
import com.brilerel.robot.adapter.ClockAdapter801;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.entity.Planning;
import com.brilerel.robot.request.RequestCenter;
import com.brilerel.robot.request.response.MyResponse;
import com.brilerel.robot.request.response.RequestCallback;
import com.brilerel.robot.utils.Constants_;
import com.brilerel.robot.utils.DialogUtils;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.SpUtils;
import com.brilerel.robot.utils.TimeUtil;
import com.brilerel.robot.utils.TimeZoneUtils;
import com.brilerel.robot.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 定时任务
 */


public class ClockingActivity500 extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    final String TAG = ClockingActivity.class.getSimpleName();
    private ImageView image_clock;
    private TextView tv_noRecord;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Static so the static hasSameTime can read it without an instance; it is set to null in
     * onDestroy, and hasSameTime then reports no clash.
     */
    private static ArrayList<Planning> clockDataList;
    private ClockAdapter801 adapter;
    private Context context;
    private Timer timer;
    private Button bt_add;
    private ImageView image_back;

    private String iotId;

    private Dialog dialog;

    /**
     * Area value given to any slot whose ScheduleArea comes back null from the device.
     */
    private static final String DEFAULT_AREA = "AAAAAAAAAAAAAAAAAAAAAAAAAAA=";

    /**
     * Returns true when another enabled entry, skipping index fromPosition, has the same hour and
     * minute and overlapping days. A week value of exactly 128 on either side is handled as a
     * separate case. setClock adds 128 to the week when enabling an entry whose loop value is 0.
     */
    public static boolean hasSameTime(Planning from, int fromPosition) {
        if (clockDataList == null) {
            return false;
        }
        for (int i = 0; i < clockDataList.size(); i++) {
            if (i == fromPosition) {
                continue;
            }
            Planning to = clockDataList.get(i);
            // Disabled entries can never clash.
            if (to.getScheduleEnable() != 1) {
                continue;
            }
            if (from.getScheduleHour() == to.getScheduleHour() && from.getScheduleMinutes() == to.getScheduleMinutes()) {
                if (from.getScheduleWeek() == 128 || to.getScheduleWeek() == 128) {
                    // Both sides are exactly 128, so they fall on the same run and clash.
                    if (from.getScheduleWeek() == to.getScheduleWeek()) {
                        return true;
                    }
                    // Take the time of the side whose week is 128 and work out which weekday that
                    // run lands on.
                    int hour =
                            from.getScheduleWeek() == 128 ? from.getScheduleHour() : to.getScheduleHour();
                    int minute =
                            from.getScheduleWeek() == 128 ? from.getScheduleMinutes() : to.getScheduleMinutes();
                    int dayIndex;
                    // If that time of day has already passed, the run moves to the next weekday
                    // number.
                    if (hour < TimeUtil.getCurrentHour()
                            || (hour == TimeUtil.getCurrentHour() && minute < TimeUtil.getCurrentMinute())) {
                        // 已经过了适用时间
                        dayIndex = TimeUtil.getWeekOfDate() + 1;
                    } else {
                        dayIndex = TimeUtil.getWeekOfDate();
                    }
                    // Turns the weekday number into a bit index: 8 wraps to bit 0 and any other
                    // value drops by one. For example, 3 becomes bit 2, so daysPower is 4.
                    dayIndex = dayIndex == 8 ? 0 : dayIndex - 1;
                    int daysPower = 1 << dayIndex;
                    // Test that bit against the week mask of the other, repeating side.
                    int calcDayIndex =
                            from.getScheduleWeek() == 128 ? to.getScheduleWeek() : from.getScheduleWeek();
                    if ((calcDayIndex & daysPower) > 0) {
                        return true;
                    }

                } else {
                    int fromWeek = from.getScheduleWeek();
                    // Both sides repeat weekly, so any shared day bit other than a lone 128 counts
                    // as a clash. For example, 5 & 4 gives 4, which is a clash.
                    int and = to.getScheduleWeek() & fromWeek;
                    if (and > 0 && and != 128) {
                        return true;
                    }
                }

            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_801);
        // initData must run before getClockInfo, because the request uses iotId.
        initView();
        initData();
        getClockInfo();//获取定时任务信息
        TimeZoneUtils.setTimeZone(iotId);
        // Registered here and unregistered in onDestroy, so Planning events only reload while this
        // screen exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        context = this;
        dialog = DialogUtils.createLoadingDialog_(context);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_bright));
        refreshLayout.setOnRefreshListener(this);

        image_clock = findViewById(R.id.image_clock);
        tv_noRecord = findViewById(R.id.tv_noRecord);
        image_clock.setVisibility(View.GONE);
        tv_noRecord.setVisibility(View.GONE);

        bt_add = findViewById(R.id.bt_add);
        image_back = findViewById(R.id.image_back);
        image_back.setOnClickListener(this);
        bt_add.setOnClickListener(this);
        // The add button stays hidden, so the only actions on this screen are opening a slot and
        // toggling its switch.
        bt_add.setVisibility(View.GONE);
        clockDataList = new ArrayList<>();
        // The adapter keeps this list instance. getClockInfo clears and refills the same list so
        // that notifyDataSetChanged shows the new rows.
        adapter = new ClockAdapter801(context, clockDataList);
        adapter.setIsX500(true);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        adapter.setListener(new MyItemClickListener());
    }

    private void initData() {
        iotId = SpUtils.getSpString(context, Constants_.KEY_IOT_ID);
        // Used by onActivityResult to run a delayed reload. It is cancelled in onDestroy.
        timer = new Timer();
    }

    /**
     * 下拉刷新监听事件
     */
    @Override
    public void onRefresh() {
        getClockInfo();
    }

    /**
     * Delivered on the main thread. Any posted Planning triggers a full reload, and its contents
     * are only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPropertyChange(Planning planning) {
        getClockInfo();
        MyLog.e(TAG, "planning receipt" + planning.toString());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.image_back:
                finish();
                break;

        }

    }

    /**
     * 获取定时任务
     */
    public void getClockInfo() {

        // Always rebuilds exactly seven entries, one per slot key numbered from 1 to 7, whether or
        // not the device returned each key.
        RequestCenter.getProperties(iotId, new RequestCallback() {
            @Override
            public void onSuccess(MyResponse response) {
                JSONObject jsonObject = JSONObject.parseObject(response.getData().toString());
                if (clockDataList == null) {
                    clockDataList = new ArrayList<>();
                }
                clockDataList.clear();
                for (int i = 1; i <= 7; i++) {
                    String key = Constants_.KEY_SCHEDULE + i;
                    Planning planning;
                    if (!jsonObject.containsKey(key)) {
                        // A missing slot becomes an empty Planning, so the row still appears with
                        // the defaults below.
                        planning = new Planning();
                    } else {
                        JSONObject value = jsonObject.getJSONObject(key).getJSONObject(Constants_.KEY_VALUE);
                        planning = JSON.toJavaObject(value, Planning.class);
                    }
                    // A week value of 0 is replaced by the slot's own day bit, so slot 3 gets 1 <<
                    // 2 = 4. An entry that was enabled also has setEnableSwitch applied.
                    if (planning.getScheduleWeek() == 0) {//转为周重复
                        planning.setScheduleWeek(1 << (i-1));
                        if (planning.getScheduleEnable() == 1) planning.setEnableSwitch();
                    }
                    // Zero mode and zero loop values are replaced with 6 and 1, so every entry
                    // read here has a non-zero loop value.
                    if (planning.getScheduleMode() ==0){
                        planning.setScheduleMode(6);
                    }
                    if (planning.getScheduleLoop() ==0){
                        planning.setScheduleLoop(1);
                    }
                    if (planning.getScheduleArea() == null) {
                        planning.setScheduleArea(DEFAULT_AREA);
                    }
                    clockDataList.add(planning);
                }
                MyLog.e(TAG, "refreshing");
                clockDataList.size();

                adapter.notifyDataSetChanged();
                // Ends the pull-to-refresh spinner if it was showing. The failure path does the
                // same, so the spinner never stays stuck.
                stopRefreshing();
            }

            @Override
            public void onFailure(Exception e) {
                stopRefreshing();
                ToastUtils.showToast(context, ClockingActivity500.this.getString(R.string.consume_aty_conn_timeout));
            }
        });

    }

    /**
     * Only calls setRefreshing(false) while a refresh is showing, so it does nothing for fetches
     * that were not started by a pull.
     */
    public void stopRefreshing() {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * 设置定时任务开启或者关闭
     */
    public void setClock(int position) {
        // A disabled entry is about to be enabled, so it is checked for a clash first. An entry
        // that is being disabled skips the check.
        final Planning planning = clockDataList.get(position);
        if (planning.getScheduleEnable() == 0 && hasSameTime(planning, position)) {
            ToastUtils.showToast(this, getString(R.string.same_time));
            return;
        }
        dialog.show();
        // The week is saved before it may gain 128, so the failure callback can put it back.
        final int oldWeek = planning.getScheduleWeek();
        planning.setEnableSwitch();
        // When an entry becomes enabled with a loop value of 0, 128 is added to its week mask.
        // Entries filled in by getClockInfo always have a non-zero loop value.
        if (planning.getScheduleEnable() == 1 && planning.getScheduleLoop() == 0) {
            planning.setScheduleWeek(planning.getScheduleWeek() + 128);
        }

        JSONObject jsonObject = new JSONObject();
        JSONObject json = (JSONObject) JSON.toJSON(planning);
        // The ScheduleLoop and ScheduleRoom fields are stripped, so the device only receives the
        // other Planning fields.
        if (json.containsKey("ScheduleLoop")) {
            json.remove("ScheduleLoop");
        }
        if (json.containsKey("ScheduleRoom")) {
            json.remove("ScheduleRoom");
        }
        // List index 0 maps to slot key 1, matching the numbering in getClockInfo.
        jsonObject.put(Constants_.KEY_SCHEDULE + (position + 1), json);
        RequestCenter.setProperties(iotId, jsonObject, new RequestCallback() {
            @Override
            public void onSuccess(MyResponse response) {
                DialogUtils.closeDialog(dialog);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Exception e) {
                DialogUtils.closeDialog(dialog);
                // Reverts the local change by calling setEnableSwitch again and restoring the
                // saved week, so the row matches what the device still holds.
                planning.setEnableSwitch();
                planning.setScheduleWeek(oldWeek);
                adapter.notifyDataSetChanged();
                ToastUtils.showToast(context, getString(R.string.consume_aty_conn_timeout));
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result, whatever the request code, reloads the list 2000 ms later on the Timer's
        // thread.
        if (resultCode == RESULT_OK) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    getClockInfo();
                }
            }, 2000);

        }

    }

    private class MyItemClickListener implements ClockAdapter801.OnItemClickListener {

        @Override
        public void onItemClick(int position) {
            // Passes the 1-based slot number, the same numbering that setClock writes with.
            ClockDetailActivity500.startActivity(ClockingActivity500.this, clockDataList.get(position), position + 1);
        }

        @Override
        public void onSwitchClick(int position) {
            setClock(position);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clears the static list, so the static hasSameTime finds nothing after this screen is
        // gone.
        clockDataList = null;
        if (timer != null) {
            timer.cancel();
        }
    }

}
