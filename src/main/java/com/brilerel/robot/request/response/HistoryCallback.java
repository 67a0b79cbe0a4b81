/*
 * Decodes a history response into cleaning records, each rebuilt from numbered map packets, and
 * hands them to subclasses through two optional hooks. Packets are grouped by their StartTime: the
 * first packet seen for a time creates the record and sets its totals, and later ones fill their
 * slot in the map-data array. Records with empty slots are dropped from the ends of the list. Any
 * exception while decoding goes to onFailure instead.
 */
package com.brilerel.robot.request.response;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brilerel.robot.entity.HistoryRecord;
import com.brilerel.robot.utils.Constants_;
import com.brilerel.robot.utils.MyLog;

import java.util.ArrayList;
import java.util.List;

public abstract class HistoryCallback implements RequestCallback{
	private static final String TAG = "HistoryCallback";
	/**
	 * Set by decode to the raw number of items in the page, counted before any item is skipped or
	 * merged, and passed to the two-argument hook.
	 */
	private int pageSize; //每页数量
	/**
	 * Both hooks run in order, and only after a successful decode, so pageSize is current when the
	 * second one sees it.
	 */
	@Override
	public final void onSuccess(MyResponse response) {
		List<HistoryRecord> records = null;

		try {
			records = decode(response);
		} catch (Exception e) {
			e.printStackTrace();
			this.onFailure(e);
			return;
		}
		onDecodeSuccess(records);
		this.onDecodeSuccess(records, pageSize);
	}

	/**
	 * 解析数据
	 *
	 * @param response
	 * @return
	 */
	private List<HistoryRecord> decode(MyResponse response) {
		JSONObject jsonObject = JSONObject.parseObject(response.getData().toString());
		List<HistoryRecord> records = new ArrayList<>();

		if (jsonObject.containsKey(Constants_.KEY_ITEMS)) {
			JSONArray items = jsonObject.getJSONArray(Constants_.KEY_ITEMS);
			pageSize = items.size();
			List<Long> times = new ArrayList<>();
			for (int i = 0; i < items.size(); i++) {
				jsonObject = items.getJSONObject(i).getJSONObject(Constants_.KEY_DATA);
				int packId = jsonObject.getIntValue("PackId"); //当前下标（从1开始，第一个为1）
				int packNum = jsonObject.getIntValue("PackNum"); //地图总个数
				long startTime = jsonObject.getLongValue("StartTime");
				MyLog.e(TAG,"i "+i+"  timestamp: " + items.getJSONObject(i).getLongValue("timestamp") + " packNum" + packNum + " packId" + packId + " startTime: " + startTime);
				// PackId is 1-based. It is decremented to a slot index, and packets outside
				// 1..PackNum are skipped; for example, PackId 3 with PackNum 3 fills slot 2, while
				// PackId 4 is skipped.
				if (packId <= 0 || --packId >= packNum)
					continue;
				if (times.contains(startTime)) {//说明这个地图不是第一张，需要加入当前记录
					int index = times.indexOf(startTime);
					// The array length comes from the first packet's PackNum, so a later packet
					// claiming a larger count cannot write past the end, and the timestamp is
					// updated only when the slot is stored.
					if (packId < records.get(index).getHistoryData().length) {
						records.get(index).getHistoryData()[packId] = jsonObject.getString("CleanMapData");
						records.get(index).setTimestamp(items.getJSONObject(i).getLongValue("timestamp"));
					}
				} else {
					//该时间段的第一个记录，建立新的HistoryRecord
					times.add(startTime);
					String[] historyData = new String[packNum];
					historyData[packId] = jsonObject.getString("CleanMapData");
					HistoryRecord record = new HistoryRecord();
					record.setLineSpace("");
					record.setStart_time(jsonObject.getLong("StartTime"));
					record.setWork_time(jsonObject.getIntValue("CleanTotalTime"));
					record.setClean_area(jsonObject.getIntValue("CleanTotalArea"));
					record.setTimestamp(items.getJSONObject(i).getLongValue("timestamp"));
					if (jsonObject.containsKey("StartCleanReason")) {
						record.setStart_reason(jsonObject.getIntValue("StartCleanReason"));
					}
					if (jsonObject.containsKey("StopCleanReason")) {
						record.setStop_reason(jsonObject.getIntValue("StopCleanReason"));
					}
					record.setHistoryData(historyData);
					records.add(record);
				}
			}
		}
		// Only the last record and, when there are two or more, the first are checked for empty
		// slots; records in between are kept even if they have gaps.
		if (records.size() > 0) {
			int size = records.size();
			String[] strs = records.get(size - 1).getHistoryData();
			for (String s : strs) {
				//说明每笔数据的最后一个没有拿到，数据是错误的
				if (TextUtils.isEmpty(s)) {
					records.remove(size - 1);
					break;
				}
			}
			// size still holds the count from before any removal. With two records where the last
			// was dropped, the first is still checked, and the list may end up empty.
			if (size > 1) {
				strs = records.get(0).getHistoryData();
				for (String s : strs) {
					//说明每笔数据的第一个没有拿到，数据是错误的
					if (TextUtils.isEmpty(s)) {
						records.remove(0);
						return records;
					}
				}
				return records;
			} else {
				return records;
			}
		} else {
			return records;
		}
	}

	/**
	 * Empty by default; subclasses override whichever hook they need.
	 */
	public void onDecodeSuccess(List<HistoryRecord> records){

	}

	public void onDecodeSuccess(List<HistoryRecord> records, int pageSize){

	}
}
