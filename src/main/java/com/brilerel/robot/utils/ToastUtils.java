/*
 * Shows short toasts while suppressing repeats. Both methods share the last shown text and its
 * time, so an identical message is dropped until more than three seconds have passed, while a
 * different one shows at once and becomes the new reference. showErrorToast first maps a numeric
 * error code to a string resource and then applies the same rule.
 */
package com.brilerel.robot.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.brilerel.robot.R;

/**
 * Toast 限制
 *
 */

public class ToastUtils {
    /**
     * Shared by both methods and empty until the first toast, which is why the first call always
     * shows.
     */
    static  String lastMsg = "";
    static long lastTime = 0;
    public static  void showToast(Context ctx,String msg){
        //上次消息为空时直接显示
        if (TextUtils.isEmpty(lastMsg)){
            Toast.makeText(ctx,msg,Toast.LENGTH_SHORT).show();
            lastTime = System.currentTimeMillis();
            lastMsg = msg;
            return;
        }
        //内容相同时，间隔3秒以上显示一次
        if (lastMsg.equals(msg)){
            // Only shown repeats update lastTime, so the window runs from the last display: the
            // same text at 0, 2000 and 3500 ms shows at 0 and 3500.
            if ((System.currentTimeMillis()-lastTime)>3000){
                Toast.makeText(ctx,msg,Toast.LENGTH_SHORT).show();
                lastTime = System.currentTimeMillis();
            }
        }
        else{
            //内容不相同时显示
            Toast.makeText(ctx,msg,Toast.LENGTH_SHORT).show();
            lastTime = System.currentTimeMillis();
            lastMsg = msg;
        }
    }
    public static  void showErrorToast(Context ctx,int code){
        String msg = ctx.getString(R.string.consume_aty_conn_timeout);
        // Codes not listed keep the timeout text set above, so case 1993 changes nothing.
        switch (code){
            case 1986:
                msg = ctx.getString(R.string.consume_aty_noWifi_conn);
                break;
            case 1993:
                msg = ctx.getString(R.string.consume_aty_conn_timeout);
                break;
            case 3501:
                msg = ctx.getString(R.string.login_aty_account_no);
                break;
            case 3504:
                msg = ctx.getString(R.string.login_aty_pw_error);
                break;
            case 3807:
                msg = ctx.getString(R.string.clock_aty_dev_offline);
                break;
        }
        //上次消息为空时直接显示
        if (TextUtils.isEmpty(lastMsg)){
            Toast.makeText(ctx,msg,Toast.LENGTH_SHORT).show();
            lastTime = System.currentTimeMillis();
            lastMsg = msg;
            return;
        }
        //内容相同时，间隔3秒以上显示一次
        if (lastMsg.equals(msg)){
            if ((System.currentTimeMillis()-lastTime)>3000){
                Toast.makeText(ctx,msg,Toast.LENGTH_SHORT).show();
                lastTime = System.currentTimeMillis();
            }
        }
        else{
            //内容不相同时显示
            Toast.makeText(ctx,msg,Toast.LENGTH_SHORT).show();
            lastTime = System.currentTimeMillis();
            lastMsg = msg;
        }
    }
}
