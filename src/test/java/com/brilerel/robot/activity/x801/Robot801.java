package com.brilerel.robot.activity.x801;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.brilerel.robot.AliyunRobot;
import com.brilerel.robot.AppDriver;
import com.brilerel.robot.ui.CanvasView801;
import com.brilerel.robot.ui.map.MapView;
import com.brilerel.robot.ui.map.ScaleMoveView;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Base64;

/**
 * An X801 robot for the tests, the phone at its screens, and encoders of the robot's data written
 * after the app's decoders (F7 saved-map grid, F8 map info, F9 live records).
 */
class Robot801 {
    static final long MAP1 = 1714557600L, MAP2 = 1714644000L;

    /** Two saved maps (the first in use) and the charger at (0, -4). */
    static final String MAPS = "\"InitStatus\":1,\"SaveMap\":{\"SaveMapId\":\"ZjISoGYzZCA=\",\"SelectedMapId\":1714557600},"
            + "\"ChargerPoint\":{\"DisplaySwitch\":1,\"Piont\":65532}";

    /** The phone, signed in, with the robot's prefs stored as the robot list stores them. */
    static AppDriver phone(String properties, int owner) {
        AppDriver.seed("{\"aliyun\":{\"accounts\":[{\"email\":\"anna@example.com\",\"password\":\"secret1\",\"name\":\"Anna\"}],"
                + "\"session\":\"anna@example.com\",\"robots\":[{\"iotId\":\"r801\",\"productKey\":\"a2n0QiJDnzc\","
                + "\"deviceName\":\"dn801\",\"nickName\":\"Den\",\"owner\":\"anna@example.com\",\"properties\":{" + properties + "}}]}}");
        AppDriver phone = new AppDriver(new PrintStream(OutputStream.nullOutputStream()));
        phone.launch();
        for (String pref : new String[]{"iotId r801", "DevName dn801", "DevNick Den", "owner " + owner + " int", "ProductKeyBind a2n0QiJDnzc"}) {
            phone.act("pref " + pref);
        }
        return phone;
    }

    /** The robot's property value now (fastjson: a number, a string or a JSONObject). */
    static Object property(String key) {
        return AliyunRobot.property("r801", key);
    }

    static JSONObject object(String key) {
        return (JSONObject) property(key);
    }

    static String b64(ByteArrayOutputStream b) {
        return Base64.getEncoder().encodeToString(b.toByteArray());
    }

    static void s16(ByteArrayOutputStream b, int... v) {
        for (int i : v) {
            b.write(i >> 8);
            b.write(i);
        }
    }

    static void u32(ByteArrayOutputStream b, long v) {
        s16(b, (int) (v >> 16), (int) v);
    }

    /** F7 grid: a 20 x 10 flat from (-10, 5) with walls (2) round its floor (1), as (0, type, count) runs. */
    static String flat() {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(1);
        s16(b, -10, 5, 20);
        b.write(new byte[]{0, 2, 20}, 0, 3);
        for (int r = 0; r < 8; r++) b.write(new byte[]{0, 2, 1, 0, 1, 18, 0, 2, 1}, 0, 9);
        b.write(new byte[]{0, 2, 20}, 0, 3);
        return b64(b);
    }

    /** F8: the charger, rooms 1 (left, about (-5, 0)) and 2 (right, (4, 0)) with their outlines, door 7 between. */
    static String info() {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        s16(b, 0, -4);
        b.write(2);
        for (int room = 1; room <= 2; room++) {
            int x0 = room == 1 ? -10 : 0, x1 = room == 1 ? 0 : 9;
            u32(b, room);
            s16(b, (x0 + x1) / 2, 0, 2 * (x1 - x0) + 2 * 9);
            for (int x = x0; x < x1; x++) s16(b, x, 5, x + 1, -4);
            for (int y = -4; y < 5; y++) s16(b, x0, y, x1, y + 1);
        }
        b.write(1);
        b.write(7);
        s16(b, 0, 1, 0, -1);
        return b64(b);
    }

    /** F9: (x, y, type) records. */
    static String live(int... xyType) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < xyType.length; i += 3) {
            s16(b, xyType[i], xyType[i + 1]);
            b.write(xyType[i + 2]);
        }
        return b64(b);
    }

    /** The robot reports a saved map in slot n: its grid and its info, one pack each. */
    static void saveMap(int n, long mapId) {
        String pack = "{\"MapId\":" + mapId + ",\"PackId\":1,\"PackNum\":1,\"TimeStamp\":" + mapId;
        standin.aliyun.Cloud.report("r801", "{\"SaveMapData" + n + "\":" + pack + ",\"MapData\":\"" + flat()
                + "\"},\"SaveMapDataInfo" + n + "\":" + pack + ",\"MapInfo\":\"" + info() + "\"}}");
    }

    /** The map drawn in the front screen's rl_map. */
    static MapView map(AppDriver phone) {
        ViewGroup box = (ViewGroup) phone.views("rl_map").get(0);
        for (int i = 0; ; i++) {
            if (box.getChildAt(i) instanceof MapView) return (MapView) box.getChildAt(i);
        }
    }

    /** Taps map point (x, y) of the map in rl_map. */
    static String tapMap(AppDriver phone, int x, int y) {
        String at = at(map(phone), x, y);
        return phone.act("drag rl_map " + at + " " + at);
    }

    /** "x y": the pixels of the map view where map point (x, y) is drawn. */
    static String at(ScaleMoveView map, int x, int y) {
        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
        float s = 1 / (map.getX(1) - map.getX(0));
        return Math.round(x * 6 * s - map.getX(0) * s) + " " + Math.round(-y * 6 * s - map.getY(0) * s);
    }

    /** The same on the older screens' CanvasView801. */
    static String canvasAt(int x, int y) {
        float s = CanvasView801.curScale, cx = CanvasView801.width / 2f, cy = CanvasView801.height / 2f;
        return Math.round((x * 6 - CanvasView801.mcenterP.x + CanvasView801.drgx) * s + cx) + " "
                + Math.round((-y * 6 - CanvasView801.mcenterP.y + CanvasView801.drgy) * s + cy);
    }
}
