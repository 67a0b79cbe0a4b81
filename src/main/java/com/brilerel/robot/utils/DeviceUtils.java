/*
 * Turns robot work-mode numbers and fault codes into display strings from the app's resources, and
 * wraps the AbleCloud calls shared by the older models. getStatusStr and getErrorText are plain
 * lookups; setErrorText and setCleanReason put such lookups into TextViews, the latter through
 * DisplayUtil's reason tables. renameDevice is asynchronous: it returns at once, and the label and
 * toast change only later in the SDK callback. The class keeps no fields, so every method depends
 * only on its arguments.
 */
package com.brilerel.robot.utils;

import android.content.Context;
import android.widget.TextView;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.VoidCallback;
import com.accloud.service.ACException;
import com.brilerel.robot.R;

/**
 * Texts for a robot's state and faults, and the AbleCloud calls shared by the older models.
 */
public class DeviceUtils {

    /** State line of the map screens, by WorkMode number; standby with a fault reads as a device error. */
    public static String getStatusStr(Context context, int workMode, int errorCode) {
        // Several modes share one text; for example, SLEEPING, BASE_SLEEPING and ADAPTER_SLEEPING
        // all give the sleep string. A mode number not listed here returns "", so the caller shows
        // an empty state line rather than a wrong one.
        switch (workMode) {
            case WorkMode.SHUTDOWN:
                return context.getString(R.string.map_aty_offline);
            case WorkMode.SLEEPING:
            case WorkMode.BASE_SLEEPING:
            case WorkMode.ADAPTER_SLEEPING:
                return context.getString(R.string.map_aty_sleep);
            case WorkMode.STANDBY:
                // Only STANDBY looks at errorCode. Standby with code 0x11 reads as the
                // device-error text, while every other mode ignores the code; RANDOM with a fault
                // still reads as random cleaning.
                return context.getString(errorCode != 0 ? R.string.map_aty_device_error : R.string.map_aty_standby_mode);
            case WorkMode.RANDOM:
                return context.getString(R.string.map_aty_random);
            case WorkMode.EDGE:
                return context.getString(R.string.map_aty_alongwall);
            case WorkMode.SPOT_CLEANING:
            case WorkMode.TEMPORARY_SPOT:
                return context.getString(R.string.map_aty_keyPoint_mode);
            case WorkMode.NAV:
                return context.getString(R.string.map_aty_plan_mode);
            case WorkMode.VIRTUAL_WALL:
                return context.getString(R.string.utils_status_virtual_wall);
            case WorkMode.RECHARGE:
                return context.getString(R.string.map_aty_recharge_mode);
            case WorkMode.BASE_CHARGING:
            case WorkMode.ADAPTER_CHARGING:
                return context.getString(R.string.map_aty_charge);
            case WorkMode.REMOTE_CONTROL:
                return context.getString(R.string.map_aty_remotecontrol);
            case WorkMode.PAUSE:
                return context.getString(R.string.utils_status_paused);
            case WorkMode.UPGRADING:
                return context.getString(R.string.ota_updating);
            case WorkMode.EDIT:
                return context.getString(R.string.utils_status_editing);
            case WorkMode.CONTINUE_CLEAN:
            case WorkMode.GO_ON_CLEAN:
                return context.getString(R.string.map_aty_continue_clean);
            case WorkMode.SELECT_AREA_CLEAN:
                return context.getString(R.string.utils_status_zone);
            case WorkMode.SELECT_ROOM_CLEAN:
                return context.getString(R.string.utils_status_room);
            case WorkMode.EXPLORE_MODE:
            case WorkMode.EXPLORE_CLEAN:
                return context.getString(R.string.utils_status_exploring);
            default:
                return "";
        }
    }

    /** Text of a fault code (the codes of the error log); 0 is "no fault". */
    public static String getErrorText(Context context, int errorCode) {
        // Codes group by their high hex digit, as 0x41 and 0x42 do. 0xe1 and 0xf1 share one text,
        // and an unlisted code such as 0x13 shows the generic device-error string instead of
        // failing.
        switch (errorCode) {
            case 0:
                return context.getString(R.string.adapter_error_no_error);
            case 1:
                return context.getString(R.string.adapter_error_bxg);
            case 0x11:
                return context.getString(R.string.adapter_error_obs);
            case 0x12:
                return context.getString(R.string.adapter_error_yq);
            case 0x21:
                return context.getString(R.string.adapter_error_td);
            case 0x31:
                return context.getString(R.string.adapter_error_wxl);
            case 0x41:
                return context.getString(R.string.adapter_error_zbs);
            case 0x42:
                return context.getString(R.string.adapter_error_ybs);
            case 0x51:
                return context.getString(R.string.adapter_error_zbl);
            case 0x52:
                return context.getString(R.string.adapter_error_ybl);
            case 0x61:
                return context.getString(R.string.adapter_error_gs);
            case 0x71:
                return context.getString(R.string.adapter_error_fs);
            case 0x81:
                return context.getString(R.string.adapter_error_sb);
            case 0x82:
                return context.getString(R.string.adapter_error_qb);
            case 0x91:
                return context.getString(R.string.adapter_error_ljx);
            case 0x92:
                return context.getString(R.string.adapter_error_sx);
            case 0x93:
                return context.getString(R.string.adapter_error_lw);
            case 0xa1:
                return context.getString(R.string.adapter_error_dc);
            case 0xb1:
                return context.getString(R.string.adapter_error_tly);
            case 0xc1:
                return context.getString(R.string.adapter_error_ld);
            case 0xc2:
                return context.getString(R.string.adapter_error_sxt);
            case 0xd1:
                return context.getString(R.string.adapter_error_xj);
            case 0xe1:
            case 0xf1:
                return context.getString(R.string.adapter_error_qt);
            default:
                return context.getString(R.string.map_aty_device_error);
        }
    }

    /**
     * Same lookup as getErrorText, written straight into the view, so it must run on the UI
     * thread.
     */
    public static void setErrorText(Context context, int errorCode, TextView textView) {
        textView.setText(getErrorText(context, errorCode));
    }

    /**
     * Fills the two reason lines of a history record ("Start reason: ..."), from the codes the
     * robot stores with the run.
     */
    public static void setCleanReason(Context context, int startReason, int stopReason,
                                      TextView tvStart, TextView tvStop) {
        // Each reason fills the single argument of its string template. DisplayUtil maps
        // out-of-range codes to reason 1, so a stored 0 or 7 still gives a readable line.
        tvStart.setText(context.getString(R.string.history_aty_start_reason, DisplayUtil.getStartReason(context, startReason)));
        tvStop.setText(context.getString(R.string.history_aty_stop_reason, DisplayUtil.getStopReason(context, stopReason)));
    }

    /** Name of the AbleCloud cloud service that keeps a product's records (maps, history). */
    public static String getServiceName(String subdomain) {
        // For example, subdomain "x8" gives "x8-service". A null subdomain gives "null-service"
        // through Java string concatenation.
        return subdomain + "-service";
    }

    /**
     * Whether the suction may be switched in this work mode: not while off, spot cleaning or
     * going back to the base. The rule is the same for every AbleCloud model.
     */
    public static boolean canChange(String subdomain, int workMode) {
        // Every other mode, including numbers WorkMode does not list, allows the switch.
        return workMode != WorkMode.SHUTDOWN && workMode != WorkMode.SPOT_CLEANING && workMode != WorkMode.RECHARGE;
    }

    /** Renames a bound AbleCloud robot; on success the label (if any) shows the new name. */
    public static void renameDevice(final Context context, long deviceId, final String name,
                                    final TextView textView, String subdomain) {
        // The call returns at once and success or error arrives later in the callback, so the
        // caller cannot assume the new name is set when this method returns.
        AC.bindMgr().changeName(subdomain, deviceId, name, new VoidCallback() {
            @Override
            public void success() {
                // textView may be null when the caller has no label to update; the success toast
                // still shows.
                if (textView != null) {
                    textView.setText(name);
                }
                ToastUtils.showToast(context, context.getString(R.string.device_utils_reName_suc));
            }

            @Override
            public void error(ACException e) {
                MyLog.e("DeviceUtils", "renameDevice " + e);
                // The SDK's error code chooses the toast text, so the user sees the specific
                // failure rather than a generic message.
                ToastUtils.showErrorToast(context, e.getErrorCode());
            }
        });
    }
}
