/*
 * Mutable response holder. Its setters let JavaObjectCallback swap the data in place, and tag and
 * extra carry the values SaveMapDataCallback casts to Long and String.
 */
package com.brilerel.robot.request.response;

/**
 * 通用返回结果的Java对象
 */

public class MyResponseImpl implements MyResponse {
	private String path;
	private Object data;
	private Object tag;
	private Object extra;

	public void setPath(String path) {
		this.path = path;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public void setExtra(Object extra){
		this.extra = extra;
	}

	@Override
	public String getPath() {
		return path;
	}

	@Override
	public Object getData() {
		return data;
	}

	@Override
	public Object getTag() {
		return tag;
	}

	@Override
	public Object getExtra() {
		return extra;
	}
}
