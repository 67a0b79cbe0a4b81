/*
 * Lets the user draw virtual walls as lines and two kinds of forbidden rectangle on the map view,
 * then writes them back to the device as two properties. onProperties decodes the stored wall and
 * area strings into LineGraph and RectangleGraph items in the shared graphs list, and may then
 * page in real-time map data as an extra layer. The function dialog picks the drawing event
 * through setEdit. Saving first checks that no shape covers the charge point, then encodes every
 * shape and sends two property writes, closing the screen once both succeed.
 */
package com.brilerel.robot.activity.x801;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brilerel.robot.R;
import com.brilerel.robot.entity.ChargePoint;
import com.brilerel.robot.entity.map.Line;
import com.brilerel.robot.entity.map.RealMapData;
import com.brilerel.robot.entity.map.Rectangle;
import com.brilerel.robot.entity.properties.RealTimeMap;
import com.brilerel.robot.request.RequestCenter;
import com.brilerel.robot.request.response.MyResponse;
import com.brilerel.robot.request.response.RealTimeCallback;
import com.brilerel.robot.request.response.RequestCallback;
import com.brilerel.robot.ui.map.GraphEvent;
import com.brilerel.robot.ui.map.graph.LineGraph;
import com.brilerel.robot.ui.map.graph.OperateGraph;
import com.brilerel.robot.ui.map.graph.RealTimeMapGraph;
import com.brilerel.robot.ui.map.graph.RectangleGraph;
import com.brilerel.robot.utils.Constants_;
import com.brilerel.robot.utils.DataHandleUtils;
import com.brilerel.robot.utils.DataUtils;
import com.brilerel.robot.utils.DialogUtils;
import com.brilerel.robot.utils.JsonUtils;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class VirtualWallActivity extends AbstractMapEditActivity {

    private final static String TAG = "VirtualWallActivity";

    /**
     * Drawing modes held in tagEdit. setEdit maps each one to a hint text and a GraphEvent, and
     * setFunctionSelect maps each one to the highlighted row of the function dialog.
     */
    private final static int EDIT_NONE = 0;
    private final static int EDIT_VIRTUAL_WALL = 1;
    private final static int EDIT_FORBIDDEN_MOP = 2;
    private final static int EDIT_FORBIDDEN_CLEAN = 3;

    private FunctionClick functionClick;


    private int tagEdit = 0;
    /**
     * Encoded property strings as read in onProperties. The exit dialog sends the wall string back
     * unchanged.
     */
    private String originallyVirtualStr="";
    private String originallyForbiddenStr="";
    /**
     * Set once onProperties has run. Until then the exit dialog just finishes, since there is no
     * loaded wall string to send.
     */
    private boolean propertiesLoaded = false;
    /**
     * Number of property writes that must still succeed before the screen closes.
     */
    private int pendingWrites = 0;

    private Dialog editDialog;
    private Dialog functionDialog;
    private TextView tv_virtual;
    private ImageView iv_virtual;
    private TextView tv_forbidden_mop;
    private ImageView iv_forbidden_mop;
    private TextView tv_forbidden_clean;
    private ImageView iv_forbidden_clean;

    /**
     * Scratch lists that clearData empties on each save and that are refilled from graphs.
     * decodeForbiddenAreaData also replaces forbidden with the decoded list.
     */
    private List<Line> virtual;
    private List<Rectangle> forbidden;

    /**
     * The list handed to graphView through setOperateGraphs and walked by saveData. Decoded shapes
     * are appended to it directly.
     */
    private List<OperateGraph> graphs;

    /**
     * Receives every decoded real-time chunk. realTimeMapGraph is created on the first chunk and
     * is given this same object on each later chunk.
     */
    private RealMapData realTimeData = new RealMapData();
    private RealTimeMapGraph realTimeMapGraph;

    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, VirtualWallActivity.class);
        activity.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * Stores the mode and switches the graph view's current event. Any value other than the three
     * modes sets EVENT_NONE and leaves the tip text as it was.
     */
    private void setEdit(int tagEdit) {
        this.tagEdit = tagEdit;
        switch (this.tagEdit){
            case EDIT_FORBIDDEN_MOP:
                tv_tips.setText(getString(R.string.draw_fbd_mop));
                graphView.setCurrentEvent(GraphEvent.EVENT_MOP_FORBIDDEN);
                break;
            case EDIT_VIRTUAL_WALL:
                tv_tips.setText(getString(R.string.draw_vir));
                graphView.setCurrentEvent(GraphEvent.EVENT_LINE);
                break;
            case EDIT_FORBIDDEN_CLEAN:
                tv_tips.setText(getString(R.string.draw_fbd_ova));
                graphView.setCurrentEvent(GraphEvent.EVENT_CLEAN_FORBIDDEN);
                break;
            default:
                graphView.setCurrentEvent(GraphEvent.EVENT_NONE);
                break;
        }
    }


    @Override
    protected String getTitleText() {
        return getString(R.string.edit_menu_vir);
    }


    /**
     * Runs after super.onCreate, which it relies on to have set up the views it uses, such as
     * iv_time, tv_function and graphView. The graphs list must be attached here before
     * onProperties appends decoded shapes to it.
     */
    private void initView() {
        iv_time.setVisibility(View.GONE);
        tv_function.setText(R.string.edit_menu);
        iv_function.setImageResource(R.drawable.pic_virfbd_select);

        graphs = new ArrayList<>();
        graphView.setOperateGraphs(graphs);
        graphView.setBackgroundColor("#999999");

        functionClick = new FunctionClick();
    }

    /**
     * Both the back key and the toolbar exit go through the confirmation dialog instead of closing
     * directly.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    protected void exit() {
        showExitDialog();
    }

    @Override
    protected void save() {
        saveData();
    }

    @Override
    protected void operateMapClick() {
        tv_tips.setVisibility(View.GONE);
    }

    @Override
    protected void selectMapEmpty() {
        ToastUtils.showToast(this, getString(R.string.select_map_empty_tip));
    }

    @Override
    protected void functionClick() {
        // The first opening of the menu defaults to virtual-wall drawing. Later openings keep
        // whatever mode was already chosen.
        if (tagEdit == EDIT_NONE) {
            setEdit(EDIT_VIRTUAL_WALL);
        }
        tv_tips.setVisibility(View.VISIBLE);
        showFunctionDialog();
    }

    /**
     * Reuses the lists when they already exist, so each save starts from empty lists instead of
     * appending to the shapes collected by the previous save.
     */
    private void clearData(){
        if (virtual == null){
            virtual = new ArrayList<>();
        }else{
            virtual.clear();
        }
        if (forbidden == null){
            forbidden = new ArrayList<>();
        }else{
            forbidden.clear();
        }
    }

    /**
     * Walks graphs in order and returns true for the first line or rectangle whose containPoint,
     * called with 18.0F, reports the charge point. Before returning it selects that shape, redraws
     * without rescaling and shows a toast naming the shape kind. Graphs of other types are skipped
     * even if they contain the point. Returns false when there is no charge point or no shape
     * matches.
     */
    private boolean adjustChargePoint(){
        ChargePoint chargePoint = graphView.getChargePoint();
        if (chargePoint == null) return false;
        for (OperateGraph graph : graphs) {
            if(graph.containPoint(chargePoint.getX(),chargePoint.getY(),18.0F)){
                if(graph instanceof LineGraph){
                    graphView.setCurrentIndex(graph);
                    graphView.notifyDataChangedNotScale();
                    ToastUtils.showToast(this,getString(R.string.charg_in_virtual));
                    return true;
                }else if(graph instanceof RectangleGraph){
                    graphView.setCurrentIndex(graph);
                    graphView.notifyDataChangedNotScale();
                    ToastUtils.showToast(this,getString(R.string.charg_in_forbidden));
                    return true;
                }
            }
        }
        return false;
    }

    private void saveData() {
        // A shape over the charge point blocks the whole save, and nothing is encoded or sent.
        if(graphView.getChargePoint()!=null&&adjustChargePoint())return;
        clearData();
        // Converts each shape back to stored form with the X8 helpers. A graph that is neither a
        // LineGraph nor a RectangleGraph adds nothing.
        for (OperateGraph graph : graphs) {
            if(graph instanceof LineGraph){
                LineGraph lineGraph = (LineGraph) graph;
                virtual.add(Line.getOriginalLineX8(lineGraph));
            }
            if(graph instanceof RectangleGraph){
                RectangleGraph rectangleGraph = (RectangleGraph) graph;
                forbidden.add(Rectangle.originalX8(rectangleGraph));
            }
        }
        String virtualStr = DataHandleUtils.encodeVirtualWallData(virtual);
        String forbiddenStr = DataHandleUtils.encodeForbiddenData(forbidden);
        MyLog.e(TAG,"virtual："+virtualStr+" forbiddenStr: "+forbiddenStr);

        // Each send is a separate request, and sendData finishes the activity once both
        // have succeeded.
        pendingWrites = 2;
        sendVirtualData(virtualStr);

        sendForbiddenData(forbiddenStr);
    }

    @Override
    protected void onProperties(JSONObject data) {
        // Both shape sets are built from the stored strings before the properties are marked
        // loaded, so a single redraw covers walls and areas together.
        originallyVirtualStr = JsonUtils.getVirtualData(data);
        decodeVirtualWallData(originallyVirtualStr);

        originallyForbiddenStr = JsonUtils.getForbiddenData(data);
        decodeForbiddenAreaData(originallyForbiddenStr);
        propertiesLoaded = true;
        graphView.notifyDataChanged();

        long realMapStartTime = JsonUtils.getRealTimeMapStart(data);
        MyLog.e(TAG,"realMapStartTime: "+realMapStartTime);
        // A start time of zero or less means no real-time map is fetched. Otherwise the data is
        // paged from that time up to now.
        if (realMapStartTime > 0 ) {
            getRealTimeMap(realMapStartTime, System.currentTimeMillis());
        }
    }

    @Override
    protected boolean isGetSelectMap(JSONObject data) {
        // Only an init status of exactly 1 counts as a selected map.
        return JsonUtils.getInitStatus(data) == 1;
    }

    /**
     * Requests chunks from startTime to endTime, 200 per page, and decodes each chunk in list
     * order. A page of exactly 200 whose last timestamp is still before endTime triggers another
     * request from that timestamp to the current time. For example, 200 chunks ending at 5000 with
     * endTime 9000 asks again from 5000, while a page of 150 chunks stops the paging.
     */
    private void getRealTimeMap(long startTime, final long endTime) {
        loadingDialog.show();
        RequestCenter.getRealTimeMap(iotId, startTime, endTime, 200, new RealTimeCallback() {
            @Override
            public void onDecodeSuccess(List<RealTimeMap> realTimeMapList) {
                DialogUtils.closeDialog(loadingDialog);
                for (int i = 0; i < realTimeMapList.size(); i++) {
                    decodeRealMapData(realTimeMapList.get(i).getMapData());
                }
                if (realTimeMapList.size() > 0 && realTimeMapList.size() == 200 && realTimeMapList.get(realTimeMapList.size() - 1).getTimestamp() < endTime) {
                    getRealTimeMap(realTimeMapList.get(realTimeMapList.size() - 1).getTimestamp(), System.currentTimeMillis());
                }
            }

            @Override
            public void onFailure(Exception e) {
                // On failure only the loading dialog closes. Chunks drawn from earlier pages stay
                // in realTimeData.
                DialogUtils.closeDialog(loadingDialog);
            }
        });
    }

    /**
     * Each chunk is decoded into the one realTimeData object, which is set on the graph again
     * before every redraw.
     */
    public void decodeRealMapData(String strMapData) {
        DataUtils.decodeRealTime(realTimeData, strMapData);
        if (realTimeMapGraph == null) {
            realTimeMapGraph = new RealTimeMapGraph();
            addGraphs(realTimeMapGraph);
        }
        realTimeMapGraph.setRealMapData(realTimeData);
        graphView.notifyDataChanged();
    }

    private void decodeVirtualWallData(String str){
        List<Line> lines = DataHandleUtils.decodeVirtualWallData(str);
        for (Line line: lines) {
            // Each stored line goes through createLineX8 before being wrapped. saveData converts
            // it back with getOriginalLineX8.
            graphs.add(new LineGraph(Line.createLineX8(line)));
        }
    }

    private void decodeForbiddenAreaData(String str){
        // Stored rectangles go through createX8 here. saveData converts them back with originalX8.
        forbidden = DataHandleUtils.decodeForbiddenData(str);
        for (Rectangle rect: forbidden) {
            graphs.add(new RectangleGraph(Rectangle.createX8(rect)));
        }
    }

    private void sendForbiddenData(String value) {
        // A null encoding is sent as an empty string.
        if (value == null) {
            value = "";
        }
        JSONObject jsonData = new JSONObject();
        jsonData.put(Constants_.KEY_ForbiddenAreaData, value);
        sendData(jsonData);
    }

    private void sendVirtualData(String value) {
        JSONObject jsonData = new JSONObject();
        jsonData.put(Constants_.KEY_VirtualWallData, value);
        sendData(jsonData);
    }


    /**
     * Shows the loading dialog and sends one property write. The caller must set pendingWrites
     * first, because each success decrements it and the success that brings it to zero or below
     * finishes the activity.
     */
    private void sendData(JSONObject jsonData) {
        loadingDialog.show();
        RequestCenter.setProperties(iotId, jsonData, new RequestCallback() {
            @Override
            public void onSuccess(MyResponse response) {
                // The screen closes once every pending write has succeeded.
                if (--pendingWrites <= 0) {
                    finish();
                }
                DialogUtils.closeDialog(loadingDialog);
            }

            @Override
            public void onFailure(Exception e) {
                // A failure does not decrement pendingWrites, so the screen stays open and the
                // error message is shown.
                DialogUtils.closeDialog(loadingDialog);
                ToastUtils.showToast(VirtualWallActivity.this, e.getMessage());
            }
        });
    }

    private void showExitDialog() {
        // The dialog is built once and then reused. Its click listeners refer to the cached
        // editDialog.
        if (editDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.save_exit_edit_dialog, null);
            editDialog = DialogUtils.showUnifyDialog(this, view);
            editDialog.setCanceledOnTouchOutside(false);
            ((TextView) view.findViewById(R.id.edit_map_title)).setText(getString(R.string.exit_mode));
            view.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
                editDialog.dismiss();
            });
            view.findViewById(R.id.tv_confirm).setOnClickListener(v -> {
                editDialog.dismiss();
                if (!propertiesLoaded) {
                    finish();
                    return;
                }
                // Confirming the exit sends only the wall string read at load, with one pending
                // write, so the activity finishes once that single write succeeds.
                pendingWrites = 1;
                sendVirtualData(originallyVirtualStr);
            });
        }
        editDialog.show();
    }

    private void showFunctionDialog() {
        // Built on first use. The row views cached here are the ones setFunctionSelect toggles, so
        // that call must come after this block.
        if (functionDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_virtual_edit, null);
            functionDialog = DialogUtils.showPatNameDialog(this, view, 1);
            functionDialog.setCanceledOnTouchOutside(true);
            view.findViewById(R.id.rl_virtual).setOnClickListener(functionClick);
            view.findViewById(R.id.rl_forbidden_mop).setOnClickListener(functionClick);
            view.findViewById(R.id.rl_forbidden_clean).setOnClickListener(functionClick);

            tv_virtual = view.findViewById(R.id.tv_virtual);
            tv_forbidden_mop = view.findViewById(R.id.tv_forbidden_mop);
            tv_forbidden_clean = view.findViewById(R.id.tv_forbidden_clean);
            iv_virtual = view.findViewById(R.id.iv_virtual);
            iv_forbidden_mop = view.findViewById(R.id.iv_forbidden_mop);
            iv_forbidden_clean = view.findViewById(R.id.iv_forbidden_clean);
        }
        setFunctionSelect();
        functionDialog.show();
    }

    /**
     * Clears the selected state of every row, then selects the row for tagEdit. EDIT_NONE leaves
     * every row unselected.
     */
    private void setFunctionSelect() {
        tv_virtual.setSelected(false);
        iv_virtual.setSelected(false);
        tv_forbidden_mop.setSelected(false);
        iv_forbidden_mop.setSelected(false);
        tv_forbidden_clean.setSelected(false);
        iv_forbidden_clean.setSelected(false);
        switch (tagEdit) {
            case EDIT_VIRTUAL_WALL:
                tv_virtual.setSelected(true);
                iv_virtual.setSelected(true);
                break;
            case EDIT_FORBIDDEN_MOP:
                tv_forbidden_mop.setSelected(true);
                iv_forbidden_mop.setSelected(true);
                break;
            case EDIT_FORBIDDEN_CLEAN:
                tv_forbidden_clean.setSelected(true);
                iv_forbidden_clean.setSelected(true);
                break;
        }
    }

    /**
     * One listener shared by the three rows. It switches the drawing mode, closes the menu and
     * refreshes the highlight for the next opening. A click from any other view only dismisses the
     * menu and refreshes the highlight.
     */
    class FunctionClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_virtual:
                    setEdit(EDIT_VIRTUAL_WALL);
                    break;
                case R.id.rl_forbidden_mop:
                    setEdit(EDIT_FORBIDDEN_MOP);
                    break;
                case R.id.rl_forbidden_clean:
                    setEdit(EDIT_FORBIDDEN_CLEAN);
                    break;
            }
            functionDialog.dismiss();
            setFunctionSelect();
        }
    }
}
