/*
 * Wraps one fastjson JSONObject, set in the constructor and with no setter.
 */
package com.brilerel.robot.event;

import com.alibaba.fastjson.JSONObject;

public class PropertyEvent {
    private JSONObject json;

    public JSONObject getJson() {
        return json;
    }

    public PropertyEvent(JSONObject json) {
        this.json = json;
    }
}
