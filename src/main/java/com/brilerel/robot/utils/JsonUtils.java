/*
 * Reads values out of device-property JSON, where each property key maps to a nested object that
 * holds the reading under the KEY_VALUE field (the real-time-map start reads KEY_TIME instead).
 * The generic readers getIntValue, getStringValue, getValue and getJsonObjectValue walk that
 * two-level shape. Each returns a default (0, empty string or null) whenever the object, the key
 * or the inner field is absent. The named getters such as getWorkMode or getChargePoint only pass
 * a fixed key to them. parseObject and parseArray turn a MyResponse payload or raw text into
 * fastjson objects, logging and returning null on a parse error.
 */
package com.brilerel.robot.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.brilerel.robot.entity.properties.RoomName;
import com.brilerel.robot.request.response.MyResponse;

import java.util.HashMap;
import java.util.Map;

import static com.brilerel.robot.utils.Constants_.KEY_BATTERY_STATE;
import static com.brilerel.robot.utils.Constants_.KEY_CHARGE_POINT;
import static com.brilerel.robot.utils.Constants_.KEY_CleanAreaData;
import static com.brilerel.robot.utils.Constants_.KEY_ForbiddenAreaData;
import static com.brilerel.robot.utils.Constants_.KEY_REAL_TIME_MAP_START;
import static com.brilerel.robot.utils.Constants_.KEY_SAVE_MAP;
import static com.brilerel.robot.utils.Constants_.KEY_SELECTED_MAP_ID;
import static com.brilerel.robot.utils.Constants_.KEY_TIME;
import static com.brilerel.robot.utils.Constants_.KEY_VALUE;
import static com.brilerel.robot.utils.Constants_.KEY_VirtualWallData;
import static com.brilerel.robot.utils.Constants_.KEY_VirtualWallEN;
import static com.brilerel.robot.utils.Constants_.KEY_WORK_MODE;

public class JsonUtils {

    private static final String TAG = "JsonUtils";
    /**
     * Same string as KEY_VALUE; some readers use this field and others the constant, so both reach
     * the same inner field.
     */
    private static final String value = KEY_VALUE;

    /**
     * Same lookup as getIntValue(object, key) with default 0, but object is dereferenced without a
     * null check, so callers must pass a non-null object.
     */
    public static int getObjectAndValue(JSONObject object, String key) {
        int result = 0;
        if (object.containsKey(key)) {
            JSONObject workStatusMasterV1V2 = object.getJSONObject(key);
            if (workStatusMasterV1V2 != null && workStatusMasterV1V2.containsKey(value)) {
                result = workStatusMasterV1V2.getIntValue(value);
            }
        }
        return result;
    }


    /**
     * Returns the object stored under key's KEY_VALUE field, e.g. {key:{value:{...}}} yields the
     * inner {...}; null when the object, key or value field is missing. getMapIndex and
     * PropertiesUtils build on this.
     */
    public static JSONObject getValue(JSONObject object, String key){
        JSONObject result=null;
        if (object!=null&&object.containsKey(key)){
            JSONObject jsonObjectValue = object.getJSONObject(key);
            if (jsonObjectValue!=null&&jsonObjectValue.containsKey(value)){
                JSONObject jsonObject = jsonObjectValue.getJSONObject(value);
                result=jsonObject;
            }
        }
        return result;
    }

    public static int getWorkMode(JSONObject object) {
        // Yields 0 both for a missing property and for a real reading of 0, so callers cannot tell
        // the two apart.
        return getIntValue(object, KEY_WORK_MODE);
    }

    /**
     * 电池状态
     *
     * @param object 状态json
     * @return 电池状态值
     */
    public static int getBatteryState(JSONObject object) {
        return getIntValue(object, KEY_BATTERY_STATE);
    }

    /**
     * 实时地图启动
     *
     * @param object json对象
     * @return 时间值
     */
    public static long getRealTimeMapStart(JSONObject object) {
        long result = 0;
        // Unlike the other readers this takes KEY_TIME, not the value field; 0 when either level
        // is missing.
        if (object != null && object.containsKey(KEY_REAL_TIME_MAP_START)) {
            JSONObject realTimeMapStart = object.getJSONObject(KEY_REAL_TIME_MAP_START);
            if (realTimeMapStart != null && realTimeMapStart.containsKey(KEY_TIME)) {
                result = realTimeMapStart.getLongValue(KEY_TIME);
            }
        }
        return result;
    }

    /**
     * 地图初始化状态
     *
     * @param object json
     * @return 初始化状态
     */
    public static int getInitStatus(JSONObject object) {
        // Key is a literal here rather than a Constants_ entry; 0 when absent.
        return getIntValue(object, "InitStatus");
    }

    /**
     * 当前状态下所显示的地图信息
     *
     * @param object json
     * @return mapId
     */
    public static long getSelectMapId(JSONObject object) {
        long result = 0;
        // Walks three levels, object[KEY_SAVE_MAP][value][KEY_SELECTED_MAP_ID], and stops at the
        // first missing one with 0, an id that getRoomName and getMapIndex both reject.
        if (object != null && object.containsKey(KEY_SAVE_MAP)) {
            JSONObject saveMap = object.getJSONObject(KEY_SAVE_MAP);
            if (saveMap != null && saveMap.containsKey(value)) {
                JSONObject saveMapValue = saveMap.getJSONObject(value);
                if (saveMapValue != null && saveMapValue.containsKey(KEY_SELECTED_MAP_ID)) {
                    result = saveMapValue.getLongValue(KEY_SELECTED_MAP_ID);
                }
            }
        }
        return result;
    }

    /**
     * 地图里的房间名称
     *
     * @param object json
     * @param mapId  地图id
     * @return RoomNameInfo
     */
    public static RoomName getRoomName(JSONObject object, long mapId) {
        if (object != null && mapId > 0) {
            // Checks slots MapRoomInfo1 to MapRoomInfo3 in order and returns the first whose map
            // id matches; the slot number becomes the RoomName index.
            for (int i = 1; i <= 3; i++) {
                String mapRoomInfo = getStringValue(object, "MapRoomInfo" + i);
                if (!TextUtils.isEmpty(mapRoomInfo)) {
                    // Each slot holds Base64 text decoding to a comma list: map id first, then
                    // pairs of room number and name. For example "7,1,Kitchen,2,Bedroom" with
                    // mapId 7 gives {1=Kitchen, 2=Bedroom}.
                    String arrString = new String(Base64.decode(mapRoomInfo, Base64.DEFAULT));
                    //分隔
                    String[] arry = arrString.split(",");
                    Map<Integer, String> roomName = new HashMap<>();
                    // mapId is compared as decimal text against the first field, so a slot for
                    // another map is skipped and the loop moves on.
                    if (String.valueOf(mapId).equals(arry[0])) {
                        // j steps over pairs, reading the number at j−1 and the name at j; for
                        // "7,1,Kitchen,2" the trailing "2" has no name and is not added.
                        for (int j = 2; j < arry.length; j += 2) {
                            try {
                                roomName.put(Integer.parseInt(arry[j - 1]), arry[j]);
                            } catch (NumberFormatException e) {
                                MyLog.e(TAG, "getRoomNameInfo Error: " + e.getMessage());
                            }
                        }
                        RoomName roomNameInfo = new RoomName();
                        roomNameInfo.setIndex(i);
                        roomNameInfo.setMapId(mapId);
                        roomNameInfo.setRoomName(roomName);
                        return roomNameInfo;
                    }
                }
            }
        }
        // Null for an invalid id or when no slot names this map.
        return null;
    }

    /**
     * 当前地图的标示索引
     *
     * @param object   json
     * @param mapPre   地图编号前缀
     * @param selectId 地图id
     * @return 地图标示索引
     */
    public static int getMapIndex(JSONObject object, String mapPre, long selectId) {
        int index = 0;
        // Returns the slot 1 to 3 whose key mapPre+i holds a value object with MapId equal to
        // selectId, or 0 when nothing matches or the inputs are unusable.
        if (object != null && selectId > 0 && mapPre != null) {
            for (int i = 1; i <= 3; i++) {
                JSONObject mapInfo = getValue(object, mapPre + i);
                // A value object without MapId reads as 0 and, since selectId is above 0, never
                // matches.
                if (mapInfo != null && mapInfo.getLongValue("MapId") == selectId) {
                    return i;
                }
            }
        }
        return index;
    }

    /**
     * 虚拟墙开关
     *
     * @param object json对象
     * @return 虚拟墙开关值
     */
    public static int getVirtualWallEN(JSONObject object) {
        return getIntValue(object, KEY_VirtualWallEN);
    }

    /**
     * 虚拟墙信息
     *
     * @param object json对象
     * @return 虚拟墙信息
     */
    public static String getVirtualData(JSONObject object) {
        return getStringValue(object, KEY_VirtualWallData);
    }

    /**
     * 禁区信息信息
     *
     * @param object json对象
     * @return 禁区信息信息
     */
    public static String getForbiddenData(JSONObject object) {
        return getStringValue(object, KEY_ForbiddenAreaData);
    }

    /**
     * 清扫区域信息
     *
     * @param object json对象
     * @return 清扫区域信息
     */
    public static JSONObject getSelectArea(JSONObject object) {
        // Inner value object of the clean-area property, or null when absent.
        return getJsonObjectValue(object, KEY_CleanAreaData);
    }

    /**
     * 充电点
     *
     * @param object 属性json对象
     * @return json对象，显示开关和坐标位置
     */
    public static JSONObject getChargePoint(JSONObject object) {
        // PropertiesUtils.getChargePoint unpacks the packed point inside this object.
        return getJsonObjectValue(object, KEY_CHARGE_POINT);
    }

    /**
     * A null response or null data gives null; otherwise the data's toString text is parsed, so
     * data may be a String or any object whose toString is JSON.
     */
    public static JSONObject parseObject(MyResponse response) {
        JSONObject object = null;
        if (response == null) {
            return object;
        }
        Object data = response.getData();
        if (data == null) {
            return object;
        } else {
            return parseObject(data.toString());
        }
    }

    public static JSONObject parseObject(String json) {
        JSONObject object = null;
        // Null or empty text yields null without parsing; malformed text is logged and also yields
        // null.
        if (json != null && !json.equals("")) {
            try {
                object = JSONObject.parseObject(json);
            } catch (JSONException e) {
                MyLog.e(TAG, "parse: " + e.getMessage());
                return null;
            }
        }
        return object;
    }

    /**
     * Same null rules as parseObject(MyResponse); on a parse error the logged result is still
     * null.
     */
    public static JSONArray parseArray(MyResponse response) {
        JSONArray array = null;
        if (response == null) {
            return array;
        }
        Object data = response.getData();
        if (data == null) {
            return array;
        }
        try {
            array = JSONObject.parseArray(data.toString());
        } catch (JSONException e) {
            MyLog.e(TAG, "parseArray: " + e.getMessage());
            return array;
        }
        return array;
    }

    /**
     * Returns "" rather than null for every missing case, including a value field holding JSON
     * null, so callers can test it with TextUtils.isEmpty as getRoomName does.
     */
    public static String getStringValue(JSONObject object, String key) {
        String result = "";
        if (object != null && object.containsKey(key)) {
            JSONObject jsonObject = object.getJSONObject(key);
            if (jsonObject != null && jsonObject.containsKey(KEY_VALUE)) {
                String value = jsonObject.getString(KEY_VALUE);
                if (value == null) {
                    value = "";
                }
                result = value;
            }
        }
        return result;
    }

    /**
     * Same lookup as getValue; getSelectArea and getChargePoint go through it.
     */
    private static JSONObject getJsonObjectValue(JSONObject object, String key) {
        JSONObject result = null;
        if (object != null && object.containsKey(key)) {
            JSONObject selectArea = object.getJSONObject(key);
            if (selectArea != null && selectArea.containsKey(KEY_VALUE)) {
                JSONObject value = selectArea.getJSONObject(KEY_VALUE);
                result = value;
            }
        }
        return result;
    }

    public static int getIntValue(JSONObject json, String string) {
        return getIntValue(json, string, 0);
    }

    /**
     * defaultValue comes back when json is null, the key is missing or its value field is missing;
     * e.g. getIntValue({}, key, -1) returns -1, while a present value is converted by fastjson.
     */
    public static int getIntValue(JSONObject json, String string, int defaultValue) {
        int result = defaultValue;
        if (json != null && json.containsKey(string)) {
            JSONObject jsonObject = json.getJSONObject(string);
            if (jsonObject != null && jsonObject.containsKey(value)) {
                result = jsonObject.getIntValue(value);
            }
        }
        return result;
    }
}
