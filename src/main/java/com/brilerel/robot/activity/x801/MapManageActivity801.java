/*
 * Lists the device's saved maps and lets the user delete one or make one the selected map. Loading
 * runs as a chain. getProperties reads the saved-map id string and the selected id,
 * getHistoryStartTime finds start entries for those ids, getHistoryRecord pages through the
 * matching clean history, and decodeData turns each kept record into a MapInfo for the adapter.
 * Delete and use both go through a confirm dialog, after which saveMap writes the whole saved-id
 * string and selected id back through setProperties, and that call reloads everything a second
 * later. The loading dialog stays open across the chain and is closed by whichever step ends it.
 */
package com.brilerel.robot.activity.x801;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brilerel.robot.R;
import com.brilerel.robot.adapter.ManageMapAdapter801;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.entity.CleanStartTime;
import com.brilerel.robot.entity.HistoryRecord;
import com.brilerel.robot.entity.MapInfo;
import com.brilerel.robot.request.RequestCenter;
import com.brilerel.robot.request.response.HistoryCallback;
import com.brilerel.robot.request.response.HistoryStartTimeCallback;
import com.brilerel.robot.request.response.MyResponse;
import com.brilerel.robot.request.response.RequestCallback;
import com.brilerel.robot.utils.Constants_;
import com.brilerel.robot.utils.DataUtils;
import com.brilerel.robot.utils.DialogUtils;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.SpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@Deprecated
public class MapManageActivity801 extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "MapManageActivity801";
    private Context context;
    private ImageView iv_back;
    private TextView tv_nomap;
    private RecyclerView recyclerview;
    private String iotId;

    private String saveMapIdStr; //保存的地图（dialog删除地图时用到）
    private ArrayList<Long> saveMapIdList; //已保存地图ID列表
    /**
     * Compared against each record's start_time in decodeData to choose the top row, and written
     * back by saveMap; set to 0 when the selected map is deleted.
     */
    private int selectMapId; //当前选中的地图ID

    private Dialog tipsDialog;
    private Dialog loadingDialog;

    private Timer timer;

    private ArrayList<MapInfo> infoList;
    private ManageMapAdapter801 adapter;

    /**
     * Tags passed to initDealWithlMapDialog to choose the dialog text and whether confirm deletes
     * the map or selects it.
     */
    private final int DELMAP = 1;
    private final int USEMAP = 2;

    /**
     * History records whose start_time is a saved id; the first page replaces them and later pages
     * append while isGetMore is true.
     */
    private ArrayList<HistoryRecord> recordList = new ArrayList<>();
    /**
     * True while getHistoryRecord is fetching a follow-up page, so the next response appends to
     * recordList instead of clearing it.
     */
    private boolean isGetMore = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_manage);

        // initView must run first because it sets context and the views that initData uses, and
        // initData creates the iotId and loading dialog that getProperties needs.
        initView();
        initData();
        getProperties();
    }

    private void initView() {
        context = this;

        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        tv_nomap = findViewById(R.id.tv_nomap);

        recyclerview = findViewById(R.id.recyclerview);

        timer = new Timer();
    }

    private void initData() {
        iotId = SpUtils.getSpString(context, Constants_.KEY_IOT_ID);

        infoList = new ArrayList<>();

        loadingDialog = DialogUtils.createLoadingDialog_(this);

        adapter = new ManageMapAdapter801(context, infoList);
        adapter.setOnClickListener(new ManageMapAdapter801.OnClickListener() {
            @Override
            public void onDelBtnClick(int position) {
                // In the first row, delete does nothing when its start_time is 0; every other row
                // always opens the confirm dialog.
                if (position == 0) {
                    if (infoList.get(0).getStart_time() == 0L) {
                        return;
                    }
                }
                initDealWithlMapDialog(DELMAP, position);
            }

            @Override
            public void onUseBtnClick(int position) {
                initDealWithlMapDialog(USEMAP, position);
            }
        });

        recyclerview.setLayoutManager(new LinearLayoutManager(context));
        recyclerview.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * 获取设备属性（选中的地图、已保存地图）
     */
    private void getProperties() {

        // Kept open until the chain ends: a missing saved-map key, a failure, an empty id list, or
        // the last history page.
        loadingDialog.show();
        RequestCenter.getProperties(iotId, new RequestCallback() {
            @Override
            public void onSuccess(MyResponse response) {
                JSONObject data = JSONObject.parseObject(response.getData().toString());
                if (data.containsKey(Constants_.KEY_SAVE_MAP)) {
                    JSONObject saveMap = data.getJSONObject(Constants_.KEY_SAVE_MAP);
                    JSONObject value = saveMap.getJSONObject(Constants_.KEY_VALUE);

                    selectMapId = value.getIntValue(Constants_.KEY_SELECTED_MAP_ID);
                    saveMapIdStr = value.getString(Constants_.KEY_SAVE_MAP_ID);
                    // The ids are kept as a list so that history results can be filtered with
                    // contains and so that one id can be removed on delete.
                    saveMapIdList = DataUtils.decodeSaveMap(saveMapIdStr);
                    getHistoryStartTime();
                    MyLog.e(TAG, "selectMapId：" + selectMapId + " saveMapIdStr：" + saveMapIdStr + " saveMapIdList" + Arrays.toString(saveMapIdList.toArray()));
                } else {
                    DialogUtils.closeDialog(loadingDialog);
                }
            }

            @Override
            public void onFailure(Exception e) {
                DialogUtils.closeDialog(loadingDialog);
            }
        });
    }

    public void getHistoryStartTime() {
        // With no saved maps, records are cleared and the list is redrawn so the empty-state text
        // shows, with no request sent.
        if (saveMapIdList == null || saveMapIdList.size() == 0) {
            recordList.clear();
            decodeData();
            DialogUtils.closeDialog(loadingDialog);
            return;
        }

        MyLog.e(TAG, "startTime: " + saveMapIdList.get(0) * 1000);
        // Queries from the first saved id times 1000 up to the current time, for at most 300
        // entries; only get(0) sets the lower bound.
        RequestCenter.getHistoryStartTime(iotId,
                saveMapIdList.get(0) * 1000,
                System.currentTimeMillis(),
                300,
                new HistoryStartTimeCallback() {
                    @Override
                    public void onDecodeSuccess(List<CleanStartTime> result) {
                        // Keeps only the start entries whose data matches a saved id, then sorts
                        // them so the first and last give the time window.
                        List<Long> starts = new ArrayList<>();
                        for (int i = 0; i < result.size(); i++) {
                            if (saveMapIdList.contains(result.get(i).getData())) {
                                starts.add(result.get(i).getTimestamp());
                            }
                        }
                        Collections.sort(starts);
                        MyLog.e(TAG, "starts: " + Arrays.toString(starts.toArray()));
                        if (starts.size() == 0) {
                            recordList.clear();
                            decodeData();
                            DialogUtils.closeDialog(loadingDialog);
                        } else if (starts.size() == 1) {
                            // The window is widened by one on each side, so a single start at 5000
                            // queries 4999 to 5001.
                            getHistoryRecord(starts.get(0) - 1, starts.get(0) + 1);
                        } else {
                            getHistoryRecord(starts.get(0) - 1,
                                    starts.get(starts.size() - 1) + 1);
                        }
                    }

                    @Override
                    public void onFailure(Exception error) {
                        DialogUtils.closeDialog(loadingDialog);
                    }
                });
    }

    private void getHistoryRecord(long startTime, long endTime) {
        MyLog.e(TAG, "startTime: " + startTime + " endTime: " + endTime);
        RequestCenter.getCleanHistory(iotId,
                startTime,
                endTime,
                200,
                new HistoryCallback() {
                    @Override
                    public void onDecodeSuccess(List<HistoryRecord> result, int pagesize) {
                        // Closed as each page arrives and shown again below if another page is
                        // requested.
                        DialogUtils.closeDialog(loadingDialog);

                        //云端获取的扫地历史记录有可能返回的数据会少，所以要在返回的数据中判断保存的地图ID是否在返回的扫地记录中。
                        if (!isGetMore) {
                            recordList.clear();
                        }
                        for (int i = 0; i < result.size(); i++) {
                            if (saveMapIdList.contains(result.get(i).getStart_time())) {
                                recordList.add(result.get(i));
                            }
                        }
                        if (result.size() > 0) {
                            // A full page of 200 whose last timestamp is still after startTime
                            // asks for another page with the same start that ends at that
                            // timestamp. For example, 4999 to 9001 returning 200 records that end
                            // at 7000 next requests 4999 to 7000 and appends the results.
                            if (pagesize == 200 && result.get(result.size() - 1).getTimestamp() > startTime) {
                                isGetMore = true;
                                loadingDialog.show();

                                getHistoryRecord(startTime, result.get(result.size() - 1).getTimestamp());
                            } else {
                                isGetMore = false;
                            }
                        } else {
                            isGetMore = false;
                        }

                        // Runs after every page, so the list redraws as pages arrive.
                        decodeData();
                    }

                    @Override
                    public void onFailure(Exception error) {
                        // Reset so that a later load starts with a fresh recordList.
                        isGetMore = false;
                        DialogUtils.closeDialog(loadingDialog);
                    }

                    @Override
                    public void onDecodeSuccess(List<HistoryRecord> result) {

                    }

                });
    }

    private void decodeData() {
        // Rebuilt from recordList on each call, so repeated pages do not duplicate rows.
        infoList.clear();
        for (int i = 0; i < recordList.size(); i++) {
            MapInfo info = new MapInfo();
            HistoryRecord record = recordList.get(i);
            // The header comes from the first Base64 chunk, where bytes 1-2, 3-4 and 5-6 are each
            // read as a two-byte int.
            byte[] startBuff = Base64.decode(record.getHistoryData()[0], Base64.DEFAULT);
            info.setAbsX(DataUtils.bytesToInt(new byte[]{startBuff[1], startBuff[2]}, 0));
            info.setAbsY(DataUtils.bytesToInt(new byte[]{startBuff[3], startBuff[4]}, 0));
            info.setRowWid(DataUtils.bytesToInt(new byte[]{startBuff[5], startBuff[6]}, 0));

            ArrayList<Integer> data = new ArrayList<>();
            for (int k = 0; k < record.getHistoryData().length; k++) {
                byte[] buff = Base64.decode(record.getHistoryData()[k], Base64.DEFAULT);
                // Only chunks whose first byte is 1 add points. From byte 7 they are read in
                // 3-byte steps, keeping the 2nd and 3rd byte of each step. A 13-byte chunk has
                // steps at 7 and 10 and adds bytes 8, 9, 11 and 12.
                if (buff[0] == 1) {
                    for (int q = 7; q < buff.length; ) {
                        byte x = buff[q + 1];
                        byte y = buff[q + 2];
                        data.add((int) x);
                        data.add((int) y);
                        q += 3;
                    }
                }
            }
            info.setData(data);
            info.setStart_time(record.getStart_time());
            // The selected map is inserted at the front so that it becomes the top row, which
            // scrollToPosition(0) then brings into view.
            if (selectMapId == record.getStart_time()) {
                info.setSelected(true);
                infoList.add(0, info);
            } else {
                infoList.add(info);
            }
        }

        adapter.notifyDataSetChanged();
        if (infoList.size() > 0) {
            recyclerview.scrollToPosition(0);
        }
        // The empty-state text shows only when no record decoded into a row.
        tv_nomap.setVisibility(infoList.size() > 0 ? View.GONE : View.VISIBLE);
    }

    private void saveMap(String saveMapStr, int selectMapId) {
        // Builds the nested object with the saved-map key holding the saved-id string and the
        // selected id, sent as one property.
        JSONObject data = new JSONObject();
        data.put(Constants_.KEY_SAVE_MAP_ID, saveMapStr);
        data.put(Constants_.KEY_SELECTED_MAP_ID, selectMapId);

        JSONObject params = new JSONObject();
        params.put(Constants_.KEY_SAVE_MAP, data);

        setProperties(params);
    }

    /**
     * 设置云端属性（删除、选择地图）
     */
    private void setProperties(JSONObject params) {
        loadingDialog.show();
        RequestCenter.setProperties(iotId, params, new RequestCallback() {
            @Override
            public void onSuccess(MyResponse response) {
                DialogUtils.closeDialog(loadingDialog);
                try {
                    // After one second getProperties runs on the UI thread, so the list is rebuilt
                    // from what the device now reports.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getProperties(); //重新获取设备云端属性
                                }
                            });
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

    /**
     * 删除、使用 地图确认弹窗提示
     */
    private void initDealWithlMapDialog(final int tag, final int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.domap_dialog, null);
        // A new dialog is built on each click and replaces the tipsDialog field.
        tipsDialog = DialogUtils.showUnifyDialog(context, layout);
        tipsDialog.setCanceledOnTouchOutside(false); // 点击外部不消失
        tipsDialog.show();

        TextView call_phone_type = layout.findViewById(R.id.maptips_title);
        call_phone_type.setText(tag == DELMAP ? getString(R.string.del_map_tips) : getString(R.string.use_map_tips));

        final TextView tv_cancel = layout.findViewById(R.id.tv_cancel);
        final TextView tv_confirm = layout.findViewById(R.id.tv_confirm);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
            }
        });

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();

                MapInfo info = infoList.get(position);
                if (tag == USEMAP) {
                    // The start_time of the row becomes the selected id, narrowed to int.
                    selectMapId = (int) info.getStart_time();
                } else if (tag == DELMAP) {
                    long delId = infoList.get(position).getStart_time();
                    // Long.valueOf makes this the remove(Object) overload, so the matching id is
                    // removed rather than an index.
                    saveMapIdList.remove(Long.valueOf(delId));
                    saveMapIdStr = DataUtils.encodeSaveMap(saveMapIdList);
                    // Deleting the selected map leaves no map selected.
                    if (info.isSelected()) {
                        selectMapId = 0;
                    }
                }

                // Both actions send the full saved-id string and the selected id together.
                saveMap(saveMapIdStr, selectMapId);
                MyLog.e(TAG, "saveMapIdStr: " + saveMapIdStr + "selectMapId: " + selectMapId);
            }
        });
    }


    @Override
    protected void onDestroy() {
        // The dialog is closed before the activity goes away. Cancelling the timer drops any
        // pending reload, and any later schedule call then throws the IllegalStateException caught
        // in setProperties.
        DialogUtils.closeDialog(loadingDialog);
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }
}
