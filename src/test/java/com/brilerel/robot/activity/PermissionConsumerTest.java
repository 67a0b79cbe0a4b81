/*
 * Checks the main screen's storage request. When the app launches normally, the log copy writes
 * today's file; when the request is denied, a toast explains why and the copy stays off.
 * newProcess clears LogcatHelper's singleton before each test, so each test gets a fresh helper,
 * as a new process would.
 */
package com.brilerel.robot.activity;

import android.app.Application;
import android.content.pm.PackageManager;

import com.brilerel.robot.AppDriver;
import com.brilerel.robot.logUtils.LogcatHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen asks for storage: allowed, the app's log is copied to a file; refused, it says why. */
@RunWith(RobolectricTestRunner.class)
public class PermissionConsumerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Today's log file sits in the app's external files directory, named with the date formatted
     * as yyyy-MM-dd in the US locale.
     */
    private final File log = new File(app.getExternalFilesDir(null),
            "log/log-" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + ".txt");

    @Before
    public void newProcess() throws Exception {
        // one helper a process; each test is a new process
        Field instance = LogcatHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppDriver.seed(FeedBackActivityTest.START);
    }

    @Test
    public void allowingStorageStartsTheLogCopy() throws Exception {
        AppDriver phone = new AppDriver(new PrintStream(OutputStream.nullOutputStream()));
        phone.launch();
        // The copy does not run on the test thread, so the file is polled for up to 50 × 20 ms,
        // one second in all.
        for (int i = 0; i < 50 && !log.exists(); i++) Thread.sleep(20);
        assertTrue(log.exists());
    }

    @Test
    public void refusingStorageSaysWhy() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Setting up the activity asks for storage, and the request is read back from the
        // activity's shadow.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals("android.permission.WRITE_EXTERNAL_STORAGE", asked.requestedPermissions[0]);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // Runs what the denial posted to the main looper, including the toast.
        ShadowLooper.idleMainLooper();
        assertEquals("Please allow storage access in the system settings", ShadowToast.getTextOfLatestToast());
        // After the denial, the helper must not be running and no log file may exist.
        assertFalse(LogcatHelper.getInstance(app).isRunning || log.exists());
    }
}
