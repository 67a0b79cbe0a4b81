/*
 * Converts device-property JSON into entity objects, using JsonUtils to reach each property's
 * inner value object. getChargePoint unpacks a packed coordinate, and the two SaveMap readers copy
 * id fields from the value object under the given key.
 */
package com.brilerel.robot.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brilerel.robot.entity.ChargePoint;
import com.brilerel.robot.entity.map.SaveMap;

import static com.brilerel.robot.utils.Constants_.KEY_DISPLAY_SWITCH;
import static com.brilerel.robot.utils.Constants_.KEY_POINT;

public class PropertiesUtils {


    public static ChargePoint getChargePoint(JSONObject object) {
        JSONObject chargePoint = JsonUtils.getChargePoint(object);
        if (chargePoint == null) {
            return null;
        }
        // fastjson's getIntValue reads a missing field as 0.
        int status = chargePoint.getIntValue(KEY_DISPLAY_SWITCH);
        int point = chargePoint.getIntValue(KEY_POINT);
        // 高16位为x，低16位为有符号的y
        int x = point >> 16;
        // Shifting left then arithmetically right sign-extends the low 16 bits; e.g. point
        // 0x0005FFFE gives x=5, y=−2.
        int y = point << 16 >> 16;
        return new ChargePoint(status, x, y);
    }

    public static SaveMap getSaveMap(JSONObject object, String key) {
        JSONObject saveMapInfo = JsonUtils.getValue(object, key);
        if (saveMapInfo == null) {
            return null;
        }
        SaveMap saveMap = new SaveMap();
        saveMap.setMapId(saveMapInfo.getIntValue("mapId"));
        saveMap.setPackId(saveMapInfo.getIntValue("PackId"));
        // The value object must carry a MapData array, as its size is read without a null check.
        JSONArray mapDatas = saveMapInfo.getJSONArray("MapData");
        String[] mapData = new String[mapDatas.size()];
        for (Object map : mapDatas) {
        }
        return saveMap;
    }

    /**
     * Same reading as getSaveMap, with the same MapData precondition.
     */
    public static SaveMap getSaveMapDataInfo(JSONObject object, String key) {
        JSONObject saveMapInfo = JsonUtils.getValue(object, key);
        if (saveMapInfo == null) {
            return null;
        }
        SaveMap saveMap = new SaveMap();
        saveMap.setMapId(saveMapInfo.getIntValue("mapId"));
        saveMap.setPackId(saveMapInfo.getIntValue("PackId"));
        JSONArray mapDatas = saveMapInfo.getJSONArray("MapData");
        String[] mapData = new String[mapDatas.size()];
        for (Object map : mapDatas) {
        }
        return saveMap;
    }
}
