/*
 * Collects a request's device id, path, API version and parameters through chained setters, then
 * build copies them into a private MyRequest implementation. Missing values are only logged, not
 * rejected, so build can return a request with null or empty fields.
 */
package com.brilerel.robot.request.request;

import com.brilerel.robot.utils.MyLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 自定义请求构建类
 */

public class MyRequestBuilder {
	private static final String TAG = "MyRequestBuilder";
	private String iotId;
	private String path;
	private String version;
	private Map<String, Object> items;

	public MyRequestBuilder() {
	}

	public MyRequestBuilder addIotId(String iotId) {
		this.iotId = iotId;
		return this;
	}

	public MyRequestBuilder addPath(String path) {
		this.path = path;
		return this;
	}

	public MyRequestBuilder addIPAVersion(String version) {
		this.version = version;
		return this;
	}

	/**
	 * The map is kept by reference, so later changes the caller makes to it show up in the built
	 * request.
	 */
	public MyRequestBuilder addItems(Map<String, Object> items) {
		this.items = items;
		return this;
	}

	/**
	 * Each call makes a new Request but passes along the builder's items map. A null map is
	 * replaced here and stored in the builder, so a second build shares that same map.
	 */
	public MyRequest build() {
		Request request = new Request();
		if (iotId == null || iotId.equals("")) {
			MyLog.e(TAG, "请求出错: iotId 为空");
		}
		if (path == null || path.equals("")) {
			MyLog.e(TAG, "请求出错: path 为空");
		}
		if (version == null || version.equals("")) {
			MyLog.e(TAG, "请求出错: APIVersion 为空");
		}
		if (items == null) {
			items = new HashMap<>();
		}
		request.iotId = iotId;
		request.path = path;
		request.version = version;
		request.items = items;
		return request;
	}

	/**
	 * Its fields are set only by build and have no setters, so callers read it through MyRequest.
	 */
	private static class Request implements MyRequest {

		private String iotId;
		private String path;
		private String version;
		private Map<String, Object> items;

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
			return version;
		}

		@Override
		public Map<String, Object> getItems() {
			return items;
		}
	}
}
