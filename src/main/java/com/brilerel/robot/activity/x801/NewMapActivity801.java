/*
 * Runs the main control screen for one robot: it sends work-mode and remote-control commands, and
 * it draws a map built from saved-map, real-time and overlay data. onCreate builds the views,
 * registers with EventBus, and attaches subscribe and downstream listeners to the mobile channel.
 * Each onResume reads the device properties (handled by onSuccess) and the latest event. The
 * properties choose the mode, battery level and selected map, and they start the saved-map and
 * real-time-history fetches. Pushed downstream messages then keep the same state fields current.
 * Every map piece is kept in its own graph list, and updateMapView merges them into the single
 * list shown by mapView, while the workMode field gates each button click.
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
import android.view.WindowManager;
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
import com.brilerel.robot.entity.Planning;
import com.brilerel.robot.entity.SaveMapData;
import com.brilerel.robot.entity.map.CheckPoint;
import com.brilerel.robot.entity.map.Line;
import com.brilerel.robot.entity.map.RealMapData;
import com.brilerel.robot.entity.map.Rectangle;
import com.brilerel.robot.entity.map.SaveMap;
import com.brilerel.robot.entity.map.SaveMapInfo;
import com.brilerel.robot.entity.properties.BeepNoDisturb;
import com.brilerel.robot.entity.properties.RealTimeMap;
import com.brilerel.robot.entity.properties.RoomName;
import com.brilerel.robot.event.AddRoomDoor;
import com.brilerel.robot.event.AppRemindEvent;
import com.brilerel.robot.event.DeleteRoomDoor;
import com.brilerel.robot.event.DrawMapEvent;
import com.brilerel.robot.request.RequestCenter;
import com.brilerel.robot.request.downstream.DownstreamCallback;
import com.brilerel.robot.request.downstream.MyDownstream;
import com.brilerel.robot.request.response.MyResponse;
import com.brilerel.robot.request.response.RealTimeCallback;
import com.brilerel.robot.request.response.RequestCallback;
import com.brilerel.robot.request.response.SaveMapDataCallback;
import com.brilerel.robot.ui.MessageDialog;
import com.brilerel.robot.ui.RemoteControlView;
import com.brilerel.robot.ui.map.MapView;
import com.brilerel.robot.ui.map.graph.ChargeGraph;
import com.brilerel.robot.ui.map.graph.CheckGraph;
import com.brilerel.robot.ui.map.graph.DoorGraph;
import com.brilerel.robot.ui.map.graph.Graph;
import com.brilerel.robot.ui.map.graph.LineGraph;
import com.brilerel.robot.ui.map.graph.RealTimeMapGraph;
import com.brilerel.robot.ui.map.graph.RectangleGraph;
import com.brilerel.robot.ui.map.graph.SaveMapGraph;
import com.brilerel.robot.ui.map.graph.TextGraph;
import com.brilerel.robot.utils.Constants_;
import com.brilerel.robot.utils.DataHandleUtils;
import com.brilerel.robot.utils.DataUtils;
import com.brilerel.robot.utils.DeviceUtils;
import com.brilerel.robot.utils.DialogUtils;
import com.brilerel.robot.utils.DisplayUtil;
import com.brilerel.robot.utils.JsonUtils;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.PropertiesUtils;
import com.brilerel.robot.utils.SpUtils;
import com.brilerel.robot.utils.ToastUtils;
import com.brilerel.robot.utils.UserGuideUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is its own RequestCallback: getProperties passes `this`, so onSuccess and onFailure
 * below handle the property read, while other requests use anonymous callbacks.
 */
public class NewMapActivity801 extends BaseActivity implements View.OnClickListener, RequestCallback {

    /**
     * Nav, key-point and along-wall commands are refused while batteryState is below 6; standby,
     * recharge and pause have no battery check.
     */
    private static final int LOW_BATTERY = 6;
    private static final String TAG = "MapActivity801";

    private Context context;
    private ViewPager viewPager;
    private View indicateFirst, indicateSecond;
    private RelativeLayout rl_map;
    private ImageView image_nav, image_standby, image_recharge, image_pause, image_key_point, image_along_wall, image_control, image_battery;
    private TextView tv_state, tv_area, tv_time;
    private TextView tv_nav;
    private View anchorView;
    private View rl_clean_count;
    private TextView tv_clean_count;
    private RemoteControlView remoteControlView;
    private PopupWindow errorPopupWindow;
    private MapView mapView;
    private RealTimeMapGraph realTimeMapGraph;
    private SaveMapGraph saveMapGraph;
    private ChargeGraph chargeGraph;
    private Graph selectAreaGraph;
    private Dialog loadingDialog;
    private Dialog moreMenuDialog;
    private MessageDialog messageDialog;

    private int errorCode;
    private String iotId;
    private String devName;
    private int batteryState;
    /**
     * Starts at 2, the mode image_standby is selected for, until a properties response or
     * downstream push replaces it.
     */
    private int workMode = 2;
    private int lastWorkMode;
    private int initStatus;
    private int cleanArea;
    private int cleanTime;
    /**
     * Upper bound of the history page being fetched; the last frame's timestamp is compared with
     * it to decide whether another page is needed.
     */
    private long endTime;
    private long realMapStartTime;
    private long selectMapId;
    private boolean isScaleMap;
    /**
     * True while real-time history pages are loading; during that time live realTimeMap pushes are
     * dropped, so they don't mix into realTimeData with the bulk load.
     */
    private boolean isGetRealMap = false;
    /**
     * True between onResume and onPause; updateMap draws only while it is set.
     */
    private boolean isShow;

    private List<View> viewList = new ArrayList<>();
    /**
     * Every decoded frame, from history and from live pushes, is merged into this one object; only
     * cleanRealTimeMap resets it.
     */
    private RealMapData realTimeData = new RealMapData();
    /**
     * The list handed to mapView in initData; updateMapView clears and refills this same instance
     * rather than assigning a new list.
     */
    private List<Graph> graphs = new ArrayList<>();
    /**
     * The overlay lists below are rebuilt by drawEditView and getSaveMapInfo, and they are only
     * read when updateMapView merges them into graphs.
     */
    private List<Graph> virtualWallGraphs = new ArrayList<>();
    private List<Graph> forbiddenGraphs = new ArrayList<>();
    private List<Graph> doorGraphs = new ArrayList<>();
    private List<Graph> roomNameGraphs = new ArrayList<>();

    private RoomName roomName;
    private SaveMapData saveMapData;
    private String mapDataInfo = "";
    private String mapDataKey = "";
    /**
     * Used as the saved-map fetch limit until getMapKey finds the selected map's slot and
     * recomputes it.
     */
    private int mapDataLimit = 10;
    private String mapDataInfoKey = "";

    private IMobileSubscrbieListener subscribeListener;
    private IMobileDownstreamListener downstreamListener;

    /**
     * EventBus registration comes before initData, because the downstream listener attached there
     * posts DrawMapEvent. initView must precede initData, which adds mapView into rl_map.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_801);
        EventBus.getDefault().register(this);

        initView();
        initData();
        RequestCenter.setTimeZone(iotId);
        UserGuideUtil.showGuide800(this, "label_801", findViewById(R.id.image_setting), viewPager);
    }

    /**
     * Properties and the current event are re-read every time the screen returns, for example from
     * settings, so the mode checks in onClick use the device's current state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getProperties();
        getEvent();
        isShow = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isShow = false;
    }

    /**
     * Wires the title bar, the two pager pages and the status row. The first page holds nav,
     * standby, recharge and pause; the second holds along-wall, remote control, key point and the
     * menu.
     */
    private void initView() {
        context = this;

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.map_aty_title, "X801"));
        findViewById(R.id.image_back).setOnClickListener(this);
        findViewById(R.id.image_setting).setOnClickListener(this);

        indicateFirst = findViewById(R.id.view1);
        indicateSecond = findViewById(R.id.view2);
        indicateFirst.setSelected(true);

        View view1 = LayoutInflater.from(context).inflate(R.layout.layout_first_view_800, null);
        View view2 = LayoutInflater.from(context).inflate(R.layout.layout_second_view_801, null);

        rl_map = (RelativeLayout) findViewById(R.id.rl_map);
        tv_nav = (TextView) view1.findViewById(R.id.tv_nav);
        image_nav = (ImageView) view1.findViewById(R.id.image_nav);
        image_standby = (ImageView) view1.findViewById(R.id.image_standby);
        image_recharge = (ImageView) view1.findViewById(R.id.image_recharge);
        image_pause = (ImageView) view1.findViewById(R.id.image_pause);

        image_along_wall = (ImageView) view2.findViewById(R.id.image_alongwall);
        image_control = (ImageView) view2.findViewById(R.id.image_control);
        image_key_point = (ImageView) view2.findViewById(R.id.image_keypoint);
        ImageView image_menu = (ImageView) view2.findViewById(R.id.image_menu);
        // The menu row is made visible here; its icon opens showMenuDialog.
        view2.findViewById(R.id.rl_menu).setVisibility(View.VISIBLE);

        image_pause.setOnClickListener(this);
        image_nav.setOnClickListener(this);
        image_standby.setOnClickListener(this);
        image_recharge.setOnClickListener(this);
        image_key_point.setOnClickListener(this);
        image_along_wall.setOnClickListener(this);
        image_control.setOnClickListener(this);
        image_menu.setOnClickListener(this);

        viewList.add(view1);
        viewList.add(view2);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new MyPageAdapter());
        viewPager.addOnPageChangeListener(new MyPageChangeListener());

        image_battery = (ImageView) findViewById(R.id.image_battery);
        anchorView = findViewById(R.id.view_);
        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_clean_count = (TextView) findViewById(R.id.tv_clean_count);
        rl_clean_count = findViewById(R.id.rl_clean_count);

        errorPopupWindow = new PopupWindow(context);

        remoteControlView = (RemoteControlView) findViewById(R.id.remote_control_view);
        loadingDialog = DialogUtils.createLoadingDialog_(this); //正在获取地图...
        // Direction 6 hides the pad and sets the local mode to 2 without sending anything.
        // Direction 2 is ignored. Any other value is sent as CleanDirection.
        remoteControlView.setClickListener(new RemoteControlView.ClickListener() {
            @Override
            public void click(int direction) {
                if (direction == 6) {
                    remoteControlView.setVisibility(View.GONE);
                    setWorkMode(2);
                    return;
                }
                if (direction == 2) {
                    return;
                }
                remoteControl(direction);
            }
        });
    }

    /**
     * Reads the device id and name from shared preferences; every RequestCenter call and the
     * stored mode key depend on them. The subscription and the downstream listener added here are
     * removed in onDestroy.
     */
    private void initData() {
        iotId = SpUtils.getSpString(context, Constants_.KEY_IOT_ID);
        devName = SpUtils.getSpString(context, "DevName");

        mapView = new MapView(this);
        mapView.setGraphs(graphs);
        mapView.setBackgroundColor("#999999");
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mapView.setLayoutParams(layoutParams);
        rl_map.addView(mapView);
        mapView.setDoubleClickScale(true);

        subscribeListener = new MyIMobileSubscrbieListener();
        // MyDownstream receives the iotId and forwards parsed pushes to MyDownSteamCallBack.
        downstreamListener = new MyDownstream(iotId, new MyDownSteamCallBack());
        MobileChannel.getInstance().subscrbie(Constants_.TOPIC, subscribeListener);
        MobileChannel.getInstance().registerDownstreamListener(true, downstreamListener);
    }

    /**
     * Writes CleanDirection with a null callback, so the result is not observed and workMode stays
     * unchanged.
     */
    private void remoteControl(int value) {
        Map map = new HashMap();
        map.put("CleanDirection", value);
        RequestCenter.setProperties(iotId, map, null);
    }

    /**
     * Only the first event's error code is read. A null or empty array leaves errorCode and the
     * popup as they were, and a failure is ignored.
     */
    private void getEvent() {
        RequestCenter.getEvent(iotId, new RequestCallback() {
            @Override
            public void onSuccess(MyResponse response) {
                JSONArray array = JsonUtils.parseArray(response);
                if (array == null || array.size() <= 0) {
                    return;
                }
                JSONObject jsonObject = (JSONObject) array.get(0);
                errorCode = jsonObject.getJSONObject(Constants_.KEY_EVENTBODY).getIntValue(Constants_.KEY_ERRORCODE);
                // A code of 0 dismisses any open error popup; any other code reopens it with the
                // new text.
                if (errorCode == 0) {
                    //错误码关闭了，弹窗也要关闭
                    if (errorPopupWindow != null && errorPopupWindow.isShowing()) {
                        errorPopupWindow.dismiss();
                    }
                } else {
                    showErrorPopup(errorCode);
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    /**
     * Each mode button first checks the current workMode and then either toasts or sends a
     * command. Pressing the active mode's button does nothing for standby (2) and nav (6), but
     * sends 2 for recharge (8), key point (5/13) and along-wall (4), so those buttons act as
     * toggles.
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
            case R.id.image_standby:
                if (workMode == 2) {//待机
                    return;
                }
                if (workMode == 12) {//暂停
                    ToastUtils.showToast(context, getString(R.string.map_aty_can_not_execute));
                    return;
                }
                if (9 == workMode || 11 == workMode) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_charging));
                    return;
                }

                // Standby is sent from any mode not rejected above, for example 6, 8, 4 or 5.
                sendWorkMode(2);
                break;
            case R.id.image_nav:
                if (workMode == 6) {
                    return;
                }
                if (workMode == 11 || workMode == 5) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_can_not_execute));
                    return;
                }
                // The battery check comes after the mode checks, so in mode 11 with a low battery
                // the charging toast is shown, not the low-battery one.
                if (batteryState < LOW_BATTERY) {
                    ToastUtils.showToast(context, getString(R.string.low_battery));
                    return;
                }
                sendWorkMode(6);
                break;
            case R.id.image_recharge:
                if (workMode == 8) {//回充
                    sendWorkMode(2);
                    return;
                }
                if (workMode == 4 || workMode == 5) {//沿墙 和 定点
                    ToastUtils.showToast(context, getString(R.string.map_aty_can_not_execute));
                    return;
                }
                if (11 == workMode || 9 == workMode) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_charging));
                    return;
                }
                sendWorkMode(8);
                break;
            case R.id.image_pause:
                // Pause (12) can only be sent from modes 6, 13, 19 and 20. Pressing it again in 12
                // gives the can-not-execute toast; resuming goes through nav, whose label
                // setStatus changes to continue in mode 12.
                if (6 != workMode && 13 != workMode
                        && 19 != workMode && 20 != workMode) {
                    if (11 == workMode || 9 == workMode) {
                        ToastUtils.showToast(context, getString(R.string.map_aty_charging));
                    } else {
                        ToastUtils.showToast(context, getString(R.string.map_aty_can_not_execute));
                    }
                } else {
                    sendWorkMode(12);
                }
                break;
            case R.id.image_keypoint: //定点
                // Modes 5 and 13 both select the key-point image, so either one toggles back to
                // standby.
                if (workMode == 5 || workMode == 13) {
                    sendWorkMode(2);
                    return;
                }
                if (11 == workMode || 9 == workMode) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_charging));
                    return;
                }

                if (workMode == 4 || workMode == 8
                        || workMode == 19 || workMode == 20) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_can_not_execute));
                    return;
                }
                if (batteryState < LOW_BATTERY) {
                    ToastUtils.showToast(context, getString(R.string.low_battery));
                    return;
                }
                sendWorkMode(5);
                break;
            case R.id.image_alongwall: //沿墙
                if (workMode == 4) {
                    sendWorkMode(2);
                    return;
                }
                if (11 == workMode || 9 == workMode) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_charging));
                    return;
                }
                // Along-wall is refused while any of these modes is active; standby (2), remote
                // (10) and pause (12) are among the modes it can start from.
                if (workMode == 1 || workMode == 6 || workMode == 8 || workMode == 5
                        || workMode == 13 || workMode == 19 || workMode == 20) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_can_not_execute));
                    return;
                }
                if (batteryState < LOW_BATTERY) {
                    ToastUtils.showToast(context, getString(R.string.low_battery));
                    return;
                }
                sendWorkMode(4);
                break;
            case R.id.image_control: //遥控器
                // In modes 2, 10 or 12 the pad is shown locally and the control image is selected
                // as if the mode were 10. No command is sent and workMode is unchanged, so the
                // next setStatus with a mode other than 10 hides the pad again.
                if (workMode == 2 || workMode == 10
                        || workMode == 12) {
                    remoteControlView.setVisibility(View.VISIBLE);
                    setButtonImageStatus(10);
                } else if (11 == workMode || 9 == workMode) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_charging));
                } else {
                    //其他模式
                    ToastUtils.showToast(context, getString(R.string.map_aty_can_not_execute));
                }
                break;
            case R.id.image_menu:
                showMenuDialog();
                break;
            // These ids are only wired inside showMenuDialog, so moreMenuDialog already exists
            // when they arrive.
            case R.id.rl_vir_fbd:
                moreMenuDialog.dismiss();
                startEditWallActivity();
                break;
            case R.id.rl_patition:
            case R.id.rl_wherego:
                moreMenuDialog.dismiss();
                startSelectAreaOrRoomActivity(v.getId());
                break;
            case R.id.rl_manage:
                moreMenuDialog.dismiss();
                if (canStartManageActivity()) {
                    startActivity(new Intent(NewMapActivity801.this, MapManageActivity.class));
                } else {
                    ToastUtils.showToast(context, getString(R.string.map_aty_can_not_execute));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends mode 7 with no prior mode check and opens VirtualWallActivity only after the device
     * accepts it. Because this callback replaces the default one, the local workMode is not
     * updated here.
     */
    private void startEditWallActivity() {
        sendWorkMode(7, new RequestCallback() {
            @Override
            public void onSuccess(MyResponse response) {
                VirtualWallActivity.startActivity(NewMapActivity801.this);
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtils.showToast(NewMapActivity801.this, e.getMessage());
            }
        });
    }

    /**
     * 能否跳转管理地图界面
     */
    private boolean canStartManageActivity() {
        // Map management opens only in modes 9, 11, 16 or 17; onClick toasts for every other mode.
        return workMode == 9 || workMode == 11
                || workMode == 16 || workMode == 17;
    }

    /**
     * Allowed only in modes 9 or 16. A fresh property read then confirms that a map is selected
     * (id > 0) before the room or area picker opens. It also overwrites the selectMapId field.
     */
    private void startSelectAreaOrRoomActivity(final int flag) {
        if (workMode != 9 && workMode != 16) {
            ToastUtils.showToast(this, getString(R.string.map_aty_can_not_execute));
            return;
        }
        RequestCenter.getProperties(iotId, new RequestCallback() {
            @Override
            public void onSuccess(MyResponse response) {
                JSONObject jsonObject = JsonUtils.parseObject(response);
                selectMapId = JsonUtils.getSelectMapId(jsonObject);
                if (selectMapId <= 0L) {
                    ToastUtils.showToast(NewMapActivity801.this, getString(R.string.map_aty_can_not_execute));
                    return;
                }
                switch (flag) {
                    case R.id.rl_patition:
                        startActivity(new Intent(NewMapActivity801.this, SelectRoomActivity.class));
                        break;
                    case R.id.rl_wherego:
                        startActivity(new Intent(NewMapActivity801.this, SelectAreaActivity.class));
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtils.showToast(context, e.getMessage());
            }
        });
    }

    /**
     * The default callback applies the mode only after the device accepts it, reading it back from
     * the response tag. On failure nothing happens, and the screen keeps showing the old mode.
     */
    private void sendWorkMode(final int workMode) {
        sendWorkMode(workMode, new RequestCallback() {
            @Override
            public void onSuccess(MyResponse response) {
                int value = (Integer) response.getTag();
                setWorkMode(value);
                setStatus(value, batteryState);
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    /**
     * The mode is passed both as the property value and as the request tag, which is how the
     * callback above learns which mode succeeded.
     */
    private void sendWorkMode(int workMode, RequestCallback callback) {
        MyLog.e(TAG, "sendWorkMode = " + workMode);
        Map map = new HashMap(5);
        map.put(Constants_.KEY_WORK_MODE, workMode);
        RequestCenter.setProperties(iotId, map, Integer.valueOf(workMode), callback);
    }

    /**
     * The result arrives in this activity's onSuccess or onFailure.
     */
    private void getProperties() {
        RequestCenter.getProperties(iotId, this);
    }

    /**
     * Fetches real-time history in pages of 200. Example: with start S and end N, if 200 frames
     * come back and the last timestamp T is below N, the next page runs from T to a new current
     * time. A short page, or a last timestamp at or past the end, stops paging and clears
     * isGetRealMap. The loading dialog is reopened for each page.
     */
    private void getRealTimeMap(long realMapStartTime, long endTime) {
        if (isFinishing()) {
            return;
        }
        loadingDialog.show();
        isGetRealMap = true;
        this.endTime = endTime;
        RequestCenter.getRealTimeMap(iotId, realMapStartTime, endTime, 200, new RealTimeCallback() {
            @Override
            public void onDecodeSuccess(List<RealTimeMap> realTimeMapList) {
                DialogUtils.closeDialog(loadingDialog);//关闭正在获取地图 对话框
                for (int i = 0; i < realTimeMapList.size(); i++) {
                    decodeRealMapData(realTimeMapList.get(i).getMapData());
                }
                if (realTimeMapList.size() > 0) {
                    // Area and time come from the last frame of each page, so after the final page
                    // they match the newest history frame.
                    cleanArea = realTimeMapList.get(realTimeMapList.size() - 1).getCleanArea();
                    cleanTime = realTimeMapList.get(realTimeMapList.size() - 1).getCleanTime();
                    if (realTimeMapList.size() == 200 &&
                            realTimeMapList.get(realTimeMapList.size() - 1).getTimestamp() < endTime) {
                        NewMapActivity801.this.realMapStartTime = realTimeMapList.get(realTimeMapList.size() - 1).getTimestamp();
                        getRealTimeMap(NewMapActivity801.this.realMapStartTime, System.currentTimeMillis());
                    } else {
                        isGetRealMap = false;
                    }
                    // Bulk loads set isScaleMap to true, which makes updateMapView use
                    // notifyDataChanged instead of the smart-scale variant.
                    isScaleMap = true;
                    EventBus.getDefault().post(new DrawMapEvent());
                } else {
                    // An empty page ends paging without drawing.
                    isGetRealMap = false;
                }
            }

            @Override
            public void onFailure(Exception e) {
                DialogUtils.closeDialog(loadingDialog);//关闭正在获取地图 对话框
                // Clearing the flag on failure as well lets live pushes resume drawing.
                isGetRealMap = false;
            }
        });
    }

    /**
     * 解析实时地图数据
     */
    public void decodeRealMapData(String imeiMapdata) {
        // History pages and live pushes both decode into the shared realTimeData, so frames build
        // up until cleanRealTimeMap.
        DataUtils.decodeRealTime(realTimeData, imeiMapdata);
    }

    /**
     * 绘制图形
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateMap(DrawMapEvent event) {
        // Runs on the main thread through EventBus, even when the event is posted from a network
        // callback. While the screen is hidden the event is dropped, but realTimeData keeps
        // building up, so the next visible event draws everything. The graph is created once and
        // re-bound to the same data object each time.
        MyLog.e(TAG, "isShow: " + isShow);
        if (!isShow) {
            return;
        }
        setAreaAndTime(workMode);
        if (realTimeMapGraph == null) {
            realTimeMapGraph = new RealTimeMapGraph();
        }

        realTimeMapGraph.setRealMapData(realTimeData);
        updateMapView();
    }

    /**
     * Scans property slots 1 to 3 for the entry whose MapId equals selectMapId, separately for map
     * data and for map info. If no slot matches, the previous keys stay (initially ""). The limit
     * is 15 when PackNum is below 6 and twice PackNum otherwise; for example 4 gives 15 and 8
     * gives 16.
     */
    private void getMapKey(JSONObject properties) {
        for (int i = 1; i <= 3; i++) {
            JSONObject jsonObject = JsonUtils.getValue(properties, "SaveMapData" + i);
            if (jsonObject == null) {
                continue;
            }
            long id = jsonObject.getLongValue("MapId");
            if (id == selectMapId) {
                mapDataKey = "SaveMapData" + i;
                int packNum = jsonObject.getIntValue("PackNum");
                if (packNum < 6) {
                    mapDataLimit = 15;
                } else {
                    mapDataLimit = (int) (packNum * 2.0);
                }
                break;
            }
        }
        for (int i = 1; i <= 3; i++) {
            JSONObject jsonObject = JsonUtils.getValue(properties, "SaveMapDataInfo" + i);
            if (jsonObject == null) {
                continue;
            }
            long id = jsonObject.getLongValue("MapId");
            if (id == selectMapId) {
                mapDataInfoKey = "SaveMapDataInfo" + i;
                break;
            }
        }
    }

    /**
     * Depends on the key, limit and info key set by getMapKey, so getMapKey must run first. The
     * info request is started right away and does not wait for the map data; the two callbacks
     * redraw independently.
     */
    private void getSelectMap() {
        RequestCenter.getSaveMap(iotId, mapDataKey, selectMapId, mapDataLimit, new SaveMapDataCallback() {
            @Override
            public void onDecodeSuccess(@Nullable SaveMap saveMap) {
                if (saveMap == null) {
                    return;
                }
                // The data is decoded fresh into a local on each call, while saveMapGraph is
                // created once and reused.
                SaveMapData saveMapData = DataUtils.decodeSaveMapData(saveMap.getMapData(), false);
                if (saveMapGraph == null) {
                    saveMapGraph = new SaveMapGraph();
                }

                saveMapGraph.setSaveMapData(saveMapData);
                updateMapView();
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
        getSaveMapInfo();
    }

    /**
     * Doors are rebuilt only when the info contains a door list. Room labels are rebuilt only when
     * both the room list and roomName are present; otherwise the previous labels stay. Each
     * label's text is looked up in roomName by the graph's id.
     */
    private void getSaveMapInfo() {
        RequestCenter.getSaveMap(iotId, mapDataInfoKey, selectMapId, new SaveMapDataCallback() {
            @Override
            public void onDecodeSuccess(SaveMap saveMap) {
                if (saveMap == null) {
                    return;
                }
                SaveMapInfo saveMapInfo = DataHandleUtils.decodeSaveMapDataInfo(saveMap.getMapData());
                if (saveMapInfo == null) {
                    return;
                }
                if (saveMapInfo.getDoors() != null) {
                    doorGraphs.clear();
                    for (Line line : saveMapInfo.getDoors()) {
                        DoorGraph graph = new DoorGraph(Line.createLineX8(line));
                        doorGraphs.add(graph);
                    }
                }

                if (saveMapInfo.getRooms() != null) {
                    if (roomName != null) {
                        roomNameGraphs.clear();
                        for (CheckPoint cp : saveMapInfo.getRooms()) {
                            TextGraph randomTextGraph = new TextGraph(CheckGraph.createX8(cp));
                            randomTextGraph.setText((String) roomName.getRoomName().get(randomTextGraph.getId()));
                            roomNameGraphs.add(randomTextGraph);
                        }
                    }
                }

                isScaleMap = true;
                updateMapView();
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    /**
     * map的放置顺序
     */
    private void updateMapView() {
        // Saved map, doors and room labels go in only when saved data exists. Real-time map,
        // charge point, forbidden areas, walls and the selected area are then added only if at
        // least one map graph object exists. The selected area survives only in modes 19 and 12;
        // any other mode discards it, so it must be decoded again later.
        graphs.clear();

        if (saveMapGraph != null && saveMapGraph.getSaveMapData() != null) {
            graphs.add(saveMapGraph);
            graphs.addAll(doorGraphs);
            graphs.addAll(roomNameGraphs);
        }
        if (realTimeMapGraph != null) {
            graphs.add(realTimeMapGraph);
        }
        if (realTimeMapGraph != null || saveMapGraph != null) {
            if (chargeGraph != null) {
                graphs.add(chargeGraph);
            }
            graphs.addAll(forbiddenGraphs);
            graphs.addAll(virtualWallGraphs);
            //只有 划区清扫 和 暂停 的时候才绘制选区
            if (workMode == 19 || workMode == 12) {
                if (selectAreaGraph != null) {
                    graphs.add(selectAreaGraph);
                }
            } else {
                selectAreaGraph = null;
            }
        }

        // Live pushes clear isScaleMap, while bulk loads and saved-map info set it, choosing
        // between the two MapView refresh calls.
        if (isScaleMap) {
            mapView.notifyDataChanged();
        } else {
            mapView.notifyDataChangedSmartScale();
        }
    }

    /**
     * Keeps the two indicator dots in step with the visible pager page.
     */
    class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            indicateFirst.setSelected(position == 0);
            indicateSecond.setSelected(position == 1);

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Serves the two inflated pages from viewList. isViewFromObject can compare by identity
     * because instantiateItem returns the view itself as the key.
     */
    class MyPageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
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
    }

    /**
     * Subscription results are ignored; this listener exists only so that onDestroy can
     * unsubscribe the same instance.
     */
    class MyIMobileSubscrbieListener implements IMobileSubscrbieListener {
        @Override
        public void onSuccess(String s) {

        }

        @Override
        public void onFailed(String s, AError aError) {

        }

        @Override
        public boolean needUISafety() {
            return false;
        }
    }

    /**
     * Receives pushes parsed by MyDownstream and applies them to the same fields the property read
     * fills in.
     */
    class MyDownSteamCallBack implements DownstreamCallback {
        @Override
        public void event(int errorCode) {
            // This mirrors getEvent: 0 dismisses the popup and any other code reopens it with new
            // text.
            NewMapActivity801.this.errorCode = errorCode;
            if (errorCode == 0) {
                //错误码关闭了，弹窗也要关闭
                if (errorPopupWindow != null && errorPopupWindow.isShowing()) {
                    errorPopupWindow.dismiss();
                }
            } else {
                showErrorPopup(NewMapActivity801.this.errorCode);
            }
        }

        @Override
        public void realTimeMap(RealTimeMap realTimeMap) {
            // Live frames are skipped while a history load runs. Otherwise area, time and data are
            // updated and a smart-scale redraw is requested through DrawMapEvent.
            if (isGetRealMap) {
                return;
            }
            isScaleMap = false;
            cleanArea = realTimeMap.getCleanArea();
            cleanTime = realTimeMap.getCleanTime();
            decodeRealMapData(realTimeMap.getMapData());
            EventBus.getDefault().post(new DrawMapEvent());
        }

        @Override
        public void workMode(int workMode) {
            // Unlike sendWorkMode, a pushed mode is applied immediately, since it comes from the
            // device.
            setWorkMode(workMode);
            setStatus(workMode, batteryState);
        }

        @Override
        public void batteryState(int batteryState) {
            // Only the battery image is refreshed, using the current mode; buttons and text are
            // left as they are.
            NewMapActivity801.this.batteryState = batteryState;
            setBatteryImage(workMode, batteryState);
        }

        @Override
        public void planning(Planning planning) {
            // Planning and settings are only re-broadcast on EventBus for other screens.
            EventBus.getDefault().post(planning);
        }

        @Override
        public void setting(Map<String, Integer> setting) {
            EventBus.getDefault().post(setting);
        }

        /**
         * Checks the keys in a fixed order and handles only the first match. A payload holding
         * CleanAreaData and wall data together therefore updates the clean count but not the
         * walls; drawEditView runs only when none of the earlier keys is present.
         */
        @Override
        public void otherThing(JSONObject jsonObject) {
            if (getCleanAreaData(jsonObject)) {
                return;
            }

            if (getCleanRoomData(jsonObject)) {
                return;
            }

            if (getInitStatus(jsonObject)) {
                return;
            }

            if (jsonObject.containsKey("AppRemind")) {
                // Value 1 also shows the tip dialog, whose dismissal writes AppRemind 0 back.
                // Every value is still posted as an AppRemindEvent.
                int rid = jsonObject.getJSONObject("AppRemind").getIntValue(Constants_.KEY_VALUE);
                if (rid == 1) {
                    showTipsDialog();
                }
                EventBus.getDefault().post(new AppRemindEvent(rid));
                return;
            }

            if (jsonObject.containsKey(Constants_.KEY_BEEP_NO_DISTURB)) {
                JSONObject valueObject = jsonObject.getJSONObject(Constants_.KEY_BEEP_NO_DISTURB).getJSONObject(Constants_.KEY_VALUE);
                BeepNoDisturb beepNoDisturb = new BeepNoDisturb();
                // Switch is true only when the device sends exactly 1.
                int switchBeep = valueObject.getIntValue("Switch");
                int time = valueObject.getIntValue("Time");
                beepNoDisturb.setSwitch(switchBeep == 1);
                beepNoDisturb.setTime(time);
                EventBus.getDefault().post(beepNoDisturb);
                return;
            }

            if (jsonObject.containsKey("AddRoomDoor")) {
                // The door edit result is forwarded as an event with MapId and ModifyResult; no
                // redraw happens here.
                AddRoomDoor addRoomDoor = new AddRoomDoor();
                JSONObject valueObject = jsonObject.getJSONObject("AddRoomDoor").getJSONObject(Constants_.KEY_VALUE);
                addRoomDoor.setMapId(valueObject.getIntValue("MapId"));
                addRoomDoor.setModifyResult(valueObject.getIntValue("ModifyResult"));
                EventBus.getDefault().post(addRoomDoor);
                return;
            }

            if (jsonObject.containsKey("DeleteRoomDoor")) {
                DeleteRoomDoor deleteRoomDoor = new DeleteRoomDoor();
                JSONObject valueObject = jsonObject.getJSONObject("DeleteRoomDoor").getJSONObject(Constants_.KEY_VALUE);
                deleteRoomDoor.setMapId(valueObject.getIntValue("MapId"));
                deleteRoomDoor.setModifyResult(valueObject.getIntValue("ModifyResult"));
                EventBus.getDefault().post(deleteRoomDoor);
                return;
            }

            drawEditView(jsonObject);

        }
    }

    /**
     * 获取回调
     *
     * @param response 回调内容 JSON格式
     */
    @Override
    public void onSuccess(MyResponse response) {
        // Handles the property read started in onResume and elsewhere. If the activity is
        // finishing, or the body does not parse, nothing changes.
        MyLog.e(TAG, "isFinishing: " + isFinishing());
        if (isFinishing()) {
            return;
        }
        JSONObject jsonObject = JsonUtils.parseObject(response);
        if (jsonObject == null) return;
        setWorkMode(JsonUtils.getWorkMode(jsonObject));
        batteryState = JsonUtils.getBatteryState(jsonObject);
        selectMapId = JsonUtils.getSelectMapId(jsonObject);
        initStatus = JsonUtils.getInitStatus(jsonObject);

        // getMapKey and roomName are set before getSelectMap, because its requests read the keys
        // and its info callback reads roomName.
        getMapKey(jsonObject);
        if (selectMapId > 0) {
            roomName = JsonUtils.getRoomName(jsonObject, selectMapId);
        }

        // The saved map is fetched only when a map is selected and InitStatus is 1. Otherwise
        // saveMapGraph is dropped, which also hides doors and room labels, since updateMapView
        // gates them on it.
        if (selectMapId > 0 && initStatus == 1) {
            getSelectMap();
        } else {
            saveMapGraph = null;
        }
        realMapStartTime = JsonUtils.getRealTimeMapStart(jsonObject);
        // History is cleared before reloading, so frames already held are not decoded again on
        // every resume.
        if (realMapStartTime > 0) {
            cleanRealTimeMap();
            getRealTimeMap(realMapStartTime, System.currentTimeMillis());
        }
        // The clean-loop label is read only in modes 19 and 20, matching the modes that show area
        // and time.
        if (workMode == 19) {
            getCleanAreaData(jsonObject);
        }
        if (workMode == 20) {
            getCleanRoomData(jsonObject);
        }

        // drawEditView ends in updateMapView, and setStatus then refreshes the text, buttons and
        // battery for the new mode.
        drawEditView(jsonObject);

        setStatus(workMode, batteryState);

    }

    @Override
    public void onFailure(Exception e) {
        // The loading dialog is closed here, although getProperties does not open it.
        DialogUtils.closeDialog(loadingDialog);
        ToastUtils.showToast(this, e.getMessage());
    }

    /**
     * Resets the accumulated frames and counters; called before every history reload.
     */
    private void cleanRealTimeMap() {
        realTimeData.cleanData();
        cleanArea = 0;
        cleanTime = 0;
    }

    private void setWorkMode(int workMode) {
        // The previous mode is kept in lastWorkMode before the new one is stored.
        lastWorkMode = this.workMode;
        this.workMode = workMode;
    }

    //虚拟墙和禁区
    private void drawEditView(JSONObject jsonObject) {
        // Each section runs only when its key is present, so an absent key keeps the existing
        // walls, forbidden areas, selection or charge point. The method always ends by redrawing.
        MyLog.e(TAG, " drawEditView: " + jsonObject.toString());
        if (jsonObject.containsKey(Constants_.KEY_VirtualWallData)) {
            // Walls and forbidden areas are fully replaced from the decoded lists, and every item
            // passes through the X8 converter before becoming a graph.
            virtualWallGraphs.clear();
            String line = jsonObject.getJSONObject(Constants_.KEY_VirtualWallData).getString(Constants_.KEY_VALUE);
            List<Line> lineList = DataHandleUtils.decodeVirtualWallData(line);
            for (Line l : lineList) {
                LineGraph virtualWallGraph = new LineGraph(Line.createLineX8(l));
                virtualWallGraphs.add(virtualWallGraph);
            }

        }

        if (jsonObject.containsKey(Constants_.KEY_ForbiddenAreaData)) {
            forbiddenGraphs.clear();
            String rect = jsonObject.getJSONObject(Constants_.KEY_ForbiddenAreaData).getString(Constants_.KEY_VALUE);
            List<Rectangle> rectangleList = DataHandleUtils.decodeForbiddenData(rect);
            for (Rectangle r : rectangleList) {
                RectangleGraph forbiddenGraph = new RectangleGraph(Rectangle.createX8(r));
                forbiddenGraphs.add(forbiddenGraph);
            }
        }

        JSONObject selectAreaJson = JsonUtils.getSelectArea(jsonObject);
        if (selectAreaJson != null) {
            // Any SelectArea entry first clears the selection. It is rebuilt only if Enable is
            // non-zero and the area string decodes to a rectangle.
            selectAreaGraph = null;
            int enable = selectAreaJson.getIntValue("Enable");
            MyLog.e(TAG, "选区： Enable: " + enable);
            if (enable != 0) {
                String str = selectAreaJson.getString(Constants_.KEY_AreaData);
                Rectangle rect = DataHandleUtils.decodeSelectArea(str);

                if (rect != null) {
                    RectangleGraph selectAreaGraph = new RectangleGraph(Rectangle.createX8(rect));
                    this.selectAreaGraph = selectAreaGraph;
                }
            }
        }

        ChargePoint chargePoint = PropertiesUtils.getChargePoint(jsonObject);
        if (chargePoint != null) {
            MyLog.e(TAG, "充电座： " + chargePoint);
            ChargePoint chargePoint1 = ChargePoint.createX8(chargePoint);
            // The charge graph is created once and then updated in place with each converted
            // point.
            if (chargeGraph == null) {
                chargeGraph = new ChargeGraph(chargePoint1);
            } else {
                chargeGraph.setChargePoint(chargePoint1);
            }
        }
        updateMapView();
    }


    /**
     * Returns true whenever InitStatus is present, so otherThing stops there. For 1, cached
     * saveMapData is used if set; otherwise the selected map is fetched when an id is known. Any
     * other value removes the saved map.
     */
    private boolean getInitStatus(JSONObject jsonObject) {
        if (jsonObject.containsKey("InitStatus")) {
            initStatus = JsonUtils.getInitStatus(jsonObject);
            if (initStatus == 1) {
                if (saveMapData != null) {
                    saveMapGraph = new SaveMapGraph();
                    saveMapGraph.setSaveMapData(saveMapData);
                    updateMapView();
                } else {
                    if (selectMapId > 0) {
                        getSelectMap();
                    }
                }
            } else {
                saveMapGraph = null;
                updateMapView();
            }
            return true;
        }
        return false;
    }


    /**
     * CleanLoop is cut to a byte and split into nibbles. For example 35 (0x23) shows "2/3". Values
     * above 255 are truncated first: 300 becomes 44 and shows "2/12".
     */
    private boolean getCleanAreaData(JSONObject jsonObject) {
        if (jsonObject.containsKey(Constants_.KEY_CleanAreaData)) {
            JSONObject valueObject = jsonObject.getJSONObject(Constants_.KEY_CleanAreaData).getJSONObject(Constants_.KEY_VALUE);
            byte c = (byte) valueObject.getIntValue("CleanLoop");
            tv_clean_count.setText(((c & 0xFF) >>> 4) + "/" + (c & 15));
            return true;
        }
        return false;
    }

    /**
     * Same nibble split as getCleanAreaData, read from CleanPartitionData.
     */
    private boolean getCleanRoomData(JSONObject jsonObject) {
        if (jsonObject.containsKey("CleanPartitionData")) {
            JSONObject valueObject = jsonObject.getJSONObject("CleanPartitionData").getJSONObject(Constants_.KEY_VALUE);
            byte c = (byte) valueObject.getIntValue("CleanLoop");
            tv_clean_count.setText(((c & 0xFF) >>> 4) + "/" + (c & 15));
            return true;
        }
        return false;
    }

    /**
     * Skipped once the activity is destroyed, since pushes can arrive late. The mode is saved
     * under the device name plus "workMode" so other screens can read it.
     */
    private void setStatus(int workMode, int batteryState) {
        MyLog.e(TAG, "errorCode = " + errorCode + " workMode = " + workMode + " batteryState = " + batteryState);
        if (isDestroyed()) {
            MyLog.e(TAG, "isDestroyed");
            return;
        }

        SpUtils.saveInt(context, devName + "workMode", workMode);

        String status = DeviceUtils.getStatusStr(context, workMode, errorCode);
        tv_state.setText(status);

        setButtonImageStatus(workMode);
        // The battery image is skipped only when batteryState is -1 and the mode is neither 9 nor
        // 11.
        if (batteryState != -1 || workMode == 9 || workMode == 11) {
            setBatteryImage(workMode, batteryState);
        }

        // Any mode other than 10 hides the remote pad, which closes the local-only pad shown from
        // onClick.
        if (workMode != 10) {
            remoteControlView.setVisibility(View.GONE);
        }

        // The clean-count row is shown only in mode 19.
        if (workMode == 19) {
            rl_clean_count.setVisibility(View.VISIBLE);
        } else {
            rl_clean_count.setVisibility(View.GONE);
        }

        if (workMode == 12) {
            tv_nav.setText(getString(R.string.map_aty_continue));
        } else {
            tv_nav.setText(getString(R.string.plan_clean));
        }

        setAreaAndTime(workMode);
    }

    /**
     * Area and time are shown only in modes 6, 19 and 20. Area is in hundredths, so 1234 shows
     * 12.34㎡; time is whole minutes, so 125 shows 2min.
     */
    private void setAreaAndTime(int workMode) {
        if (workMode == 6 || workMode == 19 || workMode == 20) {
            tv_area.setText((double) cleanArea / 100 + "㎡");
            tv_time.setText(cleanTime / 60 + "min");
        } else {
            tv_time.setText(getString(R.string.map_aty_gang));
            tv_area.setText(getString(R.string.map_aty_gang));
        }
    }

    private void setButtonImageStatus(int workMode) {
        // Only one image is selected at a time, except key point, which covers both 5 and 13.
        image_nav.setSelected(workMode == 6);
        image_standby.setSelected(workMode == 2);
        image_recharge.setSelected(workMode == 8);
        image_key_point.setSelected(workMode == 5 || workMode == 13);
        image_along_wall.setSelected(workMode == 4);
        image_pause.setSelected(workMode == 12);
        image_control.setSelected(workMode == 10);
    }

    private void setBatteryImage(int workMode, int batteryState) {
        image_battery.setImageResource(DisplayUtil.getBatteryImage(workMode, batteryState));
    }

    /**
     * The popup content is rebuilt on each call and shown under anchorView. It is not focusable
     * and has a transparent background; its close icon only dismisses the popup, and errorCode
     * stays unchanged.
     */
    private void showErrorPopup(int errorCode) {
        String status = DeviceUtils.getStatusStr(context, workMode, errorCode);
        tv_state.setText(status);

        View view = LayoutInflater.from(context).inflate(R.layout.popup_error, null);
        view.findViewById(R.id.image_delete).setOnClickListener(v -> {
            if (errorPopupWindow != null) {
                errorPopupWindow.dismiss();
            }
        });
        TextView tv_error = (TextView) view.findViewById(R.id.tv_error);
        tv_error.setText(DeviceUtils.getErrorText(context, errorCode));
        errorPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        errorPopupWindow.setContentView(view);
        errorPopupWindow.setOutsideTouchable(false);
        errorPopupWindow.setFocusable(false);
        errorPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        errorPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        errorPopupWindow.showAsDropDown(anchorView);
    }

    /**
     * The dialog is built once, and its rows send clicks to this activity's onClick, where each
     * case dismisses it.
     */
    private void showMenuDialog() {
        if (moreMenuDialog == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_edit_menu, null);
            moreMenuDialog = DialogUtils.showEditDialog(context, view);
            view.findViewById(R.id.rl_vir_fbd).setOnClickListener(this);
            view.findViewById(R.id.rl_patition).setOnClickListener(this);
            view.findViewById(R.id.rl_wherego).setOnClickListener(this);
            view.findViewById(R.id.rl_manage).setOnClickListener(this);
        }
        moreMenuDialog.show();
    }

    /**
     * The dialog is built once. Dismissing it by any route writes AppRemind 0, and the isShowing
     * check keeps repeated pushes from stacking it.
     */
    private void showTipsDialog() {
        if (messageDialog == null) {
            messageDialog = new MessageDialog(this);
            messageDialog.setOnDismissListener(dialog -> {
                sendAppRemind();
            });
            messageDialog.setMessage(getString(R.string.robot_move_tip));
        }
        if (!messageDialog.isShowing()) {
            messageDialog.show();
        }
    }

    /**
     * The write has a null callback, so its result is not observed.
     */
    private void sendAppRemind() {
        Map map = new HashMap();
        map.put("AppRemind", 0);
        RequestCenter.setProperties(iotId, map, null);
    }

    /**
     * Undoes the channel subscription, downstream listener and EventBus registration from onCreate
     * and initData, then closes the loading dialog and the error popup.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消订阅MQTT主题
        MobileChannel.getInstance().unSubscrbie(Constants_.TOPIC, subscribeListener);
        //取消设置下行监听
        MobileChannel.getInstance().unRegisterDownstreamListener(downstreamListener);
        EventBus.getDefault().unregister(this);
        DialogUtils.closeDialog(loadingDialog);
        if (errorPopupWindow != null && errorPopupWindow.isShowing()) {
            errorPopupWindow.dismiss();
        }
    }
}
