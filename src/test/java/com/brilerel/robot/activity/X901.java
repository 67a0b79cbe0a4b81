package com.brilerel.robot.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.brilerel.robot.AliyunRobot;
import com.brilerel.robot.AppDriver;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Anna's X901 robot "r1" in the tests: start file, map packs, what it received; touches on views. */
final class X901 {
    /** The id (seconds) of the map the robot made an hour ago. */
    static final long MAP_ID = System.currentTimeMillis() / 1000 - 3600;
    /** Its properties when that map is saved in slot 1 and the charger is at the map's centre. */
    static final String SAVED = ",'ChargerPoint':{'DisplaySwitch':1,'Piont':1},'SaveMap':{'SelectedMapId':" + MAP_ID
            + ",'SaveMapId':'" + ids(MAP_ID, 0, 0) + "'},'SaveMapDataX9_1':{'MapId':" + MAP_ID + ",'MapData1':'" + rooms() + "'}";

    /** Seeds r1 in work mode m with more properties (JSON, ' for "), starts the app with r1's prefs, runs the actions. */
    static AppDriver phone(int m, String more, String... actions) {
        AppDriver.seed(("{'aliyun':{'accounts':[{'email':'a@b.c','password':'p'}],'session':'a@b.c','robots':[{'iotId':'r1',"
                + "'productKey':'a2fDT8WeQYS','owner':'a@b.c','firmware':{'current':'1.0.0','target':'1.1.0'},'properties':{"
                + "'WorkMode':" + m + ",'BatteryState':80,'VirtualWallEN':1,'RealTimeMapStart':0" + more + "}}]}}").replace('\'', '"'));
        AppDriver phone = new AppDriver(new PrintStream(OutputStream.nullOutputStream()));
        phone.launch();
        act(phone, "pref iotId r1", "pref DevNick Hall", "pref owner 1 int", "pref ProductKeyBind a2fDT8WeQYS");
        act(phone, actions);
        return phone;
    }

    /** Returns what the last action printed. */
    static String act(AppDriver phone, String... actions) {
        String out = "";
        for (String a : actions) out = phone.act(a);
        return out;
    }

    static String ids(long... ids) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (long id : ids) for (int s = 24; s >= 0; s -= 8) b.write((int) (id >> s));
        return Base64.encodeToString(b.toByteArray(), Base64.NO_WRAP);
    }

    /** An F1 map pack: kind 1, column top x0, y0 and height h, then (type, count) runs down the columns. */
    static String pack(int x0, int y0, int h, int... runs) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int v : new int[]{256, x0, y0, h}) {
            b.write(v >> 8);
            b.write(v);
        }
        for (int r : runs) b.write(r);
        return Base64.encodeToString(b.toByteArray(), Base64.NO_WRAP);
    }

    /** Rooms 12 (cells x 1..20) and 13 (x -19..0) for y -9..10, walled above and below. */
    static String rooms() {
        int[] runs = new int[240];
        for (int c = 0; c < 40; c++) System.arraycopy(new int[]{1, 1, c < 20 ? 12 : 13, 18, 1, 1}, 0, runs, c * 6, 6);
        return pack(20, 10, 20, runs);
    }

    static Object prop(String key) {
        return AliyunRobot.property("r1", key);
    }

    static Object call(String path, String params) {
        Map<String, Object> p = new HashMap<>(JSON.parseObject(params.replace('\'', '"')));
        p.put("iotId", "r1");
        Object[] data = new Object[1];
        standin.aliyun.Cloud.call(path, p, reply -> data[0] = JSON.parse(reply.data.toString()));
        return data[0];
    }

    static <T extends View> T find(AppDriver phone, Class<T> cls) {
        return find(phone.frontActivity().getWindow().getDecorView(), cls);
    }

    static <T extends View> T find(View v, Class<T> cls) {
        for (int i = 0; !cls.isInstance(v) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), cls);
            if (found != null) return found;
        }
        return cls.isInstance(v) ? cls.cast(v) : null;
    }

    /** The colours a view shows; drawn twice, as the map views fit the map in their first frame. */
    static Set<Integer> colours(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        v.draw(new Canvas(bitmap));
        Set<Integer> seen = new HashSet<>();
        for (int y = 0; y < bitmap.getHeight(); y++) for (int x = 0; x < bitmap.getWidth(); x++) seen.add(bitmap.getPixel(x, y));
        return seen;
    }

    /** A finger from (x0, y0) to (x1, y1), in px from the view's centre; a tap when they are equal. */
    static void swipe(View v, int x0, int y0, int x1, int y1) {
        touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        if (x0 != x1 || y0 != y1) touch(v, MotionEvent.ACTION_MOVE, x1, y1);
        touch(v, MotionEvent.ACTION_UP, x1, y1);
    }

    static void touch(View v, int action, int dx, int dy) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, v.getWidth() / 2f + dx, v.getHeight() / 2f + dy, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
