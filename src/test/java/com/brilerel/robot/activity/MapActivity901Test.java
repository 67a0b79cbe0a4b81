/*
 * Tests the X901 map screen through X901 helpers. X901.phone seeds a work mode and extra JSON,
 * then runs the given actions. find locates the MapView901, colours collects its drawn colours,
 * prop reads robot properties and act runs several actions. One test checks that rooms, charger
 * and robot position appear on the map; the other checks WorkMode and CleanDirection sends and the
 * error text.
 */
package com.brilerel.robot.activity;

import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;

import com.brilerel.robot.AppDriver;
import com.brilerel.robot.R;
import com.brilerel.robot.ui.MapView901;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;

/** The X901 map screen: the reported map, the mode buttons and remote control, errors. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapActivity901Test {

    @Test
    public void drawsTheReportedRoomsChargerAndRobot() {
        // The charger point is one int with -10 in the high 16 bits and 5 in the low: -655360 | 5
        // gives -655355. UpdateTime is now in epoch seconds plus 5, and PackId 65537 is (1 << 16)
        // | 1.
        AppDriver phone = X901.phone(6, ",'ChargerPoint':{'DisplaySwitch':1,'Piont':" + ((-10 << 16) | 5) + "}",
                "report r1 {\"RealMapData_1\":{\"UpdateTime\":" + (System.currentTimeMillis() / 1000 + 5)
                        + ",\"PackId\":65537,\"MapData1\":\"" + X901.rooms() + "\"}}", "open MapActivity_901");
        MapView901 map = X901.find(phone, MapView901.class);
        Set<Integer> shown = X901.colours(map);
        // The colours drawHm holds for room kinds 2 and 3 must both be drawn.
        assertTrue(shown.contains(MapView901.drawHm.get(2).getColor()) && shown.contains(MapView901.drawHm.get(3).getColor()));
        // Pixel (10, 10) of the charge_base image must appear on the map, which shows that the
        // charger icon was drawn.
        assertTrue(shown.contains(BitmapFactory.decodeResource(getApplication().getResources(), R.mipmap.charge_base).getPixel(10, 10)));
        int robot = getApplication().getResources().getColor(R.color.position_color);
        // The robot's position colour is absent until road data arrives.
        assertFalse(shown.contains(robot));
        phone.act("report r1 {\"RealMapRoadData\":{\"CleanArea\":1250,\"CleanTime\":600,\"RoadData\":\"AAAAAAAFAAU=\"}}");
        assertTrue(X901.colours(map).contains(robot));
        // CleanArea 1250 / 100 gives 12.5.
        assertTrue(phone.act("texts").contains("tv_area: 12.5"));
    }

    @Test
    public void buttonsAndRemoteControlReachTheRobotAndErrorsPopUp() {
        AppDriver phone = X901.phone(6, "", "open MapActivity_901", "tap rl_recharge");
        assertEquals(8, X901.prop("WorkMode"));
        assertTrue(X901.act(phone, "tap rl_standby", "texts").contains("tv_state: Standby"));
        assertEquals(2, X901.prop("WorkMode"));
        phone.act("tap rl_remote");
        View forward = phone.views("image_forward").get(0);
        X901.touch(forward, MotionEvent.ACTION_DOWN, 0, 0);
        // 100 ms of holding is enough for the first forward send of 1; the release sends 5.
        phone.settle(100);
        assertEquals(1, X901.prop("CleanDirection"));
        X901.touch(forward, MotionEvent.ACTION_UP, 0, 0);
        phone.settle(500);
        assertEquals(5, X901.prop("CleanDirection"));
        String error = X901.act(phone, "event r1 {\"ErrorCode\":17}", "texts");
        assertTrue(error.contains("tv_error: " + getApplication().getString(R.string.adapter_error_obs)));
    }
}
