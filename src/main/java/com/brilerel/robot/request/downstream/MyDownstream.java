/*
 * Listens for pushed device messages and drops any whose iot id differs from the one given at
 * construction. The rest become typed calls on a DownstreamCallback. Event messages go straight to
 * event with their error code. Property messages are unwrapped from their items object and checked
 * key by key in a fixed order, so a message carrying several known keys reaches only the first
 * matching callback. Property sets that match none of those keys go to setting when they hold a
 * single adjustable value, and to otherThing otherwise.
 */
package com.brilerel.robot.request.downstream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileDownstreamListener;
import com.brilerel.robot.entity.Planning;
import com.brilerel.robot.entity.properties.RealTimeMap;
import com.brilerel.robot.utils.Constants_;
import com.brilerel.robot.utils.MyLog;

import java.util.HashMap;
import java.util.Map;

public class MyDownstream implements IMobileDownstreamListener {
	private static final String TAG = "MyDownstream";
	private static final String VALUE = Constants_.KEY_VALUE;
	private String iotId;
	private DownstreamCallback callback;
	
	/**
	 * Both values are fixed for the listener's life, and iotId filters every incoming message.
	 */
	public MyDownstream(String iotId, DownstreamCallback callback){
		this.iotId = iotId;
		this.callback = callback;
	}

	@Override
	public void onCommand(String s, String jsonString) {
		JSONObject jsonObject = JSONObject.parseObject(jsonString);
		// A null parse result is dropped here, before any key is read.
		if(jsonObject == null)
			return;
		String iotId = jsonObject.getString(Constants_.KEY_IOT_ID);
		// shouldHandle accepts every method, so messages for other devices also arrive here and
		// are filtered out by this check.
		if(iotId == null || !iotId.equals(this.iotId))
			return;
		//属性上报
		if(s.equals(Constants_.METHOD_THING_PROP)){
			// Property messages without items are dropped. After this, jsonObject is the items
			// object, whose keys are property names that each wrap a value object.
			if(!jsonObject.containsKey(Constants_.KEY_ITEMS))
				return;
			jsonObject = jsonObject.getJSONObject(Constants_.KEY_ITEMS);
		}else if(s.equals(Constants_.METHOD_THING_EVENT)){
			//事件上报
			int code = jsonObject.getJSONObject(VALUE).getIntValue(Constants_.KEY_ERRORCODE);
			// Events return right after this call, so none of the property branches run for them.
			callback.event(code);
			return;
		}else {
			return;
		}
		// Items that are not a JSON object come back as null and are dropped.
		if (jsonObject == null)
			return;
		MyLog.e(TAG, "downstream receipt:  " + jsonObject.toString());
		// The order of these checks decides which callback wins when several keys arrive together,
		// and work mode is tested first.
		if(jsonObject.containsKey(Constants_.KEY_WORK_MODE)){
			int code = jsonObject.getJSONObject(Constants_.KEY_WORK_MODE).getIntValue(Constants_.KEY_VALUE);
			callback.workMode(code);
		}else if(jsonObject.containsKey(Constants_.KEY_REALTIMEMAP)){
			//实时地图
			String mapData = jsonObject.getJSONObject(Constants_.KEY_REALTIMEMAP).getJSONObject(VALUE).getString(Constants_.KEY_MapData);
			// Area and time come from the same value object as the map data, and fastjson's
			// getIntValue gives 0 when a field is absent.
			int area = jsonObject.getJSONObject(Constants_.KEY_REALTIMEMAP).getJSONObject(VALUE).getIntValue(Constants_.KEY_CLEAN_AREA);
			int time = jsonObject.getJSONObject(Constants_.KEY_REALTIMEMAP).getJSONObject(VALUE).getIntValue(Constants_.KEY_CLEAN_TIME);
			RealTimeMap map = new RealTimeMap(mapData, area, time);
			callback.realTimeMap(map);
		}else if(jsonObject.containsKey(Constants_.KEY_BATTERY_STATE)){
			int batteryState = jsonObject.getJSONObject(Constants_.KEY_BATTERY_STATE).getIntValue(VALUE);
			callback.batteryState(batteryState);
		}else if (jsonObject.containsKey(Constants_.KEY_SCHEDULE + 1) || jsonObject.containsKey(Constants_.KEY_SCHEDULE + 5)){
			//预定信息变化
			Planning planning = null;
			// Only schedule slots 1 and 5 are watched; the key is KEY_SCHEDULE with the digit
			// appended, and slot 1 wins when both are present.
			if(jsonObject.containsKey(Constants_.KEY_SCHEDULE + 1)){
				planning = JSON.toJavaObject(jsonObject.getJSONObject(Constants_.KEY_SCHEDULE + 1).getJSONObject(VALUE), Planning.class);
			}else {
				planning = JSON.toJavaObject(jsonObject.getJSONObject(Constants_.KEY_SCHEDULE + 5).getJSONObject(VALUE), Planning.class);
			}
			callback.planning(planning);
		}else {
			//判断是否为当个属性设置
			if (isSettingProperties(jsonObject)) {
				// isSettingProperties has already called setting, so returning here keeps the
				// message from also reaching otherThing.
				return;
			}
			//其他属性
			callback.otherThing(jsonObject);
		}
	}

	/**
	 * Checks the adjustable settings in a fixed order and, for the first one present, sends a new
	 * single-entry map of that key to its int value through setting. Returns whether any key
	 * matched.
	 */
	private boolean isSettingProperties(JSONObject jsonObject){
		Map<String, Integer> settings = new HashMap<>();
		if(jsonObject.containsKey(Constants_.KEY_WATER_TANK_CONTROL)){
			//擦地
			int value = jsonObject.getJSONObject(Constants_.KEY_WATER_TANK_CONTROL).getIntValue(VALUE);
			settings.put(Constants_.KEY_WATER_TANK_CONTROL, value);
			callback.setting(settings);
			return true;
		}else if(jsonObject.containsKey(Constants_.KEY_FAN_POWER)){
			//风量
			int value = jsonObject.getJSONObject(Constants_.KEY_FAN_POWER).getIntValue(VALUE);
			settings.put(Constants_.KEY_FAN_POWER, value);
			callback.setting(settings);
			return true;
		}else if(jsonObject.containsKey(Constants_.KEY_CARPET_CONTROL)){
			//地毯控制
			int value = jsonObject.getJSONObject(Constants_.KEY_CARPET_CONTROL).getIntValue(VALUE);
			settings.put(Constants_.KEY_CARPET_CONTROL, value);
			callback.setting(settings);
			return true;
		}else if(jsonObject.containsKey(Constants_.KEY_BEEP_TYPE)){
			//语音包类型
			int value = jsonObject.getJSONObject(Constants_.KEY_BEEP_TYPE).getIntValue(VALUE);
			settings.put(Constants_.KEY_BEEP_TYPE, value);
			callback.setting(settings);
			return true;
		}else if(jsonObject.containsKey(Constants_.KEY_SIDE_BRUSH_POWER)){
			//边刷功率
			int value = jsonObject.getJSONObject(Constants_.KEY_SIDE_BRUSH_POWER).getIntValue(VALUE);
			settings.put(Constants_.KEY_SIDE_BRUSH_POWER, value);
			callback.setting(settings);
			return true;
		}else if(jsonObject.containsKey(Constants_.KEY_BEEP_VOLUME)){
			//提示音量
			int value = jsonObject.getJSONObject(Constants_.KEY_BEEP_VOLUME).getIntValue(VALUE);
			settings.put(Constants_.KEY_BEEP_VOLUME, value);
			callback.setting(settings);
			return true;
		}
		return false;
	}

	/**
	 * Accepting every method name leaves all filtering to onCommand.
	 */
	@Override
	public boolean shouldHandle(String s) {
		return true;
	}
}
