/*
 * Holds a history-query request. Plain setters fill the device, path and version, while the time
 * range, identifier, size and order are merged into the items map each time getItems is called.
 */
package com.brilerel.robot.request.request;

import com.brilerel.robot.utils.Constants_;

import java.util.HashMap;
import java.util.Map;

/**
 * 历史记录请求的Java对象
 */

public class TimeLineRequestImpl implements MyRequest {

	private String iotId;
	private String path;
	private String apiVersion;
	private Map<String, Object> items;
	private long startTime;
	private long endTime;
	private int size;
	private String identifier;
	/**
	 * Null makes getItems send desc.
	 */
	private String order;

	public void setOrder(String order){
		this.order = order;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public void setIotId(String iotId) {
		this.iotId = iotId;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setItems(Map<String, Object> items) {
		this.items = items;
	}

	public void setApiVersion(String apiVersion) {
		this.apiVersion = apiVersion;
	}

	@Override
	public String getIotId() {
		return iotId;
	}

	@Override
	public String getPath() {
		return path;
	}

	@Override
	public String getAPIVersion() {
		return apiVersion;
	}

	/**
	 * Writes start, end, identifier, limit and order into the stored map on every call,
	 * overwriting earlier values. A size of 0 becomes a limit of 200 and a null order becomes
	 * desc; for example, setSize(0) followed by getItems gives limit 200.
	 */
	@Override
	public Map<String, Object> getItems() {
		if (items == null) {
			items = new HashMap<>();
		}
		items.put("start", startTime);
		items.put("end", endTime);
		items.put(Constants_.KEY_IDENTIFIER, identifier);
		items.put("limit", size == 0 ? 200 : size);
		items.put("order", order == null ? "desc" : order);
		return items;
	}
}
