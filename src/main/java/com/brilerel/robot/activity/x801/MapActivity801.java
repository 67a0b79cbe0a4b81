/*
 * Shows the live map and status of one device and turns button taps into work mode requests.
 * Device state arrives in three ways: a property fetch on every resume (onSuccess), an event fetch
 * for the error code, and pushed messages handled by MyDownSteamCallBack. All three write the
 * shared workMode, batteryState, errorCode and map fields, then refresh the screen through
 * setStatus. Real-time points build up in pointList with running bounds, and each batch posts a
 * DrawMapEvent that updateMap hands to the CanvasView801, while getDrawData writes walls,
 * forbidden areas, selected areas and the charge point into static CanvasView801 lists.
 */
package com.brilerel.robot.activity.x801;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.channel.core.base.AError;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileDownstreamListener;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileSubscrbieListener;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.brilerel.robot.R;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.entity.ChargePoint;
import com.brilerel.robot.entity.ForbiddenInfo;
import com.brilerel.robot.entity.HistoryInfo800;
import com.brilerel.robot.entity.HistoryRecord;
import com.brilerel.robot.entity.Planning;
import com.brilerel.robot.entity.RealMapInfo;
import com.brilerel.robot.entity.VirTualInfo;
import com.brilerel.robot.entity.properties.RealTimeMap;
import com.brilerel.robot.event.DrawMapEvent;
import com.brilerel.robot.request.RequestCenter;
import com.brilerel.robot.request.downstream.DownstreamCallback;
import com.brilerel.robot.request.downstream.MyDownstream;
import com.brilerel.robot.request.response.HistoryCallback;
import com.brilerel.robot.request.response.MyResponse;
import com.brilerel.robot.request.response.RealTimeCallback;
import com.brilerel.robot.request.response.RequestCallback;
import com.brilerel.robot.ui.CanvasView801;
import com.brilerel.robot.ui.RemoteControlView;
import com.brilerel.robot.utils.Constants_;
import com.brilerel.robot.utils.DataUtils;
import com.brilerel.robot.utils.DeviceUtils;
import com.brilerel.robot.utils.DialogUtils;
import com.brilerel.robot.utils.DisplayUtil;
import com.brilerel.robot.utils.JsonUtils;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.SpUtils;
import com.brilerel.robot.utils.ToastUtils;
import com.brilerel.robot.utils.UserGuideUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity implements RequestCallback itself, so getProperties can pass this activity as the
 * callback, and the resulting onSuccess is the main refresh path.
 */
@Deprecated
public class MapActivity801 extends BaseActivity implements View.OnClickListener, RequestCallback {
    /**
     * A batteryState below this value blocks the modes sent by the nav, key point and along-wall
     * buttons.
     */
    private static final int LOW_BATTERY = 6;
    private static final String TAG = "MapActivity801";
    private String iotId;
    private String devName;
    /**
     * Holds the last error code from getEvent or a downstream event. Zero dismisses the error
     * popup, and setStatus and showErrorPopup pass the code to DeviceUtils.getStatusStr for the
     * state text.
     */
    private int errorCode;
    private View anchorView;
    private TextView tv_state;
    private TextView tv_area;
    private ImageView image_recharge, image_alongwall, image_pause, image_standby, image_nav, image_key_point,
            image_control, image_menu;
    private TextView tv_time;
    private ImageView image_battery;
    private PopupWindow errorPopupwindow;
    /**
     * Starts at 2 until the first fetch or push arrives. Every button rule in onClick reads it,
     * and it changes only through setWorkMode.
     */
    private int workMode = 2;
    /**
     * Battery value from the last property fetch or push. setStatus skips the battery icon for -1
     * unless the mode is 9 or 11.
     */
    private int batteryState;
    private RemoteControlView remoteControlView;
    private Dialog virtualWallMenuDialog;
    private IMobileSubscrbieListener subscribeListener;
    private IMobileDownstreamListener downstreamListener;
    private Context context;
    private ViewPager viewPager;
    /**
     * Holds the two pager pages inflated in initView. MyPageAdapter serves them by index, so the
     * order in which they are added is the page order.
     */
    private List<View> viewList = new ArrayList<>();
    private TextView tv_nav;
    private View indicateFirst;
    private View indicateSecond;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_801);
        EventBus.getDefault().register(this);
        // initView must run first, because initData adds the canvas to rl_map and rl_map is found
        // in initView.
        initView();
        initData();
        // iotId is read from preferences in initData, so this call has to come after it.
        RequestCenter.setTimeZone(iotId);
        // The guide anchors on the settings icon and the pager, and both are set up in initView.
        UserGuideUtil.showGuide800(this, "label_801", findViewById(R.id.image_setting), viewPager);
    }

    private void initCanvasView() {
        // Sets a static flag on the editor activity, and does so on every resume.
        MapEditActivity801.isUnifyMove = true;
    }

    /**
     * Area and time of the current run. They are filled from real-time map data and shown by
     * setAreaAndTime only in modes 6, 19 and 20.
     */
    private int cleanArea;
    private int cleanTime;

    private void initView() {
        context = this;

        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.map_aty_title, "X801"));
        findViewById(R.id.image_back).setOnClickListener(this);
        findViewById(R.id.image_setting).setOnClickListener(this);
        indicateFirst = findViewById(R.id.view1);
        indicateSecond = findViewById(R.id.view2);
        indicateFirst.setSelected(true);

        // Page one holds nav, standby, recharge and pause; page two holds along-wall, control, key
        // point and menu. Both are inflated without a parent because the pager adds them itself.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_first_view_800, null);
        View view1 = LayoutInflater.from(context).inflate(R.layout.layout_second_view_801, null);
        rl_map = findViewById(R.id.rl_map);

        tv_nav = view.findViewById(R.id.tv_nav);
        image_nav = view.findViewById(R.id.image_nav);
        image_standby = view.findViewById(R.id.image_standby);
        image_recharge = view.findViewById(R.id.image_recharge);
        image_pause = view.findViewById(R.id.image_pause);
        image_alongwall = view1.findViewById(R.id.image_alongwall);
        image_control = view1.findViewById(R.id.image_control);
        image_key_point = view1.findViewById(R.id.image_keypoint);
        image_menu = view1.findViewById(R.id.image_menu);
        view1.findViewById(R.id.rl_menu).setVisibility(View.VISIBLE);

        image_pause.setOnClickListener(this);
        image_nav.setOnClickListener(this);
        image_standby.setOnClickListener(this);
        image_recharge.setOnClickListener(this);
        image_key_point.setOnClickListener(this);
        image_alongwall.setOnClickListener(this);
        image_control.setOnClickListener(this);
        image_menu.setOnClickListener(this);

        viewList.add(view);
        viewList.add(view1);

        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new MyPageAdapter());
        viewPager.addOnPageChangeListener(new MyPageChangeListener());

        image_battery = findViewById(R.id.image_battery);
        anchorView = findViewById(R.id.view_);
        tv_state = findViewById(R.id.tv_state);
        tv_area = findViewById(R.id.tv_area);
        tv_time = findViewById(R.id.tv_time);
        tv_clean_count = findViewById(R.id.tv_clean_count);
        rl_clean_count = findViewById(R.id.rl_clean_count);

        // Created once here and reused by showErrorPopup, which swaps its content view for each
        // error.
        errorPopupwindow = new PopupWindow(context);

        remoteControlView = findViewById(R.id.remote_control_view);
        remoteControlView.setClickListener(new RemoteControlView.ClickListener() {
            @Override
            public void click(int position) {
                // Position 6 closes the pad and sets the local mode to 2 without sending anything.
                // Position 2 is ignored, and every other position is sent as a CleanDirection
                // property.
                if (position == 6) {
                    remoteControlView.setVisibility(View.GONE);
                    setWorkMode(2);
                } else if (position == 2) {
                    return;
                } else {
                    remoteControl(position);
                }
            }
        });

    }

    private void initData() {
        // Reads the device id and name saved in preferences. iotId is needed by every request
        // below and is handed to MyDownstream.
        iotId = SpUtils.getSpString(context, Constants_.KEY_IOT_ID);
        devName = SpUtils.getSpString(context, "DevName");

        // The canvas is created in code and sized to fill rl_map.
        cvView = new CanvasView801(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        cvView.setLayoutParams(params);
        rl_map.addView(cvView);

        subscribeListener = new MyIMobileSubscrbieListener();
        downstreamListener = new MyDownstream(iotId, new MyDownSteamCallBack());
        // The listeners are kept in fields so that onDestroy can unsubscribe and unregister the
        // same instances.
        MobileChannel.getInstance().subscrbie(Constants_.TOPIC, subscribeListener);
        MobileChannel.getInstance().registerDownstreamListener(true, downstreamListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Room selections live in a static list on CanvasView801. Clearing that list on each
        // resume drops any earlier selection, and invalidate redraws the map without it.
        if (cvView != null && CanvasView801.selectRoomInfoData != null && CanvasView801.selectRoomInfoData.size() > 0) {
            CanvasView801.selectRoomInfoData.clear();
            cvView.invalidate();
        }
        initCanvasView();
        // Both fetches run on every resume, so state that changed while the screen was hidden is
        // picked up again.
        getProperties();
        getEvent();
    }

    private void getEvent() {
        RequestCenter.getEvent(iotId, new RequestCallback() {
            @Override
            public void onSuccess(MyResponse response) {
                // Only the first event in the array is read. An empty or missing array leaves
                // errorCode and the popup as they were.
                JSONArray jsonArray = JsonUtils.parseArray(response);
                if (jsonArray != null && jsonArray.size() > 0) {
                    JSONObject object = (JSONObject) jsonArray.get(0);
                    JSONObject eventBodyObject = object.getJSONObject(Constants_.KEY_EVENTBODY);
                    errorCode = eventBodyObject.getIntValue(Constants_.KEY_ERRORCODE);
                    if (errorCode == 0) {
                        if (errorPopupwindow != null && errorPopupwindow.isShowing()) {
                            errorPopupwindow.dismiss();
                        }
                    } else {
                        showErrorPopup(errorCode);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * Routes taps from both pager pages, the header and the menu dialog rows. Device buttons check
     * workMode in a fixed order before sending anything: the button's own mode first, then
     * charging or blocked modes, and for nav, key point and along-wall the battery floor last.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.image_setting:
                startActivity(new Intent(context, SettingActivity801.class));
                break;
            case R.id.image_menu:
                showMenuDialog();
                break;
            // The menu rows live in virtualWallMenuDialog, so these cases can only be reached
            // after showMenuDialog has created it.
            case R.id.rl_manage:
                virtualWallMenuDialog.dismiss();
                if (canStartManageActivity()) {
                    startActivity(new Intent(this, MapManageActivity801.class));
                } else {
                    ToastUtils.showToast(context, getString(R.string.map_aty_can_not_execute));
                }
                break;
            case R.id.rl_wherego:
            case R.id.rl_patition:
                virtualWallMenuDialog.dismiss();
                startSelectAreaOrRoomActivity(v.getId());
                break;
            case R.id.rl_vir_fbd:
                virtualWallMenuDialog.dismiss();
                startEditWallActivity();
                break;
            case R.id.image_nav:
                // If mode 6 is already running, the tap is ignored. Mode 11 is refused here with
                // the cannot-execute toast, while mode 9 is let through.
                if (workMode == 6) {
                    return;
                }
                if (workMode == 11) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_can_not_execute));
                    return;
                }
                if (batteryState < LOW_BATTERY) {
                    ToastUtils.showToast(context, getString(R.string.low_battery));
                    return;
                }
                sendWorkMode(6);
                break;
            case R.id.image_standby:
                // Mode 2 does nothing here. Modes 12, 16 and 17 are refused, and modes 9 and 11
                // show the charging toast.
                if (workMode == 2) {
                    return;
                }
                if (workMode == 12 || workMode == 16 || workMode == 17) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_can_not_execute));
                    return;
                }
                if (workMode == 9 || workMode == 11) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_charging));
                    return;
                }
                sendWorkMode(2);
                break;
            case R.id.image_recharge:
                // Tapping recharge while in mode 8 acts as a toggle and sends mode 2.
                if (workMode == 8) {
                    sendWorkMode(2);
                    return;
                }
                if (workMode == 4 || workMode == 5) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_can_not_execute));
                    return;
                }
                if (workMode == 9 || workMode == 11) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_charging));
                    return;
                }
                sendWorkMode(8);
                break;
            case R.id.image_keypoint:
                // Key point toggles: in mode 5 or 13 the tap sends 2 instead of 5.
                if (workMode == 5 || workMode == 13) {
                    sendWorkMode(2);
                    return;
                }
                if (workMode == 9 || workMode == 11) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_charging));
                    return;
                }
                if (workMode == 4 || workMode == 8) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_can_not_execute));
                    return;
                }
                if (batteryState < LOW_BATTERY) {
                    ToastUtils.showToast(context, getString(R.string.low_battery));
                    return;
                }
                sendWorkMode(5);
                break;
            case R.id.image_alongwall:
                // Along-wall toggles off from mode 4. It is refused in modes 1, 5, 6, 8 and 13.
                if (workMode == 4) {
                    sendWorkMode(2);
                    return;
                }
                if (workMode == 9 || workMode == 11) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_charging));
                    return;
                }
                if (workMode == 1 || workMode == 6 || workMode == 8 ||
                        workMode == 5 || workMode == 13) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_can_not_execute));
                    return;
                }
                if (batteryState < LOW_BATTERY) {
                    ToastUtils.showToast(context, getString(R.string.low_battery));
                    return;
                }
                sendWorkMode(4);
                break;
            case R.id.image_control:
                // The remote pad only opens from mode 2, 10 or 12. It sends no request: only the
                // control button is marked with mode 10, and workMode keeps its value.
                if (workMode != 2 && workMode != 10 && workMode != 12) {
                    if (workMode == 9 || workMode == 11) {
                        ToastUtils.showToast(context, getString(R.string.map_aty_charging));
                        return;
                    }
                    ToastUtils.showToast(context, getString(R.string.map_aty_can_not_execute));
                    return;
                }
                remoteControlView.setVisibility(View.VISIBLE);
                setButtonImageStatus(10);
                break;
            case R.id.image_pause:
                // Pause sends 12 only from mode 6 or 13. Tapping it in any other mode, 12
                // included, shows a toast.
                if (workMode == 6 || workMode == 13) {
                    sendWorkMode(12);
                    return;
                }
                if (workMode == 9 || workMode == 11) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_charging));
                    return;
                }
                ToastUtils.showToast(context, getString(R.string.map_aty_can_not_execute));
                break;
        }
    }

    private void startEditWallActivity() {
        // The editor opens only after the device accepts mode 7. A failed request shows its
        // message and the screen stays where it is.
        sendWorkMode(7, new RequestCallback() {
            @Override
            public void onSuccess(MyResponse response) {
                MapEditActivity801.startActivity(MapActivity801.this, 1);
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtils.showToast(context, e.getMessage());
            }
        });
    }

    /**
     * Managing maps is allowed only in modes 1, 2, 9, 11, 16 and 17.
     */
    private boolean canStartManageActivity() {
        if (workMode == 2) {
            return true;
        }
        return workMode == 1 || workMode == 16 || workMode == 17 || workMode == 9 || workMode == 11;
    }

    private void startSelectAreaOrRoomActivity(int viewId) {
        // Area and room selection need mode 9 or 16. A fresh property fetch then overwrites
        // selectMapId, and the editor opens (2 for the partition row, 3 for the where-to-go row)
        // only when that id is positive.
        if (workMode != 9 && workMode != 16) {
            ToastUtils.showToast(this, getString(R.string.map_aty_can_not_execute));
            return;
        }
        RequestCenter.getProperties(iotId, new RequestCallback() {
            @Override
            public void onSuccess(MyResponse response) {
                JSONObject jsonObject = JsonUtils.parseObject(response);
                selectMapId = JsonUtils.getSelectMapId(jsonObject);
                if (selectMapId <= 0) {
                    ToastUtils.showToast(MapActivity801.this, getString(R.string.map_aty_can_not_execute));
                    return;
                }
                switch (viewId) {
                    case R.id.rl_patition:
                        MapEditActivity801.startActivity(MapActivity801.this, 2);
                        break;
                    case R.id.rl_wherego:
                        MapEditActivity801.startActivity(MapActivity801.this, 3);
                        break;
                }
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtils.showToast(context, e.getMessage());
            }
        });
    }

    private void sendWorkMode(int workMode) {
        // On success the response tag is cast back to int to get the mode, so local state changes
        // only after the request succeeds. A failure leaves workMode untouched.
        sendWorkMode(workMode, new RequestCallback() {
            @Override
            public void onSuccess(MyResponse response) {
                // This local shadows the field. setWorkMode then records the old field value in
                // lastWorkMode before setStatus redraws.
                int workMode = (int) response.getTag();
                setWorkMode(workMode);
                setStatus(workMode, batteryState);
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    private void sendWorkMode(int workMode, RequestCallback callback) {
        MyLog.e(TAG, "sendWorkMode = " + workMode);
        // The requested mode is also passed as the request tag, which the default callback in
        // sendWorkMode(int) reads back.
        Map<String, Object> item = new HashMap<>(5);
        item.put(Constants_.KEY_WORK_MODE, workMode);
        RequestCenter.setProperties(iotId, item, Integer.valueOf(workMode), callback);
    }

    private void remoteControl(int position) {
        Map<String, Object> item = new HashMap<>();
        item.put("CleanDirection", position);
        // No callback is given, so the outcome of a direction command never reaches this screen.
        RequestCenter.setProperties(iotId, item, null);
    }

    private void getProperties() {
        RequestCenter.getProperties(iotId, this);
    }

    private void setBatteryImage(int workMode, int status) {
        image_battery.setImageResource(DisplayUtil.getBatteryImage(workMode, status));
    }

    private TextView tv_clean_count;
    private RelativeLayout rl_map;
    private CanvasView801 cvView;
    /**
     * Decoded real-time points. decodeDataBase64 appends to the list from both paged and pushed
     * data, and only cleanRealTimeMap clears it.
     */
    private List<Integer> pointList = new ArrayList<>();
    /**
     * Running bounds of all points in pointList. They start at zero and only widen, so the box
     * always contains the origin.
     */
    private int xMax, xMin, yMax, yMin;
    private ArrayList<VirTualInfo> virtualWallList;
    private ArrayList<ForbiddenInfo> forbiddenList;
    private ArrayList<ForbiddenInfo> selectAreaList;
    private int lastWorkMode;
    private int initStatus;
    /**
     * A value of zero or below means no history map is fetched.
     */
    private long selectMapId;
    private View rl_clean_count;
    private long realMapStartTime;
    /**
     * The last decoded history map. getInitStatus reuses it, so a repeated InitStatus push does
     * not fetch the map again.
     */
    private HistoryInfo800 historyInfo800;
    /**
     * True while a paged real-time fetch is running; pushed frames are dropped in the meantime.
     */
    private boolean isGetRealMap = false;
    private long endTime;

    /**
     * Fetches real-time map pages of up to 200 entries and decodes each entry into pointList,
     * taking area and time from the first entry of each page. A page of 200 whose last timestamp
     * is before end triggers another call from that timestamp to now, while a page of 50 ends the
     * chain and clears the flag. Each non-empty page posts a DrawMapEvent.
     */
    private void getRealTimeMap(long start, long end) {
        isGetRealMap = true;
        endTime = end;
        RequestCenter.getRealTimeMap(iotId, start, end, 200, new RealTimeCallback() {
            @Override
            public void onDecodeSuccess(List<RealTimeMap> list) {
                for (int i = 0; i < list.size(); i++) {
                    decodeDataBase64(list.get(i).getMapData());
                }
                if (list.size() > 0) {
                    cleanArea = list.get(0).getCleanArea();
                    cleanTime = list.get(0).getCleanTime();
                    // a full page may mean more data remains, so continue from the last timestamp
                    if (list.size() == 200 && list.get(list.size() - 1).getTimestamp() < end) {
                        realMapStartTime = list.get(list.size() - 1).getTimestamp();
                        getRealTimeMap(realMapStartTime, System.currentTimeMillis());
                    } else {
                        isGetRealMap = false;
                    }
                    EventBus.getDefault().post(new DrawMapEvent());
                } else {
                    isGetRealMap = false;
                }
            }

            @Override
            public void onFailure(Exception e) {
                isGetRealMap = false;
            }
        });
    }


    /**
     * Merges one encoded map chunk: the bounds widen to cover it and its points are appended. A
     * chunk that decodes to null is skipped.
     */
    public void decodeDataBase64(String data) {
        RealMapInfo info = DataUtils.decodeRealTimeData(data);
        if (info != null) {
            xMax = info.getMaxX() > xMax ? info.getMaxX() : xMax;
            xMin = info.getMinX() < xMin ? info.getMinX() : xMin;
            yMax = info.getMaxY() > yMax ? info.getMaxY() : yMax;
            yMin = info.getMinY() < yMin ? info.getMinY() : yMin;
            pointList.addAll(info.getData());
        }
    }

    /**
     * Refreshes every status view from a mode and a battery value. It returns early once the
     * activity is destroyed, so late callbacks do not touch the views. The mode is saved in
     * preferences under devName plus workMode.
     */
    public void setStatus(int mode, int status) {
        MyLog.e(TAG, "errorCode = " + errorCode + " workMode = " + mode + " batteryState = " + status);
        if (isDestroyed()) {
            MyLog.e(TAG, "isDestroyed");
            return;
        }
        SpUtils.saveInt(context, devName + "workMode", mode);
        tv_state.setText(DeviceUtils.getStatusStr(context, mode, errorCode));
        setButtonImageStatus(mode);
        // The battery icon updates when the value is not -1, or in mode 9 or 11.
        if (status != -1 || mode == 9 || mode == 11) {
            setBatteryImage(mode, status);
        }
        // The remote pad stays open only in mode 10.
        if (mode != 10) {
            remoteControlView.setVisibility(View.GONE);
        }
        // The clean-loop counter is visible only in modes 19 and 20, the same modes in which
        // onSuccess reads the loop data.
        if (mode == 19 || mode == 20) {
            rl_clean_count.setVisibility(View.VISIBLE);
        } else {
            rl_clean_count.setVisibility(View.GONE);
        }

        if (mode == 12) {
            tv_nav.setText(getString(R.string.map_aty_continue));
        } else {
            tv_nav.setText(getString(R.string.plan_clean));
        }
        // 设置面积和时间
        setAreaAndTime(mode);
    }

    /**
     * At most one button is marked. Standby covers 1 and 2 and key point covers 5 and 13, and any
     * mode outside the listed values leaves all seven buttons unmarked.
     */
    public void setButtonImageStatus(int mode) {
        image_nav.setSelected(mode == 6);
        image_standby.setSelected(mode == 2 || mode == 1);
        image_recharge.setSelected(mode == 8);
        image_key_point.setSelected(mode == 5 || mode == 13);
        image_alongwall.setSelected(mode == 4);
        image_pause.setSelected(mode == 12);
        image_control.setSelected(mode == 10);
    }

    /**
     * Runs on the main thread for each DrawMapEvent and draws only while the window has focus.
     * Without focus, points keep building up, and the next event draws all of them. The canvas
     * receives pointList and the current bounds in a new RealMapInfo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateMap(DrawMapEvent event) {
        if (this.hasWindowFocus()) {
            setAreaAndTime(workMode);
            RealMapInfo info = new RealMapInfo();
            info.setData((ArrayList<Integer>) pointList);
            info.setMaxX(xMax);
            info.setMinX(xMin);
            info.setMinY(yMin);
            info.setMaxY(yMax);
            MyLog.e(TAG, "info: " + info.getData().size() / 3);
            cvView.updateRealMapInfo(info);
            MyLog.e(TAG, "drawMap");
        }
    }

    /**
     * Example: cleanArea 1234 shows as 12.34㎡, and cleanTime 150 shows as 2min because the time
     * uses integer division by 60. Other modes show the placeholder string in both views.
     */
    private void setAreaAndTime(int workMode) {
        if (workMode == 6 || workMode == 19 || workMode == 20) {
            tv_area.setText(cleanArea / 100.0 + "㎡");
            tv_time.setText(cleanTime / 60 + "min");
        } else {
            tv_time.setText(getString(R.string.map_aty_gang));
            tv_area.setText(getString(R.string.map_aty_gang));
        }
    }

    /**
     * Decodes only the first returned record, caches the result in historyInfo800 and draws it. A
     * failure leaves the canvas as it was.
     */
    private void getSelectMap() {
        MyLog.e(TAG, "getSelectMap: " + selectMapId);
        RequestCenter.getSelectMap(iotId, selectMapId, new HistoryCallback() {
            @Override
            public void onDecodeSuccess(List<HistoryRecord> list) {
                if (list != null && list.size() > 0) {
                    historyInfo800 = DataUtils.decodeHistoryData(list.get(0).getHistoryData());
                    cvView.updateHistoryMap(historyInfo800);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // history map get failed
            }

        });
    }

    /**
     * Copies walls, forbidden areas, selected areas and the charge point from a property object
     * into static CanvasView801 state, then redraws. Each block runs only when its key is present,
     * so a push carrying one kind leaves the others alone. Each list is cleared before it is
     * refilled, so repeated pushes do not stack copies.
     */
    private void getDrawData(JSONObject jsonObject) {
        MyLog.e(TAG, " getDrawData: " + jsonObject.toString());
        if (jsonObject.containsKey(Constants_.KEY_VirtualWallData)) {
            virtualWallList = DataUtils.decodeVirtualWallData800(jsonObject.getJSONObject(Constants_.KEY_VirtualWallData).getString(Constants_.KEY_VALUE), 6);
            CanvasView801.vtInfoList.clear();
            for (VirTualInfo info : virtualWallList) {
                CanvasView801.saveRects(info.getVirData(), info);
                CanvasView801.vtInfoList.add(info);
            }
        }
        if (jsonObject.containsKey(Constants_.KEY_ForbiddenAreaData)) {
            forbiddenList = DataUtils.decodeForbiddenData800(jsonObject.getJSONObject(Constants_.KEY_ForbiddenAreaData).getString(Constants_.KEY_VALUE), 6);
            CanvasView801.fbdInfoList.clear();
            for (ForbiddenInfo info : forbiddenList) {
                CanvasView801.saveForbidenPicRect(info.getFbdData(), info);
                CanvasView801.fbdInfoList.add(info);
            }
        }
        // 绘制选取区域
        JSONObject selectArea = JsonUtils.getSelectArea(jsonObject);
        if (selectArea != null) {
            // The list is cleared whenever the object is present and refilled only when Enable is
            // nonzero, so Enable 0 removes all selected areas from the canvas.
            CanvasView801.whgInfoList.clear();
            int enable = selectArea.getIntValue("Enable");
            MyLog.e(TAG, "选区： Enable: " + enable);
            if (enable != 0) {
                selectAreaList = DataUtils.decodeSelectAreaData800(selectArea.getString(Constants_.KEY_AreaData), 6);
                for (ForbiddenInfo info : selectAreaList) {
                    CanvasView801.saveForbidenPicRect(info.getFbdData(), info);
                    CanvasView801.whgInfoList.add(info);
                }
            }
        }
        JSONObject chargePoint = JsonUtils.getChargePoint(jsonObject);
        if (chargePoint != null) {
            int displaySwitch = chargePoint.getIntValue(Constants_.KEY_DISPLAY_SWITCH);
            int point = chargePoint.getIntValue(Constants_.KEY_POINT);
            // x in the high 16 bits, signed y in the low 16 bits
            int x = point >> 16;
            // Shifting left and then arithmetically right by 16 sign-extends the low half.
            // Example: point 0x0005FFFE gives x 5 and y -2.
            int y = point << 16 >> 16;
            MyLog.e(TAG, "充电座： switch: " + displaySwitch + " x：" + x + " y: " + y);
            CanvasView801.chargePoint = new ChargePoint(displaySwitch, x, y);
        }
        // getDrawData also runs from pushed messages in otherThing, so it redraws on its own
        // rather than relying on onSuccess.
        cvView.invalidate();
    }


    /**
     * Handles the full property fetch started by getProperties, and the order matters. workMode is
     * set first because isGetRealTimeMap and the checks for 19 and 20 read it. setStatus runs
     * last, once all fields are filled.
     */
    @Override
    public void onSuccess(MyResponse response) {
        JSONObject jsonObject = JsonUtils.parseObject(response);
        if (jsonObject == null) {
            return;
        }
        setWorkMode(JsonUtils.getWorkMode(jsonObject));
        batteryState = JsonUtils.getBatteryState(jsonObject);
        selectMapId = JsonUtils.getSelectMapId(jsonObject);
        initStatus = JsonUtils.getInitStatus(jsonObject);
        MyLog.e(TAG, "initStatus: " + initStatus + " selectMapId: " + selectMapId);
        // The history map is fetched only when the map id is positive and InitStatus is 1;
        // otherwise the canvas is cleared.
        if (selectMapId > 0 && initStatus == 1) {
            getSelectMap();
        }else {
            cvView.cleanMap();
        }
        realMapStartTime = JsonUtils.getRealTimeMapStart(jsonObject);
        // Points are reset before the refetch from the start time, so each resume rebuilds the run
        // instead of appending it twice.
        if (isGetRealTimeMap()) {
            cleanRealTimeMap();
            getRealTimeMap(realMapStartTime, System.currentTimeMillis());
        }
        if (workMode == 19) {
            getCleanAreaData(jsonObject);
        }
        if (workMode == 20) {
            getCleanRoomData(jsonObject);
        }
        getDrawData(jsonObject);
        cvView.postInvalidate();
        setStatus(workMode, batteryState);
    }

    /**
     * True only with a positive start time and mode 6, 12, 19 or 20.
     */
    private boolean isGetRealTimeMap() {
        if (realMapStartTime <= 0) {
            return false;
        }
        return workMode == 6 || workMode == 12
                || workMode == 19 || workMode == 20;
    }

    /**
     * Resets points, bounds, area and time together, and the bounds return to zero.
     */
    private void cleanRealTimeMap() {
        pointList.clear();
        xMax = 0;
        xMin = 0;
        yMax = 0;
        yMin = 0;
        cleanArea = 0;
        cleanTime = 0;
    }

    @Override
    public void onFailure(Exception e) {

    }

    /**
     * The single place where workMode changes; the previous value is kept in lastWorkMode.
     */
    private void setWorkMode(int workMode) {
        lastWorkMode = this.workMode;
        this.workMode = workMode;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown uses the same listener instances stored in initData. Unregistering from
        // EventBus stops DrawMapEvent, planning and setting posts from reaching this activity.
        if (errorPopupwindow != null && errorPopupwindow.isShowing()) {
            errorPopupwindow.dismiss();
        }
        MobileChannel.getInstance().unSubscrbie(Constants_.TOPIC, subscribeListener);
        MobileChannel.getInstance().unRegisterDownstreamListener(downstreamListener);
        EventBus.getDefault().unregister(this);
    }

    /**
     * The subscription callbacks do nothing. The instance is kept so that onDestroy can
     * unsubscribe it.
     */
    class MyIMobileSubscrbieListener implements IMobileSubscrbieListener {

        @Override
        public boolean needUISafety() {
            return false;
        }

        @Override
        public void onSuccess(String s) {

        }

        @Override
        public void onFailed(String s, AError aError) {

        }
    }

    /**
     * Applies pushed messages from MyDownstream to the same shared fields that onSuccess fills.
     */
    class MyDownSteamCallBack implements DownstreamCallback {

        @Override
        public void event(int error) {
            // Zero dismisses an open error popup, and any other code replaces it.
            errorCode = error;
            if (errorCode == 0) {
                if (errorPopupwindow != null && errorPopupwindow.isShowing()) {
                    errorPopupwindow.dismiss();
                }
            } else {
                showErrorPopup(errorCode);
            }
        }

        @Override
        public void workMode(int workMode) {
            setWorkMode(workMode);
            // A pushed mode refreshes all status views using the last known battery value.
            setStatus(workMode, batteryState);
        }

        @Override
        public void batteryState(int batteryState) {
            MapActivity801.this.batteryState = batteryState;
            // Only the battery icon is refreshed; the other views wait for the next mode change.
            setBatteryImage(workMode, batteryState);
        }

        @Override
        public void otherThing(JSONObject jsonObject) {
            // The handlers are tried in turn, and the first one whose key is present consumes the
            // object. Only objects carrying none of CleanAreaData, CleanPartitionData or
            // InitStatus reach getDrawData.
            if (getCleanAreaData(jsonObject)) {
            } else if (getCleanRoomData(jsonObject)) {
            } else if (getInitStatus(jsonObject)) {

            } else {
                getDrawData(jsonObject);
            }
        }

        @Override
        public void realTimeMap(RealTimeMap map) {
            // Pushed frames are dropped while a paged fetch runs, so pushes and pages are not both
            // appended to pointList.
            if (isGetRealMap) {
                return;
            }
            cleanArea = map.getCleanArea();
            cleanTime = map.getCleanTime();
            decodeDataBase64(map.getMapData());
            EventBus.getDefault().post(new DrawMapEvent());
        }

        @Override
        public void planning(Planning planning) {
            // Planning and setting pushes are posted again on EventBus for other subscribers.
            EventBus.getDefault().post(planning);
        }

        @Override
        public void setting(Map<String, Integer> map) {
            EventBus.getDefault().post(map);
        }
    }

    /**
     * Returns true when InitStatus is present. Status 1 redraws the cached history map, or fetches
     * it when nothing is cached and the map id is positive. Any other status clears the canvas.
     */
    private boolean getInitStatus(JSONObject jsonObject) {
        if (jsonObject.containsKey("InitStatus")) {
            initStatus = JsonUtils.getInitStatus(jsonObject);
            if (initStatus == 1) {
                if (historyInfo800 != null) {
                    cvView.updateHistoryMap(historyInfo800);
                } else if (selectMapId > 0) {
                    getSelectMap();
                }
            } else {
                cvView.cleanMap();
            }
            return true;
        } else {
            return false;
        }
    }

    private boolean getCleanAreaData(JSONObject jsonObject) {
        if (jsonObject.containsKey(Constants_.KEY_CleanAreaData)) {
            JSONObject cleanAreaObject = jsonObject.getJSONObject(Constants_.KEY_CleanAreaData);
            // The byte is shown as its high and low 4-bit values. Masking with 0xFF undoes sign
            // extension before the shift: CleanLoop 0x23 shows 2/3, and 0xF1 shows 15/1 rather
            // than a negative number.
            byte cleanLoop = (byte) cleanAreaObject.getJSONObject(Constants_.KEY_VALUE).getIntValue("CleanLoop");
            tv_clean_count.setText(((cleanLoop & 0xFF) >>> 4) + "/" + (cleanLoop & 0x0F));
            return true;
        } else {
            return false;
        }
    }

    private boolean getCleanRoomData(JSONObject jsonObject) {
        // Uses the same decoding as getCleanAreaData, under the room data key.
        if (jsonObject.containsKey("CleanPartitionData")) {
            JSONObject cleanRoomObject = jsonObject.getJSONObject("CleanPartitionData");
            byte cleanLoop = (byte) cleanRoomObject.getJSONObject(Constants_.KEY_VALUE).getIntValue("CleanLoop");
            tv_clean_count.setText(((cleanLoop & 0xFF) >>> 4) + "/" + (cleanLoop & 0x0F));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Updates the state text, then rebuilds the popup content on each call and shows it below
     * anchorView at full width. Dismissing first lets a new error replace one already showing. The
     * popup is neither focusable nor closed by outside touches, so the close icon, a zero error
     * code or onDestroy dismisses it.
     */
    private void showErrorPopup(int errorCode) {
        tv_state.setText(DeviceUtils.getStatusStr(context, workMode, errorCode));
        View view = LayoutInflater.from(context).inflate(R.layout.popup_error, null);
        view.findViewById(R.id.image_delete).setOnClickListener(view1 -> {
            if (errorPopupwindow != null) {
                errorPopupwindow.dismiss();
            }
        });
        ((TextView) view.findViewById(R.id.tv_error)).setText(DeviceUtils.getErrorText(context, errorCode));
        if (errorPopupwindow.isShowing()) {
            errorPopupwindow.dismiss();
        }
        errorPopupwindow.setBackgroundDrawable(new ColorDrawable(0));
        errorPopupwindow.setContentView(view);
        errorPopupwindow.setOutsideTouchable(false);
        errorPopupwindow.setFocusable(false);
        errorPopupwindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        errorPopupwindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        errorPopupwindow.showAsDropDown(anchorView);
    }

    /**
     * The dialog is built once and reused. Its four rows send clicks to onClick, which dismisses
     * the dialog before acting.
     */
    private void showMenuDialog() {
        if (virtualWallMenuDialog == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_edit_menu, null);
            virtualWallMenuDialog = DialogUtils.showEditDialog(context, view);
            view.findViewById(R.id.rl_vir_fbd).setOnClickListener(this);
            view.findViewById(R.id.rl_patition).setOnClickListener(this);
            view.findViewById(R.id.rl_wherego).setOnClickListener(this);
            view.findViewById(R.id.rl_manage).setOnClickListener(this);
        }
        virtualWallMenuDialog.show();
    }

    /**
     * Serves the two pre-inflated pages by position. isViewFromObject matches by identity because
     * instantiateItem returns the view itself.
     */
    class MyPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(viewList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewList.get(position));
            return viewList.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

    class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        /**
         * Moves the selected indicator to the current page; only indices 0 and 1 exist.
         */
        @Override
        public void onPageSelected(int i) {
            indicateFirst.setSelected(i == 0);
            indicateSecond.setSelected(i == 1);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }
}
