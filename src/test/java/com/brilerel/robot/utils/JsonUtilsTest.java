/*
 * Checks how JsonUtils reads a robot's property JSON. Room names are decoded from Base64 text
 * stored under numbered MapRoomInfo slots. Plain values are read from their "value" field, and a
 * missing property falls back to 0.
 */
package com.brilerel.robot.utils;

import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.brilerel.robot.entity.properties.RoomName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    /**
     * Builds {"MapRoomInfo<slot>": {"value": Base64 of text}}, the shape getRoomName reads.
     */
    private static JSONObject roomInfo(int slot, String text) {
        JSONObject value = new JSONObject();
        value.put("value", Base64.encodeToString(text.getBytes(), Base64.NO_WRAP));
        JSONObject props = new JSONObject();
        props.put("MapRoomInfo" + slot, value);
        return props;
    }

    @Test
    public void roomNamesComeFromTheSlotOfTheMap() {
        // The text is the map id followed by id,name pairs, so 12 owns Kitchen as 1 and Hall as 2.
        // The trailing 7 has no name and adds no entry. The map is found in slot 2 even though
        // slot 1 is also present, and a map id that no slot holds gives null.
        JSONObject props = roomInfo(2, "12,1,Kitchen,2,Hall,7");
        props.putAll(roomInfo(1, "99,1,Other"));
        RoomName names = JsonUtils.getRoomName(props, 12);
        assertEquals(2, names.getIndex());
        assertEquals("Kitchen", names.getRoomName().get(1));
        assertEquals("Hall", names.getRoomName().get(2));
        assertEquals(2, names.getRoomName().size());
        assertNull(JsonUtils.getRoomName(props, 13));
    }

    @Test
    public void propertyValuesFallBackWhenMissing() {
        JSONObject props = JSONObject.parseObject("{\"WorkMode\":{\"value\":6},\"SaveMap\":{\"value\":{\"SelectedMapId\":1583}}}");
        assertEquals(6, JsonUtils.getWorkMode(props));
        assertEquals(0, JsonUtils.getBatteryState(props));
        // SelectedMapId is read from inside the object under SaveMap's value.
        assertEquals(1583, JsonUtils.getSelectMapId(props));
    }
}
