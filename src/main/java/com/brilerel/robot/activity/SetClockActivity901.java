/*
 * Lets the user add or edit a weekly cleaning schedule for the bound device and sends it to the
 * device as properties. The intent's "ClockMode" extra picks the path. Adding disables weekdays
 * already held by other clocks. Modifying preloads the edited clock's fields and drops that clock
 * from the list used for overlap checks. Time, repeat days, mode and pass count are chosen in
 * dialogs that are built on first use, reused later, and write into shared fields; the area type
 * is reread from stored preferences when the screen restarts. Saving checks the labels, may ask
 * before overwriting overlapping days, then builds one schedule entry per chosen weekday and
 * closes the screen on a 200 reply.
 */
package com.brilerel.robot.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.brilerel.robot.R;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.entity.NewClockInfo;
import com.brilerel.robot.entity.Planning;
import com.brilerel.robot.request.MyRequestListener;
import com.brilerel.robot.request.RequestManager;
import com.brilerel.robot.ui.ClockMapView901;
import com.brilerel.robot.utils.AlertDialogUtils;
import com.brilerel.robot.utils.Constants_;
import com.brilerel.robot.utils.DataUtils;
import com.brilerel.robot.utils.DialogUtils;
import com.brilerel.robot.utils.DisplayUtil;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.SpUtils;
import com.brilerel.robot.utils.TimePickerUIUtil;
import com.brilerel.robot.utils.TimeUtil;
import com.brilerel.robot.utils.ToastUtils;
import com.brilerel.robot.view.RegularTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class SetClockActivity901 extends BaseActivity implements View.OnClickListener, MyRequestListener {
    final String TAG = ClockingActivity.class.getSimpleName();
    final String UNDER_LINE = "_";
    /**
     * weekList is the working day selection that the repeat dialog toggles; weekListSave is the
     * last confirmed copy, restored on cancel; tipsWeek holds the chosen days that other clocks
     * already use and is filled by isCoverClock.
     */
    private ArrayList<String> weekList, weekListSave,tipsWeek;
    public static HashMap<Integer, Boolean> rmidHm;
    /**
     * Other clocks passed in by the intent; in modify mode the edited one is removed, so it never
     * conflicts with itself.
     */
    ArrayList<NewClockInfo> clockInfos;
    /**
     * Weekday strings of every existing clock in add mode, used to disable those days in the
     * repeat dialog.
     */
    private ArrayList<String> existWeek;
    HashMap<String, Object> params;
    RequestManager requestManager;
    Dialog dialog;
    Context context;
    byte[] bytes;
    String[] weeks;
    String last;
    TextView tv_cancel, tv_confirm;
    ImageView image_back;
    private RelativeLayout rl_random, rl_standby, rl_alongwall, rl_plan,
            rl_three, rl_two, rl_once;
    private TextView tv_mode, tv_count, tv_area, tv_week, tv_time, tv_apm, tv_save_clock, tv_cancel_clock,
            tv_repeat_confirm, tv_repeat_cancel, tv_mode_confirm, tv_mode_cancel, tv_tips_cancel, tv_tips_confirm;
    private ImageView image_mon, image_tues, image_wed, image_thur, image_fri, image_sta, image_sun;
    private ImageView image_random, image_standby, image_alongwall, image_plan;
    private ImageView image_once, image_two, image_three;
    private AlertDialog repeatDialog, modeDialog, countDialog,tipsDialog;
    LayoutInflater inflater;
    /**
     * hour is 0..23 as the TimePicker reports it; open is the enable flag written into each
     * schedule entry and is set to 1 just before saving.
     */
    int hour, minute, open;
    /**
     * mode takes 2, 3, 4 or 6, matching the standby, random, along-wall and plan images it
     * selects; count takes 1..3; area is the schedule type sent with each entry.
     */
    private int count, mode, area;

    TimePicker timePicker;
    AlertDialog timeDialog;
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * True only when the intent carried a clock to modify; it decides whether the time picker is
     * preset and whether the clock is passed to the area screen.
     */
    private boolean isModify;
    private int mdfMode;
    private int mdfCount;
    private int mdfType;
    private NewClockInfo mdfInfo;
    private String mdfWeek;
    private byte mdfHour;
    private byte mdfMinute;
    /**
     * Values of the "ClockMode" extra; AddOrModify stays 0 when the extra is missing, which
     * matches neither path, so no initial labels are set from the intent and saving does nothing.
     */
    private final int MODIFY = 1;
    private final int ADD = 2;
    private int AddOrModify;
    String productKey,iotId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_clock_901);
        // initView must run first because initData and getIntentData write into the views and
        // lists it creates; initData also loads the weeks array that sendClock needs.
        initView();
        initData();
        getIntentData();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Mode and count dialog clicks only change the fields; the labels are refreshed here when
        // focus comes back to this window after such a dialog is dismissed.
        if (hasFocus) {
            tv_mode.setText(DisplayUtil.getMode(context, mode));
            tv_count.setText(DisplayUtil.getCount(context, count));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rereads the stored area type each time the activity returns from being stopped, for
        // example after the area screen opened from rl_area.
        setCheckType(SpUtils.getInt(context, "CheckType"));
    }

    private void setCheckType(int type) {
        area = type;
        // Values other than 0..2 still update area but leave the label unchanged.
        switch (area) {
            case 0:
                tv_area.setText(getString(R.string.check_default));
                break;
            case 1:
                tv_area.setText(getString(R.string.clean_whg));
                break;
            case 2:
                tv_area.setText(getString(R.string.check_room));
                break;
        }
    }

    private void initView() {
        context = SetClockActivity901.this;
        // Defaults for a new clock: plan mode (6), one pass, area type 0.
        mode = 6;
        count = 1;
        area = 0;
        weekList = new ArrayList<>();
        weekListSave = new ArrayList<>();
        existWeek = new ArrayList<>();
        tipsWeek = new ArrayList<>();
        rmidHm = new HashMap<>();
        // Loading dialog shown while a request is pending and closed by onResponse or onFailure.
        dialog = DialogUtils.createLoadingDialog_(context);
        inflater = LayoutInflater.from(context);
        image_back = findViewById(R.id.image_back);
        RelativeLayout rl_timer = findViewById(R.id.rl_timer);
        LinearLayout ll_repeat = findViewById(R.id.ll_repeat);
        RelativeLayout rl_mode = findViewById(R.id.rl_mode);
        RelativeLayout rl_count = findViewById(R.id.rl_count);
        RelativeLayout rl_area = findViewById(R.id.rl_area);

        this.tv_time = findViewById(R.id.tv_time);
        this.tv_apm = findViewById(R.id.tv_apm);
        this.tv_week = findViewById(R.id.tv_week);
        this.tv_mode = findViewById(R.id.tv_mode);
        this.tv_count = findViewById(R.id.tv_count);
        this.tv_area = findViewById(R.id.tv_area);

        this.tv_save_clock = findViewById(R.id.tv_save_clock);
        this.tv_cancel_clock = findViewById(R.id.tv_cancel_clock);

        image_back.setOnClickListener(this);
        rl_timer.setOnClickListener(this);
        ll_repeat.setOnClickListener(this);
        rl_mode.setOnClickListener(this);
        rl_count.setOnClickListener(this);
        rl_area.setOnClickListener(this);
        tv_save_clock.setOnClickListener(this);
        tv_cancel_clock.setOnClickListener(this);
    }

    private void initData() {
        bytes = new byte[20];
        params = new HashMap<>();
        requestManager = new RequestManager();
        // The device id is read once and goes into every set-properties request.
        iotId = SpUtils.getSpString(context, Constants_.KEY_IOT_ID);
        productKey = SpUtils.getSpString(context, "ProductKeyBind");
        // The order of this array decides the weekday number sent: index i maps to week i+1. Its
        // entries must equal the clock_aty_time_every_* strings kept in weekList, or contains
        // never matches.
        weeks = getResources().getStringArray(R.array.array_week);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            AddOrModify = intent.getIntExtra("ClockMode", 0);
            // Unchecked cast of the serialized list; it is null when the extra is absent.
            clockInfos = (ArrayList<NewClockInfo>) intent.getSerializableExtra("ClockInfoList");
            //添加
            if (AddOrModify == ADD) {
                // Each existing clock holds one weekday string, and these are collected so
                // initImage can disable those days.
                if (clockInfos != null && clockInfos.size() > 0) {
                    for (int i = 0; i < clockInfos.size(); i++) {
                        String week = clockInfos.get(i).getWeek();
                        existWeek.add(week);
                    }
                }
                initAddUI();
                //修改
            } else if (AddOrModify == MODIFY) {
                mdfInfo = (NewClockInfo) intent.getSerializableExtra("ModifyInfo");
                // Index of the edited clock within clockInfos.
                int position = intent.getIntExtra("Position", 100);
                if (mdfInfo != null) {
                    isModify = true;
                    mdfHour = mdfInfo.getHour();
                    mdfMinute = mdfInfo.getMinute();
                    mdfWeek = mdfInfo.getWeek();
                    mdfMode = mdfInfo.getClean_mode();
                    mdfCount = mdfInfo.getClean_count();
                    mdfType = mdfInfo.getClean_type();
                    // Copies the edited clock into the working fields, so saving without changes
                    // resends the same schedule.
                    hour = mdfHour;
                    minute = mdfMinute;
                    mode = mdfMode;
                    count = mdfCount;
                    area = mdfType;
                    initModifyUI();
                }
                // Removing the edited clock leaves only the other clocks, so isCoverClock reports
                // overlap with them and not with the clock being edited.
                clockInfos.remove(position);
            }
        }
    }

    private void initModifyUI() {
        weekList.clear();
        weekListSave.clear();
        tv_mode.setText(DisplayUtil.getMode(context, mdfMode));
        tv_count.setText(DisplayUtil.getCount(context, mdfCount));
        tv_area.setText(DisplayUtil.getType(context,mdfType));
        // A stored clock holds a single weekday, so both the working and the confirmed selection
        // start with that one day.
        weekList.add(mdfWeek);
        weekListSave.add(mdfWeek);
        tv_week.setText(sort(weekList));
        setTVTime();
    }

    private void initAddUI() {
        tv_mode.setText(DisplayUtil.getMode(context, mode));
        tv_count.setText(DisplayUtil.getCount(context, count));
        tv_area.setText(DisplayUtil.getType(context,area));
    }

    private void initImage() {
        clearWeek();
        // The dialog views are reused across shows, so every day is enabled again first, and only
        // then are add-mode conflicts disabled once more.
        setImageEnableTrue();
        if (AddOrModify == ADD){
            setImageEnableFalse();
        }
        // The selection shown mirrors weekList, which after a cancel or confirm equals the
        // confirmed list.
        if (weekList.size() > 0) {
            if (weekList.contains(getString(R.string.clock_aty_time_every_mon))) {
                image_mon.setSelected(true);
            }
            if (weekList.contains(getString(R.string.clock_aty_time_every_tues))) {
                image_tues.setSelected(true);
            }
            if (weekList.contains(getString(R.string.clock_aty_time_every_wed))) {
                image_wed.setSelected(true);
            }
            if (weekList.contains(getString(R.string.clock_aty_time_every_thur))) {
                image_thur.setSelected(true);
            }
            if (weekList.contains(getString(R.string.clock_aty_time_every_fri))) {
                image_fri.setSelected(true);
            }
            if (weekList.contains(getString(R.string.clock_aty_time_every_sta))) {
                image_sta.setSelected(true);
            }
            if (weekList.contains(getString(R.string.clock_aty_time_every_sun))) {
                image_sun.setSelected(true);
            }
        }
    }

    private void initMode() {
        // A chosen image stays selected after the dialog closes, so all are cleared before the
        // current mode is marked.
        clearMode();
        switch (mode) {
            case 6:
                image_plan.setSelected(true);
                break;
            case 4:
                image_alongwall.setSelected(true);
                break;
            case 3:
                image_random.setSelected(true);
                break;
            case 2:
                image_standby.setSelected(true);
                break;

        }
    }

    private void initCount() {
        clearCount();
        // Same reset as initMode: all count images are cleared before the current count is marked.
        switch (count) {
            case 1:
                image_once.setSelected(true);
                break;
            case 2:
                image_two.setSelected(true);
                break;
            case 3:
                image_three.setSelected(true);
                break;

        }
    }

    private void setImageEnableFalse() {
        // Only add mode disables the days of other clocks, so a new clock cannot pick them; modify
        // mode relies on the overwrite prompt in setClock instead.
        if(existWeek.size() > 0){
            if (existWeek.contains(getString(R.string.clock_aty_time_every_mon))) {
                image_mon.setEnabled(false);
            }
            if (existWeek.contains(getString(R.string.clock_aty_time_every_tues))) {
                image_tues.setEnabled(false);
            }
            if (existWeek.contains(getString(R.string.clock_aty_time_every_wed))) {
                image_wed.setEnabled(false);
            }
            if (existWeek.contains(getString(R.string.clock_aty_time_every_thur))) {
                image_thur.setEnabled(false);
            }
            if (existWeek.contains(getString(R.string.clock_aty_time_every_fri))) {
                image_fri.setEnabled(false);
            }
            if (existWeek.contains(getString(R.string.clock_aty_time_every_sta))) {
                image_sta.setEnabled(false);
            }
            if (existWeek.contains(getString(R.string.clock_aty_time_every_sun))) {
                image_sun.setEnabled(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.tv_cancel_clock:
                finish();
                break;
            case R.id.tv_save_clock:
                // Marks the schedule as enabled before checking and sending.
                open = 1;
                setClock();
                break;
            case R.id.rl_timer:
                showTimeDialog();
                break;
            case R.id.ll_repeat:
                showRepeatDialog();
                break;
            case R.id.rl_mode:
                showModeDialog();
                break;
            case R.id.rl_count:
                showCountDialog();
                break;
            case R.id.rl_area:
                // Opens the area screen with the current type wrapped in a Planning object; the
                // chosen type comes back through the stored "CheckType" read in onRestart.
                Intent intent = new Intent(SetClockActivity901.this,CheckAreaActivity901.class);
                if (isModify){
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("ClockInfo",mdfInfo);
                    intent.putExtras(bundle);
                }
                Planning planning = new Planning();
                planning.setScheduleType(area);
                intent.putExtra("planning", planning);
                startActivity(intent);
                break;
            case R.id.rl_standby:
                // Tapping the mode that is already selected does nothing and keeps the dialog
                // open; otherwise the field changes, the dialog closes and onWindowFocusChanged
                // updates the label.
                if (!image_standby.isSelected()) {
                    mode = 2;
                    image_standby.setSelected(true);
                    AlertDialogUtils.dismiss(modeDialog);
                }
                break;
            case R.id.rl_random:
                if (!image_random.isSelected()) {
                    mode = 3;
                    image_random.setSelected(true);
                    AlertDialogUtils.dismiss(modeDialog);
                }
                break;
            case R.id.rl_alongwall:
                if (!image_alongwall.isSelected()) {
                    mode = 4;
                    image_alongwall.setSelected(true);
                    AlertDialogUtils.dismiss(modeDialog);
                }
                break;
            case R.id.rl_plan:
                if (!image_plan.isSelected()) {
                    mode = 6;
                    image_plan.setSelected(true);
                    AlertDialogUtils.dismiss(modeDialog);
                }
                break;
            case R.id.rl_once:
                // Count choices follow the same rule as modes: only an unselected choice changes
                // count and closes the dialog.
                if (!image_once.isSelected()) {
                    count = 1;
                    image_once.setSelected(true);
                    AlertDialogUtils.dismiss(countDialog);
                }
                break;
            case R.id.rl_two:
                if (!image_two.isSelected()) {
                    count = 2;
                    image_two.setSelected(true);
                    AlertDialogUtils.dismiss(countDialog);
                }
                break;
            case R.id.rl_three:
                if (!image_three.isSelected()) {
                    count = 3;
                    image_three.setSelected(true);
                    AlertDialogUtils.dismiss(countDialog);
                }
                break;
            case R.id.tv_cancel:
                AlertDialogUtils.dismiss(timeDialog);
                break;
            case R.id.tv_confirm:
                AlertDialogUtils.dismiss(timeDialog);
                // The TimePicker reports 0..23 even in 12-hour view, and setTVTime relies on that
                // range.
                hour = timePicker.getCurrentHour();
                minute = timePicker.getCurrentMinute();
                setTVTime();
                break;
            case R.id.tv_repeat_cancel:
                // restore the last confirmed selection
                AlertDialogUtils.dismiss(repeatDialog);
                weekList.clear();
                weekList.addAll(weekListSave);
                setTVRepeat();
                break;
            case R.id.tv_repeat_confirm:
                AlertDialogUtils.dismiss(repeatDialog);
                // Confirm commits the working selection, so a later cancel restores it.
                weekListSave.clear();
                weekListSave.addAll(weekList);
                setTVRepeat();
                break;
            case R.id.tv_tips_cancel:
                tipsDialog.dismiss();
                break;
            case R.id.tv_tips_confirm:
                // Confirming the overwrite prompt sends the schedule even though days overlap with
                // other clocks.
                sendClock();
                break;
        }
    }

    public void showTimeDialog() {
        // Built on first use and reused afterwards; the picker keeps its last value between shows.
        if (timeDialog == null) {
            final View view = inflater.inflate(R.layout.layout_timepick_dialog, null);
            final TextView tv_title = view.findViewById(R.id.tv_clock_title);
            tv_title.setText(getString(R.string.clock_aty_close_time));
            timePicker = view.findViewById(R.id.timePicker);
            TimePickerUIUtil.set_timepicker_text_colour(timePicker, context);
            tv_confirm = view.findViewById(R.id.tv_confirm);
            tv_cancel = view.findViewById(R.id.tv_cancel);
            int width = (int) getResources().getDimension(R.dimen.dp_300);
            int height = (int) getResources().getDimension(R.dimen.dp_300);
            timeDialog = AlertDialogUtils.showDialog(context, view, width, height);
        } else {
            if (!timeDialog.isShowing()) {
                timeDialog.show();
            }
        }
        // Listeners and the 12/24-hour view are set on every show, so the picker follows the
        // current system setting.
        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        if (DateFormat.is24HourFormat(context)) {
            timePicker.setIs24HourView(true);
        } else {
            timePicker.setIs24HourView(false);
        }
        // In modify mode the picker starts at the working time, which is the edited clock's time
        // or the last confirmed one.
        if (isModify){
            timePicker.setCurrentHour(hour);
            timePicker.setCurrentMinute(minute);
        }
    }

    public void showRepeatDialog() {
        // The day images are looked up only when this dialog is first built; clearWeek, initImage
        // and setImageEnableTrue use them, so they can only run after this has been called once.
        if (repeatDialog == null) {
            final View view = inflater.inflate(R.layout.layout_repeat_dialog, null);
            image_mon = view.findViewById(R.id.image_mon);
            image_tues = view.findViewById(R.id.image_tues);
            image_wed = view.findViewById(R.id.image_wed);
            image_thur = view.findViewById(R.id.image_thur);
            image_fri = view.findViewById(R.id.image_fri);
            image_sta = view.findViewById(R.id.image_sta);
            image_sun = view.findViewById(R.id.image_sun);
            this.tv_repeat_confirm = view.findViewById(R.id.tv_repeat_confirm);
            this.tv_repeat_cancel = view.findViewById(R.id.tv_repeat_cancel);
            int width = (int) getResources().getDimension(R.dimen.dp_300);
            int height = (int) getResources().getDimension(R.dimen.dp_360);
            repeatDialog = AlertDialogUtils.showDialog(context, view, width, height);
            tv_repeat_cancel.setOnClickListener(this);
            tv_repeat_confirm.setOnClickListener(this);
            // Each listener holds its day string and toggles it in weekList directly; nothing is
            // committed until confirm.
            image_mon.setOnClickListener(new Imagelistener(getString(R.string.clock_aty_time_every_mon)));
            image_tues.setOnClickListener(new Imagelistener(getString(R.string.clock_aty_time_every_tues)));
            image_wed.setOnClickListener(new Imagelistener(getString(R.string.clock_aty_time_every_wed)));
            image_thur.setOnClickListener(new Imagelistener(getString(R.string.clock_aty_time_every_thur)));
            image_fri.setOnClickListener(new Imagelistener(getString(R.string.clock_aty_time_every_fri)));
            image_sta.setOnClickListener(new Imagelistener(getString(R.string.clock_aty_time_every_sta)));
            image_sun.setOnClickListener(new Imagelistener(getString(R.string.clock_aty_time_every_sun)));
        } else {
            if (!repeatDialog.isShowing()) {
                repeatDialog.show();
            }
        }
        // Resyncs the enabled and selected state of the day images with existWeek and weekList on
        // every show.
        initImage();
    }

    public void showModeDialog() {
        if (modeDialog == null) {
            final View view = inflater.inflate(R.layout.layout_clean_mode_dialog, null);
            rl_standby =  view.findViewById(R.id.rl_standby);
            rl_random =  view.findViewById(R.id.rl_random);
            rl_alongwall = view.findViewById(R.id.rl_alongwall);
            rl_plan =  view.findViewById(R.id.rl_plan);
            image_standby =  view.findViewById(R.id.image_standby);
            image_random =  view.findViewById(R.id.image_random);
            image_alongwall =  view.findViewById(R.id.image_alongwall);
            image_plan =  view.findViewById(R.id.image_plan);
            int width = (int) getResources().getDimension(R.dimen.dp_300);
            int height = (int) getResources().getDimension(R.dimen.dp_300);
            modeDialog = AlertDialogUtils.showDialog(context, view, width, height);
        } else {
            if (!modeDialog.isShowing()) {
                modeDialog.show();
            }
        }
        rl_standby.setOnClickListener(this);
        rl_random.setOnClickListener(this);
        rl_alongwall.setOnClickListener(this);
        rl_plan.setOnClickListener(this);
        // Marks the current mode each time the dialog opens.
        initMode();
    }

    public void showCountDialog() {
        if (countDialog == null) {
            final View view = inflater.inflate(R.layout.layout_clean_count_dialog, null);
            rl_once =  view.findViewById(R.id.rl_once);
            rl_two = view.findViewById(R.id.rl_two);
            rl_three =  view.findViewById(R.id.rl_three);
            image_once =  view.findViewById(R.id.image_once);
            image_two =  view.findViewById(R.id.image_two);
            image_three = view.findViewById(R.id.image_three);
            int width = (int) getResources().getDimension(R.dimen.dp_300);
            int height = (int) getResources().getDimension(R.dimen.dp_300);
            countDialog = AlertDialogUtils.showDialog(context, view, width, height);
        } else {
            if (!countDialog.isShowing()) {
                countDialog.show();
            }
        }
        rl_once.setOnClickListener(this);
        rl_two.setOnClickListener(this);
        rl_three.setOnClickListener(this);
        // Marks the current count each time the dialog opens.
        initCount();
    }

    private void showIsCoverClockDialog(String content){
        // The message joins clk_tips1, the overlapping days and clk_tips2. When the dialog is
        // reused, the title is found again through the cancel button's root view and its text is
        // replaced.
        if (tipsDialog == null) {
            final View view = inflater.inflate(R.layout.layout_clock_tips_dialog, null);
            RegularTextView textView = view.findViewById(R.id.clock_tips_title);
            textView.setText(getString(R.string.clk_tips1) + content + getString(R.string.clk_tips2));
            tv_tips_cancel = view.findViewById(R.id.tv_tips_cancel);
            tv_tips_confirm =  view.findViewById(R.id.tv_tips_confirm);
            int width = (int) getResources().getDimension(R.dimen.dp_300);
            int height = (int) getResources().getDimension(R.dimen.dp_200);
            tipsDialog = AlertDialogUtils.showDialog(context, view, width, height);
        } else {
            RegularTextView textView = tv_tips_cancel.getRootView().findViewById(R.id.clock_tips_title);
            textView.setText(getString(R.string.clk_tips1) + content + getString(R.string.clk_tips2));
            if (!tipsDialog.isShowing()) {
                tipsDialog.show();
            }
        }
        tv_tips_cancel.setOnClickListener(this);
        tv_tips_confirm.setOnClickListener(this);
    }
    @Override
    public void onResponse(IoTRequest request, IoTResponse response) {
        // A 200 answer for the set-properties path closes the loading dialog and finishes the
        // screen; any other code closes the loading dialog and shows an error.
        if (response.getCode() == 200) {
            MyLog.e(TAG, "Test setClock onResponse==" + request.getPath());
            // Only the set-properties reply closes the loading dialog and finishes the screen;
            // other 200 replies are only logged.
            if (request.getPath().equals(Constants_.PATH_SET_PROPERTIES)){
                DialogUtils.closeDialog(dialog);
                finish();
            }
        } else {
            DialogUtils.closeDialog(dialog);
            // The toast is posted to the main looper, so it runs on the UI thread whichever thread
            // delivered the callback.
            mainHandler.post(() -> ToastUtils.showToast(context, getString(R.string.consume_aty_conn_timeout)));
        }
    }

    @Override
    public void onFailure(IoTRequest request, Exception e) {
        MyLog.e(TAG, "Test setClock onFailure==" + e.toString());
        DialogUtils.closeDialog(dialog);
        // A failed request leaves the screen open with its values intact, so saving can be tried
        // again.
        mainHandler.post(() -> ToastUtils.showToast(context, getString(R.string.consume_aty_conn_timeout)));
    }

    public void setClock() {
        // The checks use the labels, not the fields: tv_time stays empty until a time is confirmed
        // or preloaded, and tv_week shows the confirmed days.
        if (TextUtils.isEmpty(tv_time.getText().toString())) {
            ToastUtils.showToast(context, getString(R.string.clock_set_time));
        } else if (TextUtils.isEmpty(tv_week.getText().toString())) {
            ToastUtils.showToast(context, getString(R.string.clock_aty_select));
        } else {
            // Only modify mode checks for overlap; add mode already blocked used days in the
            // repeat dialog.
            if (AddOrModify == MODIFY){
                boolean coverClock = isCoverClock();
                if (!coverClock){
                    String content;
                    // tipsWeek, filled by isCoverClock, is turned into a Monday-to-Sunday label
                    // for the prompt.
                    content = sort(tipsWeek);
                    showIsCoverClockDialog(content);
                }else {
                    sendClock();
                }
            }else if (AddOrModify == ADD){
                sendClock();
            }
        }
    }

    private void sendClock() {
        // Shown before the request; the reply callbacks close it.
        dialog.show();
        if (weekList != null && weekList.size() > 0) {
            JSONObject clockObject = new JSONObject();
            String clean_area = null;
            // When the map view holds at least one region, the first region's eight ints are read
            // as four x/y corner points, converted to the device's frame and packed into 16 bytes.
            if (ClockMapView901.whgInfoList != null && ClockMapView901.whgInfoList.size() > 0) {
                int[] fb = ClockMapView901.whgInfoList.get(0).getFbdData();
                // x is shifted by 750, and y is flipped within 1500 and then shifted, so y becomes
                // 750 - y; for example a corner at (800, 600) becomes (50, 150).
                byte[] bytesx1 = DataUtils.intToBytes(fb[0] - 750);
                byte[] bytesy11 = DataUtils.intToBytes(1500 - fb[1] - 750);  //y轴数据转换一下
                byte[] bytesx2 = DataUtils.intToBytes(fb[2] - 750);
                byte[] bytesy22 = DataUtils.intToBytes(1500 - fb[3] - 750); //y轴数据转换一下
                byte[] bytesx3 = DataUtils.intToBytes(fb[4] - 750);
                byte[] bytesy33 = DataUtils.intToBytes(1500 - fb[5] - 750); //y轴数据转换一下
                byte[] bytesx4 = DataUtils.intToBytes(fb[6] - 750);
                byte[] bytesy44 = DataUtils.intToBytes(1500 - fb[7] - 750); //y轴数据转换一下
                //Base64转码
                byte[] areaDatas = new byte[]{
                        bytesx1[0], bytesx1[1], bytesy11[0], bytesy11[1],
                        bytesx2[0], bytesx2[1], bytesy22[0], bytesy22[1],
                        bytesx3[0], bytesx3[1], bytesy33[0], bytesy33[1],
                        bytesx4[0], bytesx4[1], bytesy44[0], bytesy44[1]};
                // Only the first two bytes of each converted int are kept, x then y for each
                // corner. With no region, clean_area stays null and goes into every entry as null.
                clean_area = Base64.encodeToString(areaDatas, Base64.DEFAULT);
            }

            // Example: if Monday is at index 0 and Wednesday at index 2 of weeks and both are
            // chosen, two entries are built under KEY_SCHEDULE+1 and KEY_SCHEDULE+3, with week 1
            // and week 3 and the same time, mode, loop, type and area.
            for (int i = 0; i < weeks.length; i++) {
                if (weekList.contains(weeks[i])) {
                    String key = Constants_.KEY_SCHEDULE + (i + 1);
                    JSONObject map = new JSONObject();
                    map.put(Constants_.KEY_SCHEDULE_HOUR, hour);
                    map.put(Constants_.KEY_SCHEDULE_MINUTES, minute);
                    map.put(Constants_.KEY_SCHEDULE_MODE, mode);
                    // The end field is always sent as 0 by this screen.
                    map.put(Constants_.KEY_SCHEDULE_END, 0);
                    map.put(Constants_.KEY_SCHEDULE_WEEK, i + 1);
                    map.put(Constants_.KEY_SCHEDULE_ENABLE, open);
                    map.put(Constants_.KEY_SCHEDULE_TYPE, area);
                    map.put(Constants_.KEY_SCHEDULE_LOOP, count);
                    map.put(Constants_.KEY_SCHEDULE_AREA, clean_area);
                    clockObject.put(key, map);
                    MyLog.e(TAG, "test sendContent111:" + map.toString());
                }
            }
            MyLog.e(TAG, "test sendContent222:" + clockObject.toString());
            // params is reused across sends and cleared, so only the device id and the schedule
            // items go out.
            params.clear();
            params.put(Constants_.KEY_IOT_ID, iotId);
            params.put(Constants_.KEY_ITEMS, clockObject);
            // This activity is the listener, so the reply arrives in onResponse or onFailure.
            requestManager.send(Constants_.PATH_SET_PROPERTIES, Constants_.API_VERSION_1_0_2, params, this);
        }
    }

    /**
     * In 12-hour mode, 13..23 show as 1..11 PM, 12 shows as 12 PM, 0 shows as 12 AM and 1..11 show
     * unchanged as AM.
     * Example: 15:05 is shown as getShowTime(3, 5) with PM. In 24-hour mode the AM/PM label is
     * hidden.
     */
    private void setTVTime() {
        // This local mode shadows the cleaning mode field; it holds "12" or "24" from
        // getSystemDataMode.
        String mode = getSystemDataMode();
        if (mode.equals("12")) {
            if (hour > 12) {
                tv_time.setText(TimeUtil.getShowTime(hour - 12, minute));
                tv_apm.setText(context.getString(R.string.clock_aty_pm));
            } else {
                tv_time.setText(TimeUtil.getShowTime(hour == 0 ? 12 : hour, minute));
                tv_apm.setText((hour == 12) ? context.getString(R.string.clock_aty_pm) : context.getString(R.string.clock_aty_am));
            }
        } else if (mode.equals("24")) {
            tv_time.setText(TimeUtil.getShowTime(hour, minute));
            // In 24-hour mode the time is shown as is and the AM/PM label is hidden.
            tv_apm.setVisibility(View.GONE);
        }
    }

    private void setTVRepeat() {
        // An empty selection gives a blank label, which makes setClock refuse to save.
        if (weekList.size() > 0) {
            tv_week.setText(sort(weekList));
        } else {
            tv_week.setText("");
        }
    }

    public void clearWeek() {
        image_mon.setSelected(false);
        image_tues.setSelected(false);
        image_wed.setSelected(false);
        image_thur.setSelected(false);
        image_fri.setSelected(false);
        image_sta.setSelected(false);
        image_sun.setSelected(false);

    }

    public void clearMode() {
        image_standby.setSelected(false);
        image_random.setSelected(false);
        image_alongwall.setSelected(false);
        image_plan.setSelected(false);
    }

    public void clearCount() {
        image_once.setSelected(false);
        image_two.setSelected(false);
        image_three.setSelected(false);
    }

    private void setImageEnableTrue(){
        image_mon.setEnabled(true);
        image_tues.setEnabled(true);
        image_wed.setEnabled(true);
        image_thur.setEnabled(true);
        image_fri.setEnabled(true);
        image_sta.setEnabled(true);
        image_sun.setEnabled(true);
    }

    /**
     * Builds the label in fixed Monday-to-Sunday order whatever the list order. The first day
     * found uses the plain string and later days use the resource variants whose names end in an
     * underscore. Duplicates in the list appear once, and an empty list gives an empty string.
     */
    public String sort(ArrayList<String> list) {
        StringBuilder sp_week = new StringBuilder();
        if (list.contains(getString(R.string.clock_aty_time_every_mon))) {
            sp_week.append(getString(R.string.clock_aty_time_every_mon));
        }
        if (list.contains(getString(R.string.clock_aty_time_every_tues))) {
            sp_week.append(sp_week.length() == 0 ? getString(R.string.clock_aty_time_every_tues) :
                    getString(R.string.clock_aty_time_every_tues_));
        }
        if (list.contains(getString(R.string.clock_aty_time_every_wed))) {
            sp_week.append(sp_week.length() == 0 ? getString(R.string.clock_aty_time_every_wed) :
                    getString(R.string.clock_aty_time_every_wed_));
        }
        if (list.contains(getString(R.string.clock_aty_time_every_thur))) {
            sp_week.append(sp_week.length() == 0 ? getString(R.string.clock_aty_time_every_thur) :
                    getString(R.string.clock_aty_time_every_thur_));
        }
        if (list.contains(getString(R.string.clock_aty_time_every_fri))) {
            sp_week.append(sp_week.length() == 0 ? getString(R.string.clock_aty_time_every_fri) :
                    getString(R.string.clock_aty_time_every_fri_));
        }
        if (list.contains(getString(R.string.clock_aty_time_every_sta))) {
            sp_week.append(sp_week.length() == 0 ? getString(R.string.clock_aty_time_every_sta) :
                    getString(R.string.clock_aty_time_every_sta_));
        }
        if (list.contains(getString(R.string.clock_aty_time_every_sun))) {
            sp_week.append(sp_week.length() == 0 ? getString(R.string.clock_aty_time_every_sun) :
                    getString(R.string.clock_aty_time_every_sun_));
        }
        return sp_week.toString();
    }

    private boolean isCoverClock() {
        // Checks each other clock's weekday against the working selection and adds every match to
        // tipsWeek; it returns true when there is no match, meaning no overwrite prompt is needed.
        boolean b = false;
        if (clockInfos != null && clockInfos.size() > 0) {
            tipsWeek.clear();
            int size = clockInfos.size();
            for (int i = 0; i < size; i++) {
                String week = clockInfos.get(i).getWeek();
                if (weekList.contains(week)){
                    tipsWeek.add(week);
                }
            }
        }
        b = tipsWeek.size() == 0;
        return b;
    }

    /**
     * Toggle for one weekday image in the repeat dialog: it flips both the view's selection and
     * whether its day is in weekList, keeping the two in step.
     */
    private class Imagelistener implements View.OnClickListener {
        private String week;

        public Imagelistener(String week) {
            this.week = week;
        }

        @Override
        public void onClick(View v) {
            if (weekList.contains(week)) {
                v.setSelected(false);
                weekList.remove(week);
            } else {
                v.setSelected(true);
                weekList.add(week);
            }
        }
    }

    private String getSystemDataMode() {
        // Follows the system 12/24-hour preference; setTVTime formats the time label from this
        // result.
        if (DateFormat.is24HourFormat(context)) {
            return "24";
        } else {
            return "12";
        }
    }

}
