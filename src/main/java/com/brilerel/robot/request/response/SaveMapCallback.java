/*
 * Reads the selected map id from a save-map response and passes it to onDecodeSuccess, while
 * decode exceptions go to onFailure instead.
 */
package com.brilerel.robot.request.response;

import com.alibaba.fastjson.JSONObject;
import com.brilerel.robot.utils.Constants_;

/**
 * 保留地图的回调
 */

public abstract class SaveMapCallback implements RequestCallback {

    @Override
    public final void onSuccess(MyResponse response) {
        long mapId = -1;
        try{
            mapId = decode(response);
        }catch (Exception e){
            this.onFailure(e);
            return;
        }
        onDecodeSuccess(mapId);
    }

    /**
     * 解析json
     * @param response
     * @return
     */
    private long decode(MyResponse response){
        JSONObject jsonObject = JSONObject.parseObject(response.getData().toString());
        // A response without the save-map key yields 0, not an error, and getLongValue also gives
        // 0 when the id itself is absent.
        if(jsonObject.containsKey(Constants_.KEY_SAVE_MAP)){
            return jsonObject.getJSONObject(Constants_.KEY_SAVE_MAP).getJSONObject(Constants_.KEY_VALUE).getLongValue(Constants_.KEY_SELECTED_MAP_ID);
        }else{
            return 0;
        }
    }

    /**
     * 当地图解析完成后 将地图id返回出去进行下一次请求
     * @param mapId 地图id
     */
    public abstract void onDecodeSuccess(long mapId);
}
