/*
 * Lets the user edit one cleaning schedule for the robot and send it to the device. It keeps the
 * schedule's time, repeat days, loop count and clean type on screen. The schedule arrives as a
 * serialized Planning with its slot position and is edited in place. The time, repeat and count
 * pickers are dialogs built on first use and reused after that. Repeat days live in two boolean
 * arrays, so a picker edit counts only once it is confirmed. Saving rebuilds the week mask, checks
 * it against the other schedules for a clash, writes it under a key numbered by the slot and
 * returns RESULT_OK.
 */
package com.brilerel.robot.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brilerel.robot.R;
import com.brilerel.robot.activity.x801.ClockingActivity801;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.entity.Planning;
import com.brilerel.robot.entity.PlanningWrap;
import com.brilerel.robot.request.RequestCenter;
import com.brilerel.robot.request.response.MyResponse;
import com.brilerel.robot.request.response.RequestCallback;
import com.brilerel.robot.request.response.SavedMapJudgedCallback;
import com.brilerel.robot.utils.AlertDialogUtils;
import com.brilerel.robot.utils.Constants_;
import com.brilerel.robot.utils.DialogUtils;
import com.brilerel.robot.utils.DisplayUtil;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.SpUtils;
import com.brilerel.robot.utils.TimePickerUIUtil;
import com.brilerel.robot.utils.ToastUtils;

public class ClockDetailActivity901 extends BaseActivity implements View
        .OnClickListener {
    private static final String TAG_PLANNING = "planning";
    private static final String TAG_POSITION = "position";
    /**
     * Request code used both when this screen is opened and when the area picker is opened, so
     * onActivityResult handles the area picker's result.
     */
    private static final int CODE_SELECT_ZONE = 1;
    /**
     * Clean type for which the loop-count arrow is hidden and taps on the count row do nothing.
     */
    private static final int CLEAN_TYPE_DEFAULT = 0;
    final String TAG = ClockDetailActivity901.class.getSimpleName();

    Context context;
    private TextView tv_save_clock;
    private TextView tv_cancel_clock;
    ImageView image_back;
    private RelativeLayout rl_timer;
    private TextView tv_time;
    private TextView tv_apm;
    private LinearLayout ll_repeat;
    private TextView tv_week;
    private View rl_count;
    private TextView tv_count;
    private RelativeLayout rl_area;
    private ImageView iv_count_go;
    private TextView tv_area;

    /**
     * One-based schedule slot; it picks the default repeat day, the index passed to the clash
     * check (position - 1) and the property key suffix.
     */
    private int position;
    String iotId;
    private PlanningWrap planningWrap;
    private Planning planning;

    Dialog dialog;

    String[] weeks;

    AlertDialog timeDialog;
    private AlertDialog repeatDialog;
    private AlertDialog countDialog;
    LayoutInflater inflater;
    /**
     * Committed repeat days; index i matches bit i of the week mask and imageWeek[i], where index
     * 0 is the image_mon view.
     */
    private boolean[] chooseWeek = new boolean[7];
    /**
     * Working copy toggled inside the repeat dialog; copied into chooseWeek only by repeatConfirm,
     * so cancelling drops the edits.
     */
    private boolean[] chooseWeekTemp = new boolean[7];
    private ImageView[] imageWeek = new ImageView[7];
    private ImageView image_once;
    private ImageView image_two;
    private ImageView image_three;
    TextView tv_confirm;
    TextView tv_cancel;
    private TextView tv_repeat_cancel;
    private TextView tv_repeat_confirm;
    private boolean is24HourFormat;
    private CleanCountClick cleanCountClick = new CleanCountClick();
    private RepeatListener repeatListener = new RepeatListener();
    TimePicker timePicker;

    int hour, minute, open;

    /**
     * Opens the editor for result with CODE_SELECT_ZONE; the caller gets RESULT_OK only after a
     * save succeeds.
     */
    public static void startActivity(Activity activity, Planning planning, int
            position) {
        Intent intent = new Intent(activity, ClockDetailActivity901.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(TAG_PLANNING, planning);
        bundle.putInt(TAG_POSITION, position);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, CODE_SELECT_ZONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_detail_801);
        planning = (Planning) getIntent().getSerializableExtra(TAG_PLANNING);
        planningWrap = new PlanningWrap(planning);
        // A missing position falls back to slot 1.
        position = getIntent().getIntExtra(TAG_POSITION, 1);
        initView();
        initData();

    }

    private void initView() {
        context = this;
        dialog = DialogUtils.createLoadingDialog_(context);
        inflater = LayoutInflater.from(context);
        image_back = (ImageView) findViewById(R.id.image_back);
        rl_timer = (RelativeLayout) findViewById(R.id.rl_timer);
        ll_repeat = (LinearLayout) findViewById(R.id.ll_repeat);
        rl_count = findViewById(R.id.rl_count);
        iv_count_go = (ImageView) findViewById(R.id.iv_count_go);
        rl_area = (RelativeLayout) findViewById(R.id.rl_area);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_apm = (TextView) findViewById(R.id.tv_apm);
        tv_week = (TextView) findViewById(R.id.tv_week);
        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_save_clock = (TextView) findViewById(R.id.tv_save_clock);
        tv_cancel_clock = (TextView) findViewById(R.id.tv_cancel_clock);

        image_back.setOnClickListener(this);
        rl_timer.setOnClickListener(this);
        ll_repeat.setOnClickListener(this);
        rl_count.setOnClickListener(this);
        rl_area.setOnClickListener(this);
        tv_save_clock.setOnClickListener(this);
        tv_cancel_clock.setOnClickListener(this);
    }

    private void initData() {
        is24HourFormat = DateFormat.is24HourFormat(context);
        iotId = SpUtils.getSpString(context, Constants_.KEY_IOT_ID);
        weeks = getResources().getStringArray(R.array.array_week);

        // Labels are filled from the passed planning before the week mask is normalised below.
        tv_count.setText(DisplayUtil.getCount(context, planning
                .getScheduleLoop()));
        tv_area.setText(DisplayUtil.getType(context, planning.getScheduleType
                ()));
        if (planning
                .getScheduleType() == CLEAN_TYPE_DEFAULT) {
            iv_count_go.setVisibility(View.INVISIBLE);
        }
        setFormatTime();
        // A schedule with no days yet defaults to the day bit of its slot: position 3 gives 1 << 2
        // = 4, the third day.
        if (planning.getScheduleWeek() == 0) {
            planning.setScheduleWeek(1 << (position - 1));
        }
        // 0x80 is bit 7, the "once" marker; the loop below reads only bits 0 to 6, so a once
        // schedule starts with no days chosen.
        if (planning.getScheduleWeek() == 0x80) {
            tv_week.setText(R.string.clock_aty_time_once);
        } else {
            tv_week.setText(DisplayUtil.getWeekStr(context, planning
                    .getScheduleWeek()));
        }
        tv_count.setText(DisplayUtil.getCount(context, planning
                .getScheduleLoop()));
        // Unpacks the mask into chooseWeek: scheduleWeek 5 (binary 101) marks indexes 0 and 2.
        // Only true values are written; the array starts all false.
        for (int i = 0; i < chooseWeek.length; i++) {
            if (((planning.getScheduleWeek() >>> i) & 0x01) == 1) {
                chooseWeek[i] = true;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.rl_timer:
                showTimeDialog();
                break;
            case R.id.ll_repeat:
                showRepeatDialog();
                break;
            case R.id.rl_count:
                // Loop count cannot be edited for the default clean type, matching the hidden
                // arrow.
                if (planning
                        .getScheduleType() != CLEAN_TYPE_DEFAULT) {
                    showCountDialog();
                }
                break;
            case R.id.rl_area:
                navAreaActivity();
                break;
            case R.id.tv_save_clock:
                // Kept on the activity; sendClock does not read it.
                open = 1;
                MyLog.e(TAG, JSON.toJSONString(planning));
                sendClock();
                break;
            case R.id.tv_cancel_clock:
                finish();
                break;
            case R.id.tv_cancel:
                AlertDialogUtils.dismiss(timeDialog);
                break;
            // Commits the picker's hour and minute to planning and refreshes planningWrap, which
            // setFormatTime reads to show the time.
            case R.id.tv_confirm:
                AlertDialogUtils.dismiss(timeDialog);
                planning.setScheduleHour(timePicker.getCurrentHour());
                planning.setScheduleMinutes(timePicker.getCurrentMinute());
                planningWrap.setPlanning(planning);
                setFormatTime();
                break;
            case R.id.tv_repeat_cancel:
                AlertDialogUtils.dismiss(repeatDialog);
                break;
            case R.id.tv_repeat_confirm:
                repeatConfirm();
                break;
        }
    }

    /**
     * Asks the device for its map state before opening the area picker. A count of 0 means no map
     * and shows a toast. A positive count that is not saved shows the save-map tip. Any other
     * result, including a negative count, opens CheckAreaActivity901 with request code 1.
     */
    private void navAreaActivity() {
        RequestCenter.getProperties(iotId, new SavedMapJudgedCallback() {
            @Override
            public void onDecodeSuccess(long count, boolean isSave) {
                if (count == 0) {
                    ToastUtils.showToast(context, getString(R.string.cl_no_map));
                } else if (count > 0 && !isSave) {
                    showSaveMapTipsDialog();
                } else {
                    CheckAreaActivity901.startActivity(ClockDetailActivity901.this, planning, 1);
                }
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtils.showToast(context, e.getMessage());
            }
        });

    }

    //保存地图提示dialog
    private void showSaveMapTipsDialog() {
        // The tip dialog is built afresh on each call and closes only through its button, not by a
        // tap outside.
        View view = inflater.inflate(R.layout.dialog_patition_tips, null);
        final Dialog saveMaptips = DialogUtils.showTipsDialog(context, view);
        saveMaptips.setCanceledOnTouchOutside(false);
        Button bnt_know = (Button) view.findViewById(R.id.bnt_know);
        TextView tv_tips_title = (TextView) view.findViewById(R.id
                .tv_tips_title);
        TextView tv_tips_type = (TextView) view.findViewById(R.id.tv_tips_type);
        tv_tips_title.setText(getString(R.string.save_map));
        tv_tips_type.setText(getString(R.string.save_map_clock));

        saveMaptips.show();
        bnt_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveMaptips.dismiss();
            }
        });
    }

    /**
     * Rebuilds the week mask from the committed days, not from planning. Monday plus the third day
     * (indexes 0 and 2) give 1 + 4 = 5. No days chosen gives 0x80, which marks a one-time run.
     */
    private void sendClock() {
        int weekNum = 0;
        for (int i = 0; i < chooseWeek.length; i++) {
            if (chooseWeek[i]) {
                weekNum += 1 << i;
            }
        }
        if (weekNum == 0) {
            weekNum += 0x80;
        }
        // Enable and week are set before the clash check so it compares the schedule as it would
        // be saved. On a clash nothing is sent and the screen stays open.
        planning.setScheduleEnable(1);
        planning.setScheduleWeek(weekNum);
        if (ClockingActivity801.hasSameTime(planning, position - 1)) {
            ToastUtils.showToast(this, getString(R.string.same_time));
            return;
        }
        planning.setScheduleEnable(1);
        Object json = JSON.toJSON(planning);
        JSONObject jsonObject = new JSONObject();
        // Slot 0 is sent as slot 1, so the key is KEY_SCHEDULE followed by the slot number, for
        // example slot 2 gives KEY_SCHEDULE + "2".
        if (position == 0) {
            position = 1;
        }
        jsonObject.put(Constants_.KEY_SCHEDULE + position, json);
        // The loading dialog stays up until one of the callbacks closes it, on success or on
        // failure.
        dialog.show();
        RequestCenter.setProperties(iotId, jsonObject, new
                RequestCallback() {
                    @Override
                    public void onSuccess(MyResponse response) {
                        DialogUtils.closeDialog(dialog);
                        // The result is set before finish so the caller's onActivityResult sees
                        // RESULT_OK.
                        ClockDetailActivity901.this.setResult(RESULT_OK);
                        ClockDetailActivity901.this.finish();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        DialogUtils.closeDialog(dialog);
                        ToastUtils.showToast(context, e.getMessage());
                    }
                });

    }

    /**
     * The dialog and its views are created once and kept in fields; later calls only re-show it.
     * The picker is reset from planning on every call, so values changed and then cancelled are
     * dropped on the next open.
     */
    public void showTimeDialog() {
        if (timeDialog == null) {
            View view = inflater.inflate(R.layout.layout_timepick_dialog, null);
            TextView tv_clock_title = (TextView) view.findViewById(R.id
                    .tv_clock_title);
            tv_clock_title.setText(getString(R.string.clock_aty_close_time));
            timePicker = (TimePicker) view.findViewById(R.id.timePicker);
            TimePickerUIUtil.set_timepicker_text_colour(timePicker, context);

            tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
            tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            int width = (int) getResources().getDimension(R.dimen.dp_300);
            int height = (int) getResources().getDimension(R.dimen.dp_300);
            timeDialog = AlertDialogUtils.showDialog(context, view, width,
                    height);
        } else if (!timeDialog.isShowing()) {
            timeDialog.show();
        }
        // Listeners are set on every call; the clicks are sent to onClick through the tv_cancel
        // and tv_confirm ids.
        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);

        timePicker.setIs24HourView(is24HourFormat);
        timePicker.setCurrentHour(planning.getScheduleHour());
        timePicker.setCurrentMinute(planning.getScheduleMinutes());
    }

    public void showRepeatDialog() {
        // The seven day icons are bound in the order of imageWeek, which fixes the index-to-bit
        // mapping used by sendClock and initData.
        if (repeatDialog == null) {
            View view = inflater.inflate(R.layout.layout_repeat_dialog, null);
            imageWeek[0] = (ImageView) view.findViewById(R.id.image_mon);
            imageWeek[1] = (ImageView) view.findViewById(R.id.image_tues);
            imageWeek[2] = (ImageView) view.findViewById(R.id.image_wed);
            imageWeek[3] = (ImageView) view.findViewById(R.id.image_thur);
            imageWeek[4] = (ImageView) view.findViewById(R.id.image_fri);
            imageWeek[5] = (ImageView) view.findViewById(R.id.image_sta);
            imageWeek[6] = (ImageView) view.findViewById(R.id.image_sun);
            tv_repeat_confirm = (TextView) view.findViewById(R.id
                    .tv_repeat_confirm);
            tv_repeat_cancel = (TextView) view.findViewById(R.id
                    .tv_repeat_cancel);

            int width = (int) getResources().getDimension(R.dimen.dp_300);
            int height = (int) getResources().getDimension(R.dimen.dp_360);
            repeatDialog = AlertDialogUtils.showDialog(context, view, width,
                    height);
            tv_repeat_cancel.setOnClickListener(this);
            tv_repeat_confirm.setOnClickListener(this);
            for (int i = 0; i < imageWeek.length; i++) {
                imageWeek[i].setOnClickListener(repeatListener);
            }
        } else if (!repeatDialog.isShowing()) {
            repeatDialog.show();
        }
        // Runs on every open, so the icons and chooseWeekTemp always start from the committed
        // selection.
        initImage();
    }

    /**
     * Mirrors chooseWeek onto the icons and seeds chooseWeekTemp for this dialog session.
     */
    private void initImage() {
        for (int i = 0; i < chooseWeek.length; i++) {
            if (chooseWeek[i]) {
                imageWeek[i].setSelected(true);
            } else {
                imageWeek[i].setSelected(false);
            }
            chooseWeekTemp[i] = chooseWeek[i];
            imageWeek[i].setEnabled(true);
        }
    }

    /**
     * Count choices apply at once on tap, with no confirm step; initCount redraws the selection
     * each time the dialog opens.
     */
    public void showCountDialog() {
        if (countDialog == null) {
            View view = inflater.inflate(R.layout.layout_clean_count_dialog,
                    null);
            view.findViewById(R.id.rl_once).setOnClickListener(cleanCountClick);
            view.findViewById(R.id.rl_two).setOnClickListener(cleanCountClick);
            view.findViewById(R.id.rl_three).setOnClickListener
                    (cleanCountClick);
            image_once = (ImageView) view.findViewById(R.id.image_once);
            image_two = (ImageView) view.findViewById(R.id.image_two);
            image_three = (ImageView) view.findViewById(R.id.image_three);
            int width = (int) getResources().getDimension(R.dimen.dp_300);
            int height = (int) getResources().getDimension(R.dimen.dp_300);
            countDialog = AlertDialogUtils.showDialog(context, view,
                    width, height);
        } else if (!countDialog.isShowing()) {
            countDialog.show();
        }
        initCount();
    }

    /**
     * Clears all three marks, then selects the one matching scheduleLoop; a loop value outside 1
     * to 3 leaves none selected.
     */
    private void initCount() {
        image_once.setSelected(false);
        image_two.setSelected(false);
        image_three.setSelected(false);
        int count = planning.getScheduleLoop();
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

    /**
     * In 24-hour mode the AM/PM label is hidden; the format flag is read once in initData.
     */
    private void setFormatTime() {
        tv_time.setText(planningWrap.getFormatDate(is24HourFormat));
        if (is24HourFormat) {
            tv_apm.setVisibility(View.GONE);
        } else {
            tv_apm.setText(planningWrap.getAmOrPm(context));
        }
    }

    /**
     * Sets the loop count straight on planning, so it is kept even if the user leaves without
     * saving and comes back through the same planning object. The other icons are not cleared
     * here, because initCount resets them on the next open.
     */
    private class CleanCountClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.rl_once:
                    planning
                            .setScheduleLoop(1);
                    image_once.setSelected(true);
                    break;
                case R.id.rl_two:
                    planning
                            .setScheduleLoop(2);
                    image_two.setSelected(true);
                    break;
                case R.id.rl_three:
                    planning.setScheduleLoop(3);
                    image_three.setSelected(true);
                    break;
            }
            tv_count.setText(DisplayUtil.getCount(context, planning
                    .getScheduleLoop()));
            AlertDialogUtils.dismiss(countDialog);
        }
    }

    /**
     * Commits the dialog's day toggles and builds a mask only for the label; an empty selection
     * shows the "once" text. The mask is not stored on planning; sendClock builds it again from
     * chooseWeek when saving.
     */
    private void repeatConfirm() {
        int total = 0;
        for (int i = 0; i < chooseWeekTemp.length; i++) {
            chooseWeek[i] = chooseWeekTemp[i];
            if (chooseWeekTemp[i]) {
                total += 1 << i;
            }
        }
        String week;
        if (total == 0) {
            week = getString(R.string.clock_aty_time_once);
        } else {
            week = DisplayUtil.getWeekStr(context, total);
        }
        AlertDialogUtils.dismiss(repeatDialog);
        tv_week.setText(week);
    }


    /**
     * Finds which day icon was tapped by matching view ids against imageWeek and flips that day in
     * the working copy only.
     */
    private class RepeatListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            for (int i = 0; i < imageWeek.length; i++) {
                if (v.getId() == imageWeek[i].getId()) {
                    chooseWeekTemp[i] = !chooseWeekTemp[i];
                    imageWeek[i].setSelected(chooseWeekTemp[i]);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent
            data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the area picker's result; a cancelled or empty result leaves the current
        // planning as it is.
        if (requestCode == CODE_SELECT_ZONE) {
            if (resultCode == RESULT_OK && data != null) {
                // The returned planning replaces the current one, but chooseWeek is not re-read
                // from it, so the week chosen on this screen still wins when sendClock writes the
                // mask.
                planning = (Planning) data.getSerializableExtra(TAG_PLANNING);
                tv_area.setText(DisplayUtil.getType(context, planning
                        .getScheduleType()));
                // The loop-count arrow is shown or hidden to match the new clean type, the same
                // rule onClick uses for the count row.
                if (planning
                        .getScheduleType() == CLEAN_TYPE_DEFAULT) {
                    iv_count_go.setVisibility(View.INVISIBLE);
                } else {
                    iv_count_go.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
