/*
 * Lists a device's automatic work plans, read from up to seven numbered schedule properties, and
 * lets the user switch each one on or off. getClockInfo fetches the properties, fills defaults for
 * missing fields, and rebuilds clockDataList and clockSlots, which must stay index-aligned. A
 * switch tap runs setClock. It checks hasSameTime for a clash, changes the row locally, writes it
 * back under its own slot key and undoes the change if the request fails. The list is reloaded on
 * pull-to-refresh, on each Planning event from EventBus, and two seconds after an activity result
 * of RESULT_OK.
 */
package com.brilerel.robot.activity;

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
import com.brilerel.robot.activity.x801.ClockDetailActivity801;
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
import com.brilerel.robot.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClockingActivity901 extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    final String TAG = ClockingActivity.class.getSimpleName();
    /**
     * Area value given to any loaded plan whose area field is null.
     */
    private static final String DEFAULT_AREA = "AAAAAAAAAAAAAAAAAAAAAA==";
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ClockAdapter801 adapter;
    private ImageView image_back, image_clock;
    private TextView tv_noRecord;
    private Button bt_add;
    private Timer timer;
    private Context context;
    private Dialog dialog;
    private String iotId;
    /**
     * Static so that the static hasSameTime can read it. initView replaces it with a new list
     * handed to the adapter, getClockInfo recreates it if it is null, and onDestroy sets it to
     * null.
     */
    private static ArrayList<Planning> clockDataList;
    /**
     * Key suffix each row of clockDataList was read from, kept at the same index.
     */
    private final ArrayList<Integer> clockSlots = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_801);
        initView();
        initData();
        //注册
        EventBus.getDefault().register(this);
        getClockInfo();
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
        bt_add.setVisibility(View.GONE);
        clockDataList = new ArrayList<>();
        adapter = new ClockAdapter801(context, clockDataList);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        adapter.setListener(new MyItemClickListener());

    }

    private void initData() {
        // iotId must be read before the first getClockInfo call in onCreate, because every
        // property request is addressed with it.
        iotId = SpUtils.getSpString(context, Constants_.KEY_IOT_ID);
        // The timer only serves the delayed reload in onActivityResult and is cancelled in
        // onDestroy.
        timer = new Timer();
    }

    @Override
    public void onRefresh() {
        getClockInfo();
    }

    private class MyItemClickListener implements ClockAdapter801.OnItemClickListener {

        @Override
        public void onItemClick(int position) {
            // Passes the 1-based number matching the property key suffix, the same slot that
            // setClock uses.
            ClockDetailActivity801.startActivity(ClockingActivity901.this, clockDataList.get(position), clockSlots.get(position));
        }

        @Override
        public void onSwitchClick(int position) {
            setClock(position);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPropertyChange(Planning planning) {
        // The received plan is only logged; the whole list is fetched again rather than merging
        // this one entry.
        getClockInfo();
        MyLog.e(TAG, "planning receipt" + planning.toString());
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
        RequestCenter.getProperties(iotId, new RequestCallback() {
            @Override
            public void onSuccess(MyResponse myResponse) {
                // The response data maps property keys to entries, and each schedule entry wraps
                // its fields in a KEY_VALUE object.
                JSONObject jsonObject = JSONObject.parseObject(myResponse.getData().toString());
                Planning planning;
                if (clockDataList == null) {
                    clockDataList = new ArrayList<>();
                }
                // Both lists are cleared and filled together so that one index always selects a
                // plan and the slot it came from.
                clockDataList.clear();
                clockSlots.clear();
                // Only slots 1 to 7 are checked, and a missing key is skipped. Row positions can
                // then differ from slot numbers: with only slots 2 and 5 present, row 1 holds slot
                // 5.
                for (int i = 1; i <= 7; i++) {
                    String key = Constants_.KEY_SCHEDULE + i;
                    if (jsonObject.containsKey(key)) {
                        planning = JSON.toJavaObject(jsonObject.getJSONObject(key).getJSONObject(Constants_.KEY_VALUE), Planning.class);
                        // A zero week mask is replaced by the slot's own bit: slot 1 gives 1 << 0
                        // = 1, and slot 7 gives 1 << 6 = 64. For such a plan that is enabled,
                        // setEnableSwitch is also called.
                        if (planning.getScheduleWeek() == 0) {
                            planning.setScheduleWeek(1 << (i - 1));
                            if (planning.getScheduleEnable() == 1) {
                                planning.setEnableSwitch();
                            }
                        }
                        // Zero mode, zero loop and null area are replaced with 6, 1 and
                        // DEFAULT_AREA, so a row written back by setClock carries non-zero values
                        // for them.
                        if (planning.getScheduleMode() == 0) {
                            planning.setScheduleMode(6);
                        }
                        if (planning.getScheduleLoop() == 0) {
                            planning.setScheduleLoop(1);
                        }
                        if (planning.getScheduleArea() == null) {
                            planning.setScheduleArea(DEFAULT_AREA);
                        }
                        clockDataList.add(planning);
                        clockSlots.add(i);
                    }
                }
                MyLog.e(TAG, "refreshing");
                int size = clockDataList.size();

                // Redraws the rows and ends the pull-to-refresh spinner if it is showing.
                adapter.notifyDataSetChanged();
                stopRefreshing();
            }

            @Override
            public void onFailure(Exception e) {
                // On failure the list keeps its previous rows; only the spinner stops and a
                // timeout message appears.
                stopRefreshing();
                ToastUtils.showToast(context, getString(R.string.consume_aty_conn_timeout));
            }
        });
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
     * 发送设定时间
     *
     * @param position
     */
    public void setClock(int position) {
        final Planning planning = clockDataList.get(position);
        // The clash check runs only while the plan is off, that is when this tap turns it on.
        // Turning a plan off is never blocked.
        if (planning.getScheduleEnable() == 0 && hasSameTime(planning, position)) {
            ToastUtils.showToast(this, getString(R.string.same_time));
            return;
        }
        dialog.show();
        // The week is saved before anything changes so that the failure path can restore it.
        final int oldWeek = planning.getScheduleWeek();
        planning.setEnableSwitch();
        // A plan now on with a loop value of 0 gets 128 added to its week mask, setting the bit
        // above the seven day bits; a week of 4 becomes 132.
        if (planning.getScheduleEnable() == 1 && planning.getScheduleLoop() == 0) {
            planning.setScheduleWeek(planning.getScheduleWeek() + 128);
        }
        JSONObject itemJson = new JSONObject();
        JSONObject planningJson = (JSONObject) JSON.toJSON(planning);
        // The row is written back under the key suffix it was read from.
        itemJson.put(Constants_.KEY_SCHEDULE + clockSlots.get(position), planningJson);
        RequestCenter.setProperties(iotId, itemJson, new RequestCallback() {
            @Override
            public void onSuccess(MyResponse myResponse) {
                DialogUtils.closeDialog(dialog);
                // On success the locally changed row is kept and redrawn.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Exception e) {
                DialogUtils.closeDialog(dialog);
                // setEnableSwitch is called a second time and the saved week is restored, so the
                // row shows its state from before the tap.
                planning.setEnableSwitch();
                planning.setScheduleWeek(oldWeek);
                adapter.notifyDataSetChanged();
                ToastUtils.showToast(context,
                        getString(R.string.consume_aty_conn_timeout));
            }
        });
    }


    /**
     * Returns true when some other enabled plan has the same hour and minute and would run on a
     * shared day. A plan whose week is exactly 128, with no day bit set, is matched by the day it
     * would next fire.
     */
    public static boolean hasSameTime(Planning planning, int position) {
        if (clockDataList == null) {
            return false;
        }
        for (int i = 0; i < clockDataList.size(); i++) {
            //时分一致的不同工作计划都要开启的情况
            //1.周循环全天工作配7天工作计划时
            //2.非周循环时自动根据时间判断星期

            if (i != position) {
                Planning planningItem = clockDataList.get(i);
                if (planningItem.getScheduleEnable() == 1) {
                    if (planning.getScheduleHour() == planningItem.getScheduleHour()
                            && planning.getScheduleMinutes() == planningItem.getScheduleMinutes()) {
                        // Two plans that both have week 128 clash outright. Otherwise the time
                        // comes from the plan with week 128 and the mask from the other plan.
                        if (planning.getScheduleWeek() == 128 || planningItem.getScheduleWeek() == 128) {
                            //至少一个是非循环计划时
                            if (planning.getScheduleWeek() == planningItem.getScheduleWeek()) {
                                return true;
                            }
                            int tempHour, tempMinute, tempWeek;
                            if (planning.getScheduleWeek() == 128) {
                                tempHour = planning.getScheduleHour();
                                tempMinute = planning.getScheduleMinutes();
                                tempWeek = planningItem.getScheduleWeek();

                            } else {
                                tempHour = planningItem.getScheduleHour();
                                tempMinute = planningItem.getScheduleMinutes();
                                tempWeek = planning.getScheduleWeek();
                            }
                            int temp;
                            // If that time has already passed today, the next run is tomorrow, so
                            // the weekday from TimeUtil is moved on by one.
                            int currentHour = TimeUtil.getCurrentHour();
                            if (tempHour < currentHour
                                    || (tempHour == currentHour && tempMinute < TimeUtil.getCurrentMinute())) {
                                temp = TimeUtil.getWeekOfDate() + 1;
                            } else {
                                temp = TimeUtil.getWeekOfDate();
                            }
                            // The weekday becomes a bit index: 8 wraps to 0, and any other value v
                            // gives v - 1. For example, 3 gives bit 2 (mask value 4), and the
                            // plans clash if the other mask has that bit.
                            int w = temp == 8 ? 0 : temp - 1;
                            if ((tempWeek & (1 << w)) > 0) {
                                return true;
                            }
                        } else {
                            //都是选定星期循环工作时
                            int flag = planning.getScheduleWeek() & planningItem.getScheduleWeek();
                            if (flag > 0 && flag != 128) {
                                return true;
                            }
                        }
                    }
                }
            }

        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The reload runs on the timer's background thread two seconds later. Cancelling the
            // timer in onDestroy drops a reload that is still waiting.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    getClockInfo();
                }
            }, 2000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Once this is null, hasSameTime returns false for every call.
        clockDataList = null;
        if (timer != null) {
            timer.cancel();
        }
    }
}
