/*
 * Base screen for editing a robot's saved map. On creation it picks a layout, builds an
 * OperateGraphView that draws a shared list of Graph objects, and requests the device properties
 * for the stored iot id. That response gives the selected map id. If one is set, the map image and
 * then its info (doors and room labels) are fetched asynchronously and added as graphs, along with
 * a charge-point icon. Subclasses supply the layout, react through onProperties, onSaveMapInfo and
 * selectMapEmpty, and fill in the save, exit and menu-click hooks.
 */
package com.brilerel.robot.activity.x801;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brilerel.robot.R;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.entity.ChargePoint;
import com.brilerel.robot.entity.SaveMapData;
import com.brilerel.robot.entity.map.CheckPoint;
import com.brilerel.robot.entity.map.Line;
import com.brilerel.robot.entity.map.SaveMap;
import com.brilerel.robot.entity.map.SaveMapInfo;
import com.brilerel.robot.entity.properties.RoomName;
import com.brilerel.robot.request.RequestCenter;
import com.brilerel.robot.request.response.MyResponse;
import com.brilerel.robot.request.response.RequestCallback;
import com.brilerel.robot.request.response.SaveMapDataCallback;
import com.brilerel.robot.ui.map.OperateGraphView;
import com.brilerel.robot.ui.map.graph.ChargeGraph;
import com.brilerel.robot.ui.map.graph.CheckGraph;
import com.brilerel.robot.ui.map.graph.DoorGraph;
import com.brilerel.robot.ui.map.graph.Graph;
import com.brilerel.robot.ui.map.graph.SaveMapGraph;
import com.brilerel.robot.ui.map.graph.TextGraph;
import com.brilerel.robot.utils.Constants_;
import com.brilerel.robot.utils.DataHandleUtils;
import com.brilerel.robot.utils.DataUtils;
import com.brilerel.robot.utils.DialogUtils;
import com.brilerel.robot.utils.JsonUtils;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.PropertiesUtils;
import com.brilerel.robot.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public abstract class AbstractMapEditActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "AbstractMapEditActivity";

    private TextView tv_operate_map;
    protected TextView tv_function;
    private ImageView iv_operate_map;
    protected ImageView iv_function;
    protected ImageView iv_time;
    private ChargeGraph chargeIcon;

    protected TextView tv_tips;
    /**
     * Set when a subclass returns a non-zero getContentView. initView then skips all view binding,
     * so tv_operate_map, tv_function, tv_tips, iv_time and ll_operate stay null, and graphView is
     * not attached to any layout by this class.
     */
    private boolean isCustomLayout;
    protected Dialog loadingDialog;
    /**
     * Cycles 1 → 2 → 3 → 1 on each iv_time click, with a matching background image; subclasses
     * read it through getCleanTime.
     */
    private int cleanTime = 1;

    private static final int EDIT_OPERATE = 0; // 操作地图菜单
    private static final int EDIT_FUNCTION = 1;// 功能菜单
    /**
     * Decides which menu tab setButtonSelect highlights; starts on the operate tab.
     */
    private int tagEdit = EDIT_OPERATE;

    /**
     * The same list instance is handed to graphView in initData, so anything added here is drawn
     * once the view is notified. getProperties clears it on every properties response.
     */
    private List<Graph> graphs = new ArrayList<Graph>();
    protected OperateGraphView graphView;
    protected String iotId = "";
    protected long selectMapId;

    protected RoomName roomName;
    protected List<TextGraph> roomNameGraphs = new ArrayList<>();

    /**
     * Adds to the shared list without refreshing graphView; callers must notify the view
     * themselves.
     */
    protected void addGraphs(Graph graph) {
        graphs.add(graph);
    }

    public int getCleanTime() {
        return cleanTime;
    }

    protected View ll_operate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A value of 0 means the default layout, which is the only case where initView binds the
        // menu, tips and map container.
        if (getContentView() != 0) {
            setContentView(getContentView());
            isCustomLayout = true;
        } else {
            setContentView(R.layout.activity_map_edit);
        }
        // initData must run first because it creates graphView, which initView then adds to
        // rl_map. getProperties comes last so its callback finds the list and view ready.
        initData();
        initView();
        getProperties();
    }

    protected String getTitleText() {
        return getString(R.string.edit_menu_wherego);
    }

    private void initView() {
        if (isCustomLayout) {
            return;
        }
        tv_operate_map = (TextView) findViewById(R.id.tv_operate_map);
        tv_function = (TextView) findViewById(R.id.tv_function);
        iv_operate_map = (ImageView) findViewById(R.id.iv_operate_map);
        iv_function = (ImageView) findViewById(R.id.iv_function);
        tv_function.setText(R.string.edit_menu_wherego);
        iv_function.setImageResource(R.drawable.pic_whg_select);
        setButtonSelect();

        findViewById(R.id.rl_operate_map).setOnClickListener(this);
        findViewById(R.id.rl_function).setOnClickListener(this);
        findViewById(R.id.iv_save).setOnClickListener(this);
        findViewById(R.id.iv_exit).setOnClickListener(this);

        tv_tips = (TextView) findViewById(R.id.tv_tip);
        iv_time = (ImageView) findViewById(R.id.iv_time);
        iv_time.setOnClickListener(this);

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getTitleText());

        ll_operate = findViewById(R.id.ll_operate);

        RelativeLayout rl_map = (RelativeLayout) findViewById(R.id.rl_map);
        rl_map.addView(graphView);
    }

    private void initData() {
        iotId = SpUtils.getSpString(this, Constants_.KEY_IOT_ID);
        loadingDialog = DialogUtils.createLoadingDialog_(AbstractMapEditActivity.this);
        graphView = new OperateGraphView(this);
        // From here on, graphs and the view's data are one list, so graphs must never be
        // reassigned, only mutated.
        graphView.setGraphs(graphs);
    }

    private void setButtonSelect() {
        tv_operate_map.setSelected(false);
        iv_operate_map.setSelected(false);
        tv_function.setSelected(false);
        iv_function.setSelected(false);
        // Clears all four selections, then marks only the active tab's text and icon, so exactly
        // one tab shows as selected.
        if (tagEdit == EDIT_OPERATE) {
            tv_operate_map.setSelected(true);
            iv_operate_map.setSelected(true);
        } else {
            tv_function.setSelected(true);
            iv_function.setSelected(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_operate_map:
                tagEdit = EDIT_OPERATE;
                // The operate tab lets the map scale and redraws without resetting the zoom. The
                // function tab below turns scaling off and does not redraw.
                graphView.setCanScale(true);
                setButtonSelect();
                operateMapClick();
                graphView.notifyDataChangedNotScale();
                break;
            case R.id.rl_function:
                tagEdit = EDIT_FUNCTION;
                graphView.setCanScale(false);
                setButtonSelect();
                functionClick();
                break;
            case R.id.iv_save:
                save();
                break;
            case R.id.iv_exit:
                exit();
                break;
            case R.id.iv_time:
                // For example, with cleanTime 3 a click sets it to 1 and shows clean_count1; any
                // other value leaves it unchanged.
                if (cleanTime == 1) {
                    cleanTime = 2;
                    iv_time.setBackgroundResource(R.drawable.clean_count2);
                } else if (cleanTime == 2) {
                    cleanTime = 3;
                    iv_time.setBackgroundResource(R.drawable.clean_count3);
                } else if (cleanTime == 3) {
                    cleanTime = 1;
                    iv_time.setBackgroundResource(R.drawable.clean_count1);
                }
                break;
        }
    }

    private void getSelectMap(JSONObject allData) {
        // An index of 0 means no SaveMapData entry matches selectMapId. The early return also
        // skips getSaveMapInfo, so no doors or room labels load either.
        int mapIndex = JsonUtils.getMapIndex(allData, "SaveMapData", selectMapId);
        if(mapIndex == 0){
            return;
        }
        JSONObject selectMapData = JsonUtils.getValue(allData, "SaveMapData" + mapIndex);
        // The PackNum of the matching entry is passed to getSaveMap along with the entry key and
        // map id.
        int mapNum = selectMapData.getIntValue("PackNum");
        RequestCenter.getSaveMap(iotId, "SaveMapData" + mapIndex, selectMapId, mapNum, new SaveMapDataCallback() {
            @Override
            public void onDecodeSuccess(@Nullable SaveMap saveMap) {
                if(saveMap == null){
                    return;
                }
                // 绘制地图图像
                SaveMapData saveMapData = DataUtils.decodeSaveMapData(saveMap.getMapData(), false);
                // Inserted at the front of the list, ahead of the charge icon that getProperties
                // added synchronously.
                graphs.add(0, new SaveMapGraph(saveMapData));
                graphView.notifyDataChanged();
            }

            @Override
            public void onFailure(Exception e) {
            }
        });

        // Started straight after the image request without waiting for it, so the two callbacks
        // may arrive in either order.
        getSaveMapInfo(allData);
    }

    private void getSaveMapInfo(JSONObject allData) {
        int mapIndex = JsonUtils.getMapIndex(allData, "SaveMapDataInfo", selectMapId);
        if(mapIndex == 0){
            return;
        }
        JsonUtils.getValue(allData, "SaveMapDataInfo" + mapIndex);
        RequestCenter.getSaveMap(iotId, "SaveMapDataInfo" + mapIndex, selectMapId, new SaveMapDataCallback() {
            @Override
            public void onDecodeSuccess(SaveMap saveMap) {
                if (saveMap == null) {
                    return;
                }
                SaveMapInfo saveMapInfo = DataHandleUtils.decodeSaveMapDataInfo(saveMap.getMapData());
                if (saveMapInfo == null) {
                    return;
                }

                if(saveMapInfo.getDoors() != null){
                    for (Line line : saveMapInfo.getDoors()) {
                        DoorGraph doorGraph = new DoorGraph(Line.createLineX8(line));
                        graphView.addGraph(doorGraph);
                    }
                }

                // Room labels are built only when roomName was loaded for this map. Each label's
                // text is looked up by the TextGraph's id in the room-name map.
                if(saveMapInfo.getRooms() != null && roomName != null){
                    for (CheckPoint room : saveMapInfo.getRooms()) {
                        TextGraph textGraph = new TextGraph(CheckGraph.createX8(room));
                        textGraph.setText(roomName.getRoomName().get(textGraph.getId()));
                        // Kept separately in roomNameGraphs so subclasses can reach the labels
                        // after they are added to the view.
                        roomNameGraphs.add(textGraph);
                        graphView.addGraph(textGraph);
                    }
                }
                graphView.notifyDataChanged();

                // Called only after a successful decode, once doors and labels have been added.
                onSaveMapInfo(saveMapInfo);
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    private void getProperties(){
        RequestCenter.getProperties(iotId, new RequestCallback() {
                    @Override
                    public void onSuccess(MyResponse data) {
                        // Drops the response if the activity is already closing, so no graphs are
                        // touched after finish.
                        if (isFinishing()) {
                            return;
                        }
                        // Clearing happens before parsing. If the data can't be parsed, the list
                        // stays empty and onProperties is not called.
                        graphs.clear();
                        JSONObject allData = JsonUtils.parseObject(data);
                        if (allData == null) {
                            return;
                        }
                        selectMapId = JsonUtils.getSelectMapId(allData);
                        // The hook defaults to true. When a subclass returns false, the map, room
                        // names and charge icon are all skipped, but onProperties still runs.
                        if(isGetSelectMap(allData)) {
                            if(selectMapId > 0) {
                                roomName = JsonUtils.getRoomName(allData, selectMapId);
                                getSelectMap(allData);
                            }else {
                                selectMapEmpty();
                            }

                            ChargePoint chargePoint = PropertiesUtils.getChargePoint(allData);
                            if (chargePoint != null) {
                                // The point is converted by createX8 first. The existing
                                // ChargeGraph is reused and updated instead of recreated.
                                chargePoint = ChargePoint.createX8(chargePoint);
                                if (chargeIcon == null) {
                                    chargeIcon = new ChargeGraph(chargePoint);
                                } else {
                                    chargeIcon.setChargePoint(chargePoint);
                                }
                                // Added to the cleared list without a redraw here; it shows on the
                                // next notify, such as the one after the map image decodes.
                                graphs.add(chargeIcon);
                            }
                        }
                        MyLog.e(TAG, "selectMapId：" + selectMapId + " saveMapId：" + selectMapId);
                        onProperties(allData);
                    }

                    @Override
                    public void onFailure(Exception e) {
                    }
                });

    }

    /**
     * Required subclass hook that receives the parsed properties after the selected map and charge
     * icon have been processed.
     */
    protected abstract void onProperties(JSONObject data);

    /**
     * Optional hook, called after doors and room labels from the decoded map info have been drawn.
     */
    protected void onSaveMapInfo(SaveMapInfo data){}

    /**
     * Optional hook, called when the properties report no selected map, meaning a selectMapId of 0
     * or less.
     */
    protected void selectMapEmpty(){}

    protected boolean isGetSelectMap(JSONObject data){
        return true;
    }

    @Override
    protected void onDestroy() {
        // The loading dialog is closed before the activity is torn down.
        DialogUtils.closeDialog(loadingDialog);
        super.onDestroy();
    }

    /**
     * Default exit just closes the screen; subclasses may override it.
     */
    protected void exit() {
        finish();
    }

    protected void save() {
    }

    protected void functionClick() {
    }

    protected void operateMapClick() {
    }

    /**
     * Subclasses return a layout resource here to replace activity_map_edit. The default of 0
     * keeps the built-in layout and its menu wiring.
     */
    public int getContentView() {
        return 0;
    }
}
