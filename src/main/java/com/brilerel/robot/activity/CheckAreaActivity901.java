/*
 * Lets the user choose how a cleaning schedule covers the map and returns the edited Planning to
 * the caller. There are three choices: the default, chosen rooms, or drawn areas. onCreate builds
 * the views and a ClockMapView901, then reads the Planning from the intent to preselect a mode and
 * preload its rooms or areas. It then asks the device for its properties to find and draw the
 * saved map. The mode lives in three public static flags switched by the bottom buttons, and room
 * picks and drawn areas live in static collections of ClockMapView901. On save, the matching save
 * method rewrites the Planning's type, room mask and area string, and toReturnActivity returns it
 * with RESULT_OK.
 */
package com.brilerel.robot.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.badoo.mobile.util.WeakHandler;
import com.brilerel.robot.R;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.entity.HistoryInfo901;
import com.brilerel.robot.entity.Planning;
import com.brilerel.robot.request.RequestCenter;
import com.brilerel.robot.request.RequestManager;
import com.brilerel.robot.request.response.MyResponse;
import com.brilerel.robot.request.response.RequestCallback;
import com.brilerel.robot.request.response.SavedMapInfoCallback;
import com.brilerel.robot.ui.ClockMapView901;
import com.brilerel.robot.utils.Constants_;
import com.brilerel.robot.utils.DataUtils;
import com.brilerel.robot.utils.DialogUtils;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.SpUtils;
import com.brilerel.robot.utils.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CheckAreaActivity901 extends BaseActivity  implements View.OnClickListener{
    private final String TAG  = CheckAreaActivity901.class.getSimpleName();
    private Context context;
    private String mapInfoString;
    /**
     * Area string written into the Planning whenever no drawn area is kept, that is, in default
     * mode, room mode, or area mode with an empty area list.
     */
    private static final String DEFAULT_AREA = "AAAAAAAAAAAAAAAAAAAAAA==";
    private static final int DEFAULT = 0;
    private static final int AREA = 1;
    private static final int ROOM = 2;
    /**
     * Has the same value as ROOM. setBottomInit matches room mode on CLOCK_TYPE while
     * saveRoomCheck stores ROOM, so both sides refer to type 2.
     */
    private static final int CLOCK_TYPE = 2;
    /**
     * Key used both for the incoming extra and for the Planning put in the result intent.
     */
    private static final String TAG_PLANNING = "planning";
    private LayoutInflater inflater;
    private ImageView image_back;
    private TextView tv_ck_save;
    private TextView tv_default;
    private TextView tv_check_area;
    private TextView tv_check_whg;
    private ClockMapView901 cView;
    /**
     * Handler created with the activity; getMapById posts its redraw through it.
     */
    private WeakHandler handler = new WeakHandler();
    String iotId;
    HashMap<String, Object> params;
    RequestManager requestManager;
    /**
     * After any click on a mode button, exactly one of these is true. setBottomInit leaves all
     * false for a type other than 0, 1 or 2, and then saving writes nothing into the Planning.
     */
    public static boolean isDefault;
    public static boolean isCheckRoom;
    public static boolean isDrawArea;
    /**
     * Bit mask of chosen rooms, built by saveRoomCheck from 0.
     */
    private int roomid = 0;
    private Planning planning;
    private int scheduleType;
    private Dialog exitDialog;



    /**
     * Starts the screen for a result. The caller receives the edited Planning under the same key
     * in onActivityResult with this requestCode.
     */
    public static void startActivity(Activity activity, Planning planning, int requestCode) {
        Intent intent = new Intent(activity, CheckAreaActivity901.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(TAG_PLANNING, planning);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView must run first, because setListener, getIntentData and getMapById all use the
        // views and cView it creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_area901);
        initView();
        setListener();
        getIntentData();
        getMapById();
    }
    private void initView() {
        context = this;
        inflater = LayoutInflater.from(context);
        // Device id read from shared preferences; both map requests are made for it.
        iotId = SpUtils.getSpString(context, Constants_.KEY_IOT_ID);
        image_back = (ImageView) findViewById(R.id.image_back);
        tv_ck_save = (TextView) findViewById(R.id.tv_ck_save);
        tv_default = (TextView) findViewById(R.id.tv_default);
        tv_check_area = (TextView) findViewById(R.id.tv_check_area);
        tv_check_whg = (TextView) findViewById(R.id.tv_check_whg);

        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_checkarea_map);
        // The map view is created in code and added to fill the map container.
        cView = new ClockMapView901(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        cView.setLayoutParams(layoutParams);
        rl.addView(cView);
    }
    private void getIntentData() {
        planning = (Planning) getIntent().getSerializableExtra(TAG_PLANNING);
        // The schedule type picks which bottom button starts selected.
        scheduleType = planning.getScheduleType();
        setBottomInit(scheduleType);
        if(planning!=null){
            String scheduleArea = planning.getScheduleArea();
            // A non-empty stored area string is decoded into the view's area list.
            if(!TextUtils.isEmpty(scheduleArea)){
                getWhgData(scheduleArea);
            }
            int scheduleRoom = planning.getScheduleRoom();
            // A stored room value above zero is a room mask, and it is unpacked into checked
            // rooms.
            if(scheduleRoom>0){
                setRoomCheck(scheduleRoom);
            }
        }

    }
    private void getMapById() {
        RequestCenter.getProperties(iotId, new RequestCallback() {
            @Override
            public void onSuccess(MyResponse response) {
                String string = response.getData().toString();
                JSONObject jsonObject = JSONObject.parseObject(string);
                // Only a reply to the properties path is handled; other replies are ignored.
                if (response.getPath().equals(Constants_.PATH_GET_PROPERTIES)) {
                    if (jsonObject.containsKey(Constants_.KEY_SAVE_MAP)) {
                        JSONObject object = jsonObject.getJSONObject(Constants_.KEY_SAVE_MAP);
                        JSONObject jsonObject1 = object.getJSONObject(Constants_.KEY_VALUE);
                        int selected_map_id = jsonObject1.getIntValue(Constants_.KEY_SELECTED_MAP_ID);
                        // The index returned from the saved map id string and the selected id is
                        // what getSavedMap uses as its mapId.
                        int index = DataUtils.isSaved(jsonObject1.getString(Constants_.KEY_SAVE_MAP_ID), selected_map_id);
                        getSavedMap(selected_map_id, index);
                    }
                    // The redraw is posted even when the reply holds no saved map key.
                    handler.post(() -> cView.invalidate());
                }
            }

            @Override
            public void onFailure(Exception e) {
                MyLog.e(TAG, "getRoomid onFailure:" + e.toString());
            }
        });
    }

    private void getSavedMap(int typeId, int mapId) {
        // History is requested from a start time derived from the map id up to now.
        long start = DataUtils.getLongStart(typeId);
        long end = System.currentTimeMillis();
        // The property name is the fixed prefix followed by the index, for example prefix plus "3"
        // for index 3.
        String properties_ = new StringBuilder()
                .append(Constants_.KEY_SaveMapDataX9)
                .append(mapId)
                .toString();
        RequestCenter.getSavedMapInfo(iotId, properties_, start, end, new SavedMapInfoCallback() {
            @Override
            public void onDecodeSuccess(String historyString) {
                if (!TextUtils.isEmpty(historyString)) {
                    // Only a non-null decoded history replaces the view's map before the redraw.
                    HistoryInfo901 history = DataUtils.decodeHistoty901(historyString, "");
                    if (history != null) {
                        cView.updateMapidMap(history);
                        cView.invalidate();
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                MyLog.e(TAG, "getSavedMap onFailure:" + e.toString());
            }
        });
    }

    private void setRoomCheck(int scheduleRoom) {
        // The cast keeps only the low 8 bits of the stored mask before it is decoded into room
        // ids.
        ArrayList<Integer> clockRoomID = TimeUtil.getClockRoomID((byte) scheduleRoom);
        if (clockRoomID!=null && clockRoomID.size()>0){
            int size = clockRoomID.size();
            for(int i = 0; i<size; i++){
                int id = clockRoomID.get(i);
                if(ClockMapView901.paintHM!=null&& ClockMapView901.hms!=null){
                    // Room ids are offset by 10 into the paint lists, so id 11 uses index 1. The
                    // colour is copied from hms into paintHM only when both lists exist.
                    ClockMapView901.paintHM.get(id-10).setColor(ClockMapView901.hms.get(id-10).getColor());
                }
                // rmidHm is the same static map saveRoomCheck reads back when saving.
                ClockMapView901.rmidHm.put(id,true);
            }
        }
    }

    private void setListener() {
        image_back.setOnClickListener(this);
        tv_ck_save.setOnClickListener(this);
        tv_default.setOnClickListener(this);
        tv_check_area.setOnClickListener(this);
        tv_check_whg.setOnClickListener(this);
    }

    private void setBottomInit(int scheduleType_) {
        // All flags and buttons are cleared first, so only the case matched below is left
        // selected.
        clearBottom();
        switch (scheduleType_){
            case DEFAULT:
                isDefault=true;
                tv_default.setSelected(true);
                break;
            case AREA:
                isDrawArea = true;
                tv_check_whg.setSelected(true);
                break;
            case CLOCK_TYPE:
                isCheckRoom = true;
                tv_check_area.setSelected(true);
                break;
        }
    }

    private void clearBottom() {
        isDefault=false;
        isCheckRoom = false;
        isDrawArea = false;
        tv_default.setSelected(false);
        tv_check_area.setSelected(false);
        tv_check_whg.setSelected(false);
    }

    private void getWhgData(String scheduleArea_) {
        // The static area list is replaced only when decoding yields at least one area; otherwise
        // whatever it held is kept.
        ArrayList wList = DataUtils.decodeWhgData(scheduleArea_, true, 2);
        if(wList.size()>0){
            MyLog.e(TAG, "getwhgData:" + wList.size());
            ClockMapView901.whgInfoList.clear();
            ClockMapView901.whgInfoList.addAll(wList);
            cView.invalidate();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                initExitDialog();
                break;
            case R.id.tv_ck_save:
                // Only the active mode is written into the Planning. The screen then returns even
                // if no flag is set, and in that case the Planning is unchanged.
                if(isDefault){
                    saveDefault();
                }else if(isCheckRoom){
                    saveRoomCheck();
                }else if(isDrawArea){
                    saveDrawArea();
                }
                toReturnActivity();
                break;
            case R.id.tv_default:
                // Default mode clears both room picks and drawn areas. Room mode clears only
                // areas, and area mode clears only room picks.
                if (!isDefault) {
                    isDefault = true;
                    isCheckRoom = false;
                    isDrawArea = false;
                    tv_default.setSelected(true);
                    tv_check_area.setSelected(false);
                    tv_check_whg.setSelected(false);
                    cView.resetCheckRoomData();
                    cView.resetWhgAreaData();
                }
                break;
            case R.id.tv_check_area:
                if (!isCheckRoom) {
                    isCheckRoom = true;
                    isDefault = false;
                    isDrawArea = false;
                    tv_check_area.setSelected(true);
                    tv_default.setSelected(false);
                    tv_check_whg.setSelected(false);
                    cView.resetWhgAreaData();
                }
                break;
            case R.id.tv_check_whg:
                if (!isDrawArea) {
                    isDrawArea = true;
                    isDefault = false;
                    isCheckRoom = false;
                    tv_check_whg.setSelected(true);
                    tv_default.setSelected(false);
                    tv_check_area.setSelected(false);
                    cView.resetCheckRoomData();
                }
        }
    }
    private void saveDefault() {
        // Both view selections are reset so neither is left on the map, and the Planning gets type
        // 0, no rooms and the default area.
        cView.resetCheckRoomData();
        cView.resetWhgAreaData();
        planning.setScheduleType(DEFAULT);
        planning.setScheduleRoom(0);
        planning.setScheduleArea(DEFAULT_AREA);
    }

    private void saveRoomCheck() {
        cView.resetWhgAreaData();
        if(ClockMapView901.rmidHm!=null && ClockMapView901.rmidHm.size()>0){
            for(Map.Entry<Integer,Boolean> entry:ClockMapView901.rmidHm.entrySet()){
                Integer key = entry.getKey();
                boolean value = entry.getValue();
                if(value) {
                    // Each checked room id sets bit (id - 11), and ids 2 and 11 both add 1. For
                    // example, checked ids 11 and 13 give 1 + 4 = 5.
                    if (key != 2 && key != 11) {
                        roomid += (1 << (key - 11));
                    } else {
                        roomid++;
                    }
                }
            }
        }
        planning.setScheduleType(ROOM);
        planning.setScheduleRoom(roomid);
        planning.setScheduleArea(DEFAULT_AREA);
    }
    /**
     * The drawn areas are encoded into the area string, room picks are cleared, and the room value
     * is zeroed.
     */
    private void saveDrawArea() {
        //保存区域
        cView.resetCheckRoomData();
        if(ClockMapView901.whgInfoList!=null && ClockMapView901.whgInfoList.size()>0){
            String whgString = DataUtils.endcodeWhgDataString(ClockMapView901.whgInfoList);
            planning.setScheduleArea(whgString);
        }else{
            planning.setScheduleArea(DEFAULT_AREA);
        }
        planning.setScheduleType(AREA);
        planning.setScheduleRoom(0);
    }
    private void toReturnActivity() {
        // The result carries the Planning with whatever the save method wrote.
        setResult(RESULT_OK, new Intent().putExtra(TAG_PLANNING,planning));
        // The chosen schedule type is also stored in preferences under "CheckType".
        SpUtils.saveInt(context, "CheckType", planning.getScheduleType());
        // Resets the public static flags and buttons before finishing, so they are left cleared
        // after this screen closes.
        clearBottom();
        finish();
    }

    /**
     * Confirming returns the Planning without calling any save method, so mode changes made here
     * are not written into it.
     */
    private void initExitDialog() {
        View view = inflater.inflate(R.layout.clock_exit_save_dialog, null);
        exitDialog = DialogUtils.showUnifyDialog(context, view);
        // Touches outside the dialog do not close it; only cancel or confirm do.
        exitDialog.setCanceledOnTouchOutside(false);
        exitDialog.show();
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
                toReturnActivity();
            }
        });
    }
}
