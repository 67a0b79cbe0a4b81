/*
 * Edits one cleaning schedule entry and writes it to the device. A Planning and its slot position
 * come in through startActivity. The screen shows the entry's time, repeat days, clean count and
 * area. Dialogs and the zone-selection activity change those values in place on planning.
 * sendClock then builds the weekday bitmask, rejects a clashing time, and sends the entry as one
 * property keyed by slot. On success it finishes with RESULT_OK. Committed weekdays live in
 * chooseWeek, while the open repeat dialog edits chooseWeekTemp. initView must run before
 * initData, because initData writes into the views it looks up.
 */
package com.brilerel.robot.activity.X500;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brilerel.robot.R;
import com.brilerel.robot.activity.x801.ClockSelectZoneActivity801;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.entity.Planning;
import com.brilerel.robot.entity.PlanningWrap;
import com.brilerel.robot.request.RequestCenter;
import com.brilerel.robot.request.response.MyResponse;
import com.brilerel.robot.request.response.RequestCallback;
import com.brilerel.robot.request.response.SaveMapCallback;
import com.brilerel.robot.utils.AlertDialogUtils;
import com.brilerel.robot.utils.Constants_;
import com.brilerel.robot.utils.DialogUtils;
import com.brilerel.robot.utils.DisplayUtil;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.SpUtils;
import com.brilerel.robot.utils.TimePickerUIUtil;
import com.brilerel.robot.utils.ToastUtils;

public class ClockDetailActivity500 extends BaseActivity implements View.OnClickListener {

    //选择区域
    private static final int CODE_SELECT_ZONE = 1;
    //默认清扫类型
    private static final int CLEAN_TYPE_DEFAULT = 0;

    ImageView image_back;
    TextView tv_confirm, tv_cancel;
    TextView tv_repeat_confirm, tv_repeat_cancel;
    AlertDialog timeDialog;
    /**
     * Loaded from R.array.array_week in initData; nothing else in this class reads it.
     */
    String[] weeks;//星期几

    TimePicker timePicker;
    private TextView tv_time, tv_week, tv_count, tv_area, tv_apm;
    private TextView tv_save_clock, tv_cancel_clock;
    private ImageView iv_count_go;

    LayoutInflater inflater;
    Context context;
    Dialog dialog;

    String iotId;


    private boolean is24HourFormat;
    /**
     * Index i mirrors bit i of the schedule week mask; showRepeatDialog maps index 0 to the Monday
     * image through index 6 to Sunday.
     */
    private boolean[] chooseWeek = new boolean[7];//星期选择0 默认一次选择
    private boolean[] chooseWeekTemp = new boolean[7];//用于repeat
    /**
     * Filled only when the repeat dialog is first built, so it stays all null until
     * showRepeatDialog has run once.
     */
    private ImageView[] imageWeek = new ImageView[7];

    final String TAG = ClockDetailActivity500.class.getSimpleName();
    private static final String TAG_PLANNING = "planning";
    private static final String TAG_POSITION = "position";
    private CleanCountClick cleanCountClick = new CleanCountClick();
    private RepeatListener repeatListener  = new RepeatListener();
    //次数
    private ImageView image_once, image_two, image_three;
    private AlertDialog countDialog;
    private AlertDialog repeatDialog;
    /**
     * Mutated in place by the time, count and repeat flows, and replaced outright when the zone
     * activity returns a result.
     */
    private Planning planning;
    /**
     * One-based slot number; it forms the property key in sendClock and, minus one, the index
     * passed to the clash check.
     */
    private int position;
    /**
     * Formats the time shown in tv_time and tv_apm from the Planning it currently wraps.
     */
    private PlanningWrap planningWrap;

    /**
     * @param context  用来启动当前Activity
     * @param planning 数据
     * @param position 定时序号
     */
    public static void startActivity(Activity context, Planning planning, int position) {
        Intent intent = new Intent(context, ClockDetailActivity500.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(TAG_PLANNING, planning);
        bundle.putInt(TAG_POSITION, position);
        intent.putExtras(bundle);
        // Request code 1 reaches the caller's onActivityResult, with RESULT_OK only after a
        // successful save.
        context.startActivityForResult(intent, 1);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_detail_500);
        // Precondition: the extra must be present, since initData and most handlers dereference
        // planning without a check.
        planning = (Planning) getIntent().getSerializableExtra(TAG_PLANNING);
        planningWrap = new PlanningWrap(planning);
        // When the extra is missing, slot 1 is used.
        position = getIntent().getIntExtra(TAG_POSITION, 1);//默认添加定时(定时1)
        initView();
        initData();
    }


    /**
     * 初始化view
     */
    private void initView() {
        context = this;
        dialog = DialogUtils.createLoadingDialog_(context);
        inflater = LayoutInflater.from(context);
        image_back = findViewById(R.id.image_back);
        RelativeLayout rl_timer = findViewById(R.id.rl_timer);
        LinearLayout ll_repeat = findViewById(R.id.ll_repeat);
        View rl_count = findViewById(R.id.rl_count);
        iv_count_go = findViewById(R.id.iv_count_go);
        RelativeLayout rl_area = findViewById(R.id.rl_area);
        tv_time = findViewById(R.id.tv_time);
        tv_apm = findViewById(R.id.tv_apm);
        tv_week = findViewById(R.id.tv_week);
        tv_count = findViewById(R.id.tv_count);
        tv_area = findViewById(R.id.tv_area);
        tv_save_clock = findViewById(R.id.tv_save_clock);
        tv_cancel_clock = findViewById(R.id.tv_cancel_clock);

        image_back.setOnClickListener(this);
        rl_timer.setOnClickListener(this);
        ll_repeat.setOnClickListener(this);
        rl_count.setOnClickListener(this);
        rl_area.setOnClickListener(this);
        tv_save_clock.setOnClickListener(this);
        tv_cancel_clock.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        is24HourFormat = DateFormat.is24HourFormat(context);//24小时还是12小时
        iotId = SpUtils.getSpString(context, Constants_.KEY_IOT_ID);
        weeks = getResources().getStringArray(R.array.array_week);

        // The same text is set again further down; both calls read the unchanged loop value.
        tv_count.setText(DisplayUtil.getCount(context, planning.getScheduleLoop()));
        tv_area.setText(DisplayUtil.getType(context, planning.getScheduleType()));

        // The default clean type has no selectable count, so the arrow is hidden to match the
        // guard in onClick.
        if (planning.getScheduleType() == CLEAN_TYPE_DEFAULT) {
            iv_count_go.setVisibility(View.INVISIBLE);
        }

        setFormatTime();

        // An entry with no days gets the bit of its own slot, e.g. position 3 gives 1 << 2 = 4,
        // which selects index 2.
        if (planning.getScheduleWeek() == 0) {
            planning.setScheduleWeek(1 << (position - 1));
        }
        // Bit 7 (128) means a one-time run and sits outside the seven weekday bits.
        if (planning.getScheduleWeek() == 128) {
            tv_week.setText(R.string.clock_aty_time_once);
        } else {
            tv_week.setText(DisplayUtil.getWeekStr(context, planning.getScheduleWeek()));

        }
        tv_count.setText(DisplayUtil.getCount(context, planning.getScheduleLoop()));

        // Unpacks bits 0 to 6 into chooseWeek; e.g. mask 5 (0b101) selects indices 0 and 2. Mask
        // 128 leaves every day false, so the repeat dialog opens empty.
        for (int i = 0; i < chooseWeek.length; i++) {
            int b = (planning.getScheduleWeek() >>> i) & 1;
            if (b == 1) {
                chooseWeek[i] = true;
            }
        }
    }


    @Override
    public void onClick(View view) {
        // This listener also serves the buttons inside the time and repeat dialogs, which register
        // this activity as their click handler.
        switch (view.getId()) {
            case R.id.image_back:
            case R.id.tv_cancel_clock:
                finish();
                break;

            case R.id.ll_repeat://重复
                showRepeatDialog();
                break;
            case R.id.tv_repeat_cancel:
                AlertDialogUtils.dismiss(repeatDialog);
                break;
            case R.id.tv_repeat_confirm:
                repeatConfirm();
                break;
            case R.id.rl_timer:
                showTimeDialog();
                break;
            case R.id.rl_count:
                if (planning.getScheduleType() != 0)//默认清扫类型不能选择次数
                    showCountDialog();
                break;
            case R.id.tv_cancel:
                AlertDialogUtils.dismiss(timeDialog);
                break;
            case R.id.tv_confirm:
                AlertDialogUtils.dismiss(timeDialog);
                // The picker reports the hour as 0 to 23 even in 12-hour view, so the stored hour
                // stays in 24-hour form.
                planning.setScheduleHour(timePicker.getCurrentHour());
                planning.setScheduleMinutes(timePicker.getCurrentMinute());
                // Re-points the wrapper at the current planning, which may be a new object after
                // onActivityResult, so setFormatTime shows the new hour and minute.
                planningWrap.setPlanning(planning);
                setFormatTime();
                break;
            case R.id.rl_area://选择区域
                navAreaActivity();
                break;
            case R.id.tv_save_clock://保存定时
                // Logs the planning as it stands before sendClock updates its week and enable
                // fields.
                MyLog.e(TAG, JSON.toJSONString(planning));
                sendClock();
                break;
        }
    }

    /**
     * 判断保存地图缓存
     */
    private void navAreaActivity() {
        // The zone screen is opened only when the device reports at least one saved map area;
        // otherwise a toast explains why.
        RequestCenter.getProperties(iotId, new SaveMapCallback() {
            @Override
            public void onDecodeSuccess(long areaCount) {
                if (areaCount > 0) {
                    // Passes CODE_SELECT_ZONE so that the returned planning is picked up in
                    // onActivityResult.
                    ClockSelectZoneActivity801.startActivity(ClockDetailActivity500.this,planning,CODE_SELECT_ZONE);
                } else {
                    ToastUtils.showToast(context,getString(R.string.empty_save_map));
                }
            }
            @Override
            public void onFailure(Exception e) {
                // String.valueOf keeps the toast from receiving null when the exception has no
                // message.
                ToastUtils.showToast(context, String.valueOf(e.getMessage()));
            }
        });
    }

    /**
     * 发送定时
     */
    private void sendClock() {
        // Rebuilds the mask from chooseWeek, because repeatConfirm updates only that array and not
        // planning. For example, indices 0 and 4 give 1 + 16 = 17, and no days give 128
        // (one-time).
        int week = 0;
        for (int i = 0; i < chooseWeek.length; i++) {
            if (chooseWeek[i]) {
                week += (1 << i);//按位累加星期
            }
        }
        if (week == 0) {
            week += 128;
        }
        //设置开启关闭状态
        planning.setScheduleEnable(1);
        // The week is stored before the clash check so that the check compares the entry as it
        // will be sent.
        planning.setScheduleWeek(week);
        // Passes the zero-based slot index; on a clash nothing is sent and the screen stays open.
        if (ClockingActivity500.hasSameTime(planning, position-1)){
            ToastUtils.showToast(this,getString(R.string.same_time));
            return;
        }
        planning.setScheduleEnable(1);
        // A round trip through JSON gives a mutable object. ScheduleLoop and ScheduleRoom are
        // dropped from what is sent, so the key names must match how fastjson serializes Planning.
        JSONObject object = JSONObject.parseObject(JSON.toJSONString(planning));
        object.remove("ScheduleLoop");
        object.remove("ScheduleRoom");
        JSONObject json = new JSONObject();
        // Keeps the key suffix at least 1, e.g. position 0 is sent as KEY_SCHEDULE + 1.
        if (position == 0) position = 1;//默认最少1个定时
        json.put(Constants_.KEY_SCHEDULE + position, object);
        // The loading dialog is closed in both callbacks, so a failure leaves the screen usable
        // for another try.
        dialog.show();
        RequestCenter.setProperties(iotId, json, new RequestCallback() {
            @Override
            public void onSuccess(MyResponse response) {
                DialogUtils.closeDialog(dialog);
                // The caller can use RESULT_OK to refresh its schedule list.
                setResult(RESULT_OK);
                finish();
            }
            @Override
            public void onFailure(Exception e) {
                DialogUtils.closeDialog(dialog);
                ToastUtils.showToast(context, String.valueOf(e.getMessage()));
            }
        });
    }

    /**
     * 选择时间
     */
    public void showTimeDialog() {
        // The dialog is built once and then reused. The listeners and picker values below are
        // reapplied on every call, so the picker always opens at the stored time rather than at an
        // unconfirmed earlier choice.
        if (timeDialog == null) {
            View view = inflater.inflate(R.layout.layout_timepick_dialog, null);
            TextView tv_title = view.findViewById(R.id.tv_clock_title);
            tv_title.setText(getString(R.string.clock_aty_close_time));
            timePicker = view.findViewById(R.id.timePicker);
            //更改了控件的颜色
            TimePickerUIUtil.set_timepicker_text_colour(timePicker, context);
            tv_confirm = view.findViewById(R.id.tv_confirm);
            tv_cancel = view.findViewById(R.id.tv_cancel);
            int width = (int) getResources().getDimension(R.dimen.dp_300);
            int height = (int) getResources().getDimension(R.dimen.dp_300);
            timeDialog = AlertDialogUtils.showDialog(context, view, width, height);
        } else if (!timeDialog.isShowing()) {
            timeDialog.show();
        }
        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        timePicker.setIs24HourView(is24HourFormat);
        timePicker.setCurrentHour(planning.getScheduleHour());
        timePicker.setCurrentMinute(planning.getScheduleMinutes());
    }


    /**
     * 选择重复
     */
    public void showRepeatDialog() {
        // The views are looked up and the listeners wired only on first creation; later calls just
        // show the existing dialog again.
        if (repeatDialog == null) {
            View view = inflater.inflate(R.layout.layout_repeat_dialog, null);
            imageWeek[0] = view.findViewById(R.id.image_mon);
            imageWeek[1] = view.findViewById(R.id.image_tues);
            imageWeek[2] = view.findViewById(R.id.image_wed);
            imageWeek[3] = view.findViewById(R.id.image_thur);
            imageWeek[4] = view.findViewById(R.id.image_fri);
            imageWeek[5] = view.findViewById(R.id.image_sta);
            imageWeek[6] = view.findViewById(R.id.image_sun);

            tv_repeat_confirm = view.findViewById(R.id.tv_repeat_confirm);
            tv_repeat_cancel = view.findViewById(R.id.tv_repeat_cancel);
            int width = (int) getResources().getDimension(R.dimen.dp_300);
            int height = (int) getResources().getDimension(R.dimen.dp_360);
            repeatDialog = AlertDialogUtils.showDialog(context, view, width, height);
            tv_repeat_cancel.setOnClickListener(this);
            tv_repeat_confirm.setOnClickListener(this);
            for (int i = 0; i < imageWeek.length; i++) {
                imageWeek[i].setOnClickListener(repeatListener);
            }
        } else if (!repeatDialog.isShowing()) {
            repeatDialog.show();
        }

        // Resets the temporary selection on each open, so toggles left by a cancelled dialog are
        // dropped.
        initImage();
    }

    private void initImage() {
        for (int i = 0; i < chooseWeek.length; i++) {
            if (chooseWeek[i]) {
                imageWeek[i].setSelected(true);
            } else {
                imageWeek[i].setSelected(false);
            }
            // Copies the committed days into the working array; only repeatConfirm copies them
            // back.
            chooseWeekTemp[i] = chooseWeek[i];
            imageWeek[i].setEnabled(true);
        }
    }

    /**
     * 选择清扫次数
     */
    public void showCountDialog() {
        if (countDialog == null) {
            View view = inflater.inflate(R.layout.layout_clean_count_dialog, null);
            view.findViewById(R.id.rl_once).setOnClickListener(cleanCountClick);
            view.findViewById(R.id.rl_two).setOnClickListener(cleanCountClick);
            view.findViewById(R.id.rl_three).setOnClickListener(cleanCountClick);
            image_once = view.findViewById(R.id.image_once);
            image_two = view.findViewById(R.id.image_two);
            image_three = view.findViewById(R.id.image_three);
            int width = (int) getResources().getDimension(R.dimen.dp_300);
            int height = (int) getResources().getDimension(R.dimen.dp_300);
            countDialog = AlertDialogUtils.showDialog(context, view, width, height);
        } else if (!countDialog.isShowing()) {
            countDialog.show();
        }
        initCount();
    }

    /**
     * 选中图片
     */
    private void initCount() {
        // All three marks are cleared first, so only the stored count is selected. A loop value
        // outside 1 to 3 leaves none marked.
        image_once.setSelected(false);
        image_two.setSelected(false);
        image_three.setSelected(false);
        switch (planning.getScheduleLoop()) {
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


    /**
     * 设置时间
     */
    private void setFormatTime() {
        // In 12-hour mode tv_apm shows the AM/PM text from the wrapper; in 24-hour mode it is
        // hidden, and nothing here makes it visible again.
        tv_time.setText(planningWrap.getFormatDate(is24HourFormat));
        if (is24HourFormat) {
            tv_apm.setVisibility(View.GONE);
        } else {
            tv_apm.setText(planningWrap.getAmOrPm(context));
        }
    }


    /**
     * Toggles days only in chooseWeekTemp. The committed selection is untouched until the confirm
     * button runs repeatConfirm.
     */
    private class RepeatListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            for (int i = 0; i < imageWeek.length; i++) {
                // The clicked view is matched by id against the seven day images, so those ids
                // must be distinct.
                if (v.getId() == imageWeek[i].getId()) {
                    chooseWeekTemp[i] = !chooseWeekTemp[i];
                    imageWeek[i].setSelected(chooseWeekTemp[i]);
                }
            }
        }
    }

    /**
     * 次数选中
     *
     */
    private class CleanCountClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_once:
                    planning.setScheduleLoop(1);
                    image_once.setSelected(true);
                    break;
                case R.id.rl_two:
                    planning.setScheduleLoop(2);
                    image_two.setSelected(true);
                    break;
                case R.id.rl_three:
                    planning.setScheduleLoop(3);
                    image_three.setSelected(true);
                    break;
            }
            // Refreshes the summary row from the stored loop, so a tap outside the three rows
            // would leave the text unchanged.
            tv_count.setText(DisplayUtil.getCount(context, planning.getScheduleLoop()));
            AlertDialogUtils.dismiss(countDialog);
        }
    }

    /**
     * 选择重复确定
     *
     */
    private void repeatConfirm() {
        // Commits the temporary days into chooseWeek and builds the mask only for the label text;
        // planning's week is set later in sendClock.
        int week = 0;
        for (int i = 0; i < chooseWeekTemp.length; i++) {
            chooseWeek[i] = chooseWeekTemp[i];
            if (chooseWeekTemp[i]) {
                week += (1 << i);//按位累加星期
            }
        }
        String weekString;

        // No selected days shows the one-time label, which matches sendClock turning an empty mask
        // into 128.
        if (week == 0) {
            weekString = getString(R.string.clock_aty_time_once);

        } else {
            weekString = DisplayUtil.getWeekStr(context, week);
        }
        AlertDialogUtils.dismiss(repeatDialog);
        tv_week.setText(weekString);

    }

    /**
     * 选择区域接收
     *
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful zone selection that returns data replaces planning; a cancel keeps the
        // current entry.
        if (resultCode == RESULT_OK && requestCode == CODE_SELECT_ZONE && data != null ) {
            // The zone activity hands the updated Planning back under the "planning" key. This
            // object replaces the local one, so later edits and sendClock act on the returned
            // copy.
            planning = (Planning) data.getSerializableExtra("planning");
            tv_area.setText(DisplayUtil.getType(context,planning.getScheduleType()));
            // The count arrow follows the new type: hidden for the default type and shown for any
            // other.
            if (planning.getScheduleType() == CLEAN_TYPE_DEFAULT ){
                iv_count_go.setVisibility(View.INVISIBLE);
            }else {
                iv_count_go.setVisibility(View.VISIBLE);
            }
        }

    }
}
