/*
 * Lets the user edit one cleaning schedule received from the caller: its start time, its weekdays,
 * its repeat count, and its area, which is picked in a separate zone screen. The Planning passed
 * in through the Intent is the shared state. The time picker writes into it directly, while the
 * weekday dialog edits a working copy that is only committed on confirm. On save, sendClock turns
 * the chosen weekdays into a bitmask and checks for a clash with ClockingActivity801.hasSameTime.
 * It then uploads the Planning as a device property keyed by slot position, and returns RESULT_OK
 * when the upload succeeds.
 */
package com.brilerel.robot.activity.x801;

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
import com.brilerel.robot.activity.ClockingActivity;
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

/*
* 时钟详情页
* */
public class ClockDetailActivity801 extends BaseActivity implements View.OnClickListener{

    /**
     * Log tag; it takes its text from ClockingActivity's simple name, not this class.
     */
    final String TAG = ClockingActivity.class.getSimpleName();
    private static final String TAG_PLANNING = "planning";
    private static final String TAG_POSITION = "position";
    private static final int CLEAN_TYPE_DEFAULT = 0;
    /**
     * Request code used both when this screen is started and when the zone screen is opened;
     * onActivityResult only reacts to this code.
     */
    private static final int CODE_SELECT_ZONE = 1;

    ImageView image_back;
    private TextView tv_count,tv_area,tv_save_clock,tv_cancel_clock,tv_time,tv_apm,tv_week;


    AlertDialog timeDialog;
    /**
     * The three dialogs are built lazily on first use and reused afterwards, so their child views
     * stay null until each dialog has been opened once.
     */
    private AlertDialog repeatDialog;    /*选择时间间隔*/
    private AlertDialog countDialog;    /*选择时间内重复*/

    /*时间设置*/
    private boolean is24HourFormat; /*12/24小时*/
    TimePicker timePicker;
    TextView tv_confirm,tv_cancel;

    /*日程*/
    private boolean[] chooseWeek = new boolean[7]; //周一至周日按7位二进制表示
    /**
     * Working copy edited while the weekday dialog is open; it is copied back into chooseWeek only
     * by repeatConfirm, so cancelling discards the taps.
     */
    private boolean[] chooseWeekTemp = new boolean[7]; //周一至周日按7位二进制表示
    /**
     * Weekday toggles in Monday-to-Sunday order, so index i matches bit i of the schedule mask.
     */
    private ImageView[] imageWeek = new ImageView[7];
    private TextView tv_repeat_confirm,tv_repeat_cancel;

    /*清扫次数*/
    private ImageView image_once,image_two,image_three;
    private CleanCountClick cleanCountClick = new CleanCountClick();
    private RepeatListener repeatListener = new RepeatListener();

    private ImageView iv_count_go;

    Dialog dialog ;
    String[] weeks ;
    //數據
   private Planning planning;
   private PlanningWrap planningWrap;
   /**
    * Slot number for this schedule, counted from 1; it forms the property key suffix and picks the
    * default weekday.
    */
   private int position;
   LayoutInflater inflater;
   Context context;
   String iotId;

    /**
     * Packs the Planning as Serializable together with its slot position, and starts this screen
     * for a result so the caller learns when a save succeeded.
     */
    public static void startActivity(Activity activity, Planning planning,int position){
        Intent intent = new Intent(activity,ClockDetailActivity801.class);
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
        // Defaults to slot 1 when the caller supplied no position.
        position = getIntent().getIntExtra(TAG_POSITION,1);
        initView();
        initData();
    }

    private void initView() {
        context = this;
        dialog = DialogUtils.createLoadingDialog_(context);
        inflater = LayoutInflater.from(context);
        //初始化控件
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
        //设置点击事件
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
        iotId =  SpUtils.getSpString(context,Constants_.KEY_IOT_ID);
        weeks = getResources().getStringArray(R.array.array_week);
        tv_count.setText(DisplayUtil.getCount(context, planning.getScheduleLoop()));
        tv_area.setText(DisplayUtil.getType(context, planning.getScheduleType()));
        // Type 0 is the default clean type, which has no editable count, so the arrow is hidden;
        // onActivityResult restores it for other types.
        if(planning.getScheduleType()==0){
            iv_count_go.setVisibility(View.INVISIBLE);
        }
        setFormatTime();
        //初始化程序
        if(planning.getScheduleWeek()==0){ //如果星期为0
            planning.setScheduleWeek(1<<(position-1));
        }

        // Bit 7 (value 128) marks a one-off run rather than a weekday.
        if((planning.getScheduleWeek() ==(1<<7))){//如果星期为单次则显示单次
            tv_week.setText(R.string.clock_aty_time_once);
        }else{
            tv_week.setText(DisplayUtil.getWeekStr(context,planning.getScheduleWeek()));
        }
        tv_count.setText(DisplayUtil.getCount(context,planning.getScheduleLoop()));
        //初始化weeks二进制
        for(int i=0;i<chooseWeek.length; i++ ){
            // Only bits 0 to 6 are read, so a one-off mask of 128 leaves every weekday unchecked,
            // e.g. mask 5 checks Monday and Wednesday.
            if(((planning.getScheduleWeek()>>>i)&1)==1)
                chooseWeek[i] = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //上一页
            case R.id.image_back:
            // Leaving the page by either control saves nothing; edits already made to the
            // in-memory Planning are simply dropped with the activity.
            case R.id.tv_cancel_clock: //不保存清扫日程
                finish();
                break;
            //时间选择
            case R.id.rl_timer:
                showTimeDialog();
                break;
            //时间间隔
            case R.id.ll_repeat:
                showRepeatDialog();
                break;
            //清扫次数
            case R.id.rl_count:
                // The count dialog is not offered for the default clean type.
                if(planning.getScheduleType()==CLEAN_TYPE_DEFAULT){
                    return;
                }
                showCountDialog();
                break;
            case R.id.rl_area: //清扫区域
                navAreaActivity();
                break;
            case R.id.tv_save_clock://保存清扫日程
                MyLog.e(TAG,JSON.toJSONString(planning));
                sendClock();
                break;

            //时间选择
            case R.id.tv_cancel:
                AlertDialogUtils.dismiss(timeDialog);
                break;
            case R.id.tv_confirm:
                AlertDialogUtils.dismiss(timeDialog);
                // 设置 时分 设置到Planning 实体类里面
                planning.setScheduleHour(timePicker.getCurrentHour());
                planning.setScheduleMinutes(timePicker.getCurrentMinute());
                planningWrap.setPlanning(planning);
                setFormatTime();
                break;

            //日期选择
            case R.id.tv_repeat_cancel:
                AlertDialogUtils.dismiss(repeatDialog);
                break;
            case R.id.tv_repeat_confirm:
                repeatConfirm();
                break;
        }
    }

    /**
     * Asks the device for its saved-map value first; the zone screen opens only when that value is
     * positive, otherwise a toast reports that no map is saved.
     */
    private void navAreaActivity() {
        RequestCenter.getProperties(iotId, new SaveMapCallback() {
            @Override
            public void onDecodeSuccess(long savemap) {
                if(savemap>0){
                    ClockSelectZoneActivity801.startActivity(ClockDetailActivity801.this,planning, CODE_SELECT_ZONE);
                }else{
                    ToastUtils.showToast(context,getString(R.string.empty_save_map));
                }
            }
            @Override
            public void onFailure(Exception iotResponse) {
                ToastUtils.showToast(context, iotResponse.getMessage());
            }
        });
    }

    /*发送日程到机器*/
    private void sendClock() {
        /*设置日期*/
        int temp = 0;
        // Rebuilds the weekday mask from chooseWeek, e.g. Monday and Wednesday give 1 + 4 = 5.
        for(int i=0;i<chooseWeek.length;i++){
            if(chooseWeek[i])
                temp += (1<<i);
        }

        //如果是0 则是单次清扫
        if(temp ==0){
            // No weekday selected means a one-off run, stored as bit 7 (128).
            temp = (1<<7);
        }
        planning.setScheduleEnable(1);
        planning.setScheduleWeek(temp);

        // hasSameTime counts slots from 0 while position counts from 1, hence position - 1.
        // A clash aborts the save and keeps the page open.
        if(ClockingActivity801.hasSameTime(planning, position -1)){
            ToastUtils.showToast(this,getString(R.string.same_time));
            return;
        }
        planning.setScheduleEnable(1);
        Object p = JSON.toJSON(planning);
        JSONObject properties = new JSONObject();
        // Guards against a slot 0 so the property key never ends in 0.
        if(position==0)
            position=1;
        // The property name is the schedule key followed by the slot number, so each slot
        // overwrites only its own entry.
        properties.put(Constants_.KEY_SCHEDULE+position,p);
        // The loading dialog is closed in both callbacks, so it never outlives the request.
        dialog.show();
        RequestCenter.setProperties(iotId,properties,new RequestCallback() {
            @Override
            public void onSuccess(MyResponse response) {
                DialogUtils.closeDialog(dialog);
                // RESULT_OK tells the launching screen that the schedule was stored on the device.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(Exception iotResponse) {
                DialogUtils.closeDialog(dialog);
                ToastUtils.showToast(context, iotResponse.getMessage());
            }
        });

    }

    /*显示时间选择器*/
    public void showTimeDialog(){
        // First call builds and shows the dialog; later calls only re-show it. The lines after the
        // branch run every time, so the picker is reset to the Planning's stored time even after a
        // cancelled edit.
        if(timeDialog==null){
            View view = inflater.inflate(R.layout.layout_timepick_dialog,null);
            TextView tv_clock_title = view.findViewById(R.id.tv_clock_title);
            tv_clock_title.setText(getString(R.string.clock_aty_close_time));
            timePicker = view.findViewById(R.id.timePicker);
            /*修改timePicker字体颜色*/
            TimePickerUIUtil.set_timepicker_text_colour(timePicker,context);

            tv_confirm = view.findViewById(R.id.tv_confirm);
            tv_cancel = view.findViewById(R.id.tv_cancel);
            int width = (int) this.getResources().getDimension(R.dimen.dp_300);
            int height = (int) this.getResources().getDimension(R.dimen.dp_300);
            timeDialog = AlertDialogUtils.showDialog(context,view,width,height);
        }else if(!timeDialog.isShowing()){
            timeDialog.show();
        }
        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        timePicker.setIs24HourView(is24HourFormat);
        //初始化时间
        timePicker.setCurrentHour(planning.getScheduleHour());
        timePicker.setCurrentMinute(planning.getScheduleMinutes());
    }

    /*显示重复间隔*/
    public void showRepeatDialog(){
        // Views and listeners are wired once, when the dialog is first built; initImage then runs
        // on every opening to sync the toggles with the committed weekdays.
        if(repeatDialog == null){
            View view = inflater.inflate(R.layout.layout_repeat_dialog,null);
            //初始化控件
            imageWeek[0] = view.findViewById(R.id.image_mon);
            imageWeek[1] = view.findViewById(R.id.image_tues);
            imageWeek[2] = view.findViewById(R.id.image_wed);
            imageWeek[3] = view.findViewById(R.id.image_thur);
            imageWeek[4] = view.findViewById(R.id.image_fri);
            imageWeek[5] = view.findViewById(R.id.image_sta);
            imageWeek[6] = view.findViewById(R.id.image_sun);
            tv_repeat_confirm = view.findViewById(R.id.tv_repeat_confirm);
            tv_repeat_cancel = view.findViewById(R.id.tv_repeat_cancel);
            int width = (int) this.getResources().getDimension(R.dimen.dp_300);
            int height = (int) this.getResources().getDimension(R.dimen.dp_360);
            repeatDialog = AlertDialogUtils.showDialog(context,view,width,height);
            //设置点击事件
            tv_repeat_cancel.setOnClickListener(this);
            tv_repeat_confirm.setOnClickListener(this);
            for (int i = 0; i < imageWeek.length; i++) {
                imageWeek[i].setOnClickListener(repeatListener);
            }
        }else if(!repeatDialog.isShowing()){
            repeatDialog.show();
        }
        initImage();
    }

    //初始化选中状态
    private void initImage() {
        // Copies chooseWeek into chooseWeekTemp, so each opening starts from the last confirmed
        // selection rather than from any unconfirmed taps.
        for (int i = 0; i < chooseWeek.length; i++) {
            if(chooseWeek[i]){
                imageWeek[i].setSelected(true);
            }else{
             imageWeek[i].setSelected(false);
            }
            chooseWeekTemp[i] = chooseWeek[i];
            imageWeek[i].setEnabled(true);
        }
    }

    /*显示清扫次数*/
    public void showCountDialog(){
        // Built once and then re-shown; initCount runs on each opening to mark the current count.
        if(countDialog == null){
            View view = inflater.inflate(R.layout.layout_clean_count_dialog,null);
            view.findViewById(R.id.rl_once).setOnClickListener(cleanCountClick);
            view.findViewById(R.id.rl_two).setOnClickListener(cleanCountClick);
            view.findViewById(R.id.rl_three).setOnClickListener(cleanCountClick);
            image_once = view.findViewById(R.id.image_once);
            image_two = view.findViewById(R.id.image_two);
            image_three = view.findViewById(R.id.image_three);

            int width = (int) this.getResources().getDimension(R.dimen.dp_300);
            int height = (int) this.getResources().getDimension(R.dimen.dp_300);
            countDialog = AlertDialogUtils.showDialog(context,view,width,height);
        }else if(!countDialog.isShowing()){
            countDialog.show();
        }
        initCount();
    }

    //初始化清扫次数
    private void initCount() {
        // All three marks are cleared first, so exactly one is selected for a count of 1 to 3; any
        // other stored value leaves none selected.
        image_once.setSelected(false);
        image_two.setSelected(false);
        image_three.setSelected(false);
        switch (planning.getScheduleLoop()){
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

    /*清扫次数点击事件*/
    private class CleanCountClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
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
            tv_count.setText(DisplayUtil.getCount(context,planning.getScheduleLoop()));
            AlertDialogUtils.dismiss(countDialog);
        }
    }

    /*设置时间显示*/
    private void setFormatTime() {
        // In 24-hour mode the AM/PM label is hidden; in 12-hour mode it is filled from
        // planningWrap.
        tv_time.setText(planningWrap.getFormatDate(is24HourFormat));
        if(is24HourFormat){
            tv_apm.setVisibility(View.GONE);
        }else{
            tv_apm.setText(planningWrap.getAmOrPm(context));
        }
    }

    /*重复日期点击事件*/
    private class RepeatListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            for(int i=0;i<imageWeek.length;i++){
               if(v.getId() == imageWeek[i].getId()){
                   chooseWeekTemp[i] = !chooseWeekTemp[i];
                   imageWeek[i].setSelected(chooseWeekTemp[i]);
               }
            }
        }
    }

    /*tv_repeat_confirm*/
    private void repeatConfirm(){
        // Commits the dialog selection into chooseWeek and builds a mask only for the summary
        // text. The Planning's week field is not touched here; sendClock rebuilds the mask from
        // chooseWeek when saving.
        int temp = 0 ;
        for(int i =0;i<chooseWeekTemp.length;i++) {
            chooseWeek[i] = chooseWeekTemp[i];
            if(chooseWeekTemp[i])
                temp+=1<<i;
        }
        String showWeekStr ;
        // An empty selection shows the one-off label, matching how sendClock stores it as 128.
        if(temp==0){
            showWeekStr = getString(R.string.clock_aty_time_once);
        }else{
            showWeekStr = DisplayUtil.getWeekStr(context,temp);
        }
        AlertDialogUtils.dismiss(repeatDialog);
        tv_week.setText(showWeekStr);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled returns and missing data, so the current Planning is kept unless the
        // zone screen hands back a new one.
        if (requestCode == CODE_SELECT_ZONE && resultCode==RESULT_OK && data != null) {
            // The returned Planning replaces the current one, including whatever clean type the
            // zone screen set.
            planning = (Planning) data.getSerializableExtra(TAG_PLANNING);
            tv_area.setText(DisplayUtil.getType(context, planning.getScheduleType()));
            // The count arrow is shown only for non-default types, which mirrors the check onClick
            // applies to the count row.
            if(planning.getScheduleType()==CLEAN_TYPE_DEFAULT){
                iv_count_go.setVisibility(View.INVISIBLE);
            }else{
                iv_count_go.setVisibility(View.VISIBLE);
            }
        }
    }
}
