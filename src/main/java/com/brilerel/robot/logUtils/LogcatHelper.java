/*
 * Keeps one helper per app (getInstance). start launches a copier thread running copyLog, which
 * opens the day's file for appending, runs logcat for this process and writes its lines until stop
 * or the end of the stream. stop clears isRunning and destroys the logcat process. The fields
 * isRunning, logcat and copier are shared between the caller's thread and the copier, and are
 * changed under this object's monitor.
 */
package com.brilerel.robot.logUtils;

import android.content.Context;
import android.os.Process;

import com.brilerel.robot.utils.MyLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Copies this app's log (logcat lines of its own process) into a file while running, one file a
 * day: log-yyyy-MM-dd.txt in the app's external files folder "log" (the internal one if there is
 * no external storage).
 */
public class LogcatHelper {
    private static final String TAG = LogcatHelper.class.getSimpleName();
    private static LogcatHelper instance;

    /** True from start() until stop() or until the log source ends. */
    public volatile boolean isRunning;
    private final File dir;
    private java.lang.Process logcat;
    private Thread copier;

    private LogcatHelper(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        dir = new File(base, "log");
    }

    public static synchronized LogcatHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton holds no activity alive.
            instance = new LogcatHelper(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void start() {
        // A second start while a copy runs does nothing.
        if (isRunning) {
            return;
        }
        isRunning = true;
        copier = new Thread(this::copyLog, "LogcatHelper");
        copier.start();
    }

    public synchronized void stop() {
        isRunning = false;
        if (logcat != null) {
            logcat.destroy();
            logcat = null;
        }
    }

    private void copyLog() {
        // The date is taken once when the thread starts, so a run that crosses midnight keeps
        // writing to the file of the day it started.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        File file = new File(dir, "log-" + day + ".txt");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            MyLog.e(TAG, "cannot create " + dir);
            isRunning = false;
            return;
        }
        String[] command = {"logcat", "-v", "time", "--pid=" + Process.myPid()};
        // Opened in append mode, so a restart on the same day adds to the existing file.
        try (OutputStream out = new FileOutputStream(file, true)) {
            java.lang.Process process;
            // Checked under the lock before exec: if stop ran first, or a later start replaced
            // copier, this thread quits without starting logcat. Without the check, stop could
            // miss a process that is launched after it ran.
            synchronized (this) {
                if (!isRunning || copier != Thread.currentThread()) {
                    return;
                }
                process = Runtime.getRuntime().exec(command);
                logcat = process;
            }
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                // readLine blocks; stop's destroy ends the stream, so readLine returns null or
                // throws and the loop ends.
                while (isRunning && (line = reader.readLine()) != null) {
                    out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (IOException e) {
            MyLog.e(TAG, "log copy ended: " + e);
        } finally {
            synchronized (this) {
                // Only the current copier clears the flag, so an older thread that ends late does
                // not mark a newer run as stopped.
                if (copier == Thread.currentThread()) {
                    isRunning = false;
                }
            }
        }
    }
}
