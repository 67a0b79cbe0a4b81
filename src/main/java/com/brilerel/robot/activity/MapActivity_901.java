/*
 * Shows one robot's live map and mode controls, using the device id read from preferences. Data
 * arrives two ways: onResume requests properties and the latest event through send(), and the push
 * listener set up in subcribleData delivers property and event messages. Both paths parse into
 * shared fields such as workMode, batteryState, virtualEN and curMapid, feed overlays, paths and
 * map packets to MapView901, and post the text and icon refresh through wh. Buttons send new work
 * modes through RequestCenter, each gated on the current workMode, and the menu dialog opens the
 * edit and manage screens after checks on the current and saved map. Paged history requests and a
 * chained series of map-packet requests share the start, end, intStart and index fields, so
 * whichever code sets those fields just before a request decides that request's time window.
 */
package com.brilerel.robot.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.badoo.mobile.util.WeakHandler;
import com.brilerel.robot.R;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.entity.ForbiddenInfo;
import com.brilerel.robot.entity.HistoryInfo901;
import com.brilerel.robot.entity.Point;
import com.brilerel.robot.entity.VirTualInfo;
import com.brilerel.robot.request.MyRequestListener;
import com.brilerel.robot.request.RequestCenter;
import com.brilerel.robot.request.RequestManager;
import com.brilerel.robot.request.response.MyResponse;
import com.brilerel.robot.request.response.RequestCallback;
import com.brilerel.robot.request.response.SavedMapInfoCallback;
import com.brilerel.robot.ui.ControlPopupWindow;
import com.brilerel.robot.ui.MapView901;
import com.brilerel.robot.utils.Constants_;
import com.brilerel.robot.utils.DataUtils;
import com.brilerel.robot.utils.DeviceUtils;
import com.brilerel.robot.utils.DialogUtils;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.RealMapDataUtils;
import com.brilerel.robot.utils.SpUtils;
import com.brilerel.robot.utils.TimeUtil;
import com.brilerel.robot.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks for the pager pages, the title buttons and the menu dialog rows in one onClick.
 * It is also the listener for the property and event requests sent through send(), so onResponse
 * branches on the request path.
 */
public class MapActivity_901 extends BaseActivity implements View.OnClickListener, MyRequestListener {

    private final String TAG = MapActivity_901.class.getSimpleName();
    private ImageView image_back;
    private ImageView image_setting;
    private ImageView image_battery;
    private LayoutInflater inflater;
    private String iotId, pdKey;
    private Context context;
    /**
     * Created together with the activity, so runnables posted from request and push callbacks run
     * on the thread that built the screen. The view refreshes that follow parsing go through it.
     */
    private WeakHandler wh = new WeakHandler();
    /**
     * Edit-menu choices passed to sendMapEditMode; the chosen value is kept in editTag and
     * forwarded to the edit screen as EDIT_TAG.
     */
    private final int TAG_FVM = 1;
    private final int TAG_PAT = 2;
    private final int TAG_WHG = 3;
    private final int TAG_MAG = 4;
    private PopupWindow popWnd_error;
    private HashMap<String, Object> params;
    private RequestManager requestManager;
    private View firstView, secondView, anchorView;
    private RelativeLayout rl_nav, rl_standby, rl_pause, rl_recharge;
    private RelativeLayout rl_keypoint, rl_menu, rl_edge, rl_remote;
    private ImageView image_stadby, image_nav, image_pause, image_recharge;
    private ImageView image_keypoint, image_menu, image_alongwall, image_control;
    private ViewPager viewPager;
    private View view1, view2;
    private MapView901 mpView;
    private Dialog enterEdit;
    private TextView tv_state, tv_area, tv_time;
    private int workMode;
    private int virtualEN;
    private int editTag;
    private int curMapid;
    private int savedMapNum;
    private int batteryState;//电池状态
    private int errorCode, cleanArea, cleanTime;
    private ArrayList<Integer> rmidList;
    private List<View> viewList;
    private IMobileSubscrbieListener subscribeListener;
    private IMobileDownstreamListener downstreamListener;
    /**
     * Selects how getRoadData treats a decoded path: REALTIME drops the 32767 marker pair and
     * skips empty segments, while HISTORY keeps every pair and every segment.
     */
    private static final int REALTIME = 1;//实时轨迹
    private static final int HISTORY = 2;//历史轨迹
    private ArrayList<ArrayList<Integer>> realTimePoints;//轨迹经过点
    private ArrayList<ArrayList<Integer>> historyPoints;//轨迹经过点
    private String saveMapString;
    public static Point chPoint;
    private ArrayList<byte[]> realMaplist;
    /**
     * Update time and PackId of the last map packet that getSlamDatas processed, carried across
     * keys and across pushes. A later packet with the same update time and a PackId low half above
     * 1 is appended to the buffered bytes instead of replacing them.
     */
    private int lastUpdateTime = 0;
    private int lastPackid = 0;
    /**
     * Lets getSlamDatas skip one new-time packet whose PackId is exactly 2; it is cleared by that
     * skip and stays true until such a packet arrives.
     */
    private boolean isFirst;
    /**
     * Holds at most one array: the map bytes assembled so far for the current update time, which
     * doConnectByte extends and replaces.
     */
    private ArrayList<byte[]> tempbtList = new ArrayList<>();
    private ControlPopupWindow controlPopup;
    private long start, end;
    /**
     * Start value passed to RealMapDataUtils.getRealMapData. onResponse sets it from the leading
     * ten digits of start, and getRecordMap sets it directly to the current map id.
     */
    private int intStart;
    /**
     * Suffix of the RealMapData key requested by getSlamMapData. It is incremented before each
     * request, so a chain begun at 0 asks for keys 1 to 9.
     */
    private int index = 0;
    /**
     * Map bytes per RealMapData key, handed whole to mpView after each push. Entries are put and
     * overwritten here but never removed.
     */
    private HashMap<String, byte[]> realSlamHm;

    private void getEvent() {
        send(Constants_.PATH_GET_EVENT);
    }

    /**
     * Resetting index here means a map-packet chain started by the properties reply requests from
     * RealMapData1 onward.
     */
    private void getWorkStatus() {
        index = 0;
        send(Constants_.PATH_GET_PROPERTIES);
    }

    /**
     * Reuses the shared params map, clearing it first so the extra keys added by getHistoryRoad do
     * not carry over. Replies come back to this activity's onResponse.
     */
    private void send(String ptah) {
        params.clear();
        params.put(Constants_.KEY_IOT_ID, iotId);
        requestManager.send(ptah, Constants_.API_VERSION_1_0_2, params, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_901);

        // initView must run first: it sets context, which initData uses to read the saved device
        // id, and it creates params and the lists the push listener fills.
        initView();
        initData();
        // Called after initData because iotId is only read there.
        RequestCenter.setTimeZone(iotId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume refetches the properties and the latest event, so state that changed while
        // the screen was hidden is reloaded.
        getWorkStatus();
        getEvent();
    }

    private void initView() {
        isFirst = true;
        context = this;
        inflater = LayoutInflater.from(context);

        // chPoint is static, so each time a screen of this type is created, a new Point replaces
        // the instance that other code can reach.
        chPoint = new Point();

        params = new HashMap<String, Object>();
        viewList = new ArrayList<View>();
        realSlamHm = new HashMap<>();
        realTimePoints = new ArrayList<>();
        historyPoints = new ArrayList<>();
        realMaplist = new ArrayList<>();

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.map_aty_title, "X901"));
        image_back = (ImageView) findViewById(R.id.image_back);
        image_setting = (ImageView) findViewById(R.id.image_setting);
        view1 = (View) findViewById(R.id.view1);
        view2 = (View) findViewById(R.id.view2);
        view1.setSelected(true);

        // pdKey must be read before the control popup is built, because the popup receives it
        // along with the device id read again from preferences.
        pdKey = SpUtils.getSpString(context, "ProductKeyBind");


        firstView = LayoutInflater.from(context).inflate(R.layout.layout_firs_view_901, null);
        secondView = LayoutInflater.from(context).inflate(R.layout.layout_second_view_901, null);
        rl_nav = (RelativeLayout) firstView.findViewById(R.id.rl_nav);
        rl_standby = (RelativeLayout) firstView.findViewById(R.id.rl_standby);
        rl_pause = (RelativeLayout) firstView.findViewById(R.id.rl_pause);
        rl_recharge = (RelativeLayout) firstView.findViewById(R.id.rl_recharge);
        image_nav = (ImageView) firstView.findViewById(R.id.image_nav);
        image_stadby = (ImageView) firstView.findViewById(R.id.image_standby);
        image_pause = (ImageView) firstView.findViewById(R.id.image_pause);
        image_recharge = (ImageView) firstView.findViewById(R.id.image_recharge);

        rl_keypoint = (RelativeLayout) secondView.findViewById(R.id.rl_keypoint);
        rl_menu = (RelativeLayout) secondView.findViewById(R.id.rl_menu);
        rl_edge = (RelativeLayout) secondView.findViewById(R.id.rl_edge);
        rl_remote = (RelativeLayout) secondView.findViewById(R.id.rl_remote);
        image_keypoint = (ImageView) secondView.findViewById(R.id.image_keypoint);
        image_menu = (ImageView) secondView.findViewById(R.id.image_menu);
        image_alongwall = (ImageView) secondView.findViewById(R.id.image_alongwall);
        image_control = (ImageView) secondView.findViewById(R.id.image_control);

        image_battery = (ImageView) findViewById(R.id.image_battery);
        anchorView = (View) findViewById(R.id.view_);
        tv_state = (TextView) findViewById(R.id.tv_state);

        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_time = (TextView) findViewById(R.id.tv_time);


        popWnd_error = new PopupWindow(context);


        RelativeLayout rl = (RelativeLayout) findViewById(R.id.relativeLayout);

        RelativeLayout rlMap = (RelativeLayout) findViewById(R.id.rl_map);
        mpView = new MapView901(context);

        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mpView.setLayoutParams(mParams);
        rlMap.addView(mpView);

        controlPopup = new ControlPopupWindow(MapActivity_901.this, SpUtils.getSpString(context, Constants_.KEY_IOT_ID), pdKey);
        // Clears the remote button's highlight whenever the popup closes, however it was closed.
        controlPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                image_control.setSelected(false);
            }
        });

        viewList.add(firstView);
        viewList.add(secondView);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new MyPageAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
               // Keeps the two page indicators in step with the ViewPager: page 0 selects view1
               // and page 1 selects view2.
               view1.setSelected((i == 0) ? true : false);
               view2.setSelected((i == 1) ? true : false);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        setListener();
    }

    /**
     * The title buttons and both pager pages route to onClick; the menu dialog rows are registered
     * separately in initSetVirtualDialog.
     */
    private void setListener() {
        image_setting.setOnClickListener(this);
        image_back.setOnClickListener(this);

        rl_nav.setOnClickListener(this);
        rl_standby.setOnClickListener(this);
        rl_pause.setOnClickListener(this);
        rl_recharge.setOnClickListener(this);

        rl_keypoint.setOnClickListener(this);
        rl_menu.setOnClickListener(this);
        rl_edge.setOnClickListener(this);
        rl_remote.setOnClickListener(this);

    }


    private void initData() {
        requestManager = new RequestManager();
        iotId = SpUtils.getSpString(context, Constants_.KEY_IOT_ID);

        subcribleData();
    }


    /**
     * Subscribes to the device topic and registers a downstream listener. onDestroy removes both,
     * so it needs these same listener instances.
     */
    private void subcribleData() {
        subscribeListener = new IMobileSubscrbieListener() {
            @Override
            public void onSuccess(String topic) {

            }

            @Override
            public void onFailed(String topic, AError aError) {

            }

            @Override
            public boolean needUISafety() {
                return false;
            }
        };

        // Pushed messages are parsed here: property reports update the shared fields and the view
        // data, and event reports update the error popup.
        downstreamListener = new IMobileDownstreamListener() {
            @Override
            public void onCommand(String msgId, String payLoadJson) {
                MyLog.e(TAG, "test onCommand==:" + payLoadJson);
                JSONObject data = JSONObject.parseObject(payLoadJson);
                // Messages for other devices on the channel are ignored.
                if (iotId.equals(data.getString(Constants_.KEY_IOT_ID))) {
                    // Each property is optional in a push, so a field is updated only when its key
                    // is present; the others keep their previous values.
                    if (msgId.equals(Constants_.METHOD_THING_PROP)) {
                        JSONObject obj = data.getJSONObject(Constants_.KEY_ITEMS);
                        if (obj == null)
                            return;

                        if (obj.containsKey(Constants_.KEY_WORK_MODE)) {
                            JSONObject workObj = obj.getJSONObject(Constants_.KEY_WORK_MODE);
                            workMode = workObj.getIntValue(Constants_.KEY_VALUE);
                        }
                        if (obj.containsKey(Constants_.KEY_BATTERY_STATE)) {
                            JSONObject batteryObj = obj.getJSONObject(Constants_.KEY_BATTERY_STATE);
                            batteryState = batteryObj.getIntValue(Constants_.KEY_VALUE);
                        }
                        if (obj.containsKey(Constants_.KEY_VIRTUAL_EN)) {
                            JSONObject enObj = obj.getJSONObject(Constants_.KEY_VIRTUAL_EN);
                            virtualEN = enObj.getIntValue(Constants_.KEY_VALUE);
                        }
                        // Each of these helpers checks for its own key, so it does nothing when
                        // the push lacks that data.
                        getCurrentMap(obj);
                        getVirDataByObj(obj);
                        getFbdDataByObj(obj);
                        getWhgDataByObj(obj);

                        // A road-data report carries the running area and time together with a
                        // Base64 path. The decoded segment is appended to realTimePoints, and the
                        // whole accumulated list is handed to the view.
                        if (obj.containsKey(Constants_.KEY_RealMapRoadData)) {
                            JSONObject objData = obj.getJSONObject(Constants_.KEY_RealMapRoadData);
                            JSONObject dataValue = objData.getJSONObject(Constants_.KEY_VALUE);
                            cleanArea = dataValue.getIntValue(Constants_.KEY_CLEAN_AREA);
                            cleanTime = dataValue.getIntValue(Constants_.KEY_CLEAN_TIME);
                            String rData = dataValue.getString(Constants_.KEY_RoadData);
                            getRoadData(rData, REALTIME);
                            mpView.setRealTimeRoadData(realTimePoints);
                        }

                        getSelectRoomId(obj);
                        MyLog.e(TAG, "test maps onCommand items===:" + obj.toString());
                        // Map packets under keys RealMapData1 to RealMapData9 are joined and
                        // pushed to the view here, before the single redraw that follows.
                        getSlamDatas(obj);


                        // The text, the icons and the redraw are posted through wh only after all
                        // fields have been updated.
                        wh.post(() -> {
                            setWorkStatus(workMode);
                            mpView.invalidate();
                        });
                    } else if (msgId.equals(Constants_.METHOD_THING_EVENT)) {
                        JSONObject valueData = data.getJSONObject(Constants_.KEY_VALUE);
                        errorCode = valueData.getIntValue(Constants_.KEY_ERRORCODE);
                        setErrorMsg(errorCode);
                    }
                }
            }

            @Override
            public boolean shouldHandle(String topic) {
                return true;
            }
        };
        MobileChannel.getInstance().subscrbie(Constants_.TOPIC, subscribeListener);
        MobileChannel.getInstance().registerDownstreamListener(true, downstreamListener);
    }

    /**
     * The byte cast passes only the low eight bits of the partition value to
     * TimeUtil.getClockRoomID; for example, 300 becomes 44. setRoomID then recolours the listed
     * rooms.
     */
    private void getSelectRoomId(JSONObject obj) {
        if (obj.containsKey(Constants_.KEY_CleanPartitionData)) {
            JSONObject objData = obj.getJSONObject(Constants_.KEY_CleanPartitionData);
            JSONObject dataValue = objData.getJSONObject(Constants_.KEY_VALUE);
            int checkMap = dataValue.getIntValue(Constants_.KEY_PartitionData);
            MyLog.e(TAG, "test checkroom:" + checkMap);
            rmidList = TimeUtil.getClockRoomID((byte) checkMap);
            setRoomID();
        }
    }

    /**
     * The mode sent for each button is the same value that its guard compares with workMode.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_back://返回
                finish();
                break;
            case R.id.image_setting://设置
                Intent intent2 = new Intent(context, SettingActivity_900.class);
                startActivity(intent2);
                break;
            // Each mode button returns early if the robot already reports that mode, so repeated
            // taps send nothing.
            case R.id.rl_nav://导航模式
                if (workMode == 6)
                    return;
                sendWorkMode(6);
                break;
            case R.id.rl_standby://加载地图/待机
                if (workMode == 2)
                    return;
                sendWorkMode(2);
                break;
            case R.id.rl_pause://暂停
                if (workMode == 12)
                    return;
                sendWorkMode(12);
                break;
            case R.id.rl_recharge://回充
                if (workMode == 8)
                    return;
                // While workMode is 9, the recharge, spot and edge buttons show the charging
                // message instead of sending a mode.
                if (workMode == 9) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_charging));
                    return;
                }
                sendWorkMode(8);
                break;
            case R.id.rl_keypoint://定点
                if (workMode == 5)
                    return;
                if (workMode == 9) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_charging));
                    return;
                }
                sendWorkMode(5);
                break;
            case R.id.rl_edge://沿边
                if (workMode == 4)
                    return;
                if (workMode == 9) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_charging));
                    return;
                }
                sendWorkMode(4);
                break;
            case R.id.rl_menu://菜单
                initSetVirtualDialog();
                break;
            case R.id.rl_remote://手动控制
                // Manual control opens only in modes 2 and 10; in any other mode a can't-execute
                // message is shown.
                if (workMode == 2 || workMode == 10) {
                    controlPopup.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
                } else {
                    ToastUtils.showToast(context, getString(R.string.map_aty_can_not_execute));
                }
                break;
            // These rows exist only inside the dialog built by initSetVirtualDialog, so enterEdit
            // is always set when these cases run. Each case dismisses the dialog before running
            // its checks.
            case R.id.rl_vir_fbd://虚拟墙禁区划分
                enterEdit.dismiss();
                // Virtual-wall editing needs the current map to be saved (savedMapNum not -1) and
                // virtualEN equal to 1; only then is mode 7 sent.
                if (savedMapNum == -1) {
                    showSaveMapTipsDialog(1);
                    return;
                }
                if (virtualEN != 1) {
                    ToastUtils.showToast(context,getString(R.string.vir_unenble));
                    return;
                }
                sendMapEditMode(TAG_FVM);
                break;
            // Room partition and clean-area editing share the checks in judgeCanIntent, which
            // returns true once it has already shown a message or dialog.
            case R.id.rl_patition://房间划分
                enterEdit.dismiss();
                if (judgeCanIntent())
                    return;
                sendMapEditMode(TAG_PAT);
                break;
            case R.id.rl_wherego://清扫区域
                enterEdit.dismiss();
                if (judgeCanIntent())
                    return;
                sendMapEditMode(TAG_WHG);
                break;
            // Map management is allowed only in modes 1, 2, 9 and 16, the same set that
            // judgeWorkMode accepts.
            case R.id.rl_manage://地图管理
                enterEdit.dismiss();
                if (workMode != 2 && workMode != 1 && workMode != 9 && workMode != 16) {
                    ToastUtils.showToast(context, getString(R.string.cant_select_map));
                    return;
                }
                sendMapEditMode(TAG_MAG);
                break;
        }
    }


    /**
     * For TAG_FVM, the edit screen opens only after the mode 7 request succeeds, inside
     * sendWorkMode's callback, which reads the editTag set here. TAG_MAG, TAG_WHG and TAG_PAT open
     * their screens at once.
     */
    private void sendMapEditMode(int tag) {
        editTag = tag;
        if (tag == TAG_FVM) {
            sendWorkMode(7);
        }

        if (tag == TAG_MAG) {
            startActivity(new Intent(this, MapManageActivity901.class));
        }

        if (tag == TAG_WHG || tag == TAG_PAT) {

            Intent intent = new Intent(this, MapEditActivity901.class);
            intent.putExtra("EDIT_TAG", editTag);
            startActivity(intent);
        }


    }

    /**
     * Checks run in this order: work mode, then whether a current map exists, then whether that
     * map is saved. The first failing check shows its own message or dialog and returns true.
     */
    private boolean judgeCanIntent() {
        if (judgeWorkMode())
            return true;
        // A curMapid of 0 means no map is selected. If any saved id is non-zero, the user is sent
        // to pick one; otherwise a tips dialog is shown.
        if (curMapid == 0) {
            if (isHasHistory()) {
                showCleanOrSelect();
                return true;
            } else {
                showTipsDialog();
                return true;
            }
        }

        // savedMapNum is -1 when getCurrentMap found the current id missing from the saved list.
        if (savedMapNum == -1) {
            showSaveMapTipsDialog(2);
            return true;
        }

        return false;
    }

    /**
     * Decodes the Base64 saved-map string and reads it four bytes at a time through
     * DataUtils.getMapID. The first non-zero id returns true; an empty or null string returns
     * false.
     */
    private boolean isHasHistory() {
        int number = 0;
        if (!TextUtils.isEmpty(saveMapString)) {
            byte[] mapIdByte = Base64.decode(saveMapString, Base64.DEFAULT);
            for (int i = 0; i < mapIdByte.length; i += 4) {
                number = DataUtils.getMapID(mapIdByte[i], mapIdByte[i + 1], mapIdByte[i + 2], mapIdByte[i + 3]);
                if (number != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shows a message and returns true unless workMode is 1, 2, 9 or 16.
     */
    private boolean judgeWorkMode() {
        if (workMode != 2 && workMode != 9 && workMode != 1 && workMode != 16) {
            ToastUtils.showToast(context, getString(R.string.no_work_mode));
            return true;
        }
        return false;
    }

    /**
     * Area and time are shown only in modes 6, 8 and 5; all other modes show dashes.
     */
    private void setWorkStatus(int workMode) {
        if (workMode == 6
                || workMode == 8
                || workMode == 5) {
            // cleanArea is divided by 100 and cleanTime by 60 using integer division, so values of
            // 1234 and 125 display as 12.34㎡ and 2min.
            tv_area.setText((double) cleanArea / 100.00 + "㎡");
            tv_time.setText(cleanTime / 60 + "min");
        } else {
            tv_area.setText("——");
            tv_time.setText("——");
        }

        // A batteryState of -1 leaves the battery icon as it was.
        tv_state.setText(DeviceUtils.getStatusStr(context, workMode, errorCode));
        if (batteryState != -1)
            setBatteryImage(workMode, batteryState);

        if (virtualEN == 1) {//启用虚拟墙时选中菜单
            image_menu.setSelected(true);
        }
        setImageStatus();

        controlPopup.setStatus(workMode);
    }


    /**
     * In mode 9 the icon shows full at 98 and above and charging below that. In other modes the
     * bands are up to 6, 7 to 34, 35 to 74, and 75 and above, so a value of 35 gives the third
     * icon.
     */
    public void setBatteryImage(int workMode, int batteryValue) {
        if (workMode == 9) {
            if (batteryValue >= 98) {//充满电
                image_battery.setImageResource(R.drawable.map_aty_charge_full);
            } else {
                image_battery.setImageResource(R.drawable.map_aty_charging);
            }
        } else {
            if (batteryValue <= 6)
                image_battery.setImageResource(R.drawable.map_aty_battery1);
            else if (batteryValue < 35)
                image_battery.setImageResource(R.drawable.map_aty_battery2);
            else if (batteryValue < 75)
                image_battery.setImageResource(R.drawable.map_aty_battery3);
            else
                image_battery.setImageResource(R.drawable.map_aty_battery4);
        }
    }

    /**
     * Each icon is selected exactly when workMode matches its button's mode. Standby also lights
     * for mode 1, and the menu lights for mode 15 or whenever virtualEN is 1.
     */
    public void setImageStatus() {
        image_nav.setSelected(workMode == 6);
        image_stadby.setSelected((workMode == 2 || workMode == 1));
        image_pause.setSelected(workMode == 12);
        image_recharge.setSelected(workMode == 8);
        image_keypoint.setSelected(workMode == 5);
        image_menu.setSelected(workMode == 15 || virtualEN == 1);
        image_alongwall.setSelected(workMode == 4);
    }


    /******************************************错误提示******************************************************************************/
    private void showErrorPopup(int content) {
        // The status line is refreshed with the error code passed in, and a new content view is
        // inflated for the shared popup every time.
        tv_state.setText(DeviceUtils.getStatusStr(context, workMode, content));
        View main_WndView = LayoutInflater.from(context).inflate(R.layout.popup_error, null);
        initErrorPopup(content, main_WndView);
        popWnd_error.setBackgroundDrawable(new ColorDrawable(0));//设置背景透明背景
        popWnd_error.setContentView(main_WndView);
        // The popup is neither focusable nor closed by outside touches, so the screen behind it
        // stays usable. Only the delete icon or a zero error code closes it.
        popWnd_error.setOutsideTouchable(false);
        popWnd_error.setFocusable(false);
        popWnd_error.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popWnd_error.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Shown as a full-width drop-down below anchorView.
        popWnd_error.showAsDropDown(anchorView);
    }

    public void initErrorPopup(int content, View view) {
        TextView tv_error = (TextView) view.findViewById(R.id.tv_error);
        ImageView image_delete = (ImageView) view.findViewById(R.id.image_delete);
        String error = DeviceUtils.getErrorText(context, content);
        tv_error.setText(error);
        image_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (popWnd_error != null) {
                    popWnd_error.dismiss();
                }
            }
        });

    }


    /**
     * A zero code dismisses the popup if it is showing; any other code shows the popup again with
     * that code's text.
     */
    private void setErrorMsg(int content) {
        if (content == 0) {
            if (popWnd_error != null && popWnd_error.isShowing()) {
                popWnd_error.dismiss();
            }
        } else {
            showErrorPopup(content);
        }
    }

    /**
     * A new dialog and menu view are built on every tap and stored in enterEdit, so the row
     * handlers in onClick can dismiss it.
     */
    private void initSetVirtualDialog() {
        View dialog_menu = inflater.inflate(R.layout.dialog_edit_menu, null);
        enterEdit = DialogUtils.showSelectDialog(context, dialog_menu, 3);
        enterEdit.show();
        RelativeLayout rl_vitual_fbd = (RelativeLayout) dialog_menu.findViewById(R.id.rl_vir_fbd);
        RelativeLayout rl_patition = (RelativeLayout) dialog_menu.findViewById(R.id.rl_patition);
        RelativeLayout rl_wherego = (RelativeLayout) dialog_menu.findViewById(R.id.rl_wherego);
        RelativeLayout rl_manage = (RelativeLayout) dialog_menu.findViewById(R.id.rl_manage);

        rl_vitual_fbd.setOnClickListener(this);
        rl_manage.setOnClickListener(this);
        rl_patition.setOnClickListener(this);
        rl_wherego.setOnClickListener(this);


    }

    private void showTipsDialog() {
        View dialog_patition_tips = inflater.inflate(R.layout.dialog_patition_tips, null);
        Dialog tipsDialog = DialogUtils.showTipsDialog(context, dialog_patition_tips);
        tipsDialog.setCanceledOnTouchOutside(false);
        Button bnt_know = (Button) dialog_patition_tips.findViewById(R.id.bnt_know);
        tipsDialog.show();
        bnt_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipsDialog.dismiss();
            }
        });
    }

    /**
     * enterType 1 comes from virtual-wall editing and selects the save_map_vir text. Any other
     * value, such as the 2 passed by judgeCanIntent, selects save_map_.
     */
    private void showSaveMapTipsDialog(int enterType) {
        View dialog_patition_tips = inflater.inflate(R.layout.dialog_patition_tips, null);
        Dialog saveMaptips = DialogUtils.showTipsDialog(context, dialog_patition_tips);
        saveMaptips.setCanceledOnTouchOutside(false);
        Button bnt_know = (Button) dialog_patition_tips.findViewById(R.id.bnt_know);
        TextView tv_tips_title = (TextView) dialog_patition_tips.findViewById(R.id.tv_tips_title);
        TextView tv_tips_type = (TextView) dialog_patition_tips.findViewById(R.id.tv_tips_type);
        tv_tips_title.setText(getString(R.string.save_map));
        tv_tips_type.setText(getString((enterType == 1 ? R.string.save_map_vir : R.string.save_map_)));
        saveMaptips.show();
        bnt_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveMaptips.dismiss();
            }
        });
    }


    /**
     * description 选择 清扫方式的弹框
     */
    private void showCleanOrSelect() {
        View view = LayoutInflater.from(context).inflate(R.layout.select_clean_dialog, null);
        final Dialog selectDialog = DialogUtils.showUnifyDialog(context, view);
        selectDialog.show();
        selectDialog.setCanceledOnTouchOutside(false);
        TextView tv_new_clean = (TextView) view.findViewById(R.id.tv_new_clean);
        TextView tv_select_map = (TextView) view.findViewById(R.id.tv_select_map);
        TextView tv_select_cancle = (TextView) view.findViewById(R.id.tv_select_cancle);
        View view_newclean = (View) view.findViewById(R.id.view_newclean);
        // The new-clean option and its divider are hidden, leaving only choosing a saved map or
        // cancelling.
        view_newclean.setVisibility(View.GONE);
        tv_new_clean.setVisibility(View.GONE);

        tv_select_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDialog.dismiss();
                startActivity(new Intent(MapActivity_901.this, MapManageActivity901.class));
            }
        });

        tv_select_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDialog.dismiss();

            }
        });
    }


    /**
     * Serves the two fixed pages from viewList. instantiateItem returns the view itself as the
     * page key, which is why isViewFromObject compares by identity.
     */
    private class MyPageAdapter extends PagerAdapter {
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
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


    /**
     * The mode travels as the request tag, so the callback can tell which mode succeeded. Only
     * mode 7 leads anywhere: it opens the edit screen with editTag. Failures are ignored here.
     */
    private void sendWorkMode(int workMode) {
        sendWorkMode(workMode, new RequestCallback() {
            @Override
            public void onSuccess(MyResponse response) {
                int mode = (Integer) response.getTag();
                MyLog.e(TAG, "test sendWorkMode:" + mode);
                if (mode == 7) {
                    Intent intent = new Intent(MapActivity_901.this, MapEditActivity901.class);
                    intent.putExtra("EDIT_TAG", editTag);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    /**
     * Sends a single workMode property through RequestCenter.setProperties, with the boxed mode as
     * the tag that the callback casts back to Integer.
     */
    private void sendWorkMode(int workMode, RequestCallback callback) {
        Map workModelValue = new HashMap<>(5);
        workModelValue.put(Constants_.KEY_WORK_MODE, workMode);
        RequestCenter.setProperties(iotId, workModelValue, Integer.valueOf(workMode), callback);
    }


    /**
     * Walks keys RealMapData1 to RealMapData9 in the push. A packet with a new update time
     * replaces the buffer, while later packets with the same update time are appended by
     * doConnectByte. The current bytes are stored in realSlamHm under each key.
     */
    private void getSlamDatas(JSONObject obj) {

        for (int i = 1; i < 10; i++) {
            realMaplist.clear();
            String relaMapKey = Constants_.KEY_RealMapData + i;
            if (obj.containsKey(relaMapKey)) {
                JSONObject objData = obj.getJSONObject(relaMapKey);
                JSONObject dataValue = objData.getJSONObject(Constants_.KEY_VALUE);

                // RealMapDataUtils.decodeSlamByte decodes the value; realMaplist is cleared before
                // every key, so decoding always starts from an empty list.
                byte[] realMapByte = RealMapDataUtils.decodeSlamByte(dataValue, realMaplist);

                int intTime = dataValue.getIntValue(Constants_.KEY_UpdateTime);
                int packid = dataValue.getIntValue("PackId");
                // The cast keeps only the low 16 bits of PackId, as a signed value; the high half
                // is only logged. For a PackId of 65538, shPackid is 2 and packid >> 16 is 1.
                short shPackid = (short) packid;


                MyLog.e(TAG, "getSlamDatas length ==:" + intTime + "," + lastUpdateTime + "<->" + (packid >> 16) + "," + shPackid + "," + realMapByte.length + "," + relaMapKey);
                // The same update time together with a low half above 1 marks a continuation
                // packet.
                if (intTime == lastUpdateTime && shPackid > 1) {

                    // A repeat of the PackId just processed is not appended a second time.
                    if (packid != lastPackid) {
                        doConnectByte(relaMapKey, realMapByte);
                    }

                } else {
                    // For the first new-time packet whose PackId is exactly 2, nothing is stored,
                    // and lastPackid and lastUpdateTime keep their values because continue skips
                    // their update.
                    if (isFirst && shPackid == 2 && packid == 2) {
                        isFirst = false;
                        continue;
                    }
                    // A new update time starts a fresh buffer that holds only this packet's bytes.
                    tempbtList.clear();
                    tempbtList.add(realMapByte);
                    realSlamHm.put(relaMapKey, realMapByte);
                    MyLog.e(TAG, "getSlamDatas noconnect==:" + realMapByte.length + ",");
                }
                // Recorded after both branches, so the next key or the next push is compared
                // against this packet.
                lastPackid = packid;
                lastUpdateTime = intTime;
            }
        }
        // The view receives the whole map even when the push contained none of the keys.
        mpView.setRealMapData(realSlamHm);
    }


    /**
     * Joins the buffered bytes with this packet minus its first 8 bytes; for example, 100 buffered
     * bytes and a 40-byte packet give 132. The joined array replaces the buffer and is stored
     * under this packet's key.
     */
    private void doConnectByte(String relaMapKey, byte[] realMapByte) {
        byte[] fristByte = tempbtList.get(0);
        byte[] okByte = new byte[fristByte.length + realMapByte.length - 8];

        System.arraycopy(fristByte, 0, okByte, 0, fristByte.length);
        System.arraycopy(realMapByte, 8, okByte, fristByte.length, realMapByte.length - 8);
        MyLog.e(TAG, "getSlamDatas doConnectByte==:" + okByte.length + ",");
        tempbtList.clear();
        tempbtList.add(okByte);
        realSlamHm.put(relaMapKey, okByte);
    }


    /*************************解析* 轨迹数据***********************************************************************************************/
    private void getRoadData(String encodeData, int dataType) {

        // Every four bytes become two coordinates, two bytes per DataUtils.bytesToInt call, each
        // shifted by 750; for example, -20 and 15 are stored as 730 and 765. An empty or null
        // string adds nothing.
        if (!TextUtils.isEmpty(encodeData)) {
            byte[] byteBuffers = Base64.decode(encodeData, Base64.DEFAULT);

            if (byteBuffers != null) {
                int date0;
                int date1;
                int position0;
                int position1;
                byte[] byte0;
                byte[] byte1;
                int length = byteBuffers.length;
                ArrayList<Integer> currentPoints = new ArrayList<>();
                for (int i = 0; i < length; i += 4) {
                    byte0 = new byte[]{byteBuffers[i], byteBuffers[i + 1]};
                    byte1 = new byte[]{byteBuffers[i + 2], byteBuffers[i + 3]};
                    date0 = DataUtils.bytesToInt(byte0, 0);
                    date1 = DataUtils.bytesToInt(byte1, 0);

                    // In real-time data the pair 32767, 32767 is only logged. History data has no
                    // such check, so the same pair is stored as 33517, 33517.
                    if (dataType == REALTIME && date0 == 32767 && date1 == 32767) {
                        MyLog.e(TAG, "getRoadData clear map:" + date0 + "," + date1);
                    } else {
                        position0 = date0 + 750;
                        currentPoints.add(position0);
                        position1 = date1 + 750;
                        currentPoints.add(position1);
                    }
                }
                // Real-time segments are kept only when they hold points; history segments are
                // appended even when they are empty.
                if (dataType == REALTIME) {
                    if (currentPoints.size() > 0) {
                        realTimePoints.add(currentPoints);
                    }
                } else if (dataType == HISTORY) {
                    historyPoints.add(currentPoints);
                }
            }
        }
    }

    /**
     * Requests recorded road data between start and end in ascending order, at most 200 items per
     * page. Each page is decoded into historyPoints, and the growing list is passed to the view.
     */
    private void getHistoryRoad() {
        params.clear();
        params.put(Constants_.KEY_IOT_ID, iotId);
        params.put("identifier", Constants_.KEY_RealMapRoadData);
        params.put("start", start);
        params.put("end", end);
        params.put("limit", 200);
        params.put("order", "asc");

        requestManager.send(Constants_.PATH_TIMELINE_GET, Constants_.API_VERSION_1_0_0, params, new MyRequestListener() {
            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                String end_content = response.getData().toString();
                long endTimes;
                MyLog.e(TAG, "test getHsitoryRoad:" + end_content + "," + start + "," + end);
                JSONObject obj = JSONObject.parseObject(end_content);
                JSONArray array = obj.getJSONArray(Constants_.KEY_ITEMS);
                if (array.size() > 0) {
                    // Each page overwrites cleanArea and cleanTime with the values from its last
                    // record.
                    cleanArea = array.getJSONObject(array.size() - 1).getJSONObject(Constants_.KEY_DATA).getIntValue(Constants_.KEY_CLEAN_AREA);
                    cleanTime = array.getJSONObject(array.size() - 1).getJSONObject(Constants_.KEY_DATA).getIntValue(Constants_.KEY_CLEAN_TIME);
                }
                int size = array.size();
                for (int i = 0; i < size; i++) {
                    JSONObject myObj = array.getJSONObject(i);
                    String rData = myObj.getJSONObject(Constants_.KEY_DATA).getString(Constants_.KEY_RoadData);
                    getRoadData(rData, HISTORY);
                }
                // 满页时从最后一条的时间继续请求下一页
                if (array.size() > 0) {
                    endTimes = array.getJSONObject(array.size() - 1).getLong("timestamp");
                    // The endTimes > start test stops paging when the last timestamp does not move
                    // past start; without it, the same request would repeat.
                    if (array.size() == 200 && endTimes > start) {
                        start = endTimes;
                        getHistoryRoad();
                    }
                }
                // Called after every page, including pages that start another request.
                mpView.setHistoryRoadData(historyPoints);
            }

            @Override
            public void onFailure(IoTRequest request, Exception e) {
                MyLog.e(TAG, "getHistoryRoad onFailure e = " + e.toString());
            }
        });
    }

    /**
     * Increments index first, so a chain begun at 0 requests RealMapData1. start, end and intStart
     * are read from the fields as they stand at the moment of the call.
     */
    private void getSlamMapData() {
        MyLog.e(TAG, "test two map getSlamMapData:" + index);
        index++;
        String relaMapKey = Constants_.KEY_RealMapData + index;
        RealMapDataUtils.getRealMapData(iotId, relaMapKey, start, end, intStart, dataCallBack);
    }

    RealMapDataUtils.DecodeDataCallBack dataCallBack = new RealMapDataUtils.DecodeDataCallBack() {
        @Override
        public void decodeSuccess() {
            MyLog.e(TAG, "test chouqv decodeSuccess:");
            // Each decoded key requests the next one until index reaches 9, so one chain asks for
            // keys 1 to 9 at most.
            if (index < 9) {
                MyLog.e(TAG, "test two map RealMapDataUtils.DecodeDataCallBack:");
                getSlamMapData();
            }
        }

        @Override
        public void getMapDone(HashMap<String, byte[]> mapList) {
            // Only a non-empty result is shown. RealMapDataUtils.slamByteHm is cleared in the same
            // posted runnable, after the view has taken the map.
            if (mapList != null && mapList.size() > 0) {
                wh.post(() -> {
                    MyLog.e(TAG, "test chouqv getMapDone:" + mapList.size());
                    mpView.setIDMapData(mapList);
                    mpView.invalidate();
                    RealMapDataUtils.slamByteHm.clear();
                });
            }
        }
    };


    /**
     * Handles replies to send() for properties and the latest event. Replies with any code other
     * than 200 are dropped.
     */
    @Override
    public void onResponse(IoTRequest request, IoTResponse response) {
        MyLog.e(TAG, "test onResponse11==:" + response.getCode());
        if (response.getCode() == 200) {
            String path = request.getPath();
            String content = response.getData().toString();
            MyLog.e(TAG, "test onResponse==:" + path + "," + content);
            if (path.equals(Constants_.PATH_GET_PROPERTIES)) {
                JSONObject data = JSONObject.parseObject(content);
                workMode = data.getJSONObject(Constants_.KEY_WORK_MODE).getIntValue(Constants_.KEY_VALUE);
                batteryState = data.getJSONObject(Constants_.KEY_BATTERY_STATE).getIntValue(Constants_.KEY_VALUE);
                virtualEN = data.getJSONObject(Constants_.KEY_VIRTUAL_EN).getIntValue(Constants_.KEY_VALUE);
                //初始化一些数据

                start = data.getJSONObject(Constants_.KEY_REAL_TIME_MAP_START).getLongValue(Constants_.KEY_TIME);
                // At this point start holds the real-time map start from the properties.
                // getCurrentMap below may overwrite start, end and intStart through getRecordMap
                // before the check that follows.
                getChagrgePosition(data);
                getCurrentMap(data);
                getSelectRoomId(data);
                getVirDataByObj(data);
                getFbdDataByObj(data);
                getWhgDataByObj(data);

                MyLog.e(TAG, "getProperties onResponse workMode=:" + workMode + "," + start + ",");
                // History paths and map packets are fetched only in modes 6, 12 and 8 with a
                // non-zero start. None of these modes is in isNeedGetMap's set, so getRecordMap
                // cannot start a second chain from the same reply.
                if ((workMode == 6 || workMode == 12 || workMode == 8) && start != 0) {
                    end = System.currentTimeMillis();
                    // The leading ten digits of the millisecond start become whole seconds for
                    // intStart. historyPoints is emptied so that paging rebuilds it from scratch.
                    String intStr = Long.toString(start).substring(0, 10);
                    intStart = Integer.parseInt(intStr);
                    historyPoints.clear();
                    getHistoryRoad();

                    MyLog.e(TAG, "test two map getProperties:");
                    getSlamMapData();

                }

                wh.post(() -> {
                    setWorkStatus(workMode);
                    mpView.invalidate();
                });

            } else if (path.equals(Constants_.PATH_GET_EVENT)) {
                MyLog.e(TAG, "getEvent onResponse content:" + content);
                // Only the first element of the event array is read, and its error code updates
                // the popup.
                JSONArray jsonArray = JSONObject.parseArray(content);
                if (jsonArray != null && jsonArray.size() > 0) {
                    JSONObject valueObj = (JSONObject) jsonArray.get(0);
                    JSONObject event = valueObj.getJSONObject(Constants_.KEY_EVENTBODY);
                    errorCode = event.getIntValue(Constants_.KEY_ERRORCODE);
                    wh.post(() -> {
                        setErrorMsg(errorCode);
                    });
                }
            }
        }
    }

    /**
     * Only failures of set-properties requests show the timeout message; all other failures are
     * ignored.
     */
    @Override
    public void onFailure(IoTRequest request, Exception e) {
        String path = request.getPath();
        if (path.equals(Constants_.PATH_SET_PROPERTIES)) {
            wh.post(() -> {
                ToastUtils.showToast(context, getString(R.string.consume_aty_conn_timeout));
            });
            MyLog.e(TAG, "set properties failure:" + e.toString());

        }
    }

    /**
     * Reads the selected map id and the Base64 list of saved ids. An id above 0 loads either the
     * saved copy or the recorded packets; with an id of 0, savedMapNum keeps its earlier value.
     */
    private void getCurrentMap(JSONObject data) {
        if (data.containsKey(Constants_.KEY_SAVE_MAP)) {
            JSONObject map = data.getJSONObject(Constants_.KEY_SAVE_MAP);
            JSONObject mapValue = map.getJSONObject(Constants_.KEY_VALUE);
            curMapid = mapValue.getIntValue(Constants_.KEY_SELECTED_MAP_ID);
            saveMapString = mapValue.getString(Constants_.KEY_SAVE_MAP_ID);

            if (curMapid > 0) {
                // DataUtils.isSaved gives -1 when the id is not among the saved ones; otherwise it
                // gives the slot number used to build the saved-map identifier.
                savedMapNum = DataUtils.isSaved(saveMapString, curMapid);
                if (savedMapNum == -1) {
                    getRecordMap(curMapid);
                } else {
                    getSavedMap(savedMapNum);
                }
            }
        }
    }

    private void getSavedMap(int savedMapNum) {
        // The local start and end shadow the fields, so this request leaves the time window of the
        // map-packet chain untouched.
        long start = DataUtils.getLongStart(curMapid);
        long end = System.currentTimeMillis();

        // The slot number is appended to the key; for example, slot 2 gives the value of
        // KEY_SaveMapDataX9 followed by 2.
        String identify = Constants_.KEY_SaveMapDataX9 + savedMapNum;
        RequestCenter.getSavedMapInfo(iotId, identify, start, end, new SavedMapInfoCallback() {
            @Override
            public void onDecodeSuccess(String data) {
                if (!TextUtils.isEmpty(data)) {
                    HistoryInfo901 historyInfo901 = DataUtils.decodeHistoty901(data, "");
                    if (historyInfo901 != null) {
                        mpView.updateMapidMap(historyInfo901);
                        mpView.invalidate();
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * A null position leaves the view's charge point unchanged.
     */
    private void getChagrgePosition(JSONObject data) {
        Point point = DataUtils.decodeChargePosition(data);
        if (point != null) {
            mpView.setChargePosition(point.x, point.y);
        }
    }


    /**
     * Overwrites the shared start, end and intStart fields used by getSlamMapData. index is
     * reset before a new chain starts, so its key sequence starts again from RealMapData1.
     */
    private void getRecordMap(int curMapid) {
        end = System.currentTimeMillis();
        start = DataUtils.getLongStart(curMapid);
        intStart = curMapid;
        if (isNeedGetMap()) {
            MyLog.e(TAG, "test two map getRecordMap:");
            index = 0;
            getSlamMapData();
        }

    }

    /**
     * Recorded map packets are fetched only in modes 1, 2, 9, 11, 16 and 17.
     */
    private boolean isNeedGetMap() {
        if (workMode == 1 || workMode == 2 || workMode == 9 || workMode == 11 || workMode == 16 || workMode == 17)
            return true;

        return false;
    }

    /**
     * Empty values are skipped, so the view keeps its previous virtual walls; the forbidden-area
     * and clean-area helpers below behave the same way.
     */
    private void getVirDataByObj(JSONObject data) {
        if (data.containsKey(Constants_.KEY_VirtualWallData)) {
            JSONObject virObj = data.getJSONObject(Constants_.KEY_VirtualWallData);
            String virDataStr = virObj.getString(Constants_.KEY_VALUE);
            if (!virDataStr.isEmpty()) {
                getVirData(virDataStr);
            }
        }
    }

    private void getFbdDataByObj(JSONObject data) {
        if (data.containsKey(Constants_.KEY_ForbiddenAreaData)) {
            JSONObject fbdObj = data.getJSONObject(Constants_.KEY_ForbiddenAreaData);
            String fbdDataStr = fbdObj.getString(Constants_.KEY_VALUE);
            if (!fbdDataStr.isEmpty()) {
                getFbdData(fbdDataStr);
            }
        }
    }

    private void getWhgDataByObj(JSONObject data) {
        if (data.containsKey(Constants_.KEY_CleanAreaData)) {
            JSONObject whgObj = data.getJSONObject(Constants_.KEY_CleanAreaData);
            JSONObject whgValueObj = whgObj.getJSONObject(Constants_.KEY_VALUE);
            String whgDataStr = whgValueObj.getString(Constants_.KEY_AreaData);

            if (!whgDataStr.isEmpty()) {
                getWhgData(whgDataStr);
            }
        }
    }

    /**
     * Replaces the contents of a static list on MapView901, shared by every instance of that
     * class, rather than replacing the list object itself.
     */
    private void getVirData(String mixData) {
        ArrayList<VirTualInfo> virData = DataUtils.decodeVirData(mixData, false);
        MapView901.vtInfoList.clear();
        MapView901.vtInfoList.addAll(virData);
    }

    private void getFbdData(String mixData) {
        ArrayList<ForbiddenInfo> fbdData = DataUtils.decodeFbdData(mixData, false);
        MapView901.fbdInfoList.clear();
        MapView901.fbdInfoList.addAll(fbdData);
    }

    private void getWhgData(String mixData) {
        ArrayList<ForbiddenInfo> whgData = DataUtils.decodeWhgData(mixData, false, 0);
        MapView901.whgInfoList.clear();
        MapView901.whgInfoList.addAll(whgData);
    }

    /**
     * Each room tag indexes the view's maps at tag - 10; for example, tag 12 uses entry 2. The
     * colour from hms is copied into drawHm at that entry.
     */
    private void setRoomID() {

        if (rmidList != null && rmidList.size() > 0) {
            int size = rmidList.size();
            for (int i = 0; i < size; i++) {
                int tag = rmidList.get(i);
                if (MapView901.drawHm != null && MapView901.hms != null)
                    MapView901.drawHm.get(tag - 10).setColor(MapView901.hms.get(tag - 10).getColor());
            }
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Removes the same listener instances registered in subcribleData, so the subscription lasts
     * until the activity is destroyed, not merely stopped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MobileChannel.getInstance().unSubscrbie(Constants_.TOPIC, subscribeListener);
        MobileChannel.getInstance().unRegisterDownstreamListener(downstreamListener);
    }

}
