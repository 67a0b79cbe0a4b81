/*
 * Reassembles one saved map from numbered packets in a response. It keeps only packets whose MapId
 * equals the Long tag on the response and whose TimeStamp matches the first accepted packet. The
 * extra value, a path string, decides whether each slot is filled from MapData or MapInfo. The
 * result, null when no packet was accepted, goes to onDecodeSuccess, and exceptions go to
 * onFailure.
 */
package com.brilerel.robot.request.response;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brilerel.robot.entity.map.SaveMap;
import com.brilerel.robot.utils.Constants_;
import com.brilerel.robot.utils.JsonUtils;

import javax.annotation.Nullable;

public abstract class SaveMapDataCallback implements RequestCallback{
	@Override
    public final void onSuccess(MyResponse response) {
		SaveMap saveMap = null;

        try {
            saveMap = decode(response);
        } catch (Exception e) {
            this.onFailure(e);
            e.printStackTrace();
            return;
        }
        onDecodeSuccess(saveMap);
	}

	private SaveMap decode(MyResponse response){
		SaveMap map = null;
		JSONObject payload = JsonUtils.parseObject(response);
		if (payload == null)
			return null;
		if (!payload.containsKey(Constants_.KEY_ITEMS))
			return null;
		// The tag must be a Long holding the wanted map id; a null tag throws on unboxing and ends
		// in onFailure.
		long tag = (Long)response.getTag();
		String path = (String)response.getExtra();
		JSONArray items = payload.getJSONArray(Constants_.KEY_ITEMS);
		String[] mapData = null;
		for (int i = 0; i < items.size(); i++) {
			payload = items.getJSONObject(i).getJSONObject(Constants_.KEY_DATA);
			int packId = payload.getIntValue("PackId"); //当前下标（从1开始，第一个为1）
			int packNum = payload.getIntValue("PackNum"); //地图总个数
			long mapId = payload.getLongValue("MapId");
			long timeStamp = payload.getLongValue("TimeStamp");
			// PackId is 1-based and becomes a slot index; for example, PackNum 4 accepts PackId 1
			// to 4 as slots 0 to 3.
			if (packNum <= 0 || packId <= 0 || --packId >= packNum)
				continue;
			if(mapId != tag) //防止串号
				continue;
			if (map != null && map.getTimestamp() != timeStamp) //防止串号
				continue;
			// The array length comes from the first accepted packet's PackNum.
			if (mapData == null) {
				mapData = new String[packNum];
			}
			if (map == null) {
				map = new SaveMap();
				map.setTimestamp(payload.getLongValue("TimeStamp"));
				map.setStartTime(mapId);
				map.setMapId(mapId);
			}
			// The path's last character is dropped before comparing, so SaveMapData followed by
			// any one character selects MapData.
			if(path != null && path.substring(0, path.length() - 1).equals("SaveMapData")){
				//查询已保存的地图数据
				mapData[packId] = payload.getString("MapData");
			}else{
				//保留地图后的地图返回
				mapData[packId] = payload.getString("MapInfo");
			}
		}
		if (map == null)
			return null;
		map.setMapData(mapData);
		return map;
	}

	public abstract void onDecodeSuccess(@Nullable SaveMap saveMap);
}
