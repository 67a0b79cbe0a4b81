/*
 * Receives the storage permission result from MainActivity's RxPermissions request and either
 * tells the user storage access is needed or starts the logcat capture.
 */
package com.brilerel.robot.activity;

import com.tbruyelle.rxpermissions2.Permission;
import com.brilerel.robot.R;
import com.brilerel.robot.logUtils.LogcatHelper;
import com.brilerel.robot.utils.ToastUtils;

import io.reactivex.functions.Consumer;

class PermissionConsumer implements Consumer<Permission> {

    final MainActivity activity;

    PermissionConsumer(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Permission permission) throws Exception {
        if (!permission.granted) {
            ToastUtils.showToast(activity.context, activity.getString(R.string.access_storage));
        } else {
            // Checking isRunning first keeps a capture that is already under way from being
            // started a second time.
            if (!LogcatHelper.getInstance(activity).isRunning) {
                LogcatHelper.getInstance(activity).start();
            }
        }
    }
}
