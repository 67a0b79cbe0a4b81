/*
 * Shows the alarm clocks stored on a device and lets the user add, edit and delete them through
 * the AC cloud binding manager. The device keeps ten 5-byte slots in a 50-byte table: slot number,
 * open flag, week mask, hour and minute. On create, command 0x42 reads the table and
 * sendToDeviceWithOption_ fills clockInfos, orderInfos and numbs. Every change patches one slot of
 * the static clock_byte cache and sends the whole table with 0x4a. The reply is parsed the same
 * way, and the isAdd, isDelete and isModify flags decide whether command 0x4c follows. Two layouts
 * share the screen, the list and the editor, and isShowPickerView records which one onResume
 * should restore.
 */
package com.brilerel.robot.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACDeviceMsg;
import com.accloud.service.ACException;
import com.badoo.mobile.util.WeakHandler;
import com.bumptech.glide.Glide;
import com.brilerel.robot.R;
import com.brilerel.robot.adapter.ClockListAdapter_new;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.entity.ClockInfo;
import com.brilerel.robot.utils.DialogUtils;
import com.brilerel.robot.utils.SpUtils;
import com.brilerel.robot.utils.TimeUtil;
import com.brilerel.robot.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class ClockingActivity extends BaseActivity
        implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private final String TAG = ClockingActivity.class.getSimpleName();

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView listView;
    private ClockListAdapter_new adapter;
    /**
     * Slots from the last device reply whose week byte is nonzero, in slot order; the adapter is
     * built on this list, so clearing and refilling it and then calling notifyDataSetChanged
     * redraws the rows.
     */
    private ArrayList<ClockInfo> clockInfos;
    private Button bt_add;
    private ImageView image_back;
    private TextView tv_cancel;
    private TextView tv_save;
    private TextView tv_time;
    private TextView tv_pm;
    private TextView tv_days;
    private TimePicker timePicker;
    private LinearLayout ll_weekItems;
    /**
     * Display names of the repeat days picked in the editor; MyListener and clearAll put "once"
     * back whenever no day is left.
     */
    private ArrayList<String> weekList;
    /**
     * Week bits in step with weekList and summed into total on save, for example Mon 1 + Wed 4 +
     * Fri 16 = 21; "once" is -128, the 0x80 bit as a signed byte.
     */
    private ArrayList<Byte> weekByteList;
    /**
     * Slot numbers 1 to 10 not taken by any parsed alarm; an add uses numbs.get(0), so with slots
     * 1 and 2 in use the new alarm gets 3.
     */
    private ArrayList<Byte> numbs;
    private Context context;
    private TextView tv_title;
    private RelativeLayout layout_edit_clock, rl_timer, rl_repeat;
    private RelativeLayout layout_clock_list;
    private ImageView image_mon, image_tues, image_wed, image_thur,
            image_fri, image_sta, image_sun, image_once, image_down,
            image_repeat;
    /**
     * isShowPicker and isShowRepeat track the two expandable rows; the rl_timer and rl_repeat
     * handlers close the other row, so at most one is open after a click.
     */
    private boolean isShowPicker;
    private boolean isShowRepeat;

    private int mHour;
    private int mMinute;
    /**
     * True while the editor is in use; onResume uses it to choose between restoring the editor and
     * refreshing the list.
     */
    private boolean isShowPickerView;
    private TextView tv_noRecord;
    private ImageView image_clock;
    private String data;
    private String subdomain;
    private String physicalDeviceId;
    /**
     * Set before a write and read by the reply in sendToDeviceWithOption, which clears each flag
     * it finds set and, for add or modify, follows with a time calibration.
     */
    private boolean isAdd, isDelete, isModify;
    /**
     * Position in clockInfos of the alarm opened by onContentClick; the modify branch of save
     * edits that entry.
     */
    private int index;
    /**
     * Week mask summed from weekByteList on save; it is reset to 0 after a send or a rejected
     * duplicate.
     */
    private int total;

    public static final int REFRESH_ACTIVITY = 0x1;
    public static final int HANDLER_REFRESH_DONE = 0x10;

    /**
     * Day text of the alarm when it was opened for editing; save compares it with tv_days to tell
     * whether the days changed.
     */
    private String lastWeeks;
    /**
     * True on API 23 and later, where TimePicker.getHour and getMinute replace getCurrentHour and
     * getCurrentMinute.
     */
    private boolean isVersion;
    private int reMinute;
    private int reHour;
    private int rebackMinute;
    private int rebackHour;

    private byte sendHour;
    private byte sendMinute;

    /**
     * Time strings of the stored alarms built by TimeUtil.genExistTime_; save checks the picked
     * time's string against this list to spot duplicates.
     */
    private ArrayList<String> orderInfos;
    /**
     * Cached 50-byte slot table; each 50-byte reply replaces it, and each write patches one slot
     * at offset (number - 1) * 5 before the whole array is sent.
     */
    public static byte[] clock_byte;
    private String time;
    private int hours, minutes;
    private Dialog loadingDialog;

    /**
     * REFRESH_ACTIVITY passes the current 12/24-hour mode to the adapter and sets it on the list
     * again so rows rebind; HANDLER_REFRESH_DONE only stops the swipe spinner.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_ACTIVITY:
                    if (adapter != null) {
                        adapter.setDataMode(getSystemDataMode());
                        listView.setAdapter(adapter);
                    }
                    break;
                case HANDLER_REFRESH_DONE:
                    // 通知刷新完毕
                    refreshLayout.setRefreshing(false);
                    break;
            }
            return false;
        }
    });

    /**
     * 初始化activity
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);
        isShowPickerView = false;
        // 初始化控件
        initView();
        // loadingDialog is created in initView, so it can only be shown after that call;
        // hideLoadView dismisses it when the first read answers.
        loadingDialog.show();
        // 初始化数据
        initData();
        // 加载闹钟列表数据
        getClockInfo();
    }

    /**
     * 重新唤醒activity
     */
    @Override
    protected void onResume() {
        super.onResume();
        // If the editor was open, it is shown again and its header is redrawn from the picker,
        // using the current 12/24 mode since it may have changed while paused; otherwise the list
        // is rebound with the mode.
        if (isShowPickerView) {
            showEditClockLayout();
            if (timePicker != null) {
                // 获取输入的小时，分钟
                if (isVersion) {
                    rebackHour = timePicker.getHour();
                    rebackMinute = timePicker.getMinute();
                } else {
                    rebackHour = timePicker.getCurrentHour();
                    rebackMinute = timePicker.getCurrentMinute();
                }
                setTextTimes(rebackHour, rebackMinute, getSystemDataMode());
            }
        } else {
            handler.sendEmptyMessage(REFRESH_ACTIVITY);
        }
    }

    /**
     * 从设备获取当前所有已添加的闹钟
     */
    public void getClockInfo() {
        // Command 0x42 with one zero byte asks for the slot table; its reply goes to
        // sendToDeviceWithOption_, which adds to the lists made in initAdapterData.
        sendToDeviceWithOption_(new ACDeviceMsg(0x42, new byte[]{0x0}), physicalDeviceId);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isVersion = true;
        } else
            isVersion = false;
        context = this;
        // Starts as ten empty slots, since a zero week byte marks a slot as free, so a save made
        // before any reply still writes into a 50-byte table.
        clock_byte = new byte[50];
        data = getSystemDataMode();
        // Down arrow for the expanded picker and up arrow for the collapsed week row, matching
        // isShowPicker true and isShowRepeat false set in initView.
        image_down.setImageResource(R.drawable.fgm_per_down);
        image_repeat.setImageResource(R.drawable.fgm_per_up);
        // 初始化列表相关信息
        initAdapterData(data);
    }

    /**
     * 初始化列表相关信息
     */
    private void initAdapterData(String data) {
        // Editing starts with only "once" selected, the same state clearAll restores.
        weekList = new ArrayList();
        weekList.add(getString(R.string.clock_aty_time_once));
        weekByteList = new ArrayList<>();
        weekByteList.add((byte) -128);
        clockInfos = new ArrayList<>();
        orderInfos = new ArrayList<>();
        numbs = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            numbs.add((byte) (i + 1));
        }

        subdomain = SpUtils.getSpString(context, "subdomain");
        physicalDeviceId = SpUtils.getSpString(context, "physicalDeviceId");
        adapter = new ClockListAdapter_new(this, clockInfos, physicalDeviceId, subdomain);
        adapter.setDataMode(data);
        listView.setLayoutManager(new LinearLayoutManager(this));
        // The menu click deletes the alarm at pos and the content click opens it in the editor.
        adapter.setOnClickListener(new ClockListAdapter_new.OnClickListener() {
            @Override
            public void onMenuClick(int pos) {
                loadingDialog.show();
                isDelete = true;
                ClockInfo info = clockInfos.get(pos);
                int number = info.getNumber();
                // Delete keeps the slot number and zeroes the rest of the slot. A zero week byte
                // is what marks the slot as empty when the reply is parsed. Until the reply
                // replaces it, the cache keeps the device's table, so a failed delete leaves it as
                // it was.
                byte[] table = clock_byte.clone();
                // Slot offset is (number - 1) * 5; alarm 3 occupies bytes 10 to 14.
                clock_byte[(number - 1) * 5] = (byte) number;
                clock_byte[(number - 1) * 5 + 1] = 0;
                clock_byte[(number - 1) * 5 + 2] = 0;
                clock_byte[(number - 1) * 5 + 3] = 0;
                clock_byte[(number - 1) * 5 + 4] = 0;
                sendToDeviceWithOption(new ACDeviceMsg(0x4a, clock_byte), physicalDeviceId);
                clock_byte = table;
            }

            @Override
            public void onContentClick(int pos) {
                // setClockTime loads the alarm's hour and minute into the picker and header before
                // the day buttons are rebuilt from its week mask.
                showEditClockLayout();
                setClockTime(pos, getSystemDataMode());
                isShowPickerView = true;
                byte requestDays = clockInfos.get(pos).getWeek();
                // TimeUtil.getWeek turns the week mask into day text; empty text is shown as the
                // "once" label and the day buttons keep their last state.
                String daysInfo = TimeUtil.getWeek(context, requestDays);
                if (!TextUtils.isEmpty(daysInfo)) {
                    tv_days.setText(daysInfo);
                    initImage(daysInfo);
                } else
                    tv_days.setText(getString(R.string.clock_aty_once));
                lastWeeks = daysInfo;
                // Marks the next save as a modify of entry pos, not an add.
                isModify = true;
                isAdd = false;
                index = pos;
            }
        });
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                adapter.setScrollingMenu(null);
            }
        });
        listView.setAdapter(adapter);
    }

    /**
     * 获取当前系统格式
     */
    private String getSystemDataMode() {
        String mode;
        if (android.text.format.DateFormat.is24HourFormat(context))
            mode = "24";
        else
            mode = "12";
        return mode;
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Set here as well because initView runs before initData, and setListener at its end
        // already calls getSystemDataMode, which reads context.
        context = this;
        initImageView();
        isShowPicker = true;
        isShowRepeat = false;
        tv_title = (TextView) findViewById(R.id.tv_title);
        image_clock = (ImageView) findViewById(R.id.image_clock);
        image_back = (ImageView) findViewById(R.id.image_back);
        image_down = (ImageView) findViewById(R.id.image_down);
        image_repeat = (ImageView) findViewById(R.id.image_repeat);
        layout_clock_list = (RelativeLayout) findViewById(R.id.layout_clock_list);
        layout_edit_clock = (RelativeLayout) findViewById(R.id.layout_edit_clock);
        rl_timer = (RelativeLayout) findViewById(R.id.rl_timer);
        rl_repeat = (RelativeLayout) findViewById(R.id.rl_repeat);
        ll_weekItems = (LinearLayout) findViewById(R.id.ll_weekItems);
        bt_add = (Button) findViewById(R.id.bt_add);
        tv_save = (TextView) findViewById(R.id.tv_save);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_pm = (TextView) findViewById(R.id.tv_pm);
        tv_days = (TextView) findViewById(R.id.tv_days);
        tv_noRecord = (TextView) findViewById(R.id.tv_noRecord);
        listView = (RecyclerView) findViewById(R.id.clock_list);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        timePicker = (TimePicker) findViewById(R.id.timePicker);
        refreshLayout.setColorSchemeColors(
                getResources().getColor(android.R.color.holo_blue_bright),
                getResources().getColor(android.R.color.holo_green_light),
                getResources().getColor(android.R.color.holo_orange_light),
                getResources().getColor(android.R.color.holo_red_light));
        loadingDialog = DialogUtils.createLoadingDialog_(this);

        Glide.with(this).load(R.drawable.fgm_ordlist_clock_).into(image_clock);

        // Called last because it registers on views found above.
        setListener();
    }

    private void initImageView() {
        image_mon = (ImageView) findViewById(R.id.image_mon);
        image_tues = (ImageView) findViewById(R.id.image_tues);
        image_wed = (ImageView) findViewById(R.id.image_wed);
        image_thur = (ImageView) findViewById(R.id.image_thur);
        image_fri = (ImageView) findViewById(R.id.image_fri);
        image_sta = (ImageView) findViewById(R.id.image_sta);
        image_sun = (ImageView) findViewById(R.id.image_sun);
        image_once = (ImageView) findViewById(R.id.image_once);
        // The editor opens with "once" selected, matching the lists made in initAdapterData.
        image_once.setSelected(true);
        // Each day button carries its display name and one bit of the week mask: Mon 1, Tue 2, Wed
        // 4, Thu 8, Fri 16, Sat 32, Sun 64, and "once" -128.
        image_mon.setOnClickListener(new MyListener(getString(R.string.clock_aty_time_mon), (byte) 1));
        image_tues.setOnClickListener(new MyListener(getString(R.string.clock_aty_time_tues), (byte) 2));
        image_wed.setOnClickListener(new MyListener(getString(R.string.clock_aty_time_wed), (byte) 4));
        image_thur.setOnClickListener(new MyListener(getString(R.string.clock_aty_time_thur), (byte) 8));
        image_fri.setOnClickListener(new MyListener(getString(R.string.clock_aty_time_fri), (byte) 16));
        image_sta.setOnClickListener(new MyListener(getString(R.string.clock_aty_time_sta), (byte) 32));
        image_sun.setOnClickListener(new MyListener(getString(R.string.clock_aty_time_sun), (byte) 64));
        image_once.setOnClickListener(new MyListener(getString(R.string.clock_aty_time_once), (byte) -128));
    }

    /**
     * 设置监听事件
     */
    private void setListener() {
        image_back.setOnClickListener(this);
        bt_add.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        rl_timer.setOnClickListener(this);
        rl_repeat.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        // Hands the picker and both header views to TimeUtil with the current 12/24 mode.
        TimeUtil.setTimePickerTime(context, timePicker, getSystemDataMode(), tv_time, tv_pm);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.image_back:
                // Back from the editor returns to the list and rebinds it; back from the list
                // closes the activity.
                if (layout_edit_clock.getVisibility() == View.VISIBLE) {
                    showClockListLayout();
                    handler.sendEmptyMessage(REFRESH_ACTIVITY);
                    isShowPickerView = false;
                } else
                    finish();
                break;
            // 显示编辑闹钟界面,选择剩余的最小数字
            case R.id.bt_add:
                // The table holds ten slots, and with ten alarms numbs has no free number left for
                // numbs.get(0).
                if (clockInfos.size() == 10) {
                    ToastUtils.showToast(context, getString(R.string.clock_aty_appointment_limit));
                } else {
                    showEditClockLayout();
                    setCurTime(getSystemDataMode());
                    isAdd = true;
                    isShowPickerView = true;
                    // clearAll resets the day buttons and lists to "once" for the new alarm.
                    clearAll();
                }
                break;
            // 展示时间
            case R.id.rl_timer:
                // Toggles the picker and collapses the week row if it is open, so the two never
                // stay expanded together.
                isShowPicker = !isShowPicker;
                timePicker.setVisibility(isShowPicker ? View.VISIBLE : View.GONE);
                image_down.setImageResource(isShowPicker ? R.drawable.fgm_per_down : R.drawable.fgm_per_up);
                if (isShowRepeat) {
                    isShowRepeat = !isShowRepeat;
                    ll_weekItems.setVisibility(isShowRepeat ? View.VISIBLE : View.GONE);
                    image_repeat.setImageResource(isShowRepeat ? R.drawable.fgm_per_down : R.drawable.fgm_per_up);
                }
                break;
            // 显示重复内容
            case R.id.rl_repeat:
                isShowRepeat = !isShowRepeat;
                ll_weekItems.setVisibility(isShowRepeat ? View.VISIBLE : View.GONE);
                image_repeat.setImageResource(isShowRepeat ? R.drawable.fgm_per_down : R.drawable.fgm_per_up);
                if (isShowPicker) {
                    isShowPicker = !isShowPicker;
                    timePicker.setVisibility(isShowPicker ? View.VISIBLE : View.GONE);
                    image_down.setImageResource(isShowPicker ? R.drawable.fgm_per_down : R.drawable.fgm_per_up);
                }
                break;
            // 保存设置
            case R.id.tv_save:
                String days = tv_days.getText().toString();
                // Sums the selected bits: Mon and Wed give 1 + 4 = 5, all seven days give 127, and
                // "once" alone gives -128, since MyListener removes "once" when a day is picked.
                for (int i = 0; i < weekByteList.size(); i++) {
                    total += weekByteList.get(i);
                }

                ClockInfo info = null;
                if (isVersion) {
                    reHour = timePicker.getHour();
                    reMinute = timePicker.getMinute();
                } else {
                    reHour = timePicker.getCurrentHour();
                    reMinute = timePicker.getCurrentMinute();
                }
                // Picker hours 0 to 23 and minutes 0 to 59 fit in a byte unchanged.
                sendHour = (byte) reHour;
                sendMinute = (byte) reMinute;
                time = TimeUtil.getShowTime(reHour, reMinute);
                if (isAdd) {
                    // An add is refused when any stored alarm has the same time, whatever its
                    // days.
                    boolean containsTime = orderInfos.contains(time);
                    if (containsTime) {
                        ToastUtils.showToast(context, getString(R.string.clock_aty_appointment_exist));
                        total = 0;
                        return;
                    }
                } else if (isModify) {
                    // A modify is refused only when the time matches a stored alarm and the day
                    // text is the one the alarm opened with; saving an alarm with no change at all
                    // meets both tests.
                    boolean containsTime = orderInfos.contains(time);
                    boolean containsDay = days.equals(lastWeeks);
                    if (containsDay & containsTime) {
                        ToastUtils.showToast(context, getString(R.string.clock_aty_appointment_exist));
                        total = 0;
                        return;
                    }
                }
                if (isAdd) {
                    // A new alarm takes numbs.get(0), the lowest free slot number.
                    info = new ClockInfo(numbs.get(0), sendMinute, sendHour, (byte) total
                            , (byte) 1);
                } else if (isModify) {
                    // The list entry is changed in place; its open flag is set back to its own
                    // value, so only days, hour and minute change.
                    info = clockInfos.get(index);
                    info.setIsOpen(info.getIsOpen());
                    info.setWeek((byte) total);
                    info.setHour(sendHour);
                    info.setMinute(sendMinute);
                }
                if (info == null)
                    return;
                // 防止按钮多次点击
                tv_save.setClickable(false);
                loadingDialog.show();
                int number = info.getNumber();
                // Writes the slot at (number - 1) * 5; alarm 4 fills bytes 15 to 19 with 4, open
                // flag, week, hour and minute.
                clock_byte[(number - 1) * 5] = (byte) number;
                clock_byte[(number - 1) * 5 + 1] = info.getIsOpen();
                clock_byte[(number - 1) * 5 + 2] = info.getWeek();
                clock_byte[(number - 1) * 5 + 3] = info.getHour();
                clock_byte[(number - 1) * 5 + 4] = info.getMinute();
                // Command 0x4a sends the whole table, and a 50-byte reply is parsed as the
                // device's new table.
                sendToDeviceWithOption(new ACDeviceMsg(0x4a, clock_byte), physicalDeviceId);
                total = 0;
                isShowPickerView = false;
                break;
            // 取消设置
            case R.id.tv_cancel:
                showClockListLayout();
                handler.sendEmptyMessage(REFRESH_ACTIVITY);
                isShowPickerView = false;
                break;
        }
    }

    /**
     * Toggles one day button and keeps weekList, weekByteList and the tv_days text in step; each
     * choice is made by testing the current tv_days text for a day name.
     */
    public class MyListener implements View.OnClickListener {

        private String weekName;
        private byte weekValue;

        public MyListener(String weekName, byte weekValue) {
            this.weekName = weekName;
            this.weekValue = weekValue;
        }

        @Override
        public void onClick(View v) {
            String s = tv_days.getText().toString();
            // Tapping "once" when it is already shown does nothing; otherwise clearAll drops every
            // day and selects "once" alone.
            if (v.equals(image_once)) {
                if (s.contains(getString(R.string.clock_aty_time_once)))
                    return;
                else
                    clearAll();
            } else {
                // Picking a day drops "once" from both lists when the text still shows it; indexOf
                // is needed because remove with a byte argument would widen to the int-index
                // overload.
                image_once.setSelected(false);
                if (s.contains(getString(R.string.clock_aty_time_once)))
                    weekByteList.remove(weekByteList.indexOf((byte) -128));
                if (s.contains(getString(R.string.clock_aty_time_once)))
                    weekList.remove(getString(R.string.clock_aty_time_once));
                // A day already in the text is deselected and its name and bit removed; otherwise
                // it is selected and added.
                if (s.contains(weekName)) {
                    v.setSelected(false);
                    weekList.remove(weekName);
                    weekByteList.remove(weekByteList.indexOf(weekValue));
                } else {
                    v.setSelected(true);
                    weekList.add(weekName);
                    weekByteList.add(weekValue);
                }
            }
            // sort rewrites tv_days; when the last day was deselected, "once" is put back in both
            // lists first so the mask is never empty.
            if (weekList.size() > 0) {
                sort(weekList);
            } else {
                weekList.add(getString(R.string.clock_aty_time_once));
                weekByteList.add((byte) -128);
                sort(weekList);
                image_once.setSelected(true);
            }
        }
    }

    /**
     * Rebuilds both lists and every day button from day text produced by TimeUtil.getWeek,
     * matching each day by substring; the "once" test uses clock_aty_once.
     */
    private void initImage(String days) {
        weekList.clear();
        weekByteList.clear();
        if (days.contains(getString(R.string.clock_aty_once))) {
            image_once.setSelected(true);
            weekList.add(getString(R.string.clock_aty_once));
            weekByteList.add((byte) -128);
        } else
            image_once.setSelected(false);
        if (days.contains(getString(R.string.clock_aty_time_mon))) {
            image_mon.setSelected(true);
            weekList.add(getString(R.string.clock_aty_time_mon));
            weekByteList.add((byte) 1);
        } else
            image_mon.setSelected(false);
        if (days.contains(getString(R.string.clock_aty_time_tues))) {
            image_tues.setSelected(true);
            weekList.add(getString(R.string.clock_aty_time_tues));
            weekByteList.add((byte) 2);
        } else
            image_tues.setSelected(false);
        if (days.contains(getString(R.string.clock_aty_time_wed))) {
            image_wed.setSelected(true);
            weekList.add(getString(R.string.clock_aty_time_wed));
            weekByteList.add((byte) 4);
        } else
            image_wed.setSelected(false);
        if (days.contains(getString(R.string.clock_aty_time_thur))) {
            image_thur.setSelected(true);
            weekList.add(getString(R.string.clock_aty_time_thur));
            weekByteList.add((byte) 8);
        } else
            image_thur.setSelected(false);
        if (days.contains(getString(R.string.clock_aty_time_fri))) {
            image_fri.setSelected(true);
            weekList.add(getString(R.string.clock_aty_time_fri));
            weekByteList.add((byte) 16);
        } else
            image_fri.setSelected(false);
        if (days.contains(getString(R.string.clock_aty_time_sta))) {
            image_sta.setSelected(true);
            weekList.add(getString(R.string.clock_aty_time_sta));
            weekByteList.add((byte) 32);
        } else
            image_sta.setSelected(false);
        if (days.contains(getString(R.string.clock_aty_time_sun))) {
            image_sun.setSelected(true);
            weekList.add(getString(R.string.clock_aty_time_sun));
            weekByteList.add((byte) 64);
        } else
            image_sun.setSelected(false);
    }

    /**
     * 唤醒闹钟列表界面
     */
    public void showClockListLayout() {
        tv_title.setText(getString(R.string.clock_aty_clocking));
        layout_clock_list.setVisibility(View.VISIBLE);
        layout_edit_clock.setVisibility(View.GONE);
        // With no alarms the refresh list is hidden and the placeholder image and text are shown.
        if (clockInfos != null && clockInfos.size() > 0) {
            refreshLayout.setVisibility(View.VISIBLE);
            image_clock.setVisibility(View.GONE);
            tv_noRecord.setVisibility(View.GONE);
        } else {
            refreshLayout.setVisibility(View.GONE);
            image_clock.setVisibility(View.VISIBLE);
            tv_noRecord.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏缓冲框
     */
    public void hideLoadView() {
        // Ends the first read: dismisses the loader, switches to the list if the editor is showing
        // and redraws the rows.
        DialogUtils.dismiss(loadingDialog);
        if (layout_clock_list.getVisibility() == View.GONE) {
            showClockListLayout();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 显示编辑界面
     */
    public void showEditClockLayout() {
        tv_title.setText(getString(R.string.add_aty_clock));
        layout_edit_clock.setVisibility(View.VISIBLE);
        // Opens the editor with the picker expanded and the week row collapsed, and sets the two
        // flags to match.
        timePicker.setVisibility(View.VISIBLE);
        layout_clock_list.setVisibility(View.GONE);
        ll_weekItems.setVisibility(View.GONE);
        isShowPicker = true;
        isShowRepeat = false;
    }

    /**
     * 设置闹钟时间
     *
     * @param pos  位置对应集合索引
     * @param data 当前时间格式
     */
    public void setClockTime(int pos, String data) {
        // Hour is stored as 0 to 23, and setTextTimes converts it to 12-hour text when the mode is
        // "12".
        byte hour = clockInfos.get(pos).getHour();
        byte minute = clockInfos.get(pos).getMinute();
        timePicker.setCurrentHour((int) hour);
        timePicker.setCurrentMinute((int) minute);
        setTextTimes(hour, minute, data);
    }

    /**
     * 获取当前时间
     *
     * @param data 当前时间格式
     */
    public void setCurTime(String data) {
        // HOUR_OF_DAY gives 0 to 23, the same range the picker and setTextTimes use.
        Calendar c = Calendar.getInstance();
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
        timePicker.setCurrentHour(mHour);
        timePicker.setCurrentMinute(mMinute);
        setTextTimes(mHour, mMinute, data);
    }

    /**
     * 定义当前时间
     *
     * @param hour   时
     * @param minute 分
     * @param data   当前时间格式
     */
    public void setTextTimes(int hour, int minute, String data) {
        // In 12-hour mode, hours from 12 are shown minus 12 with PM, for example 15:30 shows as
        // 3:30 PM, while 12 and 0 show as 12. In 24-hour mode, the AM/PM label is still set from hour >= 12.
        if (data.equals("12")) {
            if (hour >= 12) {
                tv_time.setText(TimeUtil.getShowTime(hour == 12 ? 12 : hour - 12, minute));
                tv_pm.setText(getString(R.string.clock_aty_pm));
            } else {
                tv_time.setText(TimeUtil.getShowTime(hour == 0 ? 12 : hour, minute));
                tv_pm.setText(getString(R.string.clock_aty_am));
            }
        } else if (data.equals("24")) {
            tv_time.setText(TimeUtil.getShowTime(hour, minute));
            tv_pm.setText((hour >= 12) ? getString(R.string.clock_aty_pm) :
                    getString(R.string.clock_aty_am));
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Pull-to-refresh sends no request to the device; it only stops the spinner after 1000 ms.
        handler.sendEmptyMessageDelayed(HANDLER_REFRESH_DONE, 1000);
    }

    /**
     * 初始化选择按钮状态
     */
    public void clearAll() {
        image_mon.setSelected(false);
        image_tues.setSelected(false);
        image_wed.setSelected(false);
        image_thur.setSelected(false);
        image_fri.setSelected(false);
        image_sta.setSelected(false);
        image_sun.setSelected(false);
        image_once.setSelected(true);
        weekList.clear();
        weekByteList.clear();
        weekList.add(getString(R.string.clock_aty_time_once));
        weekByteList.add((byte) -128);
        tv_days.setText(getText(R.string.clock_aty_time_once));
    }

    /**
     * 周期排序
     */
    public void sort(ArrayList<String> list) {
        // Builds the day text in fixed Monday-to-Sunday order whatever the click order; the first
        // day found uses the plain string and later days use the "_" variant, so tapping Fri then
        // Mon gives the Mon string followed by the Fri "_" string.
        StringBuilder builder = new StringBuilder();
        if (list.contains(getString(R.string.clock_aty_time_mon)))
            builder.append(getString(R.string.clock_aty_time_mon));
        if (list.contains(getString(R.string.clock_aty_time_tues)))
            builder.append(builder.length() == 0 ?
                    getString(R.string.clock_aty_time_tues)
                    :
                    getString(R.string.clock_aty_time_tues_));
        if (list.contains(getString(R.string.clock_aty_time_wed)))
            builder.append(builder.length() == 0 ?
                    getString(R.string.clock_aty_time_wed)
                    :
                    getString(R.string.clock_aty_time_wed_));
        if (list.contains(getString(R.string.clock_aty_time_thur)))
            builder.append(builder.length() == 0 ?
                    getString(R.string.clock_aty_time_thur)
                    :
                    getString(R.string.clock_aty_time_thur_));
        if (list.contains(getString(R.string.clock_aty_time_fri)))
            builder.append(builder.length() == 0 ?
                    getString(R.string.clock_aty_time_fri)
                    :
                    getString(R.string.clock_aty_time_fri_));
        if (list.contains(getString(R.string.clock_aty_time_sta)))
            builder.append(builder.length() == 0 ?
                    getString(R.string.clock_aty_time_sta)
                    :
                    getString(R.string.clock_aty_time_sta_));
        if (list.contains(getString(R.string.clock_aty_time_sun)))
            builder.append(builder.length() == 0 ?
                    getString(R.string.clock_aty_time_sun)
                    :
                    getString(R.string.clock_aty_time_sun_));
        // "once" is appended last and without a variant string.
        if (list.contains(getString(R.string.clock_aty_time_once)))
            builder.append(getString(R.string.clock_aty_time_once));
        tv_days.setText(builder.toString());
    }


    /**
     * 鉴别按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back from the list finishes; back from the editor swaps the two layouts and restores the
        // list title.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (layout_clock_list.getVisibility() == View.VISIBLE) {
                finish();
            } else if (layout_edit_clock.getVisibility() == View.VISIBLE) {
                layout_edit_clock.setVisibility(View.GONE);
                layout_clock_list.setVisibility(View.VISIBLE);
                tv_title.setText(getString(R.string.clock_aty_clocking));
            }
        }
        // Returns true for every key code, so default handling of any key pressed here is skipped.
        return true;
    }

    /**
     * 定时器相关的云指令发送
     */
    public void sendToDeviceWithOption(final ACDeviceMsg msg, final String deviceId) {
        AC.bindMgr().sendToDeviceWithOption(subdomain, deviceId, msg,
                2, new PayloadCallback<ACDeviceMsg>() {
                    @Override
                    public void success(ACDeviceMsg acDeviceMsg) {
                        DialogUtils.dismiss(loadingDialog);
                        byte[] info = acDeviceMsg.getContent();
                        // Only a 50-byte reply is parsed; any other length only makes the save
                        // button clickable again.
                        if (info != null && info.length == 50) {
                            // The reply is the whole table, so the free numbers and both lists are
                            // rebuilt from scratch.
                            numbs.clear();
                            for (int i = 0; i < 10; i++) {
                                numbs.add((byte) (i + 1));
                            }
                            clockInfos.clear();
                            orderInfos.clear();
                            for (int i = 0; i < info.length; i++) {
                                // Set on every pass, so after the loop the cache holds this reply.
                                clock_byte = info;
                                // Each slot starts at a multiple of 5, and slots with a zero week
                                // byte are skipped as empty; the slot at i = 45 reads up to
                                // info[49], inside the 50 bytes.
                                if (i % 5 == 0 && info[i + 2] != 0) {
                                    ClockInfo stateInfo = new ClockInfo();
                                    stateInfo.setNumber(info[i]);
                                    stateInfo.setIsOpen(info[i + 1]);
                                    stateInfo.setWeek(info[i + 2]);
                                    stateInfo.setHour(info[i + 3]);
                                    stateInfo.setMinute(info[i + 4]);
                                    String infos = TimeUtil.genExistTime_(clock_byte[i + 3], clock_byte[i + 4]);
                                    orderInfos.add(infos);
                                    // The slot's number is no longer free, so numbs.get(0) on the
                                    // next add skips it.
                                    numbs.remove(numbs.indexOf(info[i]));
                                    clockInfos.add(stateInfo);
                                }
                            }
                            // Each flag is cleared before sendAdjustTime, whose reply returns
                            // through this same callback, so the calibration does not trigger
                            // another one.
                            if (isAdd) {
                                isAdd = !isAdd;
                                sendAdjustTime();
                            }
                            if (isDelete) {
                                isDelete = !isDelete;
                            }
                            if (isModify) {
                                isModify = !isModify;
                                sendAdjustTime();
                            }
                            adapter.notifyDataSetChanged();
                            showClockListLayout();
                            tv_save.setClickable(true);
                        } else
                            tv_save.setClickable(true);
                    }

                    @Override
                    public void error(ACException e) {
                        // The cache and lists keep their previous contents, so the screen still
                        // shows the last table read.
                        DialogUtils.dismiss(loadingDialog);
                        tv_save.setClickable(true);
                        ToastUtils.showErrorToast(context, e.getErrorCode());
                    }
                });
    }

    /**
     * 获取闹钟相关的云指令
     */
    public void sendToDeviceWithOption_(final ACDeviceMsg msg, final String deviceId) {
        AC.bindMgr().sendToDeviceWithOption(subdomain, deviceId, msg,
                2, new PayloadCallback<ACDeviceMsg>() {
                    @Override
                    public void success(ACDeviceMsg acDeviceMsg) {
                        // Parsed like sendToDeviceWithOption, but slots are added to the existing
                        // lists without clearing them first.
                        byte[] info = acDeviceMsg.getContent();
                        int length = info.length;
                        if (length == 50) {
                            for (int i = 0; i < length; i++) {
                                clock_byte = info;
                                if (i % 5 == 0 && info[i + 2] != 0) {
                                    ClockInfo stateInfo = new ClockInfo();
                                    stateInfo.setNumber(info[i]);
                                    stateInfo.setIsOpen(info[i + 1]);
                                    stateInfo.setWeek(info[i + 2]);
                                    stateInfo.setHour(info[i + 3]);
                                    stateInfo.setMinute(info[i + 4]);
                                    String infos = TimeUtil.genExistTime_(clock_byte[i + 3], clock_byte[i + 4]);
                                    orderInfos.add(infos);
                                    numbs.remove(numbs.indexOf(info[i]));
                                    clockInfos.add(stateInfo);
                                }
                            }
                            // hideLoadView runs on every outcome, so the loader from onCreate is
                            // always dismissed.
                            hideLoadView();
                        } else
                            hideLoadView();
                    }

                    @Override
                    public void error(ACException e) {
                        ToastUtils.showErrorToast(context, e.getErrorCode());
                        hideLoadView();
                    }
                });
    }

    /**
     * 发送校准指令
     */
    private void sendAdjustTime() {
        // Command 0x4c carries TimeUtil.getTimeBytes; its reply is handled by
        // sendToDeviceWithOption like any table write.
        sendToDeviceWithOption(new ACDeviceMsg(0x4c, TimeUtil.getTimeBytes()), physicalDeviceId);
    }
}
