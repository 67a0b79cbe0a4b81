package com.brilerel.robot.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.NotificationUtils;

/**
 * Keeps the app in the foreground (with the pairing notification) while a robot is being paired,
 * so that the pairing goes on when the user switches to the Wi-Fi settings. Started with the
 * extra "Foreground" (a note for the log) and stopped by the pairing screen.
 */
public class ForegroundService extends Service {
    private static final String TAG = ForegroundService.class.getSimpleName();
    private static final int NOTIFICATION_ID = 1;

    /** True while the service runs; the pairing screen sets it when starting the service. */
    public static boolean serviceIsLive;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        serviceIsLive = true;
        MyLog.i(TAG, "start: " + (intent == null ? null : intent.getStringExtra("Foreground")));
        startForeground(NOTIFICATION_ID, NotificationUtils.createForegroundNotification(this));
        // Not restarted by the system after being killed; the pairing would be over by then.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        serviceIsLive = false;
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
