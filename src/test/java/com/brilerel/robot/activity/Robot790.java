package com.brilerel.robot.activity;

import android.os.Looper;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACDeviceMsg;
import com.accloud.service.ACException;
import com.brilerel.robot.AppDriver;

import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;

import standin.ablecloud.Cloud;

import static org.robolectric.Shadows.shadowOf;

/** Anna (AbleCloud user 1001; Ben is 1002) signed in with her AbleCloud robot, and what the robot holds. */
final class Robot790 {
    static final String ID = "aabbccdd0007";
    final AppDriver phone = new AppDriver(new PrintStream(OutputStream.nullOutputStream()));
    private final String subdomain;

    /** fields: more of the robot's start-file fields, each with a leading comma. */
    Robot790(String subdomain, String fields) {
        this.subdomain = subdomain;
        AppDriver.seed("{\"aliyun\":{\"accounts\":[{\"email\":\"anna@example.com\",\"password\":\"p\"}],\"session\":\"anna@example.com\"},"
                + "\"ablecloud\":{\"users\":[{\"email\":\"anna@example.com\",\"password\":\"p\",\"id\":1001},"
                + "{\"email\":\"ben@example.com\",\"password\":\"p\",\"id\":1002}],\"session\":\"anna@example.com\","
                + "\"robots\":[{\"subdomain\":\"" + subdomain + "\",\"deviceId\":7,\"physicalDeviceId\":\"" + ID + "\","
                + "\"name\":\"Robo\",\"owner\":\"anna@example.com\"" + fields + "}]}}");
    }

    /** Opens a screen as a host would, after storing the robot's preferences. */
    Robot790 open(String screen, long owner, int devType) {
        phone.act("pref subdomain " + subdomain);
        phone.act("pref physicalDeviceId " + ID);
        phone.act("pref deviceId 7 long");
        phone.act("pref devName Robo");
        phone.act("pref owner " + owner + " long");
        phone.act("pref devType " + devType + " int");
        phone.act("open " + screen);
        return this;
    }

    /** A property as the robot reports it. */
    int prop(String key) {
        return Cloud.get().robot(ID).properties().optInt(key);
    }

    /** A device message sent as another phone (or the robot's buttons) would; the answer is not read. */
    void send(int code, int... bytes) {
        byte[] content = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) content[i] = (byte) bytes[i];
        AC.bindMgr().sendToDeviceWithOption(subdomain, ID, new ACDeviceMsg(code, content), 2, new PayloadCallback<ACDeviceMsg>() {
            public void success(ACDeviceMsg answer) {
            }

            public void error(ACException e) {
            }
        });
        phone.settle(50);
    }

    /** How many pixels of the map have that colour. */
    static int count(android.graphics.Bitmap map, int colour) {
        int n = 0;
        for (int x = 0; x < map.getWidth(); x++) {
            for (int y = 0; y < map.getHeight(); y++) if (map.getPixel(x, y) == colour) n++;
        }
        return n;
    }

    /** The robot's clock (the main looper) moves on by that many seconds. */
    void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        phone.settle(50);
    }
}
