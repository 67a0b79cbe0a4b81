/*
 * Helpers for device settings screens: sending commands through the AC binding manager, toggling
 * and selecting views, building command messages, matching a device id against a Wi-Fi MAC, and
 * rotating points. The factory-reset path spans several calls that share static fields.
 * resetFactory stores the context, device, subdomain and activity, and the confirm button sends
 * the reset command. On failure, listDevices polls the bound devices to decide whether to stay or
 * return to MainActivity. doFindRobot likewise chains a send with initTimer's ten-second
 * countdown.
 */
package com.brilerel.robot.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACDeviceMsg;
import com.accloud.service.ACException;
import com.accloud.service.ACUserDevice;
import com.brilerel.robot.R;
import com.brilerel.robot.activity.MainActivity;
import com.brilerel.robot.entity.LineInfo;
import com.brilerel.robot.entity.Point;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class SettingUtils {
    private final static String TAG = SettingUtils.class.getSimpleName();
    private static Context mcontext;
    private static Dialog dialog;
    private static Dialog resetDialog;
    private static Activity minstance;
    private static String mPhysicalDeviceId;
    private static String mSubdomain;
    private static CountDownTimer timer;
    /**
     * Counts listDevices attempts within one failure check; set to 0 before the first attempt.
     */
    private static int index;
    /**
     * Scratch vector shared by every obtainRoationPoint call and overwritten each time.
     */
    public static  Point disPoint=new Point();


    /**
     * On success the dialog closes, the find-robot row stops taking clicks and a countdown starts;
     * the row stays disabled until the countdown finishes. On error the dialog closes and a toast
     * shows the error code.
     */
    public static void doFindRobot(final String subdomain, final String physicalDeviceId, final ACDeviceMsg findRobot, final Dialog dia, final Context context, final RelativeLayout rl_findRobot, final TextView tv_timer) {

        AC.bindMgr().sendToDeviceWithOption(subdomain, physicalDeviceId, findRobot, 2, new PayloadCallback<ACDeviceMsg>() {
            @Override
            public void success(ACDeviceMsg output) {
                DialogUtils.dismiss(dia);
                rl_findRobot.setClickable(false);
                tv_timer.setVisibility(View.VISIBLE);
                initTimer(context, rl_findRobot, tv_timer);
            }

            @Override
            public void error(ACException e) {
                DialogUtils.dismiss(dia);
                ToastUtils.showErrorToast(context, e.getErrorCode());
            }
        });
    }


    public static void initTimer(final Context context, final RelativeLayout rl_findRobot, final TextView tv_timer) {

        // Ten-second countdown ticking every second; millisUntilFinished / 1000 truncates, so 9400
        // ms left shows as 9.
        timer = new CountDownTimer(10000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                tv_timer.setText(millisUntilFinished / 1000 + " " + context.getString(R.string.setting_aty_second));

            }

            @Override
            public void onFinish() {
                tv_timer.setVisibility(View.GONE);
                rl_findRobot.setClickable(true);
                if (timer != null) {
                    timer.cancel();
                }
            }
        };
        timer.start();
    }


    public static void setCleanMode(LinearLayout ll_clean_select) {

        // Only VISIBLE counts as shown, so an INVISIBLE or GONE layout becomes VISIBLE.
        boolean isShow = ll_clean_select.getVisibility() == View.VISIBLE ? true : false;

        if (isShow) {
            ll_clean_select.setVisibility(View.GONE);

        } else {
            ll_clean_select.setVisibility(View.VISIBLE);
        }
    }

    public static void setPlanOrRandom(Context context, ImageView imageView, ImageView imageView1, TextView textView, String tvContent, String physicalDeviceId) {
        // Does nothing if this option is already selected. Otherwise it selects the option,
        // deselects the other icon, shows the label and saves the work mode under physicalDeviceId
        // + "workMode": 6 when the label equals the plan-mode string, 3 for any other label.
        if (!imageView.isSelected()) {

            imageView.setSelected(true);
            imageView1.setSelected(false);
            textView.setText(tvContent);

            if (tvContent.equals(context.getString(R.string.map_aty_plan_mode))) {
                SpUtils.saveInt(context, physicalDeviceId + "workMode", 6);
            } else {
                SpUtils.saveInt(context, physicalDeviceId + "workMode", 3);
            }
        }

    }

    public static void setLieanerLayoutControl(LinearLayout ll_mop_height) {

        // Unlike setCleanMode, anything not GONE counts as shown, so an INVISIBLE layout is
        // switched to GONE.
        boolean isShow = ll_mop_height.getVisibility() != View.GONE ? true : false;

        if (isShow) {
            ll_mop_height.setVisibility(View.GONE);

        } else {
            ll_mop_height.setVisibility(View.VISIBLE);
        }
    }

    public static ACDeviceMsg setWaterImage(boolean isSelect, byte i) {
        // Code 72 with two payload bytes: 1 or 0 from isSelect, then the given value; setWater
        // uses the same code with a single byte.
        ACDeviceMsg shortWaterAcMsg = new ACDeviceMsg(72, new byte[]{(byte) (isSelect ? 0x01 : 0x00), i});
        return shortWaterAcMsg;
    }

    public static ACDeviceMsg setVoiceLanguage(byte voice) {
        ACDeviceMsg language = new ACDeviceMsg(91, new byte[]{voice});
        return language;
    }

    public static ACDeviceMsg setSideBrushSpeed(byte speed) {
        ACDeviceMsg speedACDeviceMsg = new ACDeviceMsg(92, new byte[]{speed});
        return speedACDeviceMsg;
    }

    public static ACDeviceMsg setWater(byte sel) {
        ACDeviceMsg msg = new ACDeviceMsg(72, new byte[]{sel});
        return msg;
    }


    //恢复出厂设置
    public static void resetFactory(Context context, String physicalDeviceId, String subdomain, Activity instance) {
        // Kept in static fields because the confirm listener and the later cloud callbacks read
        // them after this method returns.
        mcontext = context;
        mPhysicalDeviceId = physicalDeviceId;
        mSubdomain = subdomain;
        minstance = instance;
        // The loading dialog is created now but shown only once the user confirms.
        dialog = DialogUtils.createLoadingDialog_(mcontext);

        View view_reset = LayoutInflater.from(context).inflate(R.layout.resetfactory_dialog, null);
        resetDialog = DialogUtils.showUnifyDialog(context, view_reset);
        resetDialog.setCanceledOnTouchOutside(false);
        initFacResetView(view_reset);
        resetDialog.show();
    }

    public static void initFacResetView(View view) {

        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        TextView tv_confirm = view.findViewById(R.id.tv_confirm);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetDialog.dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the prompt, shows the loading dialog and sends code 79 with payload 1;
                // the loading dialog stays up until goToMain or a timeout toast dismisses it.
                resetDialog.dismiss();
                dialog.show();
                ACDeviceMsg msgw = new ACDeviceMsg(79, new byte[]{(byte) 0x01});
                sendToDeviceFactoryReset(msgw, mPhysicalDeviceId, mSubdomain);
            }
        });
    }

    public static void sendToDeviceFactoryReset(ACDeviceMsg msg, String physicalDeviceId, String subdomain) {
        AC.bindMgr().sendToDeviceWithOption(subdomain, physicalDeviceId, msg, 2, new PayloadCallback<ACDeviceMsg>() {
            @Override
            public void success(ACDeviceMsg acDeviceMsg) {
                MyLog.e(TAG, "send resetfactoty success:");
                // A successful send returns straight to the main screen.
                goToMain();
            }

            @Override
            public void error(ACException e) {
                MyLog.e(TAG, "send resetfactoty error:" + e.toString());
                // A failed send does not settle the outcome: the attempt counter is reset and the
                // bound devices are listed to see whether this device is still among them.
                index = 0;
                listDevices();
            }
        });
    }

    public static void listDevices() {
        // Incremented before each request: the first call makes it 1 and a retry makes it 2, so
        // the first error retries once and the second gives up with a timeout toast.
        index++;
        AC.bindMgr().listDevicesWithStatus(new PayloadCallback<List<ACUserDevice>>() {
            @Override
            public void success(List<ACUserDevice> acUserDevices) {
                if (acUserDevices != null) {

                    ArrayList<String> ids = new ArrayList<>();
                    MyLog.e(TAG, "listDevicesWithStatus==:" + ids.size());

                    for (int i = 0; i < acUserDevices.size(); i++) {
                        ids.add(acUserDevices.get(i).getPhysicalDeviceId());
                    }

                    // A device still in the list is treated as a timeout, and the user stays on
                    // the current screen; a device missing from the list, or a null list, leads to
                    // the main screen.
                    if (ids.contains(mPhysicalDeviceId)) {
                        ToastUtils.showToast(mcontext, mcontext.getString(R.string.consume_aty_conn_timeout));
                        DialogUtils.dismiss(dialog);
                    } else {

                        MyLog.e(TAG, "listDevicesWithStatus not contains==:");
                        goToMain();
                    }

                } else {
                    MyLog.e(TAG, "listDevicesWithStatus acUserDevices is null==:");
                    goToMain();
                }
            }

            @Override
            public void error(ACException e) {
                //查询失败时重试一次
                if (index < 2) {
                    MyLog.e(TAG, "listDevicesWithStatus error==:");
                    listDevices();
                } else {
                    ToastUtils.showToast(mcontext, mcontext.getString(R.string.consume_aty_conn_timeout));
                    DialogUtils.dismiss(dialog);
                }
            }
        });
    }

    public static void goToMain() {
        DialogUtils.dismiss(dialog);
        // CLEAR_TOP removes the activities above an existing MainActivity, and the stored activity
        // is finished as well. resetFactory must have run first, since mcontext and minstance are
        // set only there.
        Intent intent = new Intent(mcontext, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mcontext.startActivity(intent);
        minstance.finish();
    }

    public static boolean isTheSameDevice(final String configPhysicalId, String wifiMac) {
        if (TextUtils.isEmpty(wifiMac)) {
            return false;
        }

        // The MAC is parsed as one hex number with colons removed, and one is subtracted unless it
        // starts with "84"; a value ending in 10 becomes one ending in 0f. toHexString drops
        // leading zeros.
        BigInteger bigInt = new BigInteger(wifiMac.replace(":", ""), 16);
        long useMac = wifiMac.startsWith("84") ? bigInt.longValue() : bigInt.longValue() - 1;
        String macStr = Long.toHexString(useMac);
        // Both strings must be longer than 4 characters, and only the last 4 characters of their
        // UserUtils.exChange forms are compared; every other case returns false.
        if (!TextUtils.isEmpty(configPhysicalId) && !TextUtils.isEmpty(macStr) && configPhysicalId.length() > 4 && macStr.length() > 4) {
            String devId = UserUtils.exChange(configPhysicalId);
            String mac = UserUtils.exChange(macStr);
            if (devId.substring(devId.length() - 4).equals(mac.substring(mac.length() - 4))) {
                return true;
            }
        }
        return false;
    }


    /**
     * 获取 origin点 旋转angle角度的点坐标
     */
    public static Point obtainRoationPoint(Point point, Point origin, float angle) {
        // disPoint is the vector from point to origin; origin is rotated about point by angle
        // degrees.
        disPoint.x=origin.x-point.x;
        disPoint.y=origin.y-point.y;
        Point topoint = new Point();
        double distance = Math.sqrt(disPoint.x * disPoint.x + disPoint.y * disPoint.y);
        double sita=0;

        // If origin coincides with point, the same point object is returned unchanged.
        if (disPoint.x == 0 && disPoint.y == 0) {
            return point;
        }

        // The quadrant branches give the vector's angle sita in the range 0 to 2π; for the vector
        // (-10, 0) the second branch yields asin(1) + π/2 = π.
        if(disPoint.x>=0&&disPoint.y>=0) {
            sita = Math.asin(disPoint.y / distance);
        }else if(disPoint.x<0&&disPoint.y>=0) {
            sita = Math.asin(Math.abs(disPoint.x)/distance)+0.5*Math.PI;
        }else if(disPoint.x<0&&disPoint.y<0) {
            sita = Math.asin(Math.abs(disPoint.y)/distance)+Math.PI;
        }else if(disPoint.x>=0&&disPoint.y<0) {
            sita = Math.asin(disPoint.x / distance)+1.5*Math.PI;
        }

        // Converted to degrees only to add angle, then back to radians. Example: point (0,0),
        // origin (10,0) and angle 90 give sita 0, radian π/2 and result (0,10).
        double degree = Math.toDegrees(sita);
        double radian = Math.toRadians(degree +angle);
        // Math.round returns a long, so each coordinate is rounded to the nearest integer and
        // narrowed to int before point is added back.
        topoint.x =(int) Math.round(distance  * Math.cos(radian));
        topoint.y =(int) Math.round(distance  * Math.sin(radian));
        topoint.x+=point.x;
        topoint.y+=point.y;

        return topoint;
    }

    //判断集合中是否包含点
    public static boolean isContains(ArrayList<LineInfo> lineInfos, Point point) {
        // Matches point against the start and end of each line using Point.equals; an empty list
        // gives false.
        for (int i = 0; i < lineInfos.size(); i++) {
            LineInfo lineInfo = lineInfos.get(i);
            Point point1 = new Point(lineInfo.sx, lineInfo.sy);
            Point point2 = new Point(lineInfo.ex, lineInfo.ey);

            if (point1.equals(point) || point2.equals(point)) {
                return true;
            }
        }
        return false;
    }
}
