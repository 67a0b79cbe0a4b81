// Stand-in for the OpenAccount SDK's RPC (not served).
package com.alibaba.sdk.android.openaccount.util;

import com.alibaba.sdk.android.openaccount.model.Result;

import org.json.JSONObject;

import java.util.Map;

import standin.aliyun.Cloud;

// The requests (e-mail code, register, reset password) go to the stand-in cloud's accounts; the
// "mail" with the code is written to the log.
public class RpcUtils {

    public static Result<JSONObject> invokeWithRiskControlInfo(String target, Map<String, Object> params, String riskControlAction) {
        Cloud.Reply reply = Cloud.rpc(target, params);
        Result<JSONObject> result = new Result<>();
        result.code = reply.code;
        result.message = reply.message;
        result.data = (JSONObject) reply.data;
        return result;
    }
}
