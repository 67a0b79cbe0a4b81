package com.brilerel.robot.request.response;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.brilerel.robot.utils.Constants_;
import com.brilerel.robot.utils.DataUtils;
import com.brilerel.robot.utils.JsonUtils;

/**
 * Callback of /thing/properties/get that tells whether the robot has a current map and whether it
 * is saved, from the SaveMap property (SelectedMapId, SaveMapId).
 */
public abstract class SavedMapJudgedCallback implements RequestCallback {

    @Override
    public final void onSuccess(MyResponse response) {
        long mapId;
        boolean isSave;
        try {
            JSONObject saveMap = JsonUtils.getValue(JSONObject.parseObject(response.getData().toString()),
                    Constants_.KEY_SAVE_MAP);
            mapId = saveMap == null ? 0 : saveMap.getLongValue(Constants_.KEY_SELECTED_MAP_ID);
            String saveMapId = saveMap == null ? null : saveMap.getString(Constants_.KEY_SAVE_MAP_ID);
            isSave = mapId > 0 && !TextUtils.isEmpty(saveMapId) && DataUtils.isSaved(saveMapId, (int) mapId) != -1;
        } catch (Exception e) {
            this.onFailure(e);
            return;
        }
        onDecodeSuccess(mapId, isSave);
    }

    /**
     * @param count  the current map's id, 0 when the robot has no map yet
     * @param isSave whether that map is among the saved maps
     */
    public abstract void onDecodeSuccess(long count, boolean isSave);
}
