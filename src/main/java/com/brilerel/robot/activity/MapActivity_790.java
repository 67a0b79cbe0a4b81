/*
 * Shows a cleaning robot's live state and cleaning map on one screen, and sends the robot commands
 * through the cloud SDK. Status comes from several sources: a device query on resume, which falls
 * back to a property fetch on one error code, pushed property updates, and command replies. Each
 * of these reaches setStatus, which switches between full-screen GIFs and the map and updates the
 * buttons and stored preferences. Map points come from a paged history query when the window gains
 * focus, then from a realtime push subscription. Both decode the same packed byte records into
 * pointList and redraw through drawMap onto a bitmap sized to the map view. A touch listener pans
 * and zooms that bitmap with an image matrix.
 */
package com.brilerel.robot.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.cloudservice.VoidCallback;
import com.accloud.service.ACClassDataMgr;
import com.accloud.service.ACDeviceDataMgr;
import com.accloud.service.ACDeviceMsg;
import com.accloud.service.ACException;
import com.accloud.service.ACMsg;
import com.accloud.service.ACObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.brilerel.robot.R;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.entity.PropertyInfo;
import com.brilerel.robot.entity.RealTimeMapInfo;
import com.brilerel.robot.ui.ControlPopupWindow;
import com.brilerel.robot.utils.AlertDialogUtils;
import com.brilerel.robot.utils.DataUtils;
import com.brilerel.robot.utils.DeviceUtils;
import com.brilerel.robot.utils.DisplayUtil;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.SpUtils;
import com.brilerel.robot.utils.TimeUtil;
import com.brilerel.robot.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 把所有状态在一场景来完成。
 */
public class MapActivity_790 extends BaseActivity implements View.OnClickListener {

    private final String TAG = MapActivity_790.class.getSimpleName();
    /**
     * Taken from content[3] == 1 or from the vacuum property. It is passed to setStatus, which
     * stores it only when a battery level comes with it.
     */
    private boolean isMaxMode;

    private Context context;

    /**
     * 标识
     */
    private ACDeviceMsg mAcDevMsg;
    /**
     * Read from preferences in getDeviceInfo. It addresses every direct device command and is
     * prepended to each stored preference key, so values are kept per device.
     */
    private String physicalId;
    private String subdomain;
    /**
     * History page counter. It is reset to 0 on each focus gain and incremented before each
     * request, so the first request asks for page 1.
     */
    int pageNo;
    private long deviceId;

    /**
     * 全屏gif
     */
    private ImageView image_gif;
    /**
     * Each of these four flags is true while its GIF is showing. setStatus checks them so repeated
     * status reports don't reload the same GIF, and resetAll clears them all whenever the display
     * switches.
     */
    private boolean isKeyPointGif;
    private boolean isRechargeGif;
    private boolean isStandbyGif;
    private boolean isAlongWallGif;

    /**
     * Set in setStatus from isWork. It drives the start tab's selected state and its label.
     */
    boolean isWork;

    /**
     * 控件
     */
    private ImageView image_back;
    private ImageView image_setting;
    private ImageView image_start;
    private ImageView image_recharge;
    private ImageView image_keyPoint;
    private ImageView imageView;

    private ImageView image_clock;
    private ImageView image_control;
    private TextView image_battery;

    /**
     * The error popup drops down beneath this view.
     */
    private View anchorView;
    private RelativeLayout relativeLayout;

    private RelativeLayout tab_start;
    private RelativeLayout tab_recharge;
    private RelativeLayout tab_keyPoint;

    private TextView tv_start;
    private TextView tv_recharge;
    private TextView tv_keyPoint;

    private TextView tv_status;
    private TextView tv_area;
    private TextView tv_time;

    private LinearLayout ll_map;

    /**
     * 矩阵 定点 移动 缩放
     */
    final int NONE = 1, DRAG = 2, ZOOM = 3;
    /**
     * Touch mode. ACTION_DOWN sets DRAG, a second finger more than 10 px away sets ZOOM, and
     * lifting a second finger sets NONE.
     */
    int mode = NONE;
    /**
     * Pixels per map unit along each axis. drawMap recomputes them from the point bounds and keeps
     * the old value when an axis span is zero.
     */
    int xSpace = 10, ySpace = 10;
    /**
     * The smaller of xSpace and ySpace, capped at 10. It scales coordinates and sets both the
     * stroke width and the current-position circle's radius.
     */
    int SPACE = 10;
    /**
     * Finger distance at the moment the second finger went down; each zoom ratio is measured
     * against it.
     */
    float oriDis = 1f;
    float[] values;

    public static final String KEY_IS_MAX = MapActivity_790_.KEY_IS_MAX; // the key SettingActivity_790 reads
    /**
     * Preference keys; each is stored with physicalId prepended.
     */
    public static final String KEY_BATTERY_LEVEL = "KEY_BATTERY_LEVEL";
    public static final String KEY_MOP_FORCE = "KEY_MOP_FORCE";
    /**
     * True while the map, not a GIF, is visible. It stops setStatus from resetting the view on
     * repeated 0x06 reports.
     */
    private boolean isShowMap;

    //标记是否预约
    boolean hasAppoint;

    //设备此时的状态
    int curStatus, errorCode, batteryNo, mopForce, workTime, cleanArea;

    /**
     * 全屏gif的类型
     */
    private final int TAG_KEY_POINT = 1;
    /**
     * Values passed to showGif. Each selects one drawable, and every value except TAG_RANDOM also
     * sets its matching flag.
     */
    private final int TAG_RECHARGE = 2;
    private final int TAG_STAND_BY = 3;
    private final int TAG_RANDOM = 4;
    private final int TAG_ALONG_WALL = 5;

    //异常状态
    private PopupWindow errorPopup;

    /**
     * 地图
     */
    private Bitmap bitmap;
    /**
     * Draws into bitmap. Both are made once, on the first focus gain, at the map view's measured
     * size, and drawMap depends on them.
     */
    private Canvas canvas;
    private Paint paint;
    private ControlPopupWindow popWnd_control;

    /**
     * Rebuilt from scratch on every move event: first translate by dragX/dragY, then scale about
     * the view centre.
     */
    Matrix matrix = new Matrix();
    PointF downPoint = new PointF();
    /**
     * Current pan offset in unscaled pixels. It is copied into originalX/originalY when the finger
     * lifts, so the next drag continues from there.
     */
    float dragX, dragY;

    float originalX, originalY;
    /**
     * Flat list of triples: index 3k holds x, 3k+1 holds y and 3k+2 holds the flag. drawMap uses
     * the flag to pick a colour, or treats a flag of 4 as a clear marker.
     */
    ArrayList<Integer> pointList;
    /**
     * Indexed by flag. Index 0 is yellow, used for the current-position circle; indexes 1 and 2
     * are the two resource colours used for points.
     */
    ArrayList<Integer> colors;
    /**
     * Bounds over all points whose flag is not 4. They start at 0, so the origin always lies
     * within them.
     */
    int xMin = 0, xMax = 0, yMin = 0, yMax = 0;
    /**
     * Map view size in pixels, captured on first focus. A width of 0 means the bitmap has not been
     * created yet.
     */
    int width, height;
    /**
     * Index in pointList of the flag of the latest flag-0 record, or -1 when none is tracked.
     */
    int lastCurPosition = -1;
    StringBuilder sb;
    /**
     * The bounds scaled by SPACE. Its centre is subtracted from each point so the drawing is
     * centred in the view.
     */
    Rect rect;
    /**
     * Current zoom, kept between 0.5 and 2. originalScale holds the value committed when a second
     * finger lifts.
     */
    float scale = 1.0f;
    float originalScale = 1.0f;


    /**
     * 网络
     */
    private ACClassDataMgr.ClassDataReceiver dataReceiver;
    private ACDeviceDataMgr.PropertyReceiver propertyReceiver;
    private Gson gson;
    AlertDialog alertDialog;
    /**
     * Status requested by the last start, pause or stop command; the device's reply is compared
     * with it.
     */
    byte sendByte;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_790);
        // getDeviceInfo must run first. It sets context, which initView's views use, and the ids
        // that every later device call needs.
        getDeviceInfo();
        initView();
        // setListener uses views built in initView, including the ones initZoom creates in code.
        setListener();

        //推送监听
        initReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen returns, this refreshes the schedule flag (which also pushes the
        // phone time to the device) and the device status.
        getClockInfo();
        getDevStatus();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            //app 应用在前台
            upLoadMsg((byte) 1);
            // The size is taken at first focus, after layout, and width doubles as the "bitmap
            // created" flag. The copy call yields a mutable bitmap for the canvas.
            if (width == 0) {
                width = imageView.getWidth();
                height = imageView.getHeight();
                //创建一个相同大小的Bitmap对象
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                        .copy(Bitmap.Config.ARGB_8888, true);
                //基于该Bitmap对象创建一个Canvas对象
                canvas = new Canvas(bitmap);
            }
            // Each time focus returns, the app subscribes again and reloads the history. On focus
            // loss the receivers are unregistered and the map subscription is cancelled.
            registerPropertyReceiver();
            subscribeRealTimeMap();
            // Reset before reloading so history pages are not appended on top of points from the
            // previous session; the bounds restart at 0.
            pageNo = 0;
            pointList.clear();
            lastCurPosition = -1;
            xMin = xMax = yMin = yMax = 0;
            getRealTimeMap();
        } else {
            //app 应用在后台
            upLoadMsg((byte) 0);
            // Both receivers are unregistered before the subscription is cancelled.
            AC.deviceDataMgr().unregisterPropertyReceiver(propertyReceiver);
            AC.classDataMgr().unregisterDataReceiver(dataReceiver);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("device_id", deviceId);
            AC.classDataMgr().unSubscribe("clean_realtime", params, 15, new VoidCallback() {
                @Override
                public void success() {
                }

                @Override
                public void error(ACException e) {
                    MyLog.e(TAG, "unSubscribeRealTimeMap error " + e.toString());
                }
            });
        }
    }

    /**
     * Requests one page of stored map records from the cloud service, and recurses for the next
     * page while pages come back full.
     */
    public void getRealTimeMap() {
        ACMsg msg = new ACMsg();
        // Incremented before sending, so pages run 1, 2, 3 and so on after the reset in
        // onWindowFocusChanged.
        pageNo++;
        msg.setName("searchCleanRealTimeMore");
        msg.put("device_id", deviceId);
        msg.put("pageNo", pageNo);
        AC.sendToService("", DeviceUtils.getServiceName(subdomain), 1, msg, new PayloadCallback<ACMsg>() {
            @Override
            public void success(ACMsg acMsg) {
                ArrayList<ACObject> data = acMsg.get("data");
                // A null list ends loading without drawing; an empty list still draws whatever is
                // already collected.
                if (data != null) {
                    if (data != null && data.size() > 0) {
                        for (int i = 0; i < data.size(); i++) {
                            ACObject acObject = data.get(i);
                            String clean_data = acObject.getString("clean_data");
                            byte[] decode = Base64.decode(clean_data, Base64.DEFAULT);
                            if (decode == null) {
                                continue;
                            }
                            // Only the last entry of each page sets time and area, from bytes 0–1
                            // (area) and 2–3 (time). Across several pages, the last page's last
                            // entry wins.
                            if (i == data.size() - 1) {
                                byte[] total_cleaning_area_byte = {decode[0], decode[1]};
                                byte[] total_seconds_byte = {decode[2], decode[3]};
                                workTime = DataUtils.bytesToInt2(total_seconds_byte, 0);
                                cleanArea = DataUtils.bytesToInt2(total_cleaning_area_byte, 0);
                            }

                            // Records are five bytes long, starting at index 4: x in
                            // decode[m-4..m-3], y in decode[m-2..m-1], flag in decode[m]. A
                            // 14-byte entry gives m = 8 and 13, so two records. A 12-byte entry
                            // yields one record, and its last three bytes are ignored.
                            for (int m = 8; m < decode.length; m = m + 5) {
                                byte[] x = {decode[m - 4], decode[m - 3]};
                                byte[] y = {decode[m - 2], decode[m - 1]};
                                byte[] flag = {0, decode[m]};
                                // x is negated here and in the push receiver alike, so both
                                // sources share one orientation.
                                int xx = (-DataUtils.bytesToInt(x, 0));
                                int yy = DataUtils.bytesToInt(y, 0);
                                int flagInt = DataUtils.bytesToInt2(flag, 0);
                                // History stores flag 0 as 2, so old positions are drawn as
                                // ordinary points, and flag-4 records are dropped. History
                                // therefore never holds a current marker or a clear marker.
                                flagInt = flagInt == 0 ? 2 : flagInt;
                                if (flagInt != 4) {
                                    xMin = xx < xMin ? xx : xMin;
                                    xMax = xx > xMax ? xx : xMax;
                                    yMin = yy < yMin ? yy : yMin;
                                    yMax = yy > yMax ? yy : yMax;
                                    pointList.add(xx);
                                    pointList.add(yy);
                                    pointList.add(flagInt);
                                }
                            }
                        }
                        // A page of exactly 1000 entries counts as full and the next page is
                        // fetched. The map is drawn once, after the last page.
                        if (data.size() == 1000) {
                            getRealTimeMap();
                        } else {
                            drawMap();
                            setTimeAndArea();
                        }
                    } else {
                        drawMap();
                        setTimeAndArea();
                    }
                }
            }

            @Override
            public void error(ACException e) {
                MyLog.e(TAG, "getRealTimeMap e = " + e.toString());
            }
        });
    }

    /**
     * 订阅 地图推送
     */
    private void subscribeRealTimeMap() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("device_id", deviceId);
        // The data receiver is registered only after the subscription succeeds; a failure only
        // writes a log line.
        AC.classDataMgr().subscribe("clean_realtime", params, 15, new VoidCallback() {
            @Override
            public void success() {
                AC.classDataMgr().registerDataReceiver(dataReceiver);
            }

            @Override
            public void error(ACException e) {

                MyLog.e(TAG, "subscribeRealTimeMap error " + e.toString());
            }
        });
    }

    /**
     * Builds both receivers once, in onCreate. They are registered and unregistered repeatedly as
     * focus changes.
     */
    private void initReceiver() {
        propertyReceiver = new ACDeviceDataMgr.PropertyReceiver() {
            @Override
            public void onPropertyReceive(String s, long l, String s1) {
                MyLog.e(TAG, "onPropertyReceive ==== " + s1);

                // Property pushes are ignored once the activity is destroyed.
                if (!isDestroyed()) {
                    PropertyInfo propertyInfo = gson.fromJson(s1, PropertyInfo.class);
                    decodePropertyInfo(propertyInfo);
                }
            }
        };

        dataReceiver = new ACClassDataMgr.ClassDataReceiver() {
            @Override
            public void onReceive(String s, int i, String s1) {
                MyLog.e(TAG, "onReceive s1 = " + s1);

                RealTimeMapInfo realTimeMapInfo = gson.fromJson(s1, RealTimeMapInfo.class);
                String clean_data = realTimeMapInfo.getClean_data();
                // Unlike history, every push overwrites time and area from its header. It also
                // keeps flag-4 records in the list, where drawMap treats them as clear markers,
                // though they do not widen the bounds.
                if (!TextUtils.isEmpty(clean_data)) {
                    byte[] decode = Base64.decode(clean_data, Base64.DEFAULT);
                    if (decode == null) {
                        return;
                    }
                    byte[] total_cleaning_area_byte = {decode[0], decode[1]};
                    byte[] total_seconds_byte = {decode[2], decode[3]};
                    workTime = DataUtils.bytesToInt2(total_seconds_byte, 0);
                    cleanArea = DataUtils.bytesToInt2(total_cleaning_area_byte, 0);

                    for (int m = 8; m < decode.length; m = m + 5) {
                        byte[] x = {decode[m - 4], decode[m - 3]};
                        byte[] y = {decode[m - 2], decode[m - 1]};
                        byte[] flag = {0, decode[m]};
                        int xx = (-DataUtils.bytesToInt(x, 0));
                        int yy = DataUtils.bytesToInt(y, 0);
                        int flagInt = DataUtils.bytesToInt2(flag, 0);
                        if (flagInt != 4) {
                            xMin = xx < xMin ? xx : xMin;
                            xMax = xx > xMax ? xx : xMax;
                            yMin = yy < yMin ? yy : yMin;
                            yMax = yy > yMax ? yy : yMax;
                        }
                        pointList.add(xx);
                        pointList.add(yy);
                        pointList.add(flagInt);
                        // Flag 0 marks the current position, and the previous marker is rewritten
                        // to 2 so only the newest stays 0. For example, a marker at flag index 2
                        // followed by one at index 5 sets pointList[2] to 2 and lastCurPosition to
                        // 5.
                        if (flagInt == 0) {

                            if (lastCurPosition == -1) {
                                lastCurPosition = pointList.size() - 1;
                            } else {
                                pointList.set(lastCurPosition, 2);
                                lastCurPosition = pointList.size() - 1;
                            }
                            // curPoint is what drawMap circles; flag-0 points themselves are not
                            // drawn.
                            curPoint.set(xx, yy);
                        }
                    }
                    // The map is redrawn once per push, after all of its records are added.
                    drawMap();
                    setTimeAndArea();
                }
            }
        };
    }

    /**
     * 订阅设备属性
     */
    private void registerPropertyReceiver() {
        // Subscribes to property pushes for this device and registers the receiver only on
        // success; errors are ignored.
        AC.deviceDataMgr().subscribeProperty(subdomain, deviceId, new VoidCallback() {
            @Override
            public void success() {
                AC.deviceDataMgr().registerPropertyReceiver(propertyReceiver);
            }

            @Override
            public void error(ACException e) {
            }
        });
    }

    /**
     * 显示异常PopupWindow
     */
    private void showErrorPopup(int error) {
        // A new content view is inflated on each call. The popup is not focusable and ignores
        // outside touches, so it closes only through the delete icon, the back key, onStop, or an
        // error code of 0.
        View popupView = LayoutInflater.from(context).inflate(R.layout.popup_error, null);
        //初始化异常popup
        initErrorPopup(error, popupView);
        errorPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        errorPopup.setContentView(popupView);
        errorPopup.setOutsideTouchable(false);
        errorPopup.setFocusable(false);
        errorPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        errorPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        errorPopup.showAsDropDown(anchorView);
    }

    /**
     * 用来初始化异常的Popup
     */
    public void initErrorPopup(int error, View contentView) {
        TextView tv_error = (TextView) contentView.findViewById(R.id.tv_error);
        ImageView image_delete = (ImageView) contentView.findViewById(R.id.image_delete);

        // DeviceUtils.setErrorText fills the text from the error code.
        DeviceUtils.setErrorText(context, error, tv_error);

        image_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (errorPopup != null) {
                    errorPopup.dismiss();
                }
            }
        });
    }

    /**
     * 获取设备状态
     */
    public void getDevStatus() {
        // Command 0x41 with one zero byte. Reply bytes are read by position: 8 is the error, 0 the
        // status, 5 the battery, 4 the mop force, 3 the max mode (1 means on). Byte 1 is saved
        // under the KEY_CARPET suffix.
        ACDeviceMsg msg = new ACDeviceMsg(0x41, new byte[]{0x00});
        AC.bindMgr().sendToDeviceWithOption(subdomain, physicalId, msg, 2, new PayloadCallback<ACDeviceMsg>() {
            @Override
            public void success(ACDeviceMsg acDeviceMsg) {
                byte[] content = acDeviceMsg.getContent();
                if (content != null) {
                    errorCode = content[8];
                    curStatus = content[0];
                    batteryNo = content[5];
                    mopForce = content[4];
                    isMaxMode = content[3] == 1;
                    SpUtils.saveInt(context, physicalId + MapActivity_790_.KEY_CARPET, content[1]);
                    //设置状态
                    setStatus(curStatus, batteryNo, mopForce, isMaxMode);
                    setTimeAndArea();
                    // The popup is shown only if it is not already visible, so repeated error
                    // reports don't stack, and it closes once the error code returns to 0.
                    if (errorCode != 0) {
                        if (errorPopup != null) {
                            if (!errorPopup.isShowing()) {
                                showErrorPopup(errorCode);
                            }
                        }
                    } else {
                        if (errorPopup != null && errorPopup.isShowing()) {
                            errorPopup.dismiss();
                        }
                    }
                }
            }

            @Override
            public void error(ACException e) {
                // Only error code 1993 falls back to reading the cloud property snapshot; other
                // errors leave the display unchanged.
                if (e.getErrorCode() == 1993) {
                    fetchCurrentProperty();
                }
            }
        });
    }

    /**
     * 获取设备属性
     */
    public void fetchCurrentProperty() {
        // A null response, a destroyed activity, or JSON that parses to null is skipped.
        AC.deviceDataMgr().fetchCurrentProperty(subdomain, deviceId, new PayloadCallback<String>() {
            @Override
            public void success(String s) {
                if (s != null) {
                    if (!isDestroyed()) {
                        PropertyInfo propertyInfo = gson.fromJson(s, PropertyInfo.class);
                        if (propertyInfo != null) {
                            decodePropertyInfo(propertyInfo);
                        }
                    }
                }
            }

            @Override
            public void error(ACException e) {
                MyLog.e(TAG, "fetchCurrentProperty  e = " + e.toString());
            }
        });
    }

    /**
     * Maps property fields onto the same state as getDevStatus and applies them the same way. It
     * also closes the control popup when the new status no longer allows manual control.
     */
    public void decodePropertyInfo(PropertyInfo propertyInfo) {
        errorCode = propertyInfo.getError_info();
        batteryNo = propertyInfo.getBattery_level();
        curStatus = propertyInfo.getWork_pattern();
        isMaxMode = propertyInfo.getVacuum_cleaning() == 1;
        mopForce = propertyInfo.getCleaning_cleaning();
        setStatus(curStatus, batteryNo, mopForce, isMaxMode);
        setTimeAndArea();
        if (errorCode != 0) {
            if (errorPopup != null) {
                if (!errorPopup.isShowing()) {
                    showErrorPopup(errorCode);
                }
            }
        } else {
            if (errorPopup != null && errorPopup.isShowing()) {
                errorPopup.dismiss();
            }
        }
        hidePopControl();
    }

    /**
     * 根据状态来设置图标
     */
    public void setStatus(int workPattern, int battery, int cleaning, boolean isMax) {
        // Asynchronous replies can arrive after the activity is destroyed; the views are left
        // untouched then.
        if (isDestroyed()) {
            return;
        }
        isWork = isWork(workPattern);
        tv_status.setText(DeviceUtils.getStatusStr(context, workPattern, errorCode));
        image_start.setSelected(isWork);
        tv_start.setSelected(isWork);
        tv_start.setText(getString(isWork ? R.string.map_aty_stop_clean : R.string.map_aty_start_clean));
        // The key-point and recharge tabs are selected only while the status equals their own
        // command value, 0x05 and 0x08 respectively.
        image_keyPoint.setSelected(workPattern == 0x05);
        tv_keyPoint.setSelected(workPattern == 0x05);
        image_recharge.setSelected(workPattern == 0x08);
        tv_recharge.setSelected(workPattern == 0x08);
        // Command replies pass -1 for battery, which leaves the label and the stored max mode, mop
        // force and battery as they were. The status itself is stored every time.
        if (battery != -1) {
            image_battery.setText(battery + "%");
            SpUtils.saveBoolean(context, physicalId + KEY_IS_MAX, isMax);
            SpUtils.saveInt(context, physicalId + KEY_MOP_FORCE, cleaning);
            SpUtils.saveInt(context, physicalId + KEY_BATTERY_LEVEL, battery);
        }
        SpUtils.saveInt(context, physicalId + MapActivity_790_.KRY_CUR_STATUS, workPattern);

        // Each branch loads its GIF only if that GIF's flag is clear. showGif and showMap reset
        // every flag, so switching from the map back to a GIF reloads it. Statuses not listed keep
        // whatever is on screen.
        if (workPattern == 0x08) {//回充
            if (!isRechargeGif) {
                showGif(TAG_RECHARGE);
            }
        } else if (workPattern == 0x05) {//自定义点
            if (!isKeyPointGif) {
                showGif(TAG_KEY_POINT);
            }
        } else if (workPattern == 0x02 || workPattern == 0x0C) {//待机
            if (!isStandbyGif) {
                showGif(TAG_STAND_BY);
            }
        } else if (workPattern == 0x04) {//沿边
            if (!isAlongWallGif) {
                showGif(TAG_ALONG_WALL);
            }
        } else if (workPattern == 0x06) {//圈划
            if (!isShowMap) {
                showMap();
            }
        }
        // Manual control is enabled only for 0x02, 0x0A and 0x0C, the same set that hidePopControl
        // and the popup's dismiss listener use.
        setControlStatus(workPattern == 0x02 || workPattern == 0x0A || workPattern == 0x0C);
    }

    /**
     * 获取预约信息
     */
    public void getClockInfo() {
        // Command 0x42. Only a reply of exactly 0x32 (50) bytes updates the clock icon; other
        // lengths leave it unchanged. On success or failure, adjustTime then sets the device
        // clock.
        ACDeviceMsg msg = new ACDeviceMsg(0x42, new byte[]{0x00});
        AC.bindMgr().sendToDeviceWithOption(subdomain, physicalId, msg, 2, new PayloadCallback<ACDeviceMsg>() {
            @Override
            public void success(ACDeviceMsg acDeviceMsg) {
                adjustTime();
                if (!isDestroyed()) {
                    byte[] content = acDeviceMsg.getContent();
                    if (content != null && content.length == 0x32) {
                        hasAppoint = hasAppoint(content);
                        image_clock.setSelected(hasAppoint);
                    }
                }
            }

            @Override
            public void error(ACException e) {
                // On failure, the clock icon shows no schedule.
                adjustTime();
                hasAppoint = false;
                image_clock.setSelected(hasAppoint);
            }
        });
    }

    public void adjustTime() {
        // Sends command 0x4C with TimeUtil.getTimeBytes(); both callbacks do nothing.
        ACDeviceMsg msg = new ACDeviceMsg(0x4C, TimeUtil.getTimeBytes());
        AC.bindMgr().sendToDeviceWithOption(subdomain, physicalId, msg, 2, new PayloadCallback<ACDeviceMsg>() {
            @Override
            public void success(ACDeviceMsg acDeviceMsg) {

            }

            @Override
            public void error(ACException e) {

            }
        });
    }

    /**
     * Checks bytes 1, 6, 11, 16, 21, 26 and 31, every fifth byte from 1, and reports a schedule if
     * any of them is non-zero. The caller has already ensured the 50-byte length.
     */
    public boolean hasAppoint(byte[] content) {
        for (int i = 1; i <= 31; i += 5) {
            if (content[i] != 0)
                return true;
        }
        return false;
    }

    /**
     * 获取参数
     */
    private void getDeviceInfo() {
        context = this;
        //获取物理ID
        physicalId = SpUtils.getSpString(context, "physicalDeviceId");
        subdomain = SpUtils.getSpString(context, "subdomain");
        deviceId = SpUtils.getLong(context, "deviceId");
        mAcDevMsg = new ACDeviceMsg();
        // mAcDevMsg is shared by all button commands; each handler sets code 0x46 and its own
        // content before sending.
        mAcDevMsg.setCode(0x46);
    }

    /**
     * 初始化控件
     */
    private void initView() {

        // initZoom builds the battery, clock and control views that setListener and
        // setControlStatus later use.
        initData();
        initZoom();

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.map_aty_title, "X790"));

        // Created empty here. showErrorPopup fills and shows it, and the null checks elsewhere
        // pass once this has run.
        errorPopup = new PopupWindow(context);
        rect = new Rect();
        image_gif = (ImageView) findViewById(R.id.image_gif);
        // The standby GIF is loaded up front with its flag set, so a first status report of 0x02
        // or 0x0C does not reload it.
        isStandbyGif = true;
        Glide.with(this).load(R.drawable.standby).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(image_gif);

        image_back = (ImageView) findViewById(R.id.image_back);
        image_setting = (ImageView) findViewById(R.id.image_setting);
        image_start = (ImageView) findViewById(R.id.image_start);
        image_recharge = (ImageView) findViewById(R.id.image_recharge);
        image_keyPoint = (ImageView) findViewById(R.id.image_key_point);
        imageView = (ImageView) findViewById(R.id.image_map);
        anchorView = (View) findViewById(R.id.view_);

        ll_map = (LinearLayout) findViewById(R.id.ll_map);

        tv_status = (TextView) findViewById(R.id.tv_state);
        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_time = (TextView) findViewById(R.id.tv_time);

        tv_start = (TextView) findViewById(R.id.tv_start);
        tv_recharge = (TextView) findViewById(R.id.tv_recharge);
        tv_keyPoint = (TextView) findViewById(R.id.tv_keyPoint);

        tab_start = (RelativeLayout) findViewById(R.id.tab_start);
        tab_recharge = (RelativeLayout) findViewById(R.id.tab_recharge);
        tab_keyPoint = (RelativeLayout) findViewById(R.id.tab_keyPoint);

        // When the control popup closes, the direction icon is restored according to the current
        // status. Nothing builds the popup for this AbleCloud robot (as in MapActivity_430).
        if (popWnd_control != null) popWnd_control.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setControlStatus(curStatus == 0x02 || curStatus == 0x0A || curStatus == 0x0C);
            }
        });
    }

    public void initData() {
        values = new float[9];
        sb = new StringBuilder();
        pointList = new ArrayList<>();
        colors = new ArrayList<>();
        // Order matters because the list index equals the point flag: index 0 must stay the circle
        // colour, and 1 and 2 the point colours.
        colors.add(Color.YELLOW);
        colors.add(getResources().getColor(R.color.color_9f5948));
        colors.add(getResources().getColor(R.color.color_00bdb5));

        paint = new Paint();
        // Initial stroke of SPACE - 2; drawMap resets it to SPACE - 1 for every point.
        paint.setStrokeWidth(SPACE - 2);
        gson = new Gson();
    }

    public void initZoom() {

        relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        /**
         * 电量
         */
        image_battery = new TextView(context);
        // The id is set before the clock's ABOVE rule refers to it.
        image_battery.setId(R.id.image_battery);
        image_battery.setBackgroundResource(R.drawable.battery_image);
        image_battery.setText("100%");
        image_battery.setTextColor(Color.WHITE);
        image_battery.setTextSize(12);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(context, 30), DisplayUtil
                .dip2px(context, 30));
        relativeLayout.addView(image_battery);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.setMargins(0, 0, DisplayUtil.dip2px(context, 25), DisplayUtil.dip2px(context, 20));
        image_battery.setLayoutParams(lp);

        image_battery.setGravity(Gravity.CENTER);

        /**
         * 预约
         */
        image_clock = new ImageView(context);
        image_clock.setId(R.id.image_clock);

        lp = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(context, 30), DisplayUtil
                .dip2px(context, 30));
        relativeLayout.addView(image_clock);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Placed above the battery label, which depends on the id set on that label earlier.
        lp.addRule(RelativeLayout.ABOVE, R.id.image_battery);
        lp.setMargins(0, 0, DisplayUtil.dip2px(context, 25), DisplayUtil.dip2px(context, 20));
        image_clock.setLayoutParams(lp);
        image_clock.setImageResource(R.drawable.clock_bg);

        /**
         * 控制方向键
         */
        image_control = new ImageView(context);
        image_control.setId(R.id.image_control);
        image_control.setOnClickListener(this);
        // The control starts disabled; setStatus enables it for the allowed statuses.
        setControlStatus(false);

        lp = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(context, 30), DisplayUtil
                .dip2px(context, 30));
        relativeLayout.addView(image_control);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.setMargins(DisplayUtil.dip2px(context, 25), 0, 0, DisplayUtil.dip2px(context, 20));
        image_control.setLayoutParams(lp);

        image_battery.setClickable(true);
        image_clock.setClickable(true);
    }

    private void setListener() {
        image_back.setOnClickListener(this);
        image_setting.setOnClickListener(this);
        tab_start.setOnClickListener(this);
        tab_recharge.setOnClickListener(this);
        tab_keyPoint.setOnClickListener(this);

        image_battery.setOnClickListener(this);
        image_clock.setOnClickListener(this);

        // Pan and zoom are handled on the map ImageView itself.
        imageView.setOnTouchListener(new MyTouchListener());
    }

    @Override
    public void onClick(View v) {
        // Every device command reuses mAcDevMsg with code 0x46 and a one-byte content naming the
        // target status. Pressing the button of the mode already running sends 0x02 instead.
        switch (v.getId()) {
            case R.id.image_along://沿边
                mAcDevMsg.setCode(0x46);
                // Edge mode toggles: from 0x04 it sends 0x02, and from 0x02, 0x0C or 0x0A it sends
                // 0x04. Any other status gets a toast.
                if (curStatus == 0x02 || curStatus == 0x0C || curStatus == 0x04 || curStatus == 0x0A) {
                    mAcDevMsg.setContent(new byte[]{(byte) (curStatus == 0x04 ? 0x02 : 0x04)});
                    sendToDeviceWithOption(mAcDevMsg);
                } else {
                    ToastUtils.showToast(context, getString(R.string.map_aty_can_not_execute));
                }
                break;

            case R.id.image_back:// 返回按钮
                if (image_gif != null) {
                    // Cancels Glide's load into the GIF view before finishing.
                    Glide.clear(image_gif);
                }
                finish();
                break;

            case R.id.image_clock:// 右下角定时按钮
                startActivity(new Intent(this, ClockingActivity_780_.class));
                break;

            case R.id.image_control:// 左下角控制按钮
                // Does nothing while the control popup is null. Otherwise the icon is greyed out
                // while the popup shows.
                if (popWnd_control != null) {
                    setControlStatus(false);
                    popWnd_control.showAtLocation(relativeLayout, Gravity.CENTER, 0, 0);
                }
                break;

            case R.id.image_setting:// 设置按钮
                startActivity(new Intent(context, SettingActivity_790.class));
                break;

            case R.id.tab_keyPoint://自定义点扫
                // Blocked while the status is 0x09 or 0x0B, or while the last known battery is
                // below 20. batteryNo is 0 until a status arrives, so the button is blocked until
                // then as well.
                if (curStatus == 0x09 || curStatus == 0x0B) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_can_not_execute));
                    return;
                }
                if (batteryNo < 20) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_low_battery));
                    return;
                }
                mAcDevMsg.setCode(0x46);
                if (curStatus == 0x05) {
                    mAcDevMsg.setContent(new byte[]{0x02});
                } else {
                    mAcDevMsg.setContent(new byte[]{0x05});
                }
                sendToDeviceWithOption(mAcDevMsg);
                break;

            case R.id.tab_recharge://回充
                // Statuses 0x09 and 0x0B show the charging toast instead of sending.
                if (curStatus == 0x09 || curStatus == 0x0B) {//充电
                    ToastUtils.showToast(context, getString(R.string.map_aty_charging));
                    return;
                }
                mAcDevMsg.setCode(0x46);
                if (curStatus == 0x08) {
                    mAcDevMsg.setContent(new byte[]{0x02});
                } else {
                    mAcDevMsg.setContent(new byte[]{0x08});
                }
                sendToDeviceWithOption(mAcDevMsg);
                break;

            case R.id.tab_start:
                // Only 0x0B blocks start. While the status is 0x06, a dialog offers pause or stop;
                // otherwise 0x06 is sent through sendToDeviceWithOption_start, which checks the
                // reply against sendByte.
                if (curStatus == 0x0B) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_charging));
                    return;
                }
                mAcDevMsg.setCode(0x46);
                if (curStatus == 0x06) {
                    showSelectDialog();
                } else {
                    mAcDevMsg.setContent(new byte[]{(byte) 0x06});
                    MyLog.e(TAG, "mAcDevMsg.getContent()[0] = " + mAcDevMsg.getContent()[0]);
                    sendByte = mAcDevMsg.getContent()[0];
                    sendToDeviceWithOption_start(mAcDevMsg);
                }
                break;

            default:
                break;
        }
    }

    public void showSelectDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_select_mode_dialog, null);
        // Both buttons reuse mAcDevMsg, whose code tab_start has already set to 0x46. Pause sends
        // 0x0C and stop sends 0x02, each recorded in sendByte.
        view.findViewById(R.id.tv_pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogUtils.dismiss(alertDialog);
                mAcDevMsg.setContent(new byte[]{(byte) 0x0C});
                sendByte = mAcDevMsg.getContent()[0];
                sendToDeviceWithOption_start(mAcDevMsg);
            }
        });
        view.findViewById(R.id.tv_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogUtils.dismiss(alertDialog);

                mAcDevMsg.setContent(new byte[]{(byte) 0x02});
                sendByte = mAcDevMsg.getContent()[0];
                sendToDeviceWithOption_start(mAcDevMsg);
            }
        });

        // The dialog is 300 × 140 dp converted to pixels; these locals hide the width and height
        // fields.
        int width = DisplayUtil.dip2px(context, 300);
        int height = DisplayUtil.dip2px(context, 140);
        alertDialog = AlertDialogUtils.showDialog(context, view, width, height);
    }

    /**
     * Hides the GIF and shows the map. resetAll runs before isShowMap is set, so the map flag is
     * the only one left true.
     */
    public void showMap() {
        image_gif.setVisibility(View.GONE);
        ll_map.setVisibility(View.VISIBLE);
        resetAll();
        isShowMap = true;
    }

    /**
     * 显示对应的全屏gif
     */
    public void showGif(int tip) {
        // The map is made INVISIBLE, keeping its layout space, while the GIF view is shown.
        ll_map.setVisibility(View.INVISIBLE);
        image_gif.setVisibility(View.VISIBLE);
        // All flags are cleared first, then each case sets only its own. TAG_RANDOM sets none, so
        // its GIF reloads every time it is requested.
        resetAll();
        switch (tip) {
            case TAG_KEY_POINT:
                isKeyPointGif = true;
                DisplayUtil.setGifShow(context, R.drawable.keypoint, image_gif);
                break;
            case TAG_RECHARGE:
                isRechargeGif = true;
                DisplayUtil.setGifShow(context, R.drawable.recharge, image_gif);
                break;
            case TAG_STAND_BY:
                isStandbyGif = true;
                DisplayUtil.setGifShow(context, R.drawable.standby, image_gif);
                break;
            case TAG_RANDOM:
                DisplayUtil.setGifShow(context, R.drawable.random, image_gif);
                break;
            case TAG_ALONG_WALL:
                isAlongWallGif = true;
                DisplayUtil.setGifShow(context, R.drawable.alongwall, image_gif);
                break;
            default:
                break;
        }
    }

    public void resetAll() {
        isKeyPointGif = false;
        isRechargeGif = false;
        isStandbyGif = false;
        isAlongWallGif = false;
        isShowMap = false;
    }

    public void setControlStatus(boolean canControl) {
        // Both the icon and clickability change, so a disabled control ignores taps.
        image_control.setImageResource(canControl ? R.drawable.map_aty_dir_clickable_ : R.drawable.map_aty_dir_unclickable_);
        image_control.setClickable(canControl);
    }

    public void hidePopControl() {
        // Closes the control popup when the status leaves 0x02, 0x0A and 0x0C.
        if (curStatus != 0x2 && curStatus != 0x0A && curStatus != 0x0C) {
            if (popWnd_control != null && popWnd_control.isShowing())
                popWnd_control.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the property receiver is unregistered here; the data receiver and the map
        // subscription are handled on focus loss.
        if (errorPopup != null && errorPopup.isShowing()) {
            errorPopup.dismiss();
        }
        if (propertyReceiver != null)
            AC.deviceDataMgr().unregisterPropertyReceiver(propertyReceiver);
    }

    @Override
    public void onBackPressed() {
        // Back first closes a visible error popup, and leaves the screen only on the next press.
        if (errorPopup != null && errorPopup.isShowing()) {
            errorPopup.dismiss();
        } else {
            super.onBackPressed();
        }
    }


    public void setAndSaveBitmap() {
        // Pushes a canvas state and hands the bitmap to the map view so the new drawing appears.
        canvas.save();
        imageView.setImageBitmap(bitmap);
    }


    public void drawMap() {
        // Holds the activity's lock while drawing. The recursive call after a clear re-enters the
        // same lock, which Java monitors allow.
        synchronized (MapActivity_790.this) {
            // With no points, nothing is drawn and the previous bitmap stays.
            if (pointList.size() > 0) {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                int xLength = xMax - xMin;
                int yLength = yMax - yMin;
                if (xLength > 0) {
                    // Spacing fits the bounds into three quarters of the view. For an 800 × 600
                    // view with x from -20 to 20 and y from -10 to 20: xSpace = 600 / 40 = 15,
                    // ySpace = 450 / 30 = 15, and SPACE = min(15, 15), capped to 10.
                    xSpace = width * 3 / 4 / xLength;
                }
                if (yLength > 0) {
                    ySpace = height * 3 / 4 / yLength;
                }
                SPACE = xSpace > ySpace ? ySpace : xSpace;
                SPACE = SPACE <= 10 ? SPACE : 10;

                // Continuing the example, rect becomes (-200, -100, 200, 200), with centre (0,
                // 50).
                rect.set(xMin * SPACE, yMin * SPACE, xMax * SPACE, yMax * SPACE);

                for (int m = 2; m < pointList.size(); m += 3) {
                    int color = pointList.get(m);
                    // Clearing drops the points up to the marker, rebuilds the bounds from the
                    // rest and redraws them. lastCurPosition is shifted, or reset when the index
                    // it held no longer exists.
                    if (color == 4) {
                        // Example: a marker at flag index 8 removes entries 0–8. A lastCurPosition
                        // of 14 becomes 14 - 8 - 1 = 5, the flag of the same record, while a
                        // lastCurPosition of 5 becomes -1.
                        pointList.subList(0, m + 1).clear();
                        lastCurPosition = lastCurPosition > m ? lastCurPosition - m - 1 : -1;
                        xMin = xMax = yMin = yMax = 0;
                        for (int k = 2; k < pointList.size(); k += 3) {
                            if (pointList.get(k) != 4) {
                                xMin = Math.min(xMin, pointList.get(k - 2));
                                xMax = Math.max(xMax, pointList.get(k - 2));
                                yMin = Math.min(yMin, pointList.get(k - 1));
                                yMax = Math.max(yMax, pointList.get(k - 1));
                            }
                        }
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        setAndSaveBitmap();
                        // Redraws from the trimmed list, so any later marker in it is handled by
                        // that call in turn.
                        drawMap();
                        return;
                    } else {
                        // Scales the map point by SPACE, then shifts it so the bounds centre lands
                        // on the view centre. In the example above, point (5, 10) lands at (50 +
                        // 400 - 0, 100 + 300 - 50) = (450, 350).
                        float xCenter = pointList.get(m - 2) * SPACE + width / 2 - rect.centerX();
                        float yCenter = pointList.get(m - 1) * SPACE + height / 2 - rect.centerY();
                        paint.setStrokeWidth(SPACE - 1);
                        // Flag 0 draws nothing here, because the circle below marks the current
                        // position. Flags 1 and 2 use their own colour, and any other flag uses a
                        // transparent paint.
                        switch (color) {
                            case 0:
                                break;
                            case 1:
                            case 2:
                                paint.setColor(colors.get(color));
                                canvas.drawPoint(xCenter, yCenter, paint);
                                break;
                            default:
                                paint.setColor(Color.TRANSPARENT);
                                canvas.drawPoint(xCenter, yCenter, paint);
                                break;
                        }
                    }
                }
                // The current-position circle has radius SPACE in the index-0 colour. It is drawn
                // after the points so it sits on top.
                paint.setColor(colors.get(0));
                canvas.drawCircle(curPoint.x * SPACE + width / 2 - rect.centerX(), curPoint.y * SPACE + height / 2 -
                        rect.centerY(), SPACE, paint);

                setAndSaveBitmap();
            }
        }

    }

    public void setTimeAndArea() {
        // A zero area resets both fields to the placeholder string. Otherwise the values show only
        // while the status is 0x06, and under other statuses the labels keep their last text.
        // Example: area 1234 and time 125 show 12.34㎡ and 2min, since minutes use integer
        // division.
        if (cleanArea == 0) {
            tv_time.setText(getString(R.string.map_aty_gang));
            tv_area.setText(getString(R.string.map_aty_gang));
        } else if (curStatus == 0x06) {
            tv_area.setText((double) cleanArea / 100 + "㎡");
            tv_time.setText(workTime / 60 + "min");
        }
    }

    /**
     * Pans and pinch-zooms the map by rebuilding the image matrix on every move; it consumes every
     * event.
     */
    public class MyTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    downPoint.set(event.getX(), event.getY());
                    mode = DRAG;
                    break;
                case MotionEvent.ACTION_MOVE:
                    matrix.reset();
                    if (mode == DRAG) {
                        // The finger offset is divided by scale because the translation is applied
                        // before scaling. At scale 2, a 100 px drag adds 50, which the scale
                        // doubles back to 100 px on screen.
                        dragX = originalX + (event.getX() - downPoint.x) / scale;
                        dragY = originalY + (event.getY() - downPoint.y) / scale;
                        matrix.postTranslate(dragX, dragY);
                        matrix.postScale(scale, scale, width / 2, height / 2);
                        imageView.setImageMatrix(matrix);
                    } else if (mode == ZOOM) {
                        float newDist = distance(event);
                        if (newDist > 10f) {
                            // Zoom is relative to the scale committed at the last pointer-up. From
                            // 1.0, fingers moving from 200 to 300 px apart give 1.5; moving to 500
                            // px gives 2.5, which is clamped to 2.
                            scale = newDist / oriDis * originalScale;
                            if (scale >= 2f) {
                                scale = 2.0f;
                            } else if (scale <= 0.5) {
                                scale = 0.5f;
                            }
                            // The zoom reapplies the stored pan offset, because the matrix was
                            // reset above.
                            matrix.postTranslate(dragX, dragY);
                            matrix.postScale(scale, scale, width / 2, height / 2);
                            imageView.setImageMatrix(matrix);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Commits the pan. During a zoom dragX does not change, so this keeps the
                    // existing offset.
                    originalX = dragX;
                    originalY = dragY;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    oriDis = distance(event);
                    // Fingers 10 px apart or closer do not enter zoom, and the current mode stays
                    // as it was.
                    if (oriDis > 10f)
                        mode = ZOOM;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // After a second finger lifts, mode NONE ignores moves until the next
                    // ACTION_DOWN, and the scale reached becomes the base for the next pinch.
                    mode = NONE;
                    originalScale = scale;
                    break;
                default:
                    break;
            }
            return true;
        }

    }

    /**
     * Starts at (0, 0) and changes only on a pushed flag-0 record, so until then the circle is
     * drawn at the map origin.
     */
    Point curPoint = new Point();


    /**
     * 计算2点之间的中点
     */
    private PointF midPoint(MotionEvent event) {
        // Averages the coordinates of the first two pointers.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        return new PointF(x / 2, y / 2);
    }

    /**
     * 计算2点之间距离
     */
    private float distance(MotionEvent event) {
        // Euclidean distance between pointers 0 and 1. It is reached only on pointer-down and on
        // zoom moves, when at least two pointers are present.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        float distance = (float) Math.sqrt(x * x + y * y);
        return distance;
    }

    /**
     * Sends a start, pause or stop command and adopts reply byte 0 as the new status.
     */
    public void sendToDeviceWithOption_start(ACDeviceMsg mAcDevMsg) {
        AC.bindMgr().sendToDeviceWithOption(subdomain, physicalId, mAcDevMsg, 2, new PayloadCallback<ACDeviceMsg>() {
            @Override
            public void success(ACDeviceMsg acDeviceMsg) {
                byte[] content = acDeviceMsg.getContent();
                if (content == null || content.length == 0) {
                    return;
                }
                MyLog.e(TAG, "sendToDeviceWithOption_start  success " + content[0]);
                // curStatus takes the reply even when it differs from sendByte, so later button
                // checks use the device's answer.
                curStatus = content[0];
                // The UI is updated only when the device reports the status that was requested.
                // Reporting 0x0B instead only shows a toast. An empty reply changes nothing.
                if (curStatus == sendByte) {
                    setStatus(curStatus, -1, mopForce, isMaxMode);
                } else if (curStatus == 0x0B) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_charge));
                }
            }

            @Override
            public void error(ACException e) {
                MyLog.e(TAG, "sendToDeviceWithOption_start error " + e.toString());
                // Errors show a toast chosen by the error code.
                ToastUtils.showErrorToast(context, e.getErrorCode());
            }
        });
    }

    /**
     * Used by the edge, key-point and recharge commands. Unlike the start variant, it applies
     * whatever status the reply carries, passing -1 so the battery data is left alone.
     */
    public void sendToDeviceWithOption(ACDeviceMsg acDeviceMsg) {
        AC.bindMgr().sendToDeviceWithOption(subdomain, physicalId, acDeviceMsg, 2, new PayloadCallback<ACDeviceMsg>() {
            @Override
            public void success(ACDeviceMsg acDeviceMsg) {
                byte[] content = acDeviceMsg.getContent();
                if (content == null || content.length == 0) {
                    return;
                }
                curStatus = content[0];
                setStatus(curStatus, -1, mopForce, isMaxMode);
            }

            @Override
            public void error(ACException e) {
                ToastUtils.showErrorToast(context, e.getErrorCode());
            }
        });
    }

    public void upLoadMsg(byte flag) {
        ACDeviceMsg acDeviceMsg = new ACDeviceMsg(0x4D, new byte[]{flag});
        // Both callbacks are empty, so the foreground flag is sent without waiting on the result.
        AC.bindMgr().sendToDeviceWithOption(subdomain, physicalId, acDeviceMsg, 2, new PayloadCallback<ACDeviceMsg>() {
            @Override
            public void success(ACDeviceMsg acDeviceMsg) {
            }

            @Override
            public void error(ACException e) {
            }
        });
    }

    /**
     * Statuses 0x03, 0x04 and 0x06 count as working; they turn the start button into a stop
     * button.
     */
    public boolean isWork(int status) {
        return (status == 0x03 || status == 0x04 || status == 0x06);
    }
}
