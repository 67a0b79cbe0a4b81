/*
 * Map-edit screen where the user ticks rooms on the saved map and starts a partition clean of
 * them. Rooms arrive through onSaveMapInfo as CheckGraph items, and room name labels switch to
 * check mode. On save the ids of the checked rooms are added up and sent with Enable 1 and the
 * clean count in the partition-clean property. The screen closes on success and shows the error
 * message on failure.
 */
package com.brilerel.robot.activity.x801;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.brilerel.robot.R;
import com.brilerel.robot.entity.map.CheckPoint;
import com.brilerel.robot.entity.map.SaveMapInfo;
import com.brilerel.robot.request.RequestCenter;
import com.brilerel.robot.request.response.MyResponse;
import com.brilerel.robot.request.response.RequestCallback;
import com.brilerel.robot.ui.map.graph.CheckGraph;
import com.brilerel.robot.ui.map.graph.OperateGraph;
import com.brilerel.robot.ui.map.graph.TextGraph;
import com.brilerel.robot.utils.Constants_;
import com.brilerel.robot.utils.DialogUtils;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectRoomActivity extends AbstractMapEditActivity {
    private final static String TAG = "SelectRoomActivity";

    private List<OperateGraph> graphs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    private void initData() {
        graphs = new ArrayList<>();
        graphView.setOperateGraphs(graphs);

        tv_function.setText(R.string.edit_menu_patition);
        iv_function.setImageResource(R.drawable.pic_pat_name_select);
        // The operate bar is hidden, and the view allows operation while scaled but turns off
        // double-click zoom.
        ll_operate.setVisibility(View.GONE);
        graphView.setOnScaleCanOperate(true);
        graphView.setDoubleClickScale(false);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.edit_menu_patition);
    }

    @Override
    protected void onSaveMapInfo(SaveMapInfo saveMapInfo) {
        // Null rooms add no check items, but the name labels still switch to check mode.
        if (saveMapInfo.getRooms() != null) {
            for (CheckPoint checkPoint : saveMapInfo.getRooms()) {
                CheckGraph checkGraph = new CheckGraph(CheckPoint.createX8(checkPoint));
                graphs.add(checkGraph);
            }
        }
        for (TextGraph textGraph : roomNameGraphs) {
            textGraph.setCheckRoom(true);
        }
        // Refreshes the view without rescaling the map.
        graphView.notifyDataChangedNotScale();
    }

    @Override
    protected void exit() {
        finish();
    }

    @Override
    protected void save() {
        sendCheckRoomData();
    }

    private void sendCheckRoomData() {
        int partition = 0;
        for (OperateGraph graph : graphs) {
            if (graph instanceof CheckGraph) {
                CheckGraph checkGraph = (CheckGraph) graph;
                if (checkGraph.isChecked()) {
                    // Checked ids are summed; for example, rooms with ids 1 and 4 give 5.
                    partition += checkGraph.getId();
                }
            }
        }
        // With nothing checked, a toast is shown and no request is sent.
        if (partition == 0) {
            ToastUtils.showToast(this, getString(R.string.choseroom_empty));
            return;
        }

        JSONObject data = new JSONObject();
        data.put("Enable", 1);
        data.put("CleanLoop", getCleanTime());
        data.put(Constants_.KEY_PartitionData, partition);

        JSONObject params = new JSONObject();
        params.put("CleanPartitionData", data);
        sendData(params);
    }

    private void sendData(JSONObject params) {
        MyLog.e(TAG, params.toString());
        loadingDialog.show();
        RequestCenter.setProperties(iotId, params, new RequestCallback() {
            @Override
            public void onSuccess(MyResponse response) {
                DialogUtils.closeDialog(loadingDialog);
                finish();
            }

            @Override
            public void onFailure(Exception e) {
                DialogUtils.closeDialog(loadingDialog);
                ToastUtils.showToast(SelectRoomActivity.this, e.getMessage());
            }
        });
    }

    /**
     * Property updates are ignored here; the rooms come only from onSaveMapInfo.
     */
    @Override
    protected void onProperties(JSONObject properties) {

    }

}
