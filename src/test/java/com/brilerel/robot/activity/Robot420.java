/*
 * Sets up a signed-in phone with one robot of product a2XE4xa4otm, which is either owned by the
 * signed-in account or shared with it by a second account, and collects the property reports the
 * robot sends down. The constructor seeds both accounts and the robot with the given properties
 * JSON, clears sticky EventBus events and registers itself on MobileChannel. From then on
 * onCommand keeps each properties report, and reported reads one key's values from them.
 */
package com.brilerel.robot.activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileDownstreamListener;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.brilerel.robot.AppDriver;

import org.greenrobot.eventbus.EventBus;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/** Anna signed in with robot "r1" of product a2XE4xa4otm (hers, or Ben's shared), and what it reports back. */
final class Robot420 implements IMobileDownstreamListener {
    final AppDriver phone = new AppDriver(new PrintStream(OutputStream.nullOutputStream()));
    private final List<JSONObject> reports = new ArrayList<>();

    Robot420(String properties, boolean owned) {
        // properties is inserted as raw JSON, so it must be a complete object.
        AppDriver.seed("{\"aliyun\":{\"accounts\":[{\"email\":\"anna@example.com\",\"password\":\"p\",\"name\":\"Anna\"},"
                + "{\"email\":\"ben@example.com\",\"password\":\"p\",\"name\":\"Ben\"}],\"session\":\"anna@example.com\","
                + "\"robots\":[{\"iotId\":\"r1\",\"productKey\":\"a2XE4xa4otm\",\"deviceName\":\"dn1\",\"nickName\":\"Kitchen\","
                + "\"owner\":\"" + (owned ? "anna" : "ben") + "@example.com\",\"shared\":[\"anna@example.com\"],"
                + "\"properties\":" + properties + "}]}}");
        // Sticky events stay in the default bus between tests, and without this a screen could
        // receive one left by an earlier test.
        EventBus.getDefault().removeAllStickyEvents();
        MobileChannel.getInstance().registerDownstreamListener(true, this);
    }

    /** Launch, close the guide, tap the robot's row. */
    Robot420 openMap() {
        phone.launch();
        phone.act("back");
        phone.act("tap slidingMenu");
        return this;
    }

    /** The values the robot reported for one property, oldest first. */
    List<Object> reported(String key) {
        List<Object> values = new ArrayList<>();
        for (JSONObject items : reports) {
            // A report without the key adds nothing, so a key that was never reported gives an
            // empty list.
            if (items.containsKey(key)) values.add(items.getJSONObject(key).get("value"));
        }
        return values;
    }

    @Override
    public void onCommand(String method, String data) {
        JSONObject items = JSON.parseObject(data).getJSONObject("items");
        // Only /thing/properties messages that carry an items object are kept; all others are
        // dropped.
        if ("/thing/properties".equals(method) && items != null) reports.add(items);
    }

    @Override
    public boolean shouldHandle(String method) {
        // Every downstream method is accepted, so onCommand sees all of them and does its own
        // filtering.
        return true;
    }
}
