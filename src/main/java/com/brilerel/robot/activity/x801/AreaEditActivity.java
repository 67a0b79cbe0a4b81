/*
 * Lets the user change the rooms of one saved map and send the changes to the device through the
 * property service. The user can merge rooms by deleting a door, split a room with a drawn line,
 * or name rooms. The SaveMap passed in the intent is decoded and drawn as the base layer. A
 * properties fetch then finds the matching SaveMapDataInfo slot, downloads its room and door data,
 * and builds room, label and door graphs. Choosing a function in the dialog rebuilds two lists
 * that the graph view renders: saveGraph, which is only drawn, and operateGraphs, which can be
 * touched. Merge and split requests end with an EventBus reply or a five-second timeout, while
 * names are written directly to a MapRoomInfo property.
 */
package com.brilerel.robot.activity.x801;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brilerel.robot.R;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.entity.SaveMapData;
import com.brilerel.robot.entity.map.CheckPoint;
import com.brilerel.robot.entity.map.Line;
import com.brilerel.robot.entity.map.SaveMap;
import com.brilerel.robot.entity.map.SaveMapInfo;
import com.brilerel.robot.entity.properties.RoomName;
import com.brilerel.robot.event.AddRoomDoor;
import com.brilerel.robot.event.DeleteRoomDoor;
import com.brilerel.robot.request.RequestCenter;
import com.brilerel.robot.request.response.MyResponse;
import com.brilerel.robot.request.response.RequestCallback;
import com.brilerel.robot.request.response.SaveMapDataCallback;
import com.brilerel.robot.ui.map.GraphEvent;
import com.brilerel.robot.ui.map.OperateGraphView;
import com.brilerel.robot.ui.map.graph.CheckGraph;
import com.brilerel.robot.ui.map.graph.DivideGraph;
import com.brilerel.robot.ui.map.graph.DoorGraph;
import com.brilerel.robot.ui.map.graph.Graph;
import com.brilerel.robot.ui.map.graph.OperateGraph;
import com.brilerel.robot.ui.map.graph.SaveMapGraph;
import com.brilerel.robot.ui.map.graph.TextGraph;
import com.brilerel.robot.utils.Constants_;
import com.brilerel.robot.utils.DataHandleUtils;
import com.brilerel.robot.utils.DataUtils;
import com.brilerel.robot.utils.DialogUtils;
import com.brilerel.robot.utils.DisplayUtil;
import com.brilerel.robot.utils.JsonUtils;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.SpUtils;
import com.brilerel.robot.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 区域操作界面
 */
public class AreaEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bundle key shared by startActivity and initData for the serialized SaveMap.
     */
    private static final String INTENT_TAG_DATA = "tag_data";
    private static final String TAG = "AreaEditActivity";

    //区域操作标签
    private static final int TAG_OPERATE = 0;

    //功能标签
    private static final int TAG_FUNCTION = 1;

    //区域合并标签
    private static final int TAG_AREA_MERGE = 1;

    //区域分割标签
    private static final int TAG_AREA_DIVIDE = 2;

    //区域命名标签
    private static final int TAG_AREA_NAME = 3;

    /**
     * One CheckGraph per room, rebuilt by initMapDataInfo from the downloaded map info; these can
     * be touched in divide and name modes.
     */
    private List<CheckGraph> roomGraphs = new ArrayList<>();

    /**
     * One label per room, carrying the same id as its CheckGraph; setRoomName, setRoomNameText and
     * saveRoomNameInfo all match labels to rooms by that id.
     */
    private List<TextGraph> roomNameGraphs = new ArrayList<>();

    /**
     * Door segments; they can be touched in merge mode, where a door can be marked for deletion,
     * and are only drawn in divide and name modes.
     */
    private List<DoorGraph> doorGraphs = new ArrayList<>();

    /**
     * Opens the editor for one saved map; initData reads the SaveMap back and decodes its map data
     * immediately, so the map must carry map data.
     */
    public static void startActivity(Activity activity, SaveMap saveMapId) {
        Intent intent = new Intent(activity, AreaEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(INTENT_TAG_DATA, saveMapId);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    private SaveMapData saveMapData;
    private SaveMap saveMap;
    private OperateGraphView graphView;
    /**
     * Base map layer; setEditStatus always puts it back as the first entry of saveGraph.
     */
    private SaveMapGraph saveMapGraph;
    private TextView tv_tip;
    private View iv_merge;
    private View iv_divide;
    private View iv_name;
    private View tv_merge;
    private View tv_divide;
    private View tv_name;

    //地图操作界面、功能界面
    private TextView tv_operate_map;
    private TextView tv_function;
    private ImageView iv_operate_map;
    private ImageView iv_function;
    /**
     * Holds TAG_OPERATE or TAG_FUNCTION and only drives the bottom bar, while currentTag holds a
     * TAG_AREA_* value; TAG_FUNCTION and TAG_AREA_MERGE share the value 1, so values of the two
     * fields must not be compared with each other.
     */
    private int editTag;
    private String iotId;
    /**
     * Shared by the properties fetch, the merge and divide commands and the name save; each path
     * closes it on its own success or failure.
     */
    private Dialog loadingDialog;
    /**
     * Room names stored on the device for this map; saveRoomNameInfo takes its index as the
     * property slot when it is set and falls back to other slot rules when it is null.
     */
    private RoomName roomName;
    private Dialog inputDialog;
    private EditText nameInput;
    private TextView liveRoom;
    private TextView bedRoom;
    private TextView cookRoom;
    private TextView bathRoom;
    private TextView customName;
    /**
     * Room id reported by the graph view's select callback; it is set before the naming dialog
     * opens, so the later confirm renames that room.
     */
    private int selectRoomId;
    private Dialog roomNameDialog;
    /**
     * A single Timer is reused, while timerTask is replaced for every command so the reply
     * handlers can cancel the pending timeout.
     */
    private Timer timer;
    private TimerTask timerTask;
    private TextView tip;
    private Dialog tipsDialog;
    private TextView tv_confirm;
    private Dialog functionDialog;
    /**
     * Layers that are drawn but cannot be touched; each mode change resets it to the base map
     * plus, in divide and name modes, the doors.
     */
    private List<Graph> saveGraph = new ArrayList<>();
    /**
     * Decoded from the SaveMap property; a map's position plus one gives its MapRoomInfo slot when
     * no names have been stored yet.
     */
    private List<Long> saveMapIdList;
    /**
     * The slot (1 to 3) where getSaveMapInfo found this map; it stays 0 if no slot matched.
     */
    private int saveMapInfoIndex;
    /**
     * Together with first, gates setEditStatus so graphs are rebuilt only on the first call or
     * when a different function was picked.
     */
    private boolean isRefresh = true;
    private boolean first = true;
    /**
     * Starts at 0 (TAG_OPERATE) and becomes merge the first time the function bar is tapped; while
     * it is 0 the save button does nothing.
     */
    private int currentTag;
    /**
     * Graphs the user can touch. The view receives this list once in initData, and every later
     * change clears and refills this same list.
     */
    private List<OperateGraph> operateGraphs = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // EventBus is registered before any request is sent because merge and divide replies
        // arrive as events; initView must come before initData, which configures the views it
        // binds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_edit);
        EventBus.getDefault().register(this);
        initView();
        initData();
        getProperties();
    }

    /**
     * Binds the title, tip line and bottom bar; the function dialog's views are bound later, when
     * showFunctionDialog first runs.
     */
    private void initView() {
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.area_edit));
        tv_tip = findViewById(R.id.tv_tip);
        tv_operate_map = findViewById(R.id.tv_operate_map);
        tv_function = findViewById(R.id.tv_function);
        iv_operate_map = findViewById(R.id.iv_operate_map);
        iv_function = findViewById(R.id.iv_function);
        findViewById(R.id.rl_operate_map).setOnClickListener(this);
        findViewById(R.id.rl_function).setOnClickListener(this);
        findViewById(R.id.iv_exit).setOnClickListener(this);
        findViewById(R.id.iv_save).setOnClickListener(this);
        graphView = findViewById(R.id.map_view);
    }

    private void initData() {
        saveMap = (SaveMap) getIntent().getSerializableExtra(INTENT_TAG_DATA);
        // The decoded data is stored back on saveMap, and the base graph is fed from saveMap, so
        // both refer to the same decoded data.
        saveMapData = DataUtils.decodeSaveMapData(saveMap.getMapData(), false);
        saveMap.setSaveMapData(saveMapData);
        // Device id read from preferences; every property request in this screen is addressed with
        // it.
        iotId = SpUtils.getSpString(this, Constants_.KEY_IOT_ID);

        loadingDialog = DialogUtils.createLoadingDialog_(this);
        saveMapGraph = new SaveMapGraph();
        saveMapGraph.setSaveMapData(saveMap.getSaveMapData());
        saveGraph.add(saveMapGraph);
        graphView.setGraphs(saveGraph);
        graphView.addGraph(saveMapGraph);
        graphView.setOperateGraphs(operateGraphs);
        graphView.setBackgroundColor("#eeeeee");
        // Starts in plain map operation; no function is active until the function bar is tapped.
        editTag = TAG_OPERATE;

        // The chosen room id is stored before the dialog opens, so whichever dialog confirms the
        // name applies it to this room.
        graphView.setRoomSelectListener(roomId -> {
            selectRoomId = roomId;
            showRoomDialog();
        });
        setBottomButtonState();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_operate_map:
                // Returns to viewing: zooming is allowed, operations while zoomed are off, and the
                // chosen function in currentTag is kept.
                editTag = TAG_OPERATE;
                graphView.setCanScale(true);
                graphView.setOnScaleCanOperate(false);
                setBottomButtonState();
                graphView.notifyDataChangedNotScale();
                break;
            case R.id.rl_function:
                // The first visit defaults to merge, so the dialog shows a selected row and the
                // save button has an action.
                if(currentTag == TAG_OPERATE){
                    currentTag = TAG_AREA_MERGE;
                }
                editTag = TAG_FUNCTION;
                setBottomButtonState();
                showFunctionDialog();
                break;
            case R.id.iv_exit:
                finish();
                break;
            case R.id.iv_save:
                // Save acts on the last chosen function: merge and divide ask for confirmation
                // first, while names are written at once.
                if (currentTag == TAG_AREA_MERGE) {
                    showDeleteDoorTipDialog();
                } else if (currentTag == TAG_AREA_DIVIDE) {
                    showAddDoorTipDialog();
                } else if (currentTag == TAG_AREA_NAME) {
                    saveRoomNameInfo();
                }
                break;
            case R.id.rl_merge:
                // Row taps only record the choice; dismissing the dialog calls setEditStatus
                // through the dismiss listener, which applies it. For example, tapping merge while
                // merge is active gives isRefresh false, so graphs and selections stay as they
                // are.
                isRefresh = currentTag != TAG_AREA_MERGE;
                currentTag = TAG_AREA_MERGE;
                functionDialog.dismiss();
                break;
            case R.id.rl_divide:
                isRefresh = currentTag != TAG_AREA_DIVIDE;
                currentTag = TAG_AREA_DIVIDE;
                functionDialog.dismiss();
                break;
            case R.id.rl_name:
                isRefresh = currentTag != TAG_AREA_NAME;
                currentTag = TAG_AREA_NAME;
                functionDialog.dismiss();
                break;
        }
    }

    private void setEditStatus(final int currentTag) {
        // Called only from the dismiss listener with the field itself, so the parameter equals the
        // field on entry. Divide mode turns off scaling and operations while scaled, and other
        // modes turn both on; this part runs even when the rebuild below is skipped.
        if(this.currentTag == TAG_AREA_DIVIDE) {
            graphView.setCanScale(false);
            graphView.setOnScaleCanOperate(false);
        }else {
            graphView.setCanScale(true);
            graphView.setOnScaleCanOperate(true);
        }

        // Skipping here keeps the room or door picked in the current mode when the dialog closes
        // without a change of function.
        if (!isRefresh && !first) return;
        first = false;
        isRefresh = false;
        this.currentTag = currentTag;
        // Clearing the checked rooms and the door deletion marks keeps a selection made in one
        // mode from being sent by the next mode's command.
        operateGraphs.clear();
        setRoomUncheck();
        setDoorState();
        saveGraph.clear();
        saveGraph.add(saveMapGraph);
        switch (this.currentTag) {
            // Merge: doors and labels can be touched; doors are not added to saveGraph, so they
            // are drawn only as touchable graphs.
            case TAG_AREA_MERGE:
                tv_tip.setText(R.string.area_merge_tip);
                graphView.setCurrentEvent(GraphEvent.EVENT_AREA_MERGE);
                operateGraphs.addAll(doorGraphs);
                operateGraphs.addAll(roomNameGraphs);
                setRoomNameLocation(false);
                break;
            // Divide: labels and rooms can be touched, and doors are drawn as a plain layer;
            // labels switch to their checkRoom placement.
            case TAG_AREA_DIVIDE:
                tv_tip.setText(R.string.area_divide_tip);
                graphView.setCurrentEvent(GraphEvent.EVENT_AREA_DIVIDE);
                operateGraphs.addAll(roomNameGraphs);
                saveGraph.addAll(doorGraphs);
                setRoomNameLocation(true);
                operateGraphs.addAll(roomGraphs);
                break;
            // Name: the same split as divide, with rooms and labels touchable and doors only
            // drawn.
            case TAG_AREA_NAME:
                tv_tip.setText(R.string.area_name_tip);
                graphView.setCurrentEvent(GraphEvent.EVENT_AREA_NAME);
                operateGraphs.addAll(roomGraphs);
                operateGraphs.addAll(roomNameGraphs);
                setRoomNameLocation(true);
                saveGraph.addAll(doorGraphs);
                break;
        }
        // The dialog's row views exist here, because this point is reached only from the function
        // dialog's dismiss listener.
        setFunctionButtonState();
        graphView.notifyDataChangedNotScale();
    }

    /**
     * Sets the checkRoom flag on every label; it is false only in merge mode.
     */
    private void setRoomNameLocation(boolean checkRoom){
        for(TextGraph textGraph: roomNameGraphs){
            textGraph.setCheckRoom(checkRoom);
        }
    }

    /**
     * 房间分割监听，用于监听基站反馈状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void AddRoomDoor(AddRoomDoor addRoomDoor) {
        // Reply to a divide command. Cancelling the pending timeout stops it from also showing a
        // toast and finishing. Result 1 closes the editor; any other value keeps it open and
        // prefixes the failure text.
        DialogUtils.closeDialog(loadingDialog);
        if (timerTask != null) timerTask.cancel();
        if (addRoomDoor.getModifyResult() == 1) {
            ToastUtils.showToast(this, DisplayUtil.getAddRoomModifyInfo(this, addRoomDoor.getModifyResult()));
            finish();
        } else {
            String doorDividePre = getString(R.string.area_divide_fail) + ":";
            ToastUtils.showToast(this, doorDividePre + DisplayUtil.getAddRoomModifyInfo(this, addRoomDoor.getModifyResult()));
        }
    }

    /**
     * 房间合并反馈监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deleteRoomDoor(DeleteRoomDoor deleteRoomDoor) {
        // Reply to a merge command. 1 means success and 2 means failure; any other value only
        // closes the loading dialog and cancels the timeout, with no message.
        DialogUtils.closeDialog(loadingDialog);
        if (timerTask != null) timerTask.cancel();
        if (deleteRoomDoor.getModifyResult() == 1) {
            finish();
            ToastUtils.showToast(this, getString(R.string.area_divide_success));
            getProperties();
        } else if (deleteRoomDoor.getModifyResult() == 2) {
            ToastUtils.showToast(this, getString(R.string.area_divide_fail));
        }
    }

    private void getProperties() {
        // Fetches all device properties. On success, the save-map list is decoded if present, then
        // the map slot is searched and the stored room names are read.
        loadingDialog.show();
        RequestCenter.getProperties(iotId, new RequestCallback() {
            @Override
            public void onSuccess(MyResponse response) {
                DialogUtils.closeDialog(loadingDialog);
                JSONObject object = JsonUtils.parseObject(response);
                if (object == null) return;
                JSONObject object1 = JsonUtils.getValue(object, Constants_.KEY_SAVE_MAP);
                if (object1 != null) {
                    saveMapIdList = DataUtils.decodeSaveMap(object1.getString(Constants_.KEY_SAVE_MAP_ID));
                }
                // getSaveMapInfo issues a request whose callback builds the graphs, and
                // getRoomNameInfo sets roomName right after it; initMapDataInfo applies stored
                // names only if roomName is set by the time that callback runs.
                getSaveMapInfo(object);
                getRoomNameInfo(object);
            }

            @Override
            public void onFailure(Exception e) {
                DialogUtils.closeDialog(loadingDialog);
            }
        });
    }

    private void getSaveMapInfo(JSONObject object) {
        // Checks slots 1 to 3, skipping missing slots and MapId 0; the first slot whose MapId
        // equals this map's id wins. For example, if slot 2 matches, saveMapInfoIndex becomes 2,
        // "SaveMapDataInfo2" is fetched and slot 3 is never read. If nothing matches, no graphs
        // are built.
        for (int i = 1; i <= 3; i++) {
            JSONObject object1 = JsonUtils.getValue(object, "SaveMapDataInfo" + i);
            if (object1 == null) continue;
            long mapId = object1.getLongValue("MapId");
            if (mapId == 0) continue;
            if (saveMap.getMapId() == mapId) {
                saveMapInfoIndex = i;
                RequestCenter.getSaveMap(iotId, "SaveMapDataInfo" + i, mapId, new SaveMapDataCallback() {
                    @Override
                    public void onDecodeSuccess(SaveMap saveMap) {
                        // This callback parameter hides the field of the same name; only its map
                        // data is used, decoded into room and door info.
                        if (saveMap == null) {
                            return;
                        }
                        SaveMapInfo saveMapInfo = DataHandleUtils.decodeSaveMapDataInfo(saveMap.getMapData());
                        // A null decode result leaves the existing graphs unchanged.
                        if (saveMapInfo != null) {
                            initMapDataInfo(saveMapInfo);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        ToastUtils.showToast(AreaEditActivity.this, e.getMessage());
                    }
                });
                return;
            }
        }
    }

    private void initMapDataInfo(SaveMapInfo saveMapInfo) {
        // Rebuilds all three lists from scratch, so a repeated download replaces the graphs
        // instead of duplicating them.
        roomGraphs.clear();
        roomNameGraphs.clear();
        doorGraphs.clear();
        if(saveMapInfo.getRooms() != null) {
            for (CheckPoint checkPoint : saveMapInfo.getRooms()) {
                // Room and label come from separate createX8 calls on the same point, so they
                // share an id but are separate objects; walls are looked up by that id only when
                // wall data exists.
                CheckGraph checkGraph = new CheckGraph(CheckPoint.createX8(checkPoint));
                if (saveMapInfo.getWalls() != null) checkGraph.setWalls(saveMapInfo.getWalls().get(checkGraph.getId()));
                TextGraph textGraph = new TextGraph(CheckPoint.createX8(checkPoint));
                roomNameGraphs.add(textGraph);
                roomGraphs.add(checkGraph);
                MyLog.e(TAG, "checkPoint: " + checkPoint.getId() + " " + checkPoint.getX() + " " + checkPoint.getY());
            }
        }
        if(saveMapInfo.getDoors() != null) {
            for (Line line : saveMapInfo.getDoors()) {
                DoorGraph doorGraph = new DoorGraph(Line.createLineX8(line));
                doorGraphs.add(doorGraph);
            }
        }
        // Stored names are applied before the labels are drawn; labels without a stored name keep
        // empty text.
        if(roomName != null) setRoomNameText();
        // Adds doors and labels to operateGraphs, the touchable set of merge mode, which is the
        // default first function.
        operateGraphs.addAll(doorGraphs);
        operateGraphs.addAll(roomNameGraphs);
        graphView.notifyDataChangedNotScale();
    }

    /**
     * 区域合并
     */
    private void sendMergeData() {
        // Scans the touchable graphs; if several doors are marked for deletion, the last one in
        // list order is sent. If none is marked, a prompt is shown and nothing is sent.
        DoorGraph doorGraph = null;
        for (OperateGraph operateGraph : operateGraphs) {
            if (operateGraph instanceof DoorGraph) {
                DoorGraph graphDoorGraph = (DoorGraph) operateGraph;
                if (graphDoorGraph.isDelete()) {
                    doorGraph = graphDoorGraph;
                }
            }
        }
        if (doorGraph == null) {
            ToastUtils.showToast(this, getString(R.string.area_select_door_empty));
            return;
        }
        int doorId = doorGraph.getId();
        JSONObject deleteObj = new JSONObject();
        deleteObj.put("MapId", this.saveMap.getMapId());
        // Command id is the current time in whole seconds cast to int; for example, 12,345,678 ms
        // gives 12,345.
        deleteObj.put("CmdId", (int) (System.currentTimeMillis() / 1000));
        // Sent as 0; the reply event carries the actual result in the same field.
        deleteObj.put("ModifyResult", 0);
        deleteObj.put("ModifyInfo", doorId);
        JSONObject obj = new JSONObject();
        obj.put("DeleteRoomDoor", deleteObj);
        sendData(obj);
    }

    /**
     * 区域分割
     */
    private void sendDivideData(){
        // Takes the last DivideGraph and the last checked room in list order. A checked room and a
        // divide graph with at least two points are required, otherwise a prompt is shown and
        // nothing is sent.
        CheckPoint point = null;
        DivideGraph divideGraph = null;
        for(OperateGraph operateGraph: operateGraphs){
            if(operateGraph instanceof DivideGraph){
                divideGraph = (DivideGraph) operateGraph;
            }
            if(operateGraph instanceof CheckGraph){
                CheckGraph checkGraph = (CheckGraph) operateGraph;
                if(checkGraph.isChecked()){
                    point = checkGraph;
                }
            }
        }
        if(point == null || (divideGraph == null || divideGraph.getPointList() == null || divideGraph.getPointList().size() < 2)){
            ToastUtils.showToast(this, getString(R.string.area_divide_room_empty));
            return;
        }
        // Only the first two points are used; the line goes through getOriginalLineX8 before being
        // encoded together with the room id.
        Line line = new Line(divideGraph.getPointList().get(0), divideGraph.getPointList().get(1));
        Line finalLine = Line.getOriginalLineX8(line);
        MyLog.e(TAG, "发送的坐标： " + finalLine);
        String addRoom = DataHandleUtils.encodeAddRoom(point.getId(), finalLine);
        DataHandleUtils.decodeAddRoom(addRoom);
        int cmdId = (int) (System.currentTimeMillis() / 1000);
        JSONObject object = new JSONObject();
        object.put("MapId", this.saveMap.getMapId());
        object.put("CmdId", cmdId);
        object.put("ModifyResult", 0);
        object.put("ModifyInfo", addRoom);
        JSONObject obj = new JSONObject();
        obj.put("AddRoomDoor", object);
        sendData(obj);
    }

    private void sendData(JSONObject obj) {
        // After a successful send, the loading dialog stays open; it is closed by the reply event
        // or by the timeout started here. On failure, it is closed at once and the error text is
        // shown.
        MyLog.e(TAG, "send params: " + obj);
        loadingDialog.show();
        RequestCenter.setProperties(iotId, obj, new RequestCallback() {
            @Override
            public void onSuccess(MyResponse response) {
                startTimer();
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtils.showToast(AreaEditActivity.this, e.getMessage());
                DialogUtils.closeDialog(loadingDialog);
            }
        });
    }

    private void startTimer() {
        // The Timer is created once and a new task is scheduled per command. If no reply arrives
        // within 5000 ms, the loading dialog closes, a timeout toast is shown and the editor
        // finishes.
        if (timer == null) timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on the timer's own thread, so the dialog, toast and finish calls
                // are moved to the UI thread.
                runOnUiThread(() -> {
                    DialogUtils.closeDialog(loadingDialog);
                    ToastUtils.showToast(AreaEditActivity.this, getString(R.string.area_operate_timeout));
                    finish();
                });
            }
        };
        timer.schedule(timerTask, 5000);
    }

    /**
     * 获取区域命名信息
     */
    private void getRoomNameInfo(JSONObject object) {
        // Kept for two uses: initMapDataInfo shows these names on the labels, and saveRoomNameInfo
        // takes its index as the slot to write.
        roomName = JsonUtils.getRoomName(object, saveMap.getMapId());

    }

    private void confirmRoomName(View v) {
        // The first selected preset wins, in the order living, bed, kitchen, bath. With none
        // selected, the name is the empty string, which clears the label, and saveRoomNameInfo
        // later skips that room.
        roomNameDialog.dismiss();
        String name = liveRoom.isSelected() ? liveRoom.getText().toString() : bedRoom.isSelected() ? bedRoom.getText().toString() :
                cookRoom.isSelected() ? cookRoom.getText().toString() : bathRoom.isSelected() ? bathRoom.getText().toString() : "";
        setRoomName(name);
    }

    private void setRoomNameButtonState(View v) {
        // Works like a radio group: every button is cleared and then the tapped one is selected.
        // Custom instead closes this dialog and opens free text input.
        liveRoom.setSelected(false);
        bedRoom.setSelected(false);
        cookRoom.setSelected(false);
        bathRoom.setSelected(false);
        customName.setSelected(false);
        switch (v.getId()) {
            case R.id.btn_liveroom:
                liveRoom.setSelected(true);
                break;
            case R.id.btn_bedroom:
                bedRoom.setSelected(true);
                break;
            case R.id.btn_cookroom:
                cookRoom.setSelected(true);
                break;
            case R.id.btn_bathroom:
                bathRoom.setSelected(true);
                break;
            case R.id.btn_custom:
                customName.setSelected(true);
                roomNameDialog.dismiss();
                showInputNameDialog();
                break;
        }
    }

    private void inputNameConfirm(View v) {
        // Empty input is ignored and the input dialog stays open; otherwise both dialogs close and
        // the typed name is applied.
        if (TextUtils.isEmpty(nameInput.getText().toString())) return;
        inputDialog.dismiss();
        roomNameDialog.dismiss();
        setRoomName(nameInput.getText().toString());
    }

    private void setRoomName(String name) {
        // Changes only the displayed label of the selected room; nothing is sent until save is
        // pressed in name mode.
        for (TextGraph textGraph : roomNameGraphs) {
            if (selectRoomId == textGraph.getId()) {
                textGraph.setText(name);
            }
        }
        graphView.notifyDataChangedNotScale();
    }

    private void saveRoomNameInfo() {
        // Builds "mapId,id,name,..." from labels with text. For example, map 7 with rooms 1
        // "Kitchen", 2 empty and 3 "Bed" gives "7,1,Kitchen,3,Bed", which is then encoded.
        StringBuilder builder = new StringBuilder();
        builder.append(saveMap.getMapId());
        for (TextGraph textGraph : roomNameGraphs) {
            if (TextUtils.isEmpty(textGraph.getText())) continue;
            builder.append(",");
            builder.append(textGraph.getId());
            builder.append(",");
            builder.append(textGraph.getText());
        }
        MyLog.e(TAG, builder.toString());
        String value = DataHandleUtils.encodeRoomInfo(builder.toString());
        Map<String, String> map = new HashMap<>();
        // Slot choice: use the stored names' index if present. Otherwise use the position in
        // saveMapIdList plus one, so list [11, 22] with map 22 gives 2. Failing that, use
        // saveMapInfoIndex.
        int index = -1;
        if (roomName == null) {
            if (saveMapIdList != null && saveMapIdList.size() > 0) {
                index = saveMapIdList.indexOf(saveMap.getMapId());
                if (index > -1) {
                    index = index + 1;
                } else {
                    index = saveMapInfoIndex;
                }
            } else index = saveMapInfoIndex;
        } else {
            index = roomName.getIndex();
        }
        map.put("MapRoomInfo" + index, value);
        loadingDialog.show();
        // On success a confirmation toast is shown; on failure only the loading dialog closes.
        RequestCenter.setProperties(iotId, map, new RequestCallback() {
            @Override
            public void onSuccess(MyResponse response) {
                DialogUtils.closeDialog(loadingDialog);
                ToastUtils.showToast(AreaEditActivity.this, getString(R.string.area_modify_success));
            }

            @Override
            public void onFailure(Exception e) {
                DialogUtils.closeDialog(loadingDialog);
            }
        });
    }

    private void setRoomNameText() {
        // Labels whose id has no stored name keep their current text.
        Map<Integer, String> roomNames = roomName.getRoomName();
        for (TextGraph textGraph : roomNameGraphs) {
            String name = roomNames.get(textGraph.getId());
            if(name == null) continue;
            textGraph.setText(name);
        }
    }

    private void showDeleteDoorTipDialog() {
        // The tips dialog is shared with the divide confirmation; the confirm listener is replaced
        // on each call, so it runs the action of the dialog shown last.
        if (tipsDialog == null) {
            createDialog();
        }
        tip.setText(getString(R.string.map_delete_door_tips));
        tv_confirm.setOnClickListener(v -> {
            tipsDialog.dismiss();
            sendMergeData();
        });
        tipsDialog.show();
    }

    private void showAddDoorTipDialog() {
        if (tipsDialog == null) {
            createDialog();
        }
        tip.setText(getString(R.string.map_add_door_tips));
        tv_confirm.setOnClickListener(v -> {
            tipsDialog.dismiss();
            sendDivideData();
        });
        tipsDialog.show();
    }

    private void showInputNameDialog() {
        // Built once and reused. The comma ban in the filter keeps a typed name from breaking the
        // comma-joined record that saveRoomNameInfo builds.
        if (inputDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_input_name, null);
            inputDialog = DialogUtils.showUnifyDialog(this, view);
            nameInput = view.findViewById(R.id.edt_input_name);
            InputFilter filter = (source, start, end, dest, dstart, dend) -> {
                // Rejects the whole inserted chunk when the resulting text would exceed 20
                // characters. For example, 3 characters typed into 18 existing ones gives
                // 18 + 3 = 21, so the input is dropped. Any chunk containing a comma is also dropped.
                if (dest.length() - (dend - dstart) + (end - start) > 20) {
                    return "";
                }
                for (int i = 0; i < source.length(); i++) {
                    if (source.charAt(i) == ',') return "";
                }
                return null;
            };
            nameInput.setFilters(new InputFilter[]{filter});
            view.findViewById(R.id.tv_input_confirm).setOnClickListener(v -> inputNameConfirm(v));
        }
        inputDialog.show();
    }

    private void showRoomDialog() {
        // Built once and reused; touches outside do not close it, only the cancel icon, confirm,
        // or the custom button do.
        if (roomNameDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_pat_name, null);
            roomNameDialog = DialogUtils.showPatNameDialog(this, view, 1);
            roomNameDialog.setCanceledOnTouchOutside(false);
            view.findViewById(R.id.iv_cancle).setOnClickListener(v -> roomNameDialog.dismiss());
            view.findViewById(R.id.tv_name_confirm).setOnClickListener(v -> confirmRoomName(v));
            liveRoom = view.findViewById(R.id.btn_liveroom);
            bedRoom = view.findViewById(R.id.btn_bedroom);
            cookRoom = view.findViewById(R.id.btn_cookroom);
            bathRoom = view.findViewById(R.id.btn_bathroom);
            customName = view.findViewById(R.id.btn_custom);
            liveRoom.setOnClickListener(v -> setRoomNameButtonState(v));
            bedRoom.setOnClickListener(v -> setRoomNameButtonState(v));
            cookRoom.setOnClickListener(v -> setRoomNameButtonState(v));
            bathRoom.setOnClickListener(v -> setRoomNameButtonState(v));
            customName.setOnClickListener(v -> setRoomNameButtonState(v));
        }
        roomNameDialog.show();
    }

    private void createDialog() {
        // Binds the shared tips dialog; the confirm button's action is set by each caller before
        // showing it.
        View view = LayoutInflater.from(this).inflate(R.layout.domap_dialog, null);
        tipsDialog = DialogUtils.showUnifyDialog(this, view);
        tipsDialog.setCanceledOnTouchOutside(false);
        tip = view.findViewById(R.id.maptips_title);
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> tipsDialog.dismiss());
        tv_confirm = view.findViewById(R.id.tv_confirm);
    }

    /**
     * Reflects editTag only: the map-operation pair or the function pair is selected.
     */
    private void setBottomButtonState() {
        tv_operate_map.setSelected(false);
        iv_operate_map.setSelected(false);
        tv_function.setSelected(false);
        iv_function.setSelected(false);
        if (editTag == TAG_OPERATE) {
            tv_operate_map.setSelected(true);
            iv_operate_map.setSelected(true);
        } else {
            tv_function.setSelected(true);
            iv_function.setSelected(true);
        }
    }

    /**
     * Reflects currentTag on the function dialog's rows; the row views are bound in
     * showFunctionDialog, so this must not run before that dialog is first built.
     */
    private void setFunctionButtonState() {
        tv_divide.setSelected(false);
        tv_merge.setSelected(false);
        tv_name.setSelected(false);
        iv_divide.setSelected(false);
        iv_merge.setSelected(false);
        iv_name.setSelected(false);
        switch (currentTag) {
            case TAG_AREA_MERGE:
                tv_merge.setSelected(true);
                iv_merge.setSelected(true);
                break;
            case TAG_AREA_DIVIDE:
                tv_divide.setSelected(true);
                iv_divide.setSelected(true);
                break;
            case TAG_AREA_NAME:
                tv_name.setSelected(true);
                iv_name.setSelected(true);
                break;
        }
    }

    /**
     * Clears every room's checked state so no room is preselected for a divide command.
     */
    private void setRoomUncheck(){
        for(CheckGraph checkGraph: roomGraphs){
            checkGraph.setChecked(false);
        }
    }

    /**
     * Clears every door's deletion mark so no door is preselected for a merge command.
     */
    private void setDoorState(){
        for(DoorGraph doorGraph: doorGraphs){
            doorGraph.setDelete(false);
        }
    }

    private void showFunctionDialog() {
        // Built once. Its dismiss listener is the only caller of setEditStatus, so a row tap and a
        // tap outside both apply currentTag. On the first close the graphs are rebuilt even
        // without a row tap, because first starts true.
        if (functionDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.common_area_operate, null);
            functionDialog = DialogUtils.showPatNameDialog(this, view, 1);
            functionDialog.setCanceledOnTouchOutside(true);
            functionDialog.setOnDismissListener(dialog -> setEditStatus(currentTag));
            view.findViewById(R.id.rl_merge).setOnClickListener(this);
            view.findViewById(R.id.rl_divide).setOnClickListener(this);
            view.findViewById(R.id.rl_name).setOnClickListener(this);
            tv_merge = view.findViewById(R.id.tv_merge);
            tv_divide = view.findViewById(R.id.tv_divide);
            tv_name = view.findViewById(R.id.tv_name);
            iv_merge = view.findViewById(R.id.iv_merge);
            iv_divide = view.findViewById(R.id.iv_divide);
            iv_name = view.findViewById(R.id.iv_name);
        }
        setFunctionButtonState();
        functionDialog.show();
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the Timer drops any pending timeout, so it cannot finish an already destroyed
        // screen; unregistering stops further reply events.
        if (timer != null) timer.cancel();
        DialogUtils.closeDialog(loadingDialog);
        EventBus.getDefault().unregister(this);
    }
}
