/*
 * Lets the user list, add, edit and delete a robot's alarm clocks. They are stored as a 50-byte
 * table of ten 5-byte slots (slot number, on flag, weekday bit, hour, minute), cached in
 * clock_byte. On creation the table is read from the cloud property store for the "ilifex850"
 * subdomain, or otherwise by sending command 0x42 to the device, and getClock merges slots that
 * share a time into one ClockInfo per row. Editing happens on a second layout in the same
 * activity: the weekday buttons fill weekList, weekByteList and hashMap, and Save writes the
 * chosen slots into clock_byte and sends the whole table with command 0x4a. Each 50-byte reply to
 * that send rebuilds the list, and after an add or edit the device clock is corrected with command
 * 0x4c. The flags isAdd, isModify and isModifyImage decide how Save and the day buttons behave;
 * cancel, back and every full reply clear them.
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
import android.text.format.DateFormat;
import android.util.Base64;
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
import com.google.gson.Gson;
import com.brilerel.robot.R;
import com.brilerel.robot.adapter.ClockListAdapter_new;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.entity.ClockInfo;
import com.brilerel.robot.entity.DevicePropertyInfo;
import com.brilerel.robot.utils.DialogUtils;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.SpUtils;
import com.brilerel.robot.utils.TimeUtil;
import com.brilerel.robot.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 闹钟定时的方法类
 */
public class ClockingActivity_780_ extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private final String TAG = ClockingActivity_780_.class.getSimpleName();
    /**
     * Cached device clock table. Slot n (1 to 10) occupies bytes (n-1)*5 to (n-1)*5+4. Edits are
     * written here in place before the whole array is sent, and each 50-byte reply replaces this
     * reference with the reply array.
     */
    public static byte[] clock_byte;
    private Context context;
    private TextView tv_save;
    private ImageView image_sta;
    private ImageView image_mon;
    private ImageView image_tues;
    private ImageView image_wed;
    private ImageView image_thur;
    private ImageView image_fri;
    private ImageView image_sun;
    private ImageView image_once;
    private TextView tv_days;
    private TextView tv_cancel;
    /**
     * Day-name string of the clock opened for editing. Save clears that clock's old slots from it
     * and compares it with tv_days to detect an unchanged edit.
     */
    private String strWeeks;
    /**
     * Set while an existing clock is being edited, so that initImage rebuilds the day buttons from
     * day-name strings instead of from weekByteList.
     */
    private boolean isModifyImage;
    /**
     * "hour:minute" keys of the listed rows, appended together with clockInfos so both lists share
     * indexes; the parsers use them to find the row a slot merges into.
     */
    ArrayList<String> timelists;
    private ArrayList<ClockInfo> clockInfos;
    /**
     * Weekdays already used by some clock, filled by TimeUtil.getExitWeekList from each slot's
     * weekday byte. initImage disables their buttons, and seven entries block Add.
     */
    public static ArrayList<Byte> exitWeekList;
    private boolean isAdd;
    private boolean isModify;
    private boolean isDelete;
    private boolean isVersion;
    private String[] timeArray;
    private int total;
    private int index;
    private int hours;
    private int minutes;
    private int rebackHour;
    private int rebackMinute;
    private int reHour;
    private int reMinute;
    private byte modifyHour;
    private byte modifyMinute;
    private byte sendHour;
    private byte sendMinute;
    /**
     * True while the edit layout is open, so that onResume reopens it with the picker's time
     * instead of refreshing the list.
     */
    private boolean isShowPickerView;
    private ImageView image_clock;
    private ImageView image_back;
    private TextView tv_time;

    private LinearLayout rl_repeat;
    private ImageView image_repeat;

    private ImageView image_down;
    /**
     * After each rl_timer or rl_repeat click, at most one of the time picker and the weekday row
     * is expanded; these two flags track which.
     */
    private boolean isShowPicker;
    private boolean isShowRepeat;
    private TextView tv_pm;
    private LinearLayout ll_weekItems;
    private RelativeLayout layout_clock_list;
    private RelativeLayout layout_edit_clock;
    private RelativeLayout rl_timer;

    private RecyclerView listView;
    private TextView tv_title;
    private Button bt_add;
    private SwipeRefreshLayout refreshLayout;
    private ClockListAdapter_new adapter;
    private Calendar calender;
    private String data;
    private TextView tv_noRecord;
    private TimePicker timePicker;

    /**
     * Time strings from TimeUtil.genExistTime_, one per listed row and in the same order as
     * clockInfos. Save checks them to reject an edit that changes nothing.
     */
    private ArrayList<String> orderInfos;
    boolean timeChanged;
    private Dialog loadingDialog;
    private String physicalDeviceId;
    private String subdomain;
    private Long deviceId;

    /**
     * Weekday bits currently selected in the editor: 0x01 for Monday up to 0x40 for Sunday, and
     * 0x80 for once.
     */
    private ArrayList<Byte> weekByteList;
    private ArrayList<String> weekList;
    /**
     * Maps slot number to weekday bit for each selected day, e.g. Wednesday is 3 -> 0x04. On Save,
     * sendByteInfo writes exactly these slots.
     */
    private HashMap<Byte, Byte> hashMap;
    private ArrayList<Byte> numList;
    private byte setNum;
    private byte setWeek;
    private byte number;
    private ArrayList<Byte> numbs;
    private byte repeatWeek;
    private final int HANDLER_REFRESH_DONE = 16;
    private final int REFRESH_ACTIVITY = 1;
    /**
     * Handles the delayed end of pull-to-refresh. It also re-applies the 12/24-hour mode to the
     * adapter and re-attaches it so the rows redraw.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_REFRESH_DONE:
                    refreshLayout.setRefreshing(false);
                    break;
                case REFRESH_ACTIVITY:
                    if (adapter != null) {
                        adapter.setDataMode(getSystemDataMode());
                        listView.setAdapter(adapter);
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer_780);
        isShowPickerView = false;
        // initView must run first, because it finds the views, sets context and creates
        // loadingDialog, all of which initData and the load calls below use.
        initView();
        loadingDialog.show();
        initData();
        loadingDialog.show();

        // The "ilifex850" subdomain reads clocks from the cloud property store, and any other
        // subdomain queries the device directly. Every success and error branch of both paths ends
        // in hideLoadView, which dismisses the dialog.
        if (subdomain.equals("ilifex850")) {
            getClockData();
        } else {
            getClockInfo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The device clock is corrected on every resume, including the first one after onCreate.
        sendAdjustTime();
        // When the user returns with the editor open, the picker is read again so the large time
        // label matches it. getHour and getMinute exist only from API 23, hence isVersion.
        if (isShowPickerView) {
            showEditClockLayout();
            if (timePicker != null) {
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
            // Otherwise the adapter is re-bound, so a 12/24-hour setting changed while the user
            // was away takes effect.
            handler.sendEmptyMessage(REFRESH_ACTIVITY);
        }
    }

    /**
     * Asks the device for its clock table with command 0x42 and payload 0x00. The reply goes
     * through sendToDeviceWithOption_ to getClock.
     */
    public void getClockInfo() {
        sendToDeviceWithOption_(new ACDeviceMsg(0x42, new byte[]{0x00}), physicalDeviceId);
    }


    private void initData() {
        //判断是否版本6.0
        if (Build.VERSION.SDK_INT >= 23) {
            isVersion = true;
        } else {
            isVersion = false;
        }

        // Allocated so a table exists before any reply arrives; replies later replace the array
        // rather than fill it.
        clock_byte = new byte[50];
        timeArray = new String[10];
        exitWeekList = new ArrayList<>();
        weekList = new ArrayList<>();
        weekByteList = new ArrayList<>();
        numList = new ArrayList<>();
        hashMap = new HashMap<>();
        clockInfos = new ArrayList<>();
        timelists = new ArrayList<>();
        orderInfos = new ArrayList<>();

        numbs = new ArrayList<>();
        for (byte i = 1; i <= 10; i++) {
            numbs.add(i);
        }

        // Device identity read from preferences; every send and fetch in this class uses these
        // values.
        subdomain = SpUtils.getSpString(context, "subdomain");
        physicalDeviceId = SpUtils.getSpString(context, "physicalDeviceId");
        deviceId = SpUtils.getLong(context, "deviceId");
        data = getSystemDataMode();
        image_down.setImageResource(R.drawable.fgm_per_down);
        image_repeat.setImageResource(R.drawable.fgm_per_up);
        initAdapterData(data);
    }


    private void initAdapterData(String dataMode) {
        // The adapter is built over the same clockInfos list that the reply parsers clear and
        // refill; after refilling, they call notifyDataSetChanged instead of creating a new
        // adapter.
        adapter = new ClockListAdapter_new(ClockingActivity_780_.this, clockInfos, physicalDeviceId, subdomain);
        adapter.setDataMode(dataMode);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter.setOnClickListener(new ClockListAdapter_new.OnClickListener() {
            @Override
            public void onMenuClick(int position) {
                loadingDialog.show();
                isDelete = true;
                // A row's week is the sum of the weekday bits of every slot that shares its time,
                // so the delete clears every day named in it. For example, if the string names
                // Monday and Wednesday, slots 1 and 3 are zeroed.
                byte week = clockInfos.get(position).getWeek();
                String strWeeks = TimeUtil.getWeek_780(context, week);
                byte[] table = clock_byte.clone();
                deleteClock(strWeeks);
                // The whole table, including the slots just cleared, is sent. The list is rebuilt
                // only from the device's reply, and until then the cache keeps the device's table,
                // so a failed delete leaves it as it was.
                ACDeviceMsg deviceMsg = new ACDeviceMsg(0x4a, clock_byte);
                clock_byte = table;
                sendToDeviceWithOption(deviceMsg, physicalDeviceId);
            }

            @Override
            public void onContentClick(int position) {
                //平铺数据修改
                showEditClockLayout();
                // Seeds the picker and the time label with the row's stored hour and minute.
                setClockTime(position, getSystemDataMode());
                isShowPickerView = true;
                ClockInfo info = clockInfos.get(position);
                byte week = info.getWeek();   //判断日期
                // Stored in the field, unlike the local of the same name in the delete handler,
                // because Save needs the clock's original days.
                strWeeks = TimeUtil.getWeek_780(context, week);
                tv_days.setText(strWeeks);
                isModifyImage = true;
                // Rebuilds weekList, weekByteList and hashMap from the row's days, so saving
                // without changes rewrites the same slots.
                initModifyImage(strWeeks);

                byte number = info.getNumber();

                MyLog.e(TAG, "numbersss:" + number);
                isModify = true;
                index = position;
            }
        });
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Every scroll-state change passes null to the adapter's setScrollingMenu.
                adapter.setScrollingMenu(null);
            }
        });
        listView.setAdapter(adapter);
    }

    /**
     * Zeroes the slot of each weekday whose name appears in strWeeks; weekday n uses slot n. The
     * once marker has no slot here and is left alone. Only clock_byte changes, and the caller
     * sends it.
     */
    private void deleteClock(String strWeeks) {
        if (strWeeks.contains(getString(R.string.clock_aty_time_every_mon))) {
            setClockByteEmpty((byte) 0x01);
        }
        if (strWeeks.contains(getString(R.string.clock_aty_time_every_tues))) {
            setClockByteEmpty((byte) 0x02);
        }
        if (strWeeks.contains(getString(R.string.clock_aty_time_every_wed))) {
            setClockByteEmpty((byte) 0x03);
        }
        if (strWeeks.contains(getString(R.string.clock_aty_time_every_thur))) {
            setClockByteEmpty((byte) 0x04);
        }
        if (strWeeks.contains(getString(R.string.clock_aty_time_every_fri))) {
            setClockByteEmpty((byte) 0x05);
        }
        if (strWeeks.contains(getString(R.string.clock_aty_time_every_sta))) {
            setClockByteEmpty((byte) 0x06);
        }
        if (strWeeks.contains(getString(R.string.clock_aty_time_every_sun))) {
            setClockByteEmpty((byte) 0x07);
        }
    }

    private void setClockByteEmpty(byte weekNumber) {
        // Example: weekNumber 3 gives pos 10, so bytes 10 to 14 become 3, 0, 0, 0, 0. The number
        // byte is kept, and a weekday byte of 0 is what the reply parsers read as an empty slot.
        int pos = (weekNumber - 1) * 5;
        clock_byte[pos] = weekNumber;
        clock_byte[pos + 1] = 0x00;
        clock_byte[pos + 2] = 0x00;
        clock_byte[pos + 3] = 0x00;
        clock_byte[pos + 4] = 0x00;
    }


    /*
     * 获取系统数据格式 12/24
     */
    private String getSystemDataMode() {
        // Returns "24" or "12" from the system setting. setTextTimes and the adapter compare
        // against these exact strings.
        String data = "";
        if (DateFormat.is24HourFormat(context)) {
            data = "24";
        } else {
            data = "12";
        }
        return data;
    }

    private void initView() {
        // Set first because later setup reads it, including the TimeUtil call in setListener.
        context = this;
        initImageView();
        isShowPicker = true;
        isShowRepeat = false;
        tv_title = (TextView) findViewById(R.id.clock_title);
        image_clock = (ImageView) findViewById(R.id.image_clock);
        image_back = (ImageView) findViewById(R.id.image_back);

        image_down = (ImageView) findViewById(R.id.image_down);
        image_repeat = (ImageView) findViewById(R.id.image_repeat);

        layout_clock_list = (RelativeLayout) findViewById(R.id.layout_clock_list);
        layout_edit_clock = (RelativeLayout) findViewById(R.id.layout_edit_clock);
        rl_timer = (RelativeLayout) findViewById(R.id.rl_timer);
        rl_repeat = (LinearLayout) findViewById(R.id.rl_repeat);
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

        // 设置颜色
        refreshLayout.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_bright),
                getResources().getColor(android.R.color.holo_green_light),
                getResources().getColor(android.R.color.holo_orange_light),
                getResources().getColor(android.R.color.holo_red_light));

        // Created here so that onCreate can show it right after initView returns.
        loadingDialog = DialogUtils.createLoadingDialog_(ClockingActivity_780_.this);

        // 使用glide 加载图片
        Glide.with(this).load(R.drawable.fgm_ordlist_clock_).into(image_clock);
        // Called last because it attaches listeners to the views found above.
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
        // Each day button carries its display name, its weekday bit and its slot number;
        // Wednesday, for example, is bit 0x04 and slot 3. image_once gets no listener here.
        image_mon.setOnClickListener(new MyListener(getString(R.string.clock_aty_time_every_mon), (byte) 0x01, (byte) 0x01));
        image_tues.setOnClickListener(new MyListener(getString(R.string.clock_aty_time_every_tues), (byte) 0x02, (byte) 0x02));
        image_wed.setOnClickListener(new MyListener(getString(R.string.clock_aty_time_every_wed), (byte) 0x04, (byte) 0x03));
        image_thur.setOnClickListener(new MyListener(getString(R.string.clock_aty_time_every_thur), (byte) 0x08, (byte) 0x04));
        image_fri.setOnClickListener(new MyListener(getString(R.string.clock_aty_time_every_fri), (byte) 0x10, (byte) 0x05));
        image_sta.setOnClickListener(new MyListener(getString(R.string.clock_aty_time_every_sta), (byte) 0x20, (byte) 0x06));
        image_sun.setOnClickListener(new MyListener(getString(R.string.clock_aty_time_every_sun), (byte) 0x40, (byte) 0x07));
    }

    /*
     * bit0位标志周一；bit1标志周二；bit2标志周三；bit3标志周四；bit4标志周五；bit5标志周六；
     * bit6标志周日bit7标志单次
     */
    private void setListener() {
        image_back.setOnClickListener(this);
        bt_add.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        rl_timer.setOnClickListener(this);
        rl_repeat.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        TimeUtil.setTimePickerTime(context, timePicker, getSystemDataMode(), tv_time, tv_pm);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_add:
                // Add is refused once exitWeekList holds seven entries. initImage matches those
                // entries against the seven weekday bits, so this is the case where no day button
                // would be free.
                if (exitWeekList != null && exitWeekList.size() == 7) {
                    ToastUtils.showToast(context, getString(R.string.clock_aty_appointment_limit));
                    return;
                } else {
                    showEditClockLayout();
                    setCurTime(getSystemDataMode());
                    isShowPickerView = true;
                }
                isAdd = true;
                // Cleared so that Save refuses to send until at least one day is picked.
                tv_days.setText(null);
                break;
            case R.id.image_back:
                // Back from the editor drops the pending selection and flags without touching
                // clock_byte. Outside the editor it closes the activity.
                if (layout_edit_clock.getVisibility() == View.VISIBLE) {
                    showClockListLayout();
                    handler.sendEmptyMessage(REFRESH_ACTIVITY);
                    isShowPickerView = false;
                    weekList.clear();
                    weekByteList.clear();
                    hashMap.clear();
                    isAdd = false;
                    isModify = false;
                    isModifyImage = false;
                } else {
                    finish();
                }
                break;
            case R.id.tv_save:
                String days = tv_days.getText().toString();
                // An empty day label means no day is selected, so nothing is sent.
                if (TextUtils.isEmpty(days)) {
                    ToastUtils.showToast(context, getString(R.string.clock_aty_select));
                    return;
                }
                // 根据不同的系统版本获取时间
                if (isVersion) {
                    reHour = timePicker.getHour();
                    reMinute = timePicker.getMinute();
                } else {
                    reHour = timePicker.getCurrentHour();
                    reMinute = timePicker.getCurrentMinute();
                }
                // Hours 0 to 23 and minutes 0 to 59 fit in a byte unchanged, which is how a slot
                // stores them.
                sendHour = (byte) reHour;
                sendMinute = (byte) reMinute;
                String time = TimeUtil.getShowTime(reHour, reMinute);
                // For an add, only the selected day slots are written, all switched on.
                // setSameTimeOpen then switches on the slots of any listed clock at the same time,
                // because the reply parser merges all of them into one row.
                if (isAdd) {
                    sendByteInfo((byte) 1, sendHour, sendMinute);
                    setSameTimeOpen((byte) 1, sendHour, sendMinute);
                } else if (isModify) {
                    // An edit is rejected if it keeps the same days and lands on a time already in
                    // the list.
                    if (orderInfos.contains(time) && days.equals(strWeeks)) {
                        ToastUtils.showToast(context, getString(R.string.clock_aty_appointment_exist));
                        return;
                    } else {
                        // Old days are cleared before the new ones are written, so a day kept in
                        // the edit gets rewritten rather than wiped. The reverse order would erase
                        // it.
                        deleteClock(strWeeks);
                        sendByteInfo((byte) 1, sendHour, sendMinute);
                    }
                }
                // Save stays unclickable until the reply or error callback re-enables it, so it
                // can't be pressed again while a send is pending.
                tv_save.setClickable(false);
                loadingDialog.show();
                // The whole 50-byte table goes out with command 0x4a. The list is rebuilt only
                // from the reply, and the reply handler still reads isAdd and isModify, which stay
                // set until then. If neither flag is set, the cached table is sent as it is.
                sendToDeviceWithOption(new ACDeviceMsg(0x4a, clock_byte), physicalDeviceId);
                total = 0;
                isShowPickerView = false;
                handler.sendEmptyMessage(REFRESH_ACTIVITY);
                break;
            case R.id.tv_cancel:
                showClockListLayout();
                handler.sendEmptyMessage(REFRESH_ACTIVITY);
                isShowPickerView = false;
                weekList.clear();
                weekByteList.clear();
                hashMap.clear();
                isAdd = false;
                isModify = false;
                isModifyImage = false;
                break;
            case R.id.rl_timer:
                // Toggles the picker and collapses the weekday row if it is open.
                isShowPicker = !isShowPicker;
                timePicker.setVisibility(isShowPicker ? View.VISIBLE : View.GONE);
                image_down.setImageResource(isShowPicker ? R.drawable.fgm_per_down : R.drawable.fgm_per_up);
                if (isShowRepeat) {
                    isShowRepeat = !isShowRepeat;
                    ll_weekItems.setVisibility(isShowRepeat ? View.VISIBLE : View.GONE);
                    image_repeat.setImageResource(isShowRepeat ? R.drawable.fgm_per_down : R.drawable.fgm_per_up);
                }
                break;
            case R.id.rl_repeat:
                // Toggles the weekday row and collapses the picker if it is open.
                isShowRepeat = !isShowRepeat;
                ll_weekItems.setVisibility(isShowRepeat ? View.VISIBLE : View.GONE);
                image_repeat.setImageResource(isShowRepeat ? R.drawable.fgm_per_down : R.drawable.fgm_per_up);
                if (isShowPicker) {
                    isShowPicker = !isShowPicker;
                    timePicker.setVisibility(isShowPicker ? View.VISIBLE : View.GONE);
                    image_down.setImageResource(isShowPicker ? R.drawable.fgm_per_down : R.drawable.fgm_per_up);
                }
                // Works out again which day buttons are enabled and selected each time the row is
                // toggled.
                initImage();
                break;
        }
    }

    /**
     * 判断遍历数据中跟添加or修改 相同时间加循环星期的数据
     */
    private void setSameTimeOpen(byte open, byte hour, byte minute) {
        // Compares each listed row's time with the new time through TimeUtil.genExistTime_, so
        // both sides use the same formatting. For each match, TimeUtil.getNumByWeek turns the
        // row's combined weekday bits into slot numbers, and setIsOpen sets their on byte.
        for (int i = 0; i < clockInfos.size(); i++) {
            if (TimeUtil.genExistTime_(clockInfos.get(i).getHour(), clockInfos.get(i).getMinute()).equals(TimeUtil.genExistTime_(hour, minute))) {
                byte week = clockInfos.get(i).getWeek();
                ArrayList<Byte> list = TimeUtil.getNumByWeek(week);
                setIsOpen(list, open);
            }
        }
    }

    /**
     * 发送与接收信息的byte
     */
    private void sendByteInfo(byte isopen, byte sendHour, byte sendMin) {
        // Writes one slot per hashMap entry, with the key as slot number and the value as weekday
        // bit. Example: entry 5 -> 0x10 at 7:30 with isopen 1 gives bytes 20 to 24 = 5, 1, 0x10,
        // 7, 30. An empty map writes nothing, and slots not in the map keep their bytes.
        for (Map.Entry<Byte, Byte> entry : hashMap.entrySet()) {
            setNum = entry.getKey();
            setWeek = entry.getValue();
            int pos = (setNum - 1) * 5;
            clock_byte[pos] = setNum;
            clock_byte[pos + 1] = isopen;
            clock_byte[pos + 2] = setWeek;
            clock_byte[pos + 3] = sendHour;
            clock_byte[pos + 4] = sendMin;
        }
    }

    /**
     * 设置其他编号的状态
     */
    private void setIsOpen(ArrayList<Byte> list, byte open) {
        // Each entry must be a slot number from 1 to 10 so that byte (n-1)*5+1 falls inside the
        // 50-byte table. Only the on byte of each slot changes.
        if (list == null) return;
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                int pos = (list.get(i) - 1) * 5;
                clock_byte[pos + 1] = open;
            }
        }
    }

    private void initImage() {
        setImageEnabled();
        // clearAll runs before the checks below, so isSelected is always false there. Every day
        // already used by any clock gets disabled. initModifyImage then re-enables the days of the
        // clock being edited and re-selects those still chosen in tv_days.
        clearAll();
        if (exitWeekList.contains((byte) 0x01)) { // 周一
            if (!image_mon.isSelected()) {
                image_mon.setEnabled(false);
            }
        }
        if (exitWeekList.contains((byte) 0x02)) {
            if (!image_tues.isSelected()) {
                image_tues.setEnabled(false);
            }
        }
        if (exitWeekList.contains((byte) 0x04)) {
            if (!image_wed.isSelected()) {
                image_wed.setEnabled(false);
            }
        }
        if (exitWeekList.contains((byte) 0x08)) {
            if (!image_thur.isSelected()) {
                image_thur.setEnabled(false);
            }
        }
        if (exitWeekList.contains((byte) 0x10)) {
            if (!image_fri.isSelected()) {
                image_fri.setEnabled(false);
            }
        }
        if (exitWeekList.contains((byte) 0x20)) {
            if (!image_sta.isSelected()) {
                image_sta.setEnabled(false);
            }
        }
        if (exitWeekList.contains((byte) 0x40)) {
            if (!image_sun.isSelected()) {
                image_sun.setEnabled(false);
            }
        }
        // Each initModifyImage call first clears weekList, weekByteList and hashMap, so after the
        // second call they mirror tv_days. From the first call, only the enabling of the edited
        // clock's days remains.
        if (isModifyImage) {
            initModifyImage(strWeeks);
            initModifyImage(tv_days.getText().toString());
        } else {
            // In add mode, the days picked so far are selected again from weekByteList.
            setSelected(weekByteList);
        }
    }

    private void setImageEnabled() {
        image_mon.setEnabled(true);
        image_tues.setEnabled(true);
        image_wed.setEnabled(true);
        image_thur.setEnabled(true);
        image_fri.setEnabled(true);
        image_sta.setEnabled(true);
        image_sun.setEnabled(true);
    }

    /**
     * Toggles one weekday in the editor. Whether the day counts as on is read from the tv_days
     * text, not from the view's selected state, and sort then rewrites that text.
     */
    public class MyListener implements View.OnClickListener {
        private String string;
        private byte weekBit;
        private byte num;


        public MyListener(String string, byte weekBit, byte num) {
            this.string = string;
            this.weekBit = weekBit;
            this.num = num;
        }

        @Override
        public void onClick(View v) {
            if (tv_days.getText().toString().contains(string)) {
                v.setSelected(false);
                weekList.remove(string);
                // indexOf is needed because remove(weekBit) with a primitive byte would resolve to
                // remove(int index) and remove by position.
                weekByteList.remove(weekByteList.indexOf(weekBit));
                // num is boxed to Byte here, which matches the map's key type.
                hashMap.remove(num);
                // A deselected day's slot is zeroed in clock_byte only when the edit is saved.
            } else {
                v.setSelected(true);
                weekList.add(string);
                weekByteList.add(weekBit);
                hashMap.put(num, weekBit);
            }
            if (weekList.size() > 0) {
                sort(weekList);
            } else {
                tv_days.setText(null);
            }
        }

    }

    /**
     * Selects the button for each weekday bit in the list. 0x80 (once) and any other value select
     * nothing, and no button is deselected.
     */
    public void setSelected(ArrayList<Byte> bits) {
        if (bits.size() > 0) {
            for (int i = 0; i < bits.size(); i++) {
                if (bits.get(i) == 0x01) {
                    image_mon.setSelected(true);
                } else if (bits.get(i) == 0x02) {
                    image_tues.setSelected(true);
                } else if (bits.get(i) == 0x04) {
                    image_wed.setSelected(true);
                } else if (bits.get(i) == 0x08) {
                    image_thur.setSelected(true);
                } else if (bits.get(i) == 0x10) {
                    image_fri.setSelected(true);
                } else if (bits.get(i) == 0x20) {
                    image_sta.setSelected(true);
                } else if (bits.get(i) == 0x40) {
                    image_sun.setSelected(true);
                }
            }
        }
    }

    /**
     * Rebuilds the editor selection from a day-name string. Each named day is enabled, selected
     * and added to the three lists in Monday-to-Sunday order, and unnamed days are deselected but
     * keep their enabled state. For a string naming Tuesday and Friday, weekByteList becomes
     * [0x02, 0x10] and hashMap becomes {2: 0x02, 5: 0x10}.
     */
    private void initModifyImage(String strWeeks) {
        weekList.clear();
        weekByteList.clear();
        hashMap.clear();
        // Once adds bit 0x80 but no hashMap entry, so Save writes no slot for it.
        if (strWeeks.contains(getString(R.string.clock_aty_once))) {//单次
            image_once.setEnabled(true);
            image_once.setSelected(true);
            weekList.add(getString(R.string.clock_aty_once));
            weekByteList.add((byte) 0x80);
        } else {
            image_once.setSelected(false);
        }
        if (strWeeks.contains(getString(R.string.clock_aty_time_every_mon))) {//周一
            image_mon.setEnabled(true);
            image_mon.setSelected(true);
            weekList.add(getString(R.string.clock_aty_time_every_mon));
            weekByteList.add((byte) 0x01);
            hashMap.put((byte) 0x01, (byte) 0x01);
        } else {
            image_mon.setSelected(false);
        }
        if (strWeeks.contains(getString(R.string.clock_aty_time_every_tues))) {// 周二
            image_tues.setEnabled(true);
            image_tues.setSelected(true);
            weekList.add(getString(R.string.clock_aty_time_every_tues));
            weekByteList.add((byte) 0x02);
            hashMap.put((byte) 0x02, (byte) 0x02);
        } else {
            image_tues.setSelected(false);
        }
        if (strWeeks.contains(getString(R.string.clock_aty_time_every_wed))) {//周三
            image_wed.setEnabled(true);
            image_wed.setSelected(true);
            weekList.add(getString(R.string.clock_aty_time_every_wed));
            weekByteList.add((byte) 0x04);
            hashMap.put((byte) 0x03, (byte) 0x04);
        } else {
            image_wed.setSelected(false);
        }
        if (strWeeks.contains(getString(R.string.clock_aty_time_every_thur))) {//周四
            image_thur.setEnabled(true);
            image_thur.setSelected(true);
            weekList.add(getString(R.string.clock_aty_time_every_thur));
            weekByteList.add((byte) 0x08);
            hashMap.put((byte) 0x04, (byte) 0x08);
        } else {
            image_thur.setSelected(false);
        }
        if (strWeeks.contains(getString(R.string.clock_aty_time_every_fri))) {//周五
            image_fri.setEnabled(true);
            image_fri.setSelected(true);
            weekList.add(getString(R.string.clock_aty_time_every_fri));
            weekByteList.add((byte) 0x10);
            hashMap.put((byte) 0x05, (byte) 0x10);
        } else {
            image_fri.setSelected(false);
        }
        if (strWeeks.contains(getString(R.string.clock_aty_time_every_sta))) {//周六
            image_sta.setEnabled(true);
            image_sta.setSelected(true);
            weekList.add(getString(R.string.clock_aty_time_every_sta));
            weekByteList.add((byte) 0x20);
            hashMap.put((byte) 0x06, (byte) 0x20);
        } else {
            image_sta.setSelected(false);
        }
        if (strWeeks.contains(getString(R.string.clock_aty_time_every_sun))) {//周日
            image_sun.setEnabled(true);
            image_sun.setSelected(true);
            weekList.add(getString(R.string.clock_aty_time_every_sun));
            weekByteList.add((byte) 0x40);
            hashMap.put((byte) 0x07, (byte) 0x40);
        } else {
            image_sun.setSelected(false);
        }
    }

    /**
     * 切换到闹钟列表界面
     */
    public void showClockListLayout() {
        tv_title.setText(getString(R.string.clock_aty_clocking));
        layout_clock_list.setVisibility(View.VISIBLE);
        layout_edit_clock.setVisibility(View.GONE);
        // An empty list shows the clock image and the no-record text instead of the refresh
        // layout.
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
     * Ends every initial load path: dismisses the dialog, leaves the editor if it is open, and
     * redraws the list.
     */
    public void hideLoadView() {
        DialogUtils.dismiss(loadingDialog);
        if (layout_clock_list.getVisibility() == View.GONE) {
            showClockListLayout();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 切换到定时界面
     */
    public void showEditClockLayout() {
        // The editor always opens with the picker expanded and the weekday row collapsed, matching
        // the flags set below.
        layout_edit_clock.setVisibility(View.VISIBLE);
        timePicker.setVisibility(View.VISIBLE);
        layout_clock_list.setVisibility(View.GONE);
        ll_weekItems.setVisibility(View.GONE);
        isShowPicker = true;
        isShowRepeat = false;
        tv_title.setText(getString(R.string.add_aty_clock));
    }

    /**
     * 获取闹钟修改时间
     */
    public void setClockTime(int pos, String dataMode) {
        // The stored hour and minute are bytes, widened to int for the picker.
        modifyHour = clockInfos.get(pos).getHour(); //该item的时间
        modifyMinute = clockInfos.get(pos).getMinute();
        timePicker.setCurrentHour((int) modifyHour);
        timePicker.setCurrentMinute((int) modifyMinute);
        setTextTimes(modifyHour, modifyMinute, dataMode);
    }

    /**
     * 当前时间
     */
    public void setCurTime(String dataMode) {
        // A new clock starts at the current local time.
        calender = Calendar.getInstance();
        int hour = calender.get(Calendar.HOUR_OF_DAY);
        int minute = calender.get(Calendar.MINUTE);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        setTextTimes(hour, minute, dataMode);
    }


    /**
     * In "12" mode the hour is folded: 0 shows as 12 AM, 12 as 12 PM and 15 as 3 PM. In "24" mode
     * the hour is shown unchanged, but the AM/PM label is still set from hour >= 12. Any other
     * mode leaves both labels as they were.
     */
    public void setTextTimes(int hour, int minute, String dataMode) {
        if (dataMode.equals("12")) {
            if (hour >= 12) {
                tv_time.setText(TimeUtil.getShowTime(hour == 12 ? 12 : hour - 12, minute));
                tv_pm.setText(getString(R.string.clock_aty_pm));
            } else {
                tv_time.setText(TimeUtil.getShowTime(hour == 0 ? 12 : hour, minute));
                tv_pm.setText(getString(R.string.clock_aty_am));
            }
        } else if (dataMode.equals("24")) {
            tv_time.setText(TimeUtil.getShowTime(hour, minute));
            if (hour >= 12) {
                tv_pm.setText(getString(R.string.clock_aty_pm));
            } else {
                tv_pm.setText(getString(R.string.clock_aty_am));
            }
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh only stops the spinner after 1000 ms through HANDLER_REFRESH_DONE; no
        // data is requested.
        handler.sendEmptyMessageDelayed(HANDLER_REFRESH_DONE, 1000);
    }

    /**
     * Deselects the seven weekday buttons and leaves image_once untouched.
     */
    public void clearAll() {
        image_mon.setSelected(false);
        image_tues.setSelected(false);
        image_wed.setSelected(false);
        image_thur.setSelected(false);
        image_fri.setSelected(false);
        image_sta.setSelected(false);
        image_sun.setSelected(false);
    }

    /**
     * Rebuilds tv_days from the selected names in fixed Monday-to-Sunday order, so click order
     * doesn't matter. The first day uses the plain string and each later day its
     * underscore-suffixed resource. The once text is appended last, and an empty list yields an
     * empty label.
     */
    public void sort(ArrayList<String> weekList) {
        StringBuilder builder = new StringBuilder();
        if (weekList.contains(getString(R.string.clock_aty_time_every_mon))) {
            builder.append(getString(R.string.clock_aty_time_every_mon));
        }
        if (weekList.contains(getString(R.string.clock_aty_time_every_tues))) {
            builder.append(builder.length() == 0 ? getString(R.string.clock_aty_time_every_tues) : getString(R.string.clock_aty_time_every_tues_));
        }
        if (weekList.contains(getString(R.string.clock_aty_time_every_wed))) {
            builder.append(builder.length() == 0 ? getString(R.string.clock_aty_time_every_wed) : getString(R.string.clock_aty_time_every_wed_));
        }
        if (weekList.contains(getString(R.string.clock_aty_time_every_thur))) {
            builder.append(builder.length() == 0 ? getString(R.string.clock_aty_time_every_thur) : getString(R.string.clock_aty_time_every_thur_));
        }
        if (weekList.contains(getString(R.string.clock_aty_time_every_fri))) {
            builder.append(builder.length() == 0 ? getString(R.string.clock_aty_time_every_fri) : getString(R.string.clock_aty_time_every_fri_));
        }
        if (weekList.contains(getString(R.string.clock_aty_time_every_sta))) {
            builder.append(builder.length() == 0 ? getString(R.string.clock_aty_time_every_sta) : getString(R.string.clock_aty_time_every_sta_));
        }
        if (weekList.contains(getString(R.string.clock_aty_time_every_sun))) {
            builder.append(builder.length() == 0 ? getString(R.string.clock_aty_time_every_sun) : getString(R.string.clock_aty_time_every_sun_));
        }
        if (weekList.contains(getString(R.string.clock_aty_time_once))) {
            builder.append(getString(R.string.clock_aty_time_once));
        }
        tv_days.setText(builder.toString());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on the edit screen swaps the layouts back and clears isAdd, isModify and the day
        // selections the way the back icon does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (layout_clock_list.getVisibility() == View.VISIBLE) {
                finish();
            } else if (layout_edit_clock.getVisibility() == View.VISIBLE) {
                layout_edit_clock.setVisibility(View.GONE);
                layout_clock_list.setVisibility(View.VISIBLE);
                tv_title.setText(getString(R.string.clock_aty_clocking));
                isShowPickerView = false;
                weekList.clear();
                weekByteList.clear();
                hashMap.clear();
                isAdd = false;
                isModify = false;
                isModifyImage = false;
            }
            return true;
        }
        // Only Back is consumed; other keys get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends a table write and rebuilds the list from the device's reply. Only a 50-byte reply is
     * parsed; a null or other-length reply just re-enables Save and leaves the list and flags
     * unchanged.
     */
    public void sendToDeviceWithOption(ACDeviceMsg deviceMsg, String physicalDeviceId) {
        AC.bindMgr().sendToDeviceWithOption(subdomain, physicalDeviceId, deviceMsg, 2, new PayloadCallback<ACDeviceMsg>() {
            @Override
            public void success(ACDeviceMsg acDeviceMsg) {
                DialogUtils.dismiss(loadingDialog);
                byte[] resp = acDeviceMsg.getContent();
                if (resp == null) {
                    tv_save.setClickable(true);
                    return;
                }
                int length = resp.length;
                switch (length) {
                    case 50:
                        clockInfos.clear();
                        orderInfos.clear();
                        exitWeekList.clear();
                        timelists.clear();
                        MyLog.e(TAG, "resp.length-----:" + length);
                        // j runs over all 50 bytes, but work happens only at multiples of 5, which
                        // is once per slot. Each pass also points clock_byte at the reply array.
                        for (int j = 0; j < length; j++) {
                            clock_byte = resp;

                            if (j % 5 == 0) { // 每一次闹铃数据
                                // A weekday byte of zero marks an empty slot, as written by
                                // setClockByteEmpty.
                                if (resp[j + 2] != 0) {
                                    String timeStr = resp[j + 3] + ":" + resp[j + 4];
                                    // Slots with the same hour:minute merge into one row by adding
                                    // their weekday bits; because each day slot holds a different
                                    // bit, the sum equals a bitwise OR. Example: slot 1 (0x01) and
                                    // slot 3 (0x04) both at 7:30 give one row with week 0x05,
                                    // whose number and on flag come from slot 1.
                                    if (timelists.contains(timeStr)) {
                                        int index = timelists.indexOf(timeStr);
                                        ClockInfo info = clockInfos.get(index);
                                        info.setWeek((byte) (info.getWeek() + resp[j + 2]));
                                    } else {
                                        ClockInfo info = new ClockInfo();
                                        info.setNumber(resp[j]);
                                        info.setIsOpen(resp[j + 1]);
                                        info.setWeek(resp[j + 2]);
                                        info.setHour(resp[j + 3]);
                                        info.setMinute(resp[j + 4]);
                                        timelists.add(timeStr);
                                        clockInfos.add(info);
                                        String time = TimeUtil.genExistTime_(clock_byte[j + 3], clock_byte[j + 4]);
                                        orderInfos.add(time);
                                    }
                                    TimeUtil.getExitWeekList(exitWeekList, resp[j + 2]);
                                    MyLog.e(TAG, "number-----:" + resp[j] + "<--->"
                                            + resp[j + 3] + "<--->" + resp[j + 4]);
                                }
                            }
                        }

                        // After an add or edit, the device clock is corrected with 0x4c; a delete
                        // only clears its own flag.
                        if (isAdd) {
                            isAdd = !isAdd;
                            sendAdjustTime();
                        }
                        if (isDelete) {
                            isDelete = !isDelete;
                        }
                        if (isModify) {// 修改
                            isModify = !isModify;
                            sendAdjustTime();
                        }
                        // Editor state is reset here as well, since Save leaves it for this
                        // handler.
                        weekList.clear();
                        weekByteList.clear();
                        hashMap.clear();
                        isAdd = false;
                        isModify = false;
                        isModifyImage = false;
                        adapter.notifyDataSetChanged();
                        showClockListLayout();
                        tv_save.setClickable(true);
                        break;
                    default:
                        tv_save.setClickable(true);
                        break;
                }
            }

            @Override
            public void error(ACException e) {
                // On error, the dialog is dismissed, Save is re-enabled and the error code is
                // shown; the list is not rebuilt.
                DialogUtils.dismiss(loadingDialog);
                tv_save.setClickable(true);
                ToastUtils.showErrorToast(context, e.getErrorCode());
            }
        });
    }

    /**
     * Used only for the initial 0x42 query. The reply is parsed by getClock, and errors still end
     * the loading state through hideLoadView.
     */
    public void sendToDeviceWithOption_(ACDeviceMsg deviceMsg, String physicalDeviceId) {
        AC.bindMgr().sendToDeviceWithOption(subdomain, physicalDeviceId, deviceMsg, 2, new PayloadCallback<ACDeviceMsg>() {
            @Override
            public void success(ACDeviceMsg acDeviceMsg) {
                byte[] resp = acDeviceMsg.getContent();
                getClock(resp);
            }

            @Override
            public void error(ACException e) {
                ToastUtils.showErrorToast(context, e.getErrorCode());
                hideLoadView();
            }
        });
    }

    public void getClockData() {
        // Reads the device's current properties as JSON. When have_schedule is 1, schedule_setting
        // is Base64-decoded and passed to getClock, which accepts it only at 50 bytes; otherwise
        // the list stays empty.
        AC.deviceDataMgr().fetchCurrentProperty(subdomain, deviceId, new PayloadCallback<String>() {
            @Override
            public void success(String s) {
                MyLog.e(TAG, "getClockData success:" + s);
                Gson gson = new Gson();
                DevicePropertyInfo devicePropertyInfo = gson.fromJson(s, DevicePropertyInfo.class);
                if (devicePropertyInfo.getHave_schedule() == 1) {
                    byte[] bytes = Base64.decode(devicePropertyInfo.getSchedule_setting(), Base64.DEFAULT);
                    getClock(bytes);
                } else {
                    hideLoadView();
                }
            }

            @Override
            public void error(ACException e) {
                MyLog.e(TAG, "getClockData error:" + e.toString());
                ToastUtils.showErrorToast(context, e.getErrorCode());
                hideLoadView();
            }
        });
    }

    /**
     * Parses a table the same way as the 0x4a reply handler, but clears only exitWeekList. It
     * therefore relies on clockInfos, timelists and orderInfos still being empty, as they are at
     * the two load calls reached from onCreate. A null or wrong-length table leaves the list
     * empty, and every path ends in hideLoadView.
     */
    private void getClock(byte[] resp) {
        if (resp == null) {
            hideLoadView();
            return;
        }
        int length = resp.length;
        if (length != 50) {
            hideLoadView();
            return;
        }
        exitWeekList.clear();
        for (int j = 0; j < length; j++) {
            clock_byte = resp;

            if (j % 5 == 0) { // 每一次闹铃数据
                if (resp[j + 2] != 0) {
                    String timeStr = resp[j + 3] + ":" + resp[j + 4];
                    // Same merge as in the reply handler: rows are keyed by "hour:minute", and
                    // weekday bits are added into the existing row.
                    if (timelists.contains(timeStr)) {
                        int index = timelists.indexOf(timeStr);
                        ClockInfo info = clockInfos.get(index);
                        info.setWeek((byte) (info.getWeek() + resp[j + 2]));
                    } else {
                        ClockInfo info = new ClockInfo();
                        info.setNumber(resp[j]);
                        info.setIsOpen(resp[j + 1]);
                        info.setWeek(resp[j + 2]);
                        info.setHour(resp[j + 3]);
                        info.setMinute(resp[j + 4]);
                        timelists.add(timeStr);
                        clockInfos.add(info);
                        String time = TimeUtil.genExistTime_(clock_byte[j + 3], clock_byte[j + 4]);
                        orderInfos.add(time);
                    }
                    TimeUtil.getExitWeekList(exitWeekList, resp[j + 2]);
                }
            }
        }
        hideLoadView();
    }

    /**
     * 进行校正时间
     */
    private void sendAdjustTime() {
        // Sends the bytes from TimeUtil.getTimeBytes with command 0x4c. The callback ignores both
        // outcomes, so a failed correction goes unreported.
        ACDeviceMsg deviceMsg = new ACDeviceMsg(0x4c, TimeUtil.getTimeBytes());
        sendToDeviceWithOptions(deviceMsg, physicalDeviceId);
    }

    public void sendToDeviceWithOptions(ACDeviceMsg deviceMsg, String physicalDeviceId) {
        // Both success and error are empty, so callers get no result from this send.
        AC.bindMgr().sendToDeviceWithOption(subdomain, physicalDeviceId, deviceMsg, 2, new PayloadCallback<ACDeviceMsg>() {

            @Override
            public void success(ACDeviceMsg arg0) {
            }

            @Override
            public void error(ACException e) {
            }
        });
    }

}
