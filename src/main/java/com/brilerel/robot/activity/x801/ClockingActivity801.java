/*
 * Lists up to seven clock slots read from the device's cloud properties, lets the user switch each
 * one on or off, and opens a detail screen to edit one. getClockInfo reads keys KEY_SCHEDULE plus
 * 1 to 7 and fills in defaults. It stores each Planning in the static clockDataList and its slot
 * number at the same index in clockSlots, which the static hasSameTime check reads. setClock
 * toggles a row locally, writes that slot back with setProperties, and undoes the change on
 * failure. Reloads run on swipe, on a Planning posted to EventBus, and two seconds after a detail
 * screen returns RESULT_OK.
 */
package com.brilerel.robot.activity.x801;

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
import com.brilerel.robot.activity.ClockDetailActivity901;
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
import com.brilerel.robot.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClockingActivity801 extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener
{
    /**
     * Static so hasSameTime can reach it without an instance. It is null before onCreate and after
     * onDestroy, which hasSameTime treats as no conflict. The adapter holds the list created in
     * initView.
     */
    private static ArrayList<Planning> clockDataList;
    /**
     * Slot number each row of clockDataList was read from, kept at the same index.
     */
    private static final ArrayList<Integer> clockSlots = new ArrayList<>();
    final String TAG = ClockingActivity.class.getSimpleName();
    /**
     * Filled in for any slot whose scheduleArea comes back null.
     */
    private static final String DEFAULT_AREA = "AAAAAAAAAAAAAAAAAAAAAA==";
    private Context context;
    private String iotId;
    String pdKey;

    private RecyclerView recyclerView;
    private ClockAdapter801 adapter;
    private ImageView image_clock, image_back;
    private TextView tv_noRecord;
    private Button bt_add;
    private SwipeRefreshLayout refreshLayout;
    private Dialog dialog;
    private Timer timer;

    // a week value of 128 marks a one-time clock
    public static boolean hasSameTime(Planning planning, int currentIndex)
    {
        // True when another enabled clock, in a slot other than currentIndex + 1, has the same
        // hour and minute and fires on a shared day.
        if (clockDataList == null)
        {
            return false;
        }
        for (int i = 0; i < clockDataList.size(); i++)
        {
            // Skips the clock being edited: callers pass its slot number minus one, as setClock
            // does.
            if (clockSlots.get(i) != currentIndex + 1)
            {
                Planning planning1 = clockDataList.get(i);
                if (planning1.getScheduleEnable() == 1 && planning.getScheduleHour() == planning1.getScheduleHour() && planning.getScheduleMinutes() == planning1.getScheduleMinutes())
                {
                    // Both repeating: they clash when their day masks share a bit other than 128.
                    // For example 0x84 & 0x81 = 0x80, which is only the one-time bit, so there is
                    // no clash.
                    if (planning.getScheduleWeek() != 128 && planning1.getScheduleWeek() != 128)
                    {
                        int result = planning1.getScheduleWeek() & planning.getScheduleWeek();
                        if (result > 0 && result != 128)
                        {
                            return true;
                        }
                    }
                    else
                    {
                        // Equal masks clash directly; this also covers two one-time clocks (128
                        // and 128) at the same time.
                        if (planning.getScheduleWeek() == planning1.getScheduleWeek())
                        {
                            return true;
                        }
                        // Hour and minute are already known to be equal for both clocks, so either
                        // one gives the same result.
                        int hour = planning.getScheduleWeek() == 128 ? planning.getScheduleHour() : planning1.getScheduleHour();
                        int minute = planning.getScheduleWeek() == 128 ? planning.getScheduleMinutes() : planning1.getScheduleMinutes();
                        // a one-time clock whose time has already passed today runs tomorrow
                        int week = hour < TimeUtil.getCurrentHour() || (hour == TimeUtil.getCurrentHour() && minute < TimeUtil.getCurrentMinute()) ? TimeUtil.getWeekOfDate() + 1 : TimeUtil.getWeekOfDate();
                        // Maps the day number to a bit index, with 8 wrapping to bit 0. For
                        // example, if getWeekOfDate returns 3 and the time has not passed, the
                        // result is bit 2 (0x04), and a repeating clock with 0x04 in its mask
                        // clashes.
                        week = week == 8 ? 0 : week - 1;
                        int result = (planning.getScheduleWeek() == 128 ? planning1.getScheduleWeek() : planning.getScheduleWeek()) & (0x01 << week);
                        if (result > 0)
                        {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // initView creates the adapter and initData reads iotId before getClockInfo uses both.
        setContentView(R.layout.activity_clock_801);
        initView();
        initData();
        EventBus.getDefault().register(this);
        getClockInfo();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    private void initView()
    {
        context = this;
        dialog = DialogUtils.createLoadingDialog_(context);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_bright));
        refreshLayout.setOnRefreshListener(this);
        image_clock = (ImageView) findViewById(R.id.image_clock);
        tv_noRecord = (TextView) findViewById(R.id.tv_noRecord);
        image_clock.setVisibility(View.GONE);
        tv_noRecord.setVisibility(View.GONE);
        bt_add = (Button) findViewById(R.id.bt_add);
        image_back = (ImageView) findViewById(R.id.image_back);
        image_back.setOnClickListener(this);
        bt_add.setOnClickListener(this);
        bt_add.setVisibility(View.GONE);

        // A new list is made on each onCreate and bound to the adapter; getClockInfo refills this
        // same object.
        clockDataList = new ArrayList<>();
        adapter = new ClockAdapter801(context, clockDataList);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        adapter.setListener(new ClockingActivity801.MyItemClickListener());
    }

    private void initData()
    {
        iotId = SpUtils.getSpString(context, Constants_.KEY_IOT_ID);
        // pdKey chooses between the 901 and 801 detail screens in MyItemClickListener.
        pdKey = SpUtils.getSpString(context, "ProductKeyBind");
        timer = new Timer();
    }

    @Override
    public void onRefresh()
    {
        getClockInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPropertyChange(Planning planning)
    {
        getClockInfo();
        MyLog.e(TAG, "planning receipt" + planning.toString());
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.image_back:
                finish();
                break;
        }
    }

    private class MyItemClickListener implements ClockAdapter801.OnItemClickListener
    {
        @Override
        public void onItemClick(int position)
        {
            if (pdKey.equals(Constants_.PRODUCT_KEY_901))
            {
                // The request code is the row's 1-based slot number used in the property key.
                ClockDetailActivity901.startActivity(ClockingActivity801.this, clockDataList.get(position), clockSlots.get(position));
            }
            else
            {
                // When the detail screen returns RESULT_OK, onActivityResult schedules a reload.
                ClockDetailActivity801.startActivity(ClockingActivity801.this, clockDataList.get(position), clockSlots.get(position));
            }
        }

        @Override
        public void onSwitchClick(int position)
        {
            setClock(position);
        }
    }

    //获取云端闹钟信息
    public void getClockInfo()
    {
        RequestCenter.getProperties(iotId, new RequestCallback()
        {
            @Override
            public void onSuccess(MyResponse data)
            {
                // Each schedule property holds its Planning fields under KEY_VALUE inside the
                // key's object.
                JSONObject object = JSONObject.parseObject(data.getData().toString());
                if (clockDataList == null)
                {
                    // Reached only when onDestroy has already nulled the list; that new list is
                    // not the one the adapter holds.
                    clockDataList = new ArrayList<>();
                }
                // Both lists are cleared together so an index in one always matches the other.
                clockDataList.clear();
                clockSlots.clear();
                // Missing slots are skipped, so positions and slots can differ: with only slots 2
                // and 5 present, positions 0 and 1 map to slots 2 and 5.
                for (int i = 1; i <= 7; i++)
                {
                    String key = Constants_.KEY_SCHEDULE + i;
                    if (object.containsKey(key))
                    {
                        Planning planning = JSON.toJavaObject(object.getJSONObject(key).getJSONObject(Constants_.KEY_VALUE), Planning.class);
                        // A week of 0 is replaced by the slot's own bit, for example slot 3
                        // becomes 0x04. setEnableSwitch toggles the flag, as its reuse in
                        // onFailure shows, so such a clock that was enabled ends up disabled.
                        if (planning.getScheduleWeek() == 0)
                        {
                            planning.setScheduleWeek(0x01 << (i - 1));
                            if (planning.getScheduleEnable() == 1)
                            {
                                planning.setEnableSwitch();
                            }
                        }
                        // Zero mode and loop values get the defaults 6 and 1.
                        if (planning.getScheduleMode() == 0)
                        {
                            planning.setScheduleMode(6);
                        }
                        if (planning.getScheduleLoop() == 0)
                        {
                            planning.setScheduleLoop(1);
                        }
                        if (planning.getScheduleArea() == null)
                        {
                            planning.setScheduleArea(DEFAULT_AREA);
                        }
                        clockDataList.add(planning);
                        clockSlots.add(i);
                    }
                }
                MyLog.e(TAG, "refreshing");
                adapter.notifyDataSetChanged();
                stopRefreshing();
            }

            @Override
            public void onFailure(Exception exception)
            {
                stopRefreshing();
                ToastUtils.showToast(context, getString(R.string.consume_aty_conn_timeout));
            }
        });
    }

    public void stopRefreshing()
    {
        if (refreshLayout != null)
        {
            if (refreshLayout.isRefreshing())
            {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    //set switch
    public void setClock(int position)
    {
        final Planning planning = clockDataList.get(position);
        // Clashes are checked only when the switch is turning a clock on.
        if (planning.getScheduleEnable() == 0)
        {
            if (hasSameTime(planning, clockSlots.get(position) - 1))
            {
                ToastUtils.showToast(ClockingActivity801.this, getString(R.string.same_time));
                return;
            }
        }
        dialog.show();
        // Kept so onFailure can undo the 128 added below.
        final int oldWeek = planning.getScheduleWeek();
        planning.setEnableSwitch();
        // A clock switched on with loop 0 gets the one-time bit added: week 0x04 becomes 0x84.
        if (planning.getScheduleEnable() == 1 && planning.getScheduleLoop() == 0)
        {
            planning.setScheduleWeek(planning.getScheduleWeek() + 128);
        }
        JSONObject object = new JSONObject();
        JSONObject clockObject = (JSONObject) JSON.toJSON(planning);
        // Addresses the slot the row was read from, the same key numbering getClockInfo reads.
        object.put(Constants_.KEY_SCHEDULE + clockSlots.get(position), clockObject);
        RequestCenter.setProperties(iotId, object, new RequestCallback()
        {
            @Override
            public void onSuccess(MyResponse data)
            {
                DialogUtils.closeDialog(dialog);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Exception exception)
            {
                DialogUtils.closeDialog(dialog);
                // Toggling again restores the old enable state, and the saved week undoes any 128
                // added.
                planning.setEnableSwitch();
                planning.setScheduleWeek(oldWeek);
                adapter.notifyDataSetChanged();
                ToastUtils.showToast(context, getString(R.string.consume_aty_conn_timeout));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            // The reload waits 2000 ms and then runs on the Timer's thread.
            timer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    getClockInfo();
                }
            }, 2000);
        }
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // With the list null, hasSameTime returns false until the next onCreate.
        clockDataList = null;
        if (timer != null)
        {
            timer.cancel();
        }
    }
}
