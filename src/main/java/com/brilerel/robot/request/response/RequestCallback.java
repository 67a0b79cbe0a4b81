/*
 * Receives a request's response on success or its exception on failure.
 */
package com.brilerel.robot.request.response;

public interface RequestCallback {
	void onSuccess(MyResponse response);
	void onFailure(Exception e);
}
