/*
 * Lists the maps saved on a robot device and lets the user edit, delete or switch the active map.
 * getProperties reads the device property set and hands it to getSaveMap and getSaveMapInfo, which
 * fire one packet download per stored map and per multi-packet info block. The two inner callbacks
 * fill saveMaps and mapDataInfo, and mapCount and saveMapInfoCount count the downloads still
 * pending, so the list is drawn only when they reach zero. Delete and use both write the id list
 * and selected id back through setProperties, which reloads one second later; a pending map update
 * (AppRemind 2) instead polls every five seconds until an event or reply clears it.
 */
package com.brilerel.robot.activity.x801;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brilerel.robot.R;
import com.brilerel.robot.adapter.MapManageAdapter;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.entity.map.SaveMap;
import com.brilerel.robot.entity.map.SaveMapInfo;
import com.brilerel.robot.event.AppRemindEvent;
import com.brilerel.robot.request.RequestCenter;
import com.brilerel.robot.request.response.MyResponse;
import com.brilerel.robot.request.response.RequestCallback;
import com.brilerel.robot.request.response.SaveMapDataCallback;
import com.brilerel.robot.ui.MessageDialog;
import com.brilerel.robot.utils.Constants_;
import com.brilerel.robot.utils.DataHandleUtils;
import com.brilerel.robot.utils.DataUtils;
import com.brilerel.robot.utils.DialogUtils;
import com.brilerel.robot.utils.JsonUtils;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.SpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MapManageActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "MapManageActivity801";

    /**
     * Backing list shared with MapManageAdapter; it is cleared and refilled on each load, and the
     * selected map is kept at index 0.
     */
    private List<SaveMap> saveMaps;

    /**
     * Decoded slot list from the SaveMapId property; a 0 entry marks an empty slot, and the slot
     * order must be kept when it is re-encoded.
     */
    private List<Long> saveMapIdList;
    /**
     * Info per map keyed by the map id as a decimal string, merged into saveMaps by setMapInfo.
     */
    private Map<String, SaveMapInfo> mapDataInfo;

    private MapManageAdapter mAdapter;

    private long selectMapId;

    private String saveMapIdStr;
    private String iotId;

    private RecyclerView recyclerview;

    private Dialog loadingDialog;

    private TextView emptyView;

    private MessageDialog messageDialog;

    /**
     * True while the wait dialog for a map update is up; appRemind uses it to tell whether a
     * reload is due.
     */
    boolean updatingMap = false;

    private Timer timer;

    private SwipeRefreshLayout refreshLayout;

    private TextView tv_confirm;

    private Dialog tipsDialog;

    private TextView tip;

    private View rl_tips;

    /**
     * Counts outstanding map downloads and outstanding multi-packet info downloads; each request
     * adds one and each callback, success or failure, subtracts one.
     */
    private int mapCount = 0;
    private int saveMapInfoCount = 0;

    private MySaveMapDataCallback mySaveMapDataCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_manage_801);
        EventBus.getDefault().register(this);
        initView();
        initData();
        // First load; later loads come from pull-to-refresh, setProperties, the update poll and
        // appRemind.
        getProperties();
    }
    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        emptyView = (TextView) findViewById(R.id.tv_nomap);
        recyclerview = (RecyclerView)findViewById(R.id.recyclerview);
        rl_tips = findViewById(R.id.rl_tips);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_bright));
    }

    private void initData() {
        iotId = SpUtils.getSpString(this, Constants_.KEY_IOT_ID);
        loadingDialog = DialogUtils.createLoadingDialog_(this);
        saveMaps = new ArrayList<>();
        mapDataInfo = new HashMap<>();
        mySaveMapDataCallback = new MySaveMapDataCallback();
        timer = new Timer();
        // Passing this as the listener routes the adapter's edit, delete and use buttons into
        // onClick.
        mAdapter = new MapManageAdapter(this, saveMaps, this);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.setAdapter(mAdapter);

        refreshLayout.setOnRefreshListener(() -> onRefresh());
    }

    private void onRefresh() {
        getProperties();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.btn_edit_map:
                // The adapter stores the row index as an Integer tag on each button, so the cast
                // unboxes it into the index in saveMaps.
                int position = (int) v.getTag();
                AreaEditActivity.startActivity(this, saveMaps.get(position));
                break;

            case R.id.btn_delete_map:
                position = (int) v.getTag();
                showDelTipDialog(position);
                break;

            case R.id.btn_use_map:
                position = (int) v.getTag();
                showUseTipDialog(position);
                break;
        }
    }

    private void useMap(int position) {
        long mapId = saveMaps.get(position).getMapId();
        // Only the selected id changes; the slot string from the last load is written back as it
        // is.
        setProperties(saveMapIdStr, mapId, true);
    }

    private void deleteMap(int position) {
        long mapId = saveMaps.get(position).getMapId();
        // Only the first slot holding the id is cleared to 0, so the other slots keep their
        // positions in the encoded string.
        for (int i = 0; i < saveMapIdList.size(); i++) {
            if (saveMapIdList.get(i) == mapId) {
                saveMapIdList.set(i, 0L);
                break;
            }
        }
        MyLog.e(TAG, Arrays.toString(saveMapIdList.toArray()));
        saveMapIdStr = DataUtils.encodeSaveMap(saveMapIdList);
        MyLog.e(TAG, "saveMap : " + Arrays.toString(DataUtils.decodeSaveMap(saveMapIdStr).toArray()));
        // Deleting the active map also clears the selection, so the device is not left pointing at
        // a freed slot.
        if(mapId == selectMapId){
            selectMapId = 0L;
        }
        setProperties(saveMapIdStr, selectMapId, true);
    }

    /**
     * With refresh true the loading dialog is shown and a reload follows one second after success;
     * getSaveMap passes false so its quiet write-back does not start another load loop.
     */
    private void setProperties(String saveMapIdStr, long selectMapId, boolean refresh) {
        if(refresh){
            loadingDialog.show();
        }
        // Builds {KEY_SAVE_MAP: {KEY_SAVE_MAP_ID: slot string, KEY_SELECTED_MAP_ID: id}} as the
        // property payload.
        JSONObject saveMap = new JSONObject();
        saveMap.put(Constants_.KEY_SAVE_MAP_ID, saveMapIdStr);
        saveMap.put(Constants_.KEY_SELECTED_MAP_ID, selectMapId);
        JSONObject saveMapInfo = new JSONObject();
        saveMapInfo.put(Constants_.KEY_SAVE_MAP, saveMap);
        RequestCenter.setProperties(iotId, saveMapInfo, new RequestCallback() {

            @Override
            public void onSuccess(MyResponse response) {
                DialogUtils.closeDialog(loadingDialog);
                try {
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (refresh) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getProperties();
                                    }
                                });
                            }
                        }
                    }, 1000);
                } catch (IllegalStateException ignored) {
                    // the timer is cancelled once the activity is destroyed
                }
            }

            @Override
            public void onFailure(Exception e) {
                DialogUtils.closeDialog(loadingDialog);
            }
        });
    }

    public void stopRefreshing() {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Every exit path closes the loading dialog and the swipe spinner, except the success path
     * with maps to fetch, which leaves them to the download callbacks.
     */
    private void getProperties() {
        loadingDialog.show();
        RequestCenter.getProperties(iotId, new RequestCallback() {
            @Override
            public void onSuccess(MyResponse response) {
                JSONObject jsonObject = JsonUtils.parseObject(response);
                if (jsonObject == null) {
                    DialogUtils.closeDialog(loadingDialog);
                    stopRefreshing();
                    return;
                }
                JSONObject SaveMap = JsonUtils.getValue(jsonObject, Constants_.KEY_SAVE_MAP);
                if (SaveMap == null) {
                    DialogUtils.closeDialog(loadingDialog);
                    stopRefreshing();
                    return;
                }
                // selectMapId is read as a long, like map ids elsewhere.
                selectMapId = SaveMap.getLongValue(Constants_.KEY_SELECTED_MAP_ID);
                saveMapIdStr = SaveMap.getString(Constants_.KEY_SAVE_MAP_ID);
                // The slot list is taken from the same reply that the map and info slots are then
                // checked against.
                saveMapIdList = DataUtils.decodeSaveMap(saveMapIdStr);
                MyLog.e(TAG + "","selectMapId：" + selectMapId + " saveMapIdStr：" + saveMapIdStr + " saveMapIdList" + Arrays.toString(saveMapIdList.toArray()));
                int appRemind = JsonUtils.getIntValue(jsonObject, "AppRemind", 0);
                MyLog.e(TAG, "appRemind: " + appRemind);
                // While the value is 2 no maps are fetched; the message dialog is shown and
                // startUpdateTask polls again, so each reply that still reads 2 schedules the next
                // poll.
                if (appRemind == 2) {
                    updatingMap = true;
                    DialogUtils.closeDialog(loadingDialog);
                    showWaitMapUpdate();
                } else {
                    // Any other value ends the wait here too, in case the reply arrives before an
                    // AppRemindEvent.
                    if (messageDialog != null && messageDialog.isShowing()) {
                        messageDialog.dismiss();
                    }
                    getSaveMap(jsonObject);
                    getSaveMapInfo(jsonObject);
                }
            }

            @Override
            public void onFailure(Exception e) {
                DialogUtils.closeDialog(loadingDialog);
                stopRefreshing();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void appRemind(AppRemindEvent appRemindEvent){
        // Acts only when the wait dialog was shown by this screen; a value other than 2 then
        // dismisses it and starts a full reload.
        if(appRemindEvent.getValue() != 2){
            if(updatingMap){
                if(messageDialog.isShowing()){
                    messageDialog.dismiss();
                }
                updatingMap = false;
                getProperties();
            }
        }
    }

    private void showWaitMapUpdate() {
        // The dialog is built once and reused, and only the message shows, since the confirm
        // button is hidden.
        if(messageDialog == null){
            messageDialog = new MessageDialog(this);
            messageDialog.hideConfirmButton();
            messageDialog.setMessage(getString(R.string.map_update_tip));
        }
        if(!messageDialog.isShowing()){
            messageDialog.show();
        }
        startUpdateTask();
    }

    private void startUpdateTask() {
        try {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timer thread cannot touch views, so the reload is posted to the UI
                    // thread.
                    runOnUiThread(() -> getProperties());
                }
            }, 5000);
        } catch (IllegalStateException ignored) {
            // the timer is cancelled once the activity is destroyed
        }
    }

    private void getSaveMap(JSONObject properties) {
        saveMaps.clear();
        // Working copy of the slot list; a slot becomes 0 in it once a SaveMapData entry with that
        // id is found.
        List<Long> saveMapIdList2 = new ArrayList<>(saveMapIdList);

        boolean empty = true;

        // The device exposes three map slots as SaveMapData1 to SaveMapData3, each holding a MapId
        // and a packet count.
        for (int i = 1; i <= 3; i++) {
            JSONObject saveMapData = JsonUtils.getValue(properties, "SaveMapData" + i);
            if (saveMapData == null) {
                continue;
            }
            long mapId = saveMapData.getLongValue("MapId");
            int totalPacketNum = saveMapData.getIntValue("PackNum");
            // A map is fetched only if its id is listed in the slot list; data whose id is not
            // listed is skipped.
            if(mapId != 0 && (saveMapIdList.indexOf(mapId) >= 0)){
                saveMapIdList2.set(saveMapIdList.indexOf(mapId), 0L);
                mapCount++;
                RequestCenter.getSaveMap(iotId, "SaveMapData" + i, mapId, totalPacketNum, mySaveMapDataCallback);
                empty = false;
            }
        }

        // With nothing to fetch no callback will run, so the empty view, the dialog and the
        // spinner are handled here.
        if(empty){
            emptyView.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
            DialogUtils.closeDialog(loadingDialog);
            stopRefreshing();
        } else {
            emptyView.setVisibility(View.GONE);
        }
        // keep only the ids whose map data exists; stale ids become 0
        boolean needChange = false;
        // Inverts the marks. For slots [5,7,0] with data only for 5, the copy is [0,7,0] and
        // becomes [5,0,0], with needChange true because 7 had no data.
        for (int i=0; i<saveMapIdList2.size(); i++) {
            if(saveMapIdList2.get(i) == 0){
                saveMapIdList2.set(i, saveMapIdList.get(i));
            }else{
                saveMapIdList2.set(i, 0L);
                needChange = true;
            }
        }
        if(needChange){
            String saveMapIdStr2 = DataUtils.encodeSaveMap(saveMapIdList2);
            // If the selected id was one of the cleared slots the selection is written as 0; a
            // selected id of 0 matches any empty slot and is kept.
            if(!saveMapIdList2.contains(selectMapId)){
                setProperties(saveMapIdStr2,0, false);
            }else{
                setProperties(saveMapIdStr2,selectMapId, false);
            }
        }
    }

    private void getSaveMapInfo(JSONObject properties) {
        mapDataInfo.clear();
        // Info blocks use the same three-slot layout; a single-packet block is decoded from its
        // inline MapInfo string, larger ones are downloaded.
        for (int i = 1; i <= 3; i++) {
            JSONObject saveMapInfoData = JsonUtils.getValue(properties, "SaveMapDataInfo" + i);
            if (saveMapInfoData == null) {
                continue;
            }
            long mapId = saveMapInfoData.getLongValue("MapId");
            int totalPacketNum = saveMapInfoData.getIntValue("PackNum");
            if(mapId != 0 && saveMapIdList.contains(mapId)){
                // The inline path does not count in saveMapInfoCount, so only downloaded blocks
                // delay setMapInfo.
                if (totalPacketNum == 1) {
                    SaveMapInfo saveMapInfo = DataHandleUtils.decodeSaveMapDataInfo(new String[]{saveMapInfoData.getString("MapInfo")});
                    mapDataInfo.put(String.valueOf(mapId), saveMapInfo);
                } else {
                    saveMapInfoCount++;
                    RequestCenter.getSaveMap(iotId, "SaveMapDataInfo" + i, mapId, totalPacketNum, new MySaveMapDataInfoCallback());
                }
            }

        }
    }

    private void notifyDataChanged() {
        // Draws only after the last outstanding map download has returned, so partial lists are
        // not shown.
        if(mapCount == 0){
            // The tip row shows once three maps are loaded, matching the three device slots.
            rl_tips.setVisibility(saveMaps.size() >= 3 ? View.VISIBLE : View.GONE);
            setMapInfo();
        }
    }

    private void setMapInfo(){
        for (SaveMap saveMap : saveMaps) {
            // Maps without info keep whatever SaveMapInfo they already had; the lookup key must be
            // built the same way as in getSaveMapInfo.
            SaveMapInfo saveMapInfo = mapDataInfo.get(String.valueOf(saveMap.getMapId()));
            if (saveMapInfo != null) {
                saveMap.setSaveMapInfo(saveMapInfo);
            }
        }

        mAdapter.notifyDataSetChanged();
        if(saveMaps.size() > 0){
            recyclerview.scrollToPosition(0);
        }
    }


    /**
     * The dialog is shared with showUseTipDialog; the confirm listener is replaced on each call so
     * it captures the position just tapped.
     */
    private void showDelTipDialog(int position) {
        if(tipsDialog == null) {
            createDialog();
        }
        tip.setText(getString(R.string.del_map_tips));
        tv_confirm.setOnClickListener(v -> {
            tipsDialog.dismiss();
            MyLog.e(TAG, "position: "+position);
            deleteMap(position);
        });
        tipsDialog.show();
    }

    private void showUseTipDialog(int position) {
        if(tipsDialog == null) {
            createDialog();
        }
        tip.setText(getString(R.string.map_change_tips));
        tv_confirm.setOnClickListener(v -> {
            tipsDialog.dismiss();
            MyLog.e(TAG, "position: "+position);
            useMap(position);
        });
        tipsDialog.show();
    }
    private void createDialog() {
        View dialog = LayoutInflater.from(this).inflate(R.layout.domap_dialog,null);
        tipsDialog = DialogUtils.showUnifyDialog(this, dialog);
        // Outside touches do not dismiss it, so the dialog closes only through cancel or confirm.
        tipsDialog.setCanceledOnTouchOutside(false);
        tip = (TextView) dialog.findViewById(R.id.maptips_title);
        View tv_cancel = dialog.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(v -> tipsDialog.dismiss());
        tv_confirm = (TextView) dialog.findViewById(R.id.tv_confirm);
    }

    @Override
    protected void onDestroy() {
        // The loading dialog is closed before the window goes away, and the timer is cancelled so
        // pending reloads are not run.
        DialogUtils.closeDialog(loadingDialog);
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        EventBus.getDefault().unregister(this);
    }


    class MySaveMapDataCallback extends SaveMapDataCallback{

        @Override
        public void onDecodeSuccess(SaveMap saveMap) {
            DialogUtils.closeDialog(loadingDialog);
            stopRefreshing();
            // The count is lowered before the null check, so an empty reply still lets the list
            // finish drawing.
            mapCount--;
            if (saveMap == null || saveMap.getMapData() == null) {
                notifyDataChanged();
                return;
            }
            // Raw packet data is decoded into drawable map data before the row is added.
            saveMap.setSaveMapData(DataUtils.decodeSaveMapData(saveMap.getMapData(), false));
            // The selected map goes to the front and is flagged for the adapter; the others are
            // appended in arrival order.
            if (saveMap.getMapId() == selectMapId) {
                saveMap.setSelect(true);
                saveMaps.add(0, saveMap);
            } else {
                saveMaps.add(saveMap);
            }
            notifyDataChanged();
        }


        @Override
        public void onFailure(Exception e) {
            mapCount--;
            DialogUtils.closeDialog(loadingDialog);
            stopRefreshing();
            notifyDataChanged();
        }
    }

    class MySaveMapDataInfoCallback extends SaveMapDataCallback{
        @Override
        public void onDecodeSuccess(@Nullable SaveMap saveMap) {
            // Info arrives independently of the map downloads, so when the last block lands
            // setMapInfo merges into whatever maps are loaded, and notifyDataChanged merges again
            // when the maps finish.
            saveMapInfoCount--;
            if (saveMap == null || saveMap.getMapData() == null) {
                return;
            }
            SaveMapInfo saveMapInfo = DataHandleUtils.decodeSaveMapDataInfo(saveMap.getMapData());
            mapDataInfo.put(String.valueOf(saveMap.getMapId()), saveMapInfo);
            if(saveMapInfoCount == 0){
                if(mapDataInfo.size() > 0){
                    setMapInfo();
                }
            }
        }

        @Override
        public void onFailure(Exception e) {
            // On failure the count still falls, and the info already collected is applied once
            // none is pending.
            saveMapInfoCount--;
            if(saveMapInfoCount == 0 && mapDataInfo.size() > 0){
                setMapInfo();
            }
        }
    }
}
