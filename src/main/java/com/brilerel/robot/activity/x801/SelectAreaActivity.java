/*
 * Map-edit screen for choosing one rectangular area to clean. An enabled area stored in the device
 * properties is drawn as a RectangleGraph when the properties arrive, and functionClick switches
 * the graph view into area-selection mode for drawing or editing. On save the rectangle is encoded
 * into the clean-area property along with the enable flag and clean count. If the encoding is
 * empty, a disabled default area is sent instead. The screen closes only after the device accepts
 * the property.
 */
package com.brilerel.robot.activity.x801;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.brilerel.robot.R;
import com.brilerel.robot.entity.map.Rectangle;
import com.brilerel.robot.request.RequestCenter;
import com.brilerel.robot.request.response.MyResponse;
import com.brilerel.robot.request.response.RequestCallback;
import com.brilerel.robot.ui.map.GraphEvent;
import com.brilerel.robot.ui.map.graph.OperateGraph;
import com.brilerel.robot.ui.map.graph.RectangleGraph;
import com.brilerel.robot.utils.Constants_;
import com.brilerel.robot.utils.DataHandleUtils;
import com.brilerel.robot.utils.DialogUtils;
import com.brilerel.robot.utils.JsonUtils;
import com.brilerel.robot.utils.MyLog;

import java.util.ArrayList;
import java.util.List;

public class SelectAreaActivity extends AbstractMapEditActivity {
    private final static String TAG = "SelectAreaActivity";

    private List<OperateGraph> graphs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        initData();
    }

    private void initData() {
        graphs = new ArrayList<>();
        graphView.setOperateGraphs(graphs);

        tv_function.setText(R.string.edit_menu_wherego);
        iv_function.setImageResource(R.drawable.pic_whg_select);
        // Limits the view to one rectangle, passing the tip text for that limit.
        graphView.setMaxRectCount(1F, getString(R.string.select_area_max_tip));
    }

    @Override
    protected void save() {
        RectangleGraph rectangleGraph = null;
        // If several rectangles were present, the last one in the list would be the one sent.
        for (OperateGraph graph : graphs) {
            if (graph instanceof RectangleGraph) {
                rectangleGraph = (RectangleGraph) graph;
            }
        }
        if (rectangleGraph == null) {
            //为空，表示删除选框
            sendSelectAreaData(null);
        } else {
            sendSelectAreaData(RectangleGraph.originalX8(rectangleGraph));
        }
    }

    @Override
    protected void exit() {
        finish();
    }

    @Override
    protected void functionClick() {
        graphView.setCurrentEvent(GraphEvent.EVENT_SELECT_AREA);
    }

    private void sendSelectAreaData(Rectangle rectangle) {
        String areaData = DataHandleUtils.encodeSelectArea(rectangle);
        // An empty encoding is sent with Enable 0 and the encoding of a default Rectangle, so the
        // property always carries area data.
        int enable = 1;
        if (TextUtils.isEmpty(areaData)) {
            enable = 0;
            areaData = DataHandleUtils.encodeSelectArea(new Rectangle());
        }
        JSONObject cleanAreaData = new JSONObject();
        cleanAreaData.put(Constants_.KEY_AreaData, areaData);
        cleanAreaData.put(Constants_.KEY_Enable, enable);
        // The clean count comes from getCleanTime in the base screen.
        cleanAreaData.put(Constants_.KEY_CleanLoop, getCleanTime());

        JSONObject params = new JSONObject();
        params.put(Constants_.KEY_CleanAreaData, cleanAreaData);

        sendData(params);
    }

    private void sendData(JSONObject params) {
        MyLog.e(TAG, params.toString());
        loadingDialog.show();
        RequestCenter.setProperties(iotId, params, new RequestCallback() {
            @Override
            public void onSuccess(MyResponse response) {
                DialogUtils.closeDialog(loadingDialog);
                // Closes only on success; on failure the screen stays open with the drawn area so
                // the user can retry.
                finish();
            }

            @Override
            public void onFailure(Exception e) {
                DialogUtils.closeDialog(loadingDialog);
            }
        });
    }

    @Override
    protected void onProperties(JSONObject properties) {
        JSONObject cleanAreaData = JsonUtils.getSelectArea(properties);
        if (cleanAreaData == null) return;
        int enable = cleanAreaData.getIntValue("Enable");
        // A disabled area is not drawn, so the screen starts with no rectangle.
        if (enable == 0) return;
        String areaData = cleanAreaData.getString(Constants_.KEY_AreaData);
        decodeSelectAreaData(areaData);
    }

    private void decodeSelectAreaData(String areaData) {
        Rectangle rectangle = DataHandleUtils.decodeSelectArea(areaData);
        if (rectangle == null) return;
        // The stored rectangle is converted with Rectangle.createX8 before it is drawn.
        graphs.add(new RectangleGraph(Rectangle.createX8(rectangle)));
        graphView.notifyDataChanged();
    }

}
