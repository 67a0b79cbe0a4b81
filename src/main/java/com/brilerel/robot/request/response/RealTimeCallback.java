/*
 * Decodes real-time map packets into RealTimeMap objects in response order and passes them to
 * onDecodeSuccess, or routes any decode exception to onFailure.
 */
package com.brilerel.robot.request.response;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brilerel.robot.entity.properties.RealTimeMap;
import com.brilerel.robot.utils.Constants_;

import java.util.ArrayList;
import java.util.List;

/**
 * 实时地图的回调
 */

public abstract class RealTimeCallback implements RequestCallback {

    @Override
    public final void onSuccess(MyResponse response) {
        List<RealTimeMap> maps = null;
        try {
            maps = decode(response);
        } catch (Exception e) {
            this.onFailure(e);
            return;
        }
        onDecodeSuccess(maps);

    }

    /**
     * 对数据进行解析
     */
    private List<RealTimeMap> decode(MyResponse response) {
        List<RealTimeMap> maps = new ArrayList<>();
        JSONObject jsonObject = JSONObject.parseObject(response.getData().toString());
        // No items means an empty list, not a failure.
        if (!jsonObject.containsKey(Constants_.KEY_ITEMS))
            return maps;
        JSONArray array = jsonObject.getJSONArray(Constants_.KEY_ITEMS);
        // Both start at -1 so the first item sets them, and every later map reuses those first
        // values; for example, items with areas 10, 12 and 15 all get area 10.
        int area = -1, time = -1;
        for (int i = 0; i < array.size(); i++) {
            jsonObject = array.getJSONObject(i).getJSONObject(Constants_.KEY_DATA);
            String map = jsonObject.getString(Constants_.KEY_MapData);
            if (area == -1 || time == -1) {
                area = jsonObject.getIntValue(Constants_.KEY_CLEAN_AREA);
                time = jsonObject.getIntValue(Constants_.KEY_CLEAN_TIME);
            }
            RealTimeMap realTimeMap = new RealTimeMap(map, area, time);
            // Only the last map gets a timestamp; earlier ones keep whatever RealTimeMap holds by
            // default.
            if (i == array.size() - 1) {
                realTimeMap.setTimestamp(array.getJSONObject(i).getLong("timestamp"));
            }
            maps.add(realTimeMap);
        }
        return maps;
    }


    public abstract void onDecodeSuccess(List<RealTimeMap> list);
}
