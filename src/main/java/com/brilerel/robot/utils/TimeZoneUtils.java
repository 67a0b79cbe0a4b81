/*
 * Builds a property-set request that reports the phone's current time zone and daylight-saving
 * amount to the device identified by an IoT id, and sends it through RequestManager without acting
 * on the reply.
 */
package com.brilerel.robot.utils;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.brilerel.robot.request.MyRequestListener;
import com.brilerel.robot.request.RequestManager;

import java.util.HashMap;
import java.util.TimeZone;

public class TimeZoneUtils {
    /**
     * 设置时区
     **/
    public static void setTimeZone(String iotId) {
        HashMap<String, Object> map = new HashMap<>();
        // The parsed template only fixes the nested shape; both placeholder values are overwritten
        // below.
        JSONObject params = JSONObject.parseObject("{\n" +
                "            \"TimeZone\": {\n" +
                "                \"TimeZone\": 1,\n" +
                "                \"SummerTime\": 2\n" +
                "            }\n" +
                "        }");
        // Integer division keeps whole hours of the standard offset only, e.g. -12600000 ms
        // (-3:30) becomes -3.
        params.getJSONObject("TimeZone").put("TimeZone", TimeZone.getDefault().getRawOffset() / (3600 * 1000));//时区
        // Sent in milliseconds as returned, e.g. 3600000 for a zone with a one-hour shift and 0
        // for a zone without one.
        params.getJSONObject("TimeZone").put("SummerTime", TimeZone.getDefault().getDSTSavings());//夏令时
        map.put(Constants_.KEY_IOT_ID, iotId);
        map.put(Constants_.KEY_ITEMS, params);
        new RequestManager().send(Constants_.PATH_SET_PROPERTIES, "1.0.2", map, new MyRequestListener() {
            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
            }

            @Override
            public void onFailure(IoTRequest request, Exception e) {
            }
        });

    }
}
