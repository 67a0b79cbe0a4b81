/*
 * Decodes a history response into one CleanStartTime per item, mapping each item's fields by name
 * without touching map data. It then passes the list to onDecodeSuccess, and any decode exception
 * goes to onFailure.
 */
package com.brilerel.robot.request.response;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brilerel.robot.entity.CleanStartTime;
import com.brilerel.robot.utils.Constants_;

import java.util.ArrayList;
import java.util.List;

/**
 * 该回调回来的数据不需要解析地图，只需要拿到每笔的数据的开始时间就好
 */

public abstract class HistoryStartTimeCallback implements RequestCallback {
	@Override
	public final void onSuccess(MyResponse response) {
		List<CleanStartTime> items = null;
		// onFailure stays abstract here, so subclasses must supply it.
		try{
			items = decode(response);
		}catch (Exception e){
			this.onFailure(e);
			return;
		}
		onDecodeSuccess(items);
	}

	/**
	 * 解析json
	 * @param response
	 * @return
	 */
	private List<CleanStartTime> decode(MyResponse response) {
		JSONObject jsonObject = JSONObject.parseObject(response.getData().toString());
		List<CleanStartTime> items = new ArrayList<>();
		// A response without items yields an empty list rather than a failure.
		if(jsonObject.containsKey(Constants_.KEY_ITEMS)){
			JSONArray jsonArray = jsonObject.getJSONArray(Constants_.KEY_ITEMS);
			for(int i = 0; i < jsonArray.size(); i++){
				items.add(JSON.toJavaObject(jsonArray.getJSONObject(i), CleanStartTime.class));
			}
		}
		return items;
	}

	/**
	 * 已经解析完成
	 * @param items
	 */
	public abstract void onDecodeSuccess(List<CleanStartTime> items);
}
