/*
 * Wraps another callback and converts the response data from JSON into an instance of the given
 * class before passing the same response on. Conversion errors and failures are forwarded to the
 * wrapped callback.
 */
package com.brilerel.robot.request.response;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brilerel.robot.utils.MyLog;

/**
 * 解析json构建对象
 */

public class JavaObjectCallback implements RequestCallback{
	private static final String TAG = "JavaObjectCallback";
	private Class<?> cls;
	private RequestCallback callback;

	public JavaObjectCallback(Class<?> cls, RequestCallback callback){
		this.cls = cls;
		this.callback = callback;
	}

	@Override
	public void onSuccess(MyResponse response) {
		// The cast requires a MyResponseImpl, whose data is replaced in place.
		MyResponseImpl responseImpl = (MyResponseImpl)response;
		try{
			JSONObject jsonObject = JSONObject.parseObject(response.getData().toString());
			Object object = JSON.toJavaObject(jsonObject, cls);
			responseImpl.setData(object);
		}catch (Exception e){
			MyLog.e(TAG, e.getMessage());
			callback.onFailure(e);
			return;
		}
		callback.onSuccess(responseImpl);
	}

	@Override
	public void onFailure(Exception e) {
		callback.onFailure(e);
	}
}
