package com.brilerel.robot.request.response;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brilerel.robot.utils.Constants_;
import com.brilerel.robot.utils.DataUtils;

/**
 * Callback of a saved 901 map read from the timeline (RequestCenter.getSavedMapInfo): the newest
 * item's MapData1..7 chunks joined into one Base64 map string, or "" when there is none.
 */
public abstract class SavedMapInfoCallback implements RequestCallback {

    @Override
    public final void onSuccess(MyResponse response) {
        String mapData;
        try {
            mapData = decode(response);
        } catch (Exception e) {
            this.onFailure(e);
            return;
        }
        onDecodeSuccess(mapData);
    }

    private String decode(MyResponse response) {
        JSONObject jsonObject = JSONObject.parseObject(response.getData().toString());
        if (jsonObject == null || !jsonObject.containsKey(Constants_.KEY_ITEMS)) {
            return "";
        }
        JSONArray items = jsonObject.getJSONArray(Constants_.KEY_ITEMS);
        if (items.size() == 0) {
            return "";
        }
        // Items come oldest first, so the last one is what the slot holds now.
        JSONObject data = items.getJSONObject(items.size() - 1).getJSONObject(Constants_.KEY_DATA);
        if (data == null) {
            return "";
        }
        return DataUtils.decodeMapData(data, Constants_.KEY_MapData);
    }

    /**
     * @param mapData the saved map as one Base64 string, "" when none was found
     */
    public abstract void onDecodeSuccess(String mapData);
}
