/*
 * onSuccess runs decode and hands the result to onDecodeSuccess. Any exception thrown while
 * parsing goes to onFailure instead, so exactly one of the two is called. The method is final, so
 * subclasses only supply onDecodeSuccess.
 */
package com.brilerel.robot.request.response;

import com.alibaba.fastjson.JSONObject;
import com.brilerel.robot.entity.Setting;
import com.brilerel.robot.entity.properties.BeepNoDisturb;
import com.brilerel.robot.utils.Constants_;
import com.brilerel.robot.utils.JsonUtils;

/**
 * Callback of /thing/properties/get that reads the robot's settings into a Setting. Missing
 * properties stay 0, a missing BeepNoDisturb stays at its default.
 */
public abstract class SettingCallback implements RequestCallback {

    @Override
    public final void onSuccess(MyResponse response) {
        Setting setting;
        try {
            // A null data field, bad JSON or a wrongly typed property all surface here as
            // exceptions.
            setting = decode(response);
        } catch (Exception e) {
            this.onFailure(e);
            return;
        }
        onDecodeSuccess(setting);
    }

    private Setting decode(MyResponse response) {
        JSONObject object = JSONObject.parseObject(response.getData().toString());
        Setting setting = new Setting();
        setting.setWaterTankContrl(JsonUtils.getIntValue(object, Constants_.KEY_WATER_TANK_CONTROL));
        setting.setFanPower(JsonUtils.getIntValue(object, Constants_.KEY_FAN_POWER));
        setting.setCarpetControl(JsonUtils.getIntValue(object, Constants_.KEY_CARPET_CONTROL));
        setting.setBeepType(JsonUtils.getIntValue(object, Constants_.KEY_BEEP_TYPE));
        setting.setSideBrushPower(JsonUtils.getIntValue(object, Constants_.KEY_SIDE_BRUSH_POWER));
        setting.setBeepVolume(JsonUtils.getIntValue(object, Constants_.KEY_BEEP_VOLUME));
        // BeepNoDisturb is a nested object with Switch and Time, unlike the plain integer
        // properties above.
        JSONObject beep = JsonUtils.getValue(object, Constants_.KEY_BEEP_NO_DISTURB);
        if (beep != null) {
            BeepNoDisturb beepNoDisturb = new BeepNoDisturb();
            // Only 1 turns the switch on; any other value, or a missing Switch, turns it off.
            beepNoDisturb.setSwitch(beep.getIntValue("Switch") == 1);
            // Time 0 means no quiet hours were set: the default 22:00-08:00 stays.
            int time = beep.getIntValue("Time");
            if (time != 0) {
                // Only a nonzero Time replaces the default.
                beepNoDisturb.setTime(time);
            }
            setting.setBeepNoDisturb(beepNoDisturb);
        }
        return setting;
    }

    /**
     * Receives the Setting that decode built; this class never passes null.
     */
    public abstract void onDecodeSuccess(Setting setting);
}
