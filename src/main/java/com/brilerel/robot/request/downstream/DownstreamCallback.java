/*
 * Receives typed calls from MyDownstream, which makes at most one of these calls for each pushed
 * message addressed to its device.
 */
package com.brilerel.robot.request.downstream;

import com.alibaba.fastjson.JSONObject;
import com.brilerel.robot.entity.Planning;
import com.brilerel.robot.entity.properties.RealTimeMap;

import java.util.Map;

public interface DownstreamCallback {

    void realTimeMap(RealTimeMap map);

    /**
     * Receives a fresh one-entry map from the setting property name to its int value.
     */
    void setting(Map<String, Integer> items);
    //属性回调
    void workMode(int code);        //work mode 属性
    void batteryState(int code);    //battery state属性
    void planning(Planning planning);//预约信息
    //事件回调
    void event(int code);            //事件错误代码
    void otherThing(JSONObject jsonObject);//其他属性
}
