package com.brilerel.robot;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test help: the signed-in account anna with one Aliyun robot "r1" (devName "dn1"), opened as the robot list leaves it. */
public final class AliyunRobot {
    /** A live-map report: four points, area 12.34 m², 5 min. */
    static final String MAP = "{\"RealTimeMap\":{\"MapData\":\"AAEAAgoAAgACCgADAAILAAQABQI=\",\"CleanArea\":1234,\"CleanTime\":300}}";

    private AliyunRobot() {
    }

    /** Seeds the stand-in cloud; robotJson holds the robot's further fields, e.g. "properties":{...}. */
    public static void seed(String productKey, String robotJson) {
        AppDriver.seed("{\"aliyun\":{" + StartTest.ACCOUNT + ",\"session\":\"anna@example.com\",\"robots\":[{\"iotId\":\"r1\","
                + "\"productKey\":\"" + productKey + "\",\"deviceName\":\"dn1\",\"nickName\":\"Den\",\"owner\":\"anna@example.com\","
                + robotJson + "}]}}");
    }

    /** Stores the robot prefs (owner 1 or 0) and opens the screen. */
    public static AppDriver open(String screen, String productKey, int owner) {
        AppDriver phone = new AppDriver(new PrintStream(OutputStream.nullOutputStream()));
        for (String pref : new String[]{"iotId r1", "DevName dn1", "DevNick Den", "owner " + owner + " int", "ProductKeyBind " + productKey}) {
            phone.act("pref " + pref);
        }
        phone.act("open " + screen);
        return phone;
    }

    /** A robot's property value as the cloud holds it (fastjson: a number, a string or a JSONObject), or null. */
    public static Object property(String iotId, String key) {
        Object[] found = new Object[1];
        standin.aliyun.Cloud.call("/thing/properties/get", Collections.singletonMap("iotId", iotId), reply -> {
            JSONObject all = JSON.parseObject(reply.data.toString());
            found[0] = all.containsKey(key) ? all.getJSONObject(key).get("value") : null;
        });
        return found[0];
    }

    /** The value of r1's property, or null. */
    public static Object value(String key) {
        return property("r1", key);
    }

    /** A map screen: a run reported before it opens comes from the timeline; auto clean follows the robot; a report adds to the map. */
    public static AppDriver modesAndLiveMap(String screen, String productKey, String robotJson) throws ReflectiveOperationException {
        seed(productKey, robotJson);
        standin.aliyun.Cloud.report("r1", "{\"RealTimeMapStart\":1}");
        standin.aliyun.Cloud.report("r1", MAP);
        AppDriver phone = open(screen, productKey, 1);
        java.lang.reflect.Field field = phone.frontActivity().getClass().getDeclaredField("pointList");
        field.setAccessible(true);
        List<?> points = (List<?>) field.get(phone.frontActivity());
        assertEquals(12, points.size());
        phone.act("tap image_nav");
        assertEquals(6, value("WorkMode"));
        assertEquals("Auto cleaning", phone.text("tv_state"));
        phone.act("report r1 " + MAP);
        assertEquals(24, points.size());
        assertEquals("12.34㎡ 5min", phone.text("tv_area") + " " + phone.text("tv_time"));
        return phone;
    }

    /** A map screen: an error event shows the popup; a held remote key drives the robot, its release stops it (5). */
    public static void errorAndRemote(String screen, String productKey, String robotJson) {
        seed(productKey, robotJson);
        AppDriver phone = open(screen, productKey, 1);
        phone.act("event r1 {\"ErrorCode\":17}");
        assertTrue(phone.act("texts").contains("tv_error: Obstacle sensor error"));
        phone.act("back");
        phone.act("tap image_control");
        View key = phone.views("image_forward").get(0);
        long t = SystemClock.uptimeMillis();
        key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(1, value("CleanDirection"));
        key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(5, value("CleanDirection"));
        phone.act("back");
    }
}
