/*
 * Result of a request: its path, data and two context values.
 */
package com.brilerel.robot.request.response;

public interface MyResponse {
	String getPath();
	Object getData();
	Object getTag();
	Object getExtra();
}
