package com.brilerel.robot.activity;

import android.os.Looper;

import com.brilerel.robot.AppDriver;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.Base64;

import standin.ablecloud.Cloud;

import static org.robolectric.Shadows.shadowOf;

/**
 * Anna signed in to AbleCloud with robot 7 ("aabbccddee01", hers or Ben's shared with her) of a subdomain, and the
 * robot's preferences left as a host leaves them before it opens one of its screens.
 */
final class AbleRobot {
    static final String ID = "aabbccddee01";
    final AppDriver phone = new AppDriver(new PrintStream(OutputStream.nullOutputStream()));

    AbleRobot(String subdomain, boolean owned) {
        AppDriver.seed("{\"ablecloud\":{\"users\":[{\"email\":\"anna@example.com\",\"password\":\"p\",\"id\":1001},"
                + "{\"email\":\"ben@example.com\",\"password\":\"p\",\"id\":1002}],\"session\":\"anna@example.com\","
                + "\"robots\":[{\"subdomain\":\"" + subdomain + "\",\"deviceId\":7,\"physicalDeviceId\":\"" + ID + "\","
                + "\"name\":\"Robo\",\"owner\":\"" + (owned ? "anna" : "ben") + "@example.com\",\"users\":[\"anna@example.com\"],"
                + "\"battery_level\":80}]}}");
        ShadowLog.clear();
        for (String pref : new String[]{"subdomain " + subdomain, "physicalDeviceId " + ID, "deviceId 7 long",
                "devName Robo", "owner " + (owned ? 1001 : 1002) + " long"}) {
            phone.act("pref " + pref);
        }
    }

    AbleRobot open(String screen) {
        phone.act("open " + screen);
        return this;
    }

    /** The robot's property as the cloud holds it. */
    Object property(String key) {
        try {
            return new JSONObject(Cloud.get().currentProperty(7)).get(key);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The robot's schedule table as "number,on,week,hour,minute" of each slot with days, space-separated. */
    String schedule() {
        byte[] t = Base64.getDecoder().decode((String) property("schedule_setting"));
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 50; i += 5) {
            if (t[i + 2] != 0) b.append(b.length() > 0 ? " " : "").append(t[i]).append(',').append(t[i + 1]).append(',')
                    .append(t[i + 2] & 0xff).append(',').append(t[i + 3]).append(',').append(t[i + 4]);
        }
        return b.toString();
    }

    /** Lines the robot logged (it beeps, its clock is set). */
    String robotLog() {
        StringBuilder b = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AbleCloud")) b.append(item.msg).append('\n');
        return b.toString();
    }

    /** Lets the robot work for some seconds of the phone's clock. */
    void run(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        phone.settle(100);
    }
}
