/*
 * Shows the robot's saved maps and its current map, and lets the user delete a map or switch to
 * one. onCreate builds the list, subscribes to device pushes and calls getSaveMapId. That call
 * decodes the SaveMap property's Base64 id string into 4-byte slot ids. If the selected map is not
 * among them, getCurrentMap fetches live map data for the top row, and getRecordMap and
 * getSavedMap fetch each non-empty slot. Confirming a row action edits idByte in place and writes
 * the SaveMap property back. Write results, pushes and the WeakHandler then reload the list or
 * finish the screen, all sharing idByte, saveMapIdList, recordList, selectedMapId, MapTag and
 * itemIndex.
 */
package com.brilerel.robot.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.channel.core.base.AError;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileDownstreamListener;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileSubscrbieListener;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.badoo.mobile.util.WeakHandler;
import com.brilerel.robot.R;
import com.brilerel.robot.adapter.ManageMapAdapter901;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.entity.HistoryInfo901;
import com.brilerel.robot.entity.MapInfo;
import com.brilerel.robot.request.RequestCenter;
import com.brilerel.robot.request.response.MyResponse;
import com.brilerel.robot.request.response.RequestCallback;
import com.brilerel.robot.request.response.SavedMapInfoCallback;
import com.brilerel.robot.utils.Constants_;
import com.brilerel.robot.utils.DataUtils;
import com.brilerel.robot.utils.DialogUtils;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.RealMapDataUtils;
import com.brilerel.robot.utils.SpUtils;
import com.brilerel.robot.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MapManageActivity901 extends BaseActivity implements View.OnClickListener {
    private final String TAG = MapManageActivity901.class.getSimpleName();
    private Context context;
    private ImageView iv_back;
    private String iotId;
    /**
     * Selection read from the SaveMap value; when it is 0, getSaveMapId puts an empty
     * HistoryInfo901 row on top instead of fetching a map.
     */
    private int selectedMapId;
    private String saveMapId;
    /**
     * Decoded saveMapId bytes, four per slot; the dialog code changes groups in place and
     * re-encodes the whole array.
     */
    private byte[] idByte;
    /**
     * One int per 4-byte group in order, zeros included, so list index k always matches bytes
     * 4k..4k+3 and indexOf can locate a slot.
     */
    private ArrayList<Integer> saveMapIdList;
    /**
     * 1-based slot numbers of non-zero ids, used as the suffix of the KEY_SaveMapDataX9 property
     * name; e.g. ids [A, 0, B] give [1, 3].
     */
    private ArrayList<Integer> idIndexList;
    private long start, end;
    /**
     * The adapter holds this same list, so every add or clear here must be followed by
     * notifyDataSetChanged.
     */
    private ArrayList<HistoryInfo901> recordList;
    ArrayList<MapInfo> infoList;
    private RecyclerView recyclerview;
    private ManageMapAdapter901 adapter;
    private Dialog loadingDialog;
    private Dialog tipsDialog;
    /**
     * Row position of the last confirmed action; 0 means the top row, which setProperties and the
     * push listener treat differently.
     */
    private int itemIndex;
    /**
     * Set after the top row is used successfully, so the push listener reloads the list once and
     * then clears it.
     */
    private boolean isFirstGet;
    /**
     * Gates the row buttons: becomes true when a map row arrives and false while a property write
     * is pending.
     */
    private boolean isClickable;
    private int MapTag;
    private IMobileSubscrbieListener subscribeListener;
    private IMobileDownstreamListener downstreamListener;
    private HashMap<String, byte[]> slambtHm;

    /**
     * Handler message codes; DELMAP and USEMAP are both stored in MapTag and compared against
     * msg.arg1.
     */
    public static final int DELAYED_FINISH = 1;
    public static final int DELAYED_REQUERY = 2;
    private final int DELMAP = 1;
    private final int USEMAP = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_manage);
        // initView must run first because getSaveMapId uses the iotId and loadingDialog it
        // creates.
        initView();
        initSubcribleData();
        getSaveMapId();
    }

    /**
     * Created during activity construction, so posted work runs on the main thread where the
     * adapter and dialogs may be touched.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Sent 2000 ms after a successful write, giving the device time before the screen
                // closes.
                case DELAYED_FINISH:
                    loadingDialog.dismiss();
                    if (MapTag == USEMAP) {
                        ToastUtils.showToast(context, getString(R.string.use_map_suc));
                    }
                    finish();
                    break;
                case DELAYED_REQUERY:
                    loadingDialog.dismiss();
                    if (msg.arg1 == DELMAP) {
                        ToastUtils.showToast(context, getString(R.string.delete_map_suc));
                        getSaveMapId();
                    } else if (msg.arg1 == USEMAP) {
                        ToastUtils.showToast(context, getString(R.string.save_map_suc));
                    }
                    break;
            }
            return false;
        }
    });

    private void initView() {
        context = this;
        slambtHm = new HashMap<>();
        infoList = new ArrayList<>();
        recordList = new ArrayList<>();
        saveMapIdList = new ArrayList<>();
        idIndexList = new ArrayList<>();

        // Device id used for every request and to drop pushes meant for other devices.
        iotId = SpUtils.getSpString(context, Constants_.KEY_IOT_ID);
        loadingDialog = DialogUtils.createLoadingDialog_(this);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        RelativeLayout map_manage = (RelativeLayout) findViewById(R.id.map_manage);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        adapter = new ManageMapAdapter901(context, recordList);
        adapter.setOnClickListener(new ManageMapAdapter901.OnClickListener() {
            @Override
            public void onDelBtnClick(int position) {
                if (!isClickable) {
                    return;
                }
                // With four rows the top row cannot be deleted; the user is told to delete another
                // map first.
                if (recordList != null && recordList.size() == 4 && position == 0) {
                    ToastUtils.showToast(context, getString(R.string.delete_map_first));
                    return;
                }
                // Both buttons only open a confirmation dialog; the change is made in its confirm
                // handler.
                initDealWithlMapDialog(DELMAP, position);
            }

            @Override
            public void onUseBtnClick(int position) {
                if (!isClickable) {
                    return;
                }
                initDealWithlMapDialog(USEMAP, position);
            }
        });
        recyclerview.setLayoutManager(new LinearLayoutManager(context));
        recyclerview.setAdapter(adapter);
    }


    private void initSubcribleData() {
        subscribeListener = new IMobileSubscrbieListener() {
            @Override
            public void onSuccess(String topic) {

            }

            @Override
            public void onFailed(String topic, AError aError) {

            }

            @Override
            public boolean needUISafety() {
                return false;
            }
        };
        downstreamListener = new IMobileDownstreamListener() {

            @Override
            public boolean shouldHandle(String topic) {
                // Every topic is accepted here; onCommand filters by device id and method instead.
                return true;
            }

            @Override
            public void onCommand(String s, String s1) {
                // s is the method name and s1 the JSON payload.
                JSONObject object = JSONObject.parseObject(s1);
                if (iotId != null && iotId.equals(object.getString(Constants_.KEY_IOT_ID)) && s.equals(Constants_.METHOD_THING_PROP)) {
                    JSONObject jsonObject = object.getJSONObject(Constants_.KEY_ITEMS);
                    if (jsonObject == null) {
                        return;
                    }
                    MyLog.e(TAG, "test MapManageActivity onCommand items===:" + isFirstGet + "," + jsonObject.toString());
                    // After the top row was used, the first push carrying any of KEY_SaveMapDataX9
                    // 1 to 3 triggers a single reload, guarded by isFirstGet.
                    if (MapTag == USEMAP) {
                        if (itemIndex == 0) {
                            for (int i = 1; i < 4; i++) {
                                if (jsonObject.containsKey(Constants_.KEY_SaveMapDataX9 + i)) {
                                    if (isFirstGet) {
                                        getSaveMapId();
                                        isFirstGet = false;
                                    }
                                    break;
                                }
                            }
                        }

                    }
                    // After deleting a row other than the top one, a push carrying KEY_SAVE_MAP
                    // reloads the list.
                    if (MapTag == DELMAP && itemIndex != 0 && jsonObject.containsKey(Constants_.KEY_SAVE_MAP)) {
                        getSaveMapId();
                    }
                }
            }
        };
        // Subscription and listener are removed again in onDestroy.
        MobileChannel.getInstance().subscrbie(Constants_.TOPIC, subscribeListener);
        MobileChannel.getInstance().registerDownstreamListener(true, downstreamListener);

    }

    private void getSaveMapId() {
        // Dismissed in both callbacks below.
        loadingDialog.show();
        RequestCenter.getProperties(iotId, new RequestCallback() {
            @Override
            public void onSuccess(MyResponse response) {
                loadingDialog.dismiss();
                JSONObject object = JSONObject.parseObject(response.getData().toString());
                // If the response lacks KEY_SAVE_MAP, the current lists are left unchanged.
                if (object.containsKey(Constants_.KEY_SAVE_MAP)) {
                    // All derived state is reset so repeated reloads do not duplicate rows or slot
                    // numbers.
                    saveMapIdList.clear();
                    recordList.clear();
                    idIndexList.clear();
                    idByte = null;
                    JSONObject jsonObject = object.getJSONObject(Constants_.KEY_SAVE_MAP).getJSONObject(Constants_.KEY_VALUE);
                    selectedMapId = jsonObject.getIntValue(Constants_.KEY_SELECTED_MAP_ID);
                    saveMapId = jsonObject.getString(Constants_.KEY_SAVE_MAP_ID);
                    if (!TextUtils.isEmpty(saveMapId)) {
                        // Each step reads bytes i..i+3, so the decoded length is expected to be a
                        // multiple of four; 8 bytes give i = 0 and 4, two ids.
                        idByte = Base64.decode(saveMapId, Base64.DEFAULT);
                        if (idByte.length > 0) {
                            int len = idByte.length;
                            for (int i = 0; i < len; i += 4) {
                                int startTime = DataUtils.getMapID(idByte[i], idByte[i + 1], idByte[i + 2], idByte[i + 3]);
                                MyLog.e(TAG, "test crash bug startTime:" + startTime + "," + selectedMapId);
                                saveMapIdList.add(startTime);
                                // Runs once, on the last group, after every id has been collected;
                                // for 12 bytes that is i = 8.
                                if (i == len - 4) {
                                    if (selectedMapId == 0) {//当前地图
                                        recordList.add(0, new HistoryInfo901());
                                    } else {
                                        // If the selection is a saved map, getSavedMap places it
                                        // on top when its data arrives; otherwise the live map is
                                        // fetched for the top row.
                                        if (!saveMapIdList.contains(selectedMapId)) {
                                            getCurrentMap();
                                        }
                                    }
                                    // Slot maps are fetched in every case, after the top row is
                                    // settled.
                                    getRecordMap();
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                loadingDialog.dismiss();
                MyLog.e(TAG, "test getmap getSaveMapId onFailure:" + e.toString());
            }
        });
    }

    private void getCurrentMap() {
        if (selectedMapId != 0) {
            end = System.currentTimeMillis();
            // The time window runs from a start derived from the map id up to now.
            start = DataUtils.getLongStart(selectedMapId);
            // Reset so the first request is tagged KEY_RealMapData1.
            index = 0;
            getSlamMapData();
        }
    }

    /**
     * Counts chained live-map requests; the dialog's local index variables are unrelated.
     */
    private int index = 0;

    private void getSlamMapData() {
        // Incremented before building the tag, so tags run 1, 2, 3 and so on.
        index++;
        String tag = Constants_.KEY_RealMapData + index;
        RealMapDataUtils.getRealMapData(iotId, tag, start, end, selectedMapId, dataCallBack);
    }

    RealMapDataUtils.DecodeDataCallBack dataCallBack = new RealMapDataUtils.DecodeDataCallBack() {
        @Override
        public void decodeSuccess() {
            MyLog.e(TAG, "test chouqv decodeSuccess:");
            // Each decoded part chains the next request until index reaches 9, so at most nine
            // requests are made.
            if (index < 9) {
                getSlamMapData();
            }
        }

        @Override
        public void getMapDone(HashMap<String, byte[]> hashMap) {
            // A null or empty result adds no row.
            if (hashMap != null && hashMap.size() > 0) {
                handler.post(() -> {
                    // The row keeps its own copy, taken before the shared
                    // RealMapDataUtils.slamByteHm is cleared below.
                    HashMap<String, byte[]> realSlam = new HashMap<>();
                    realSlam.putAll(hashMap);
                    HistoryInfo901 info = new HistoryInfo901();
                    info.setMapid(selectedMapId);
                    info.setRealSlam(realSlam);
                    // The live map always takes the top row.
                    recordList.add(0, info);
                    adapter.notifyDataSetChanged();

                    RealMapDataUtils.slamByteHm.clear();
                    isClickable = true;
                    MyLog.e(TAG, "map manage test shuaxin getRealMapData==:" + recordList.size() + "," + hashMap.size());
                });
            }
        }
    };

    private void getRecordMap() {
        if (saveMapIdList != null && saveMapIdList.size() > 0) {
            for (int i = 0; i < saveMapIdList.size(); i++) {
                // Empty slots are skipped, but i + 1 keeps the slot's real number.
                if (saveMapIdList.get(i) != 0) {
                    MyLog.e(TAG, "test crash bug getRecordMap:" + idIndexList.size() + "," + saveMapIdList.size() + "," + saveMapIdList.get(i) + "," + (i + 1));
                    idIndexList.add(i + 1);
                }
            }
            getRequestSaveMap();
            MyLog.e(TAG, "map manage getRecordMap==:" + recordList.size() + "," + slambtHm.size());
        }
    }

    /*获取保存的地图id*/
    private void getRequestSaveMap() {
        // A fresh property read supplies each slot's SaveMapDataX9 value.
        RequestCenter.getProperties(iotId, new RequestCallback() {
            @Override
            public void onSuccess(MyResponse response) {
                JSONObject object = JSONObject.parseObject(response.getData().toString());
                Iterator<Integer> iterator = idIndexList.iterator();
                while (iterator.hasNext()) {
                    int id = iterator.next();
                    MyLog.e(TAG, "map manage test shuaxin getRequestSaveMap id==:" + id);
                    JSONObject valueObject = object.getJSONObject(Constants_.KEY_SaveMapDataX9 + id).getJSONObject(Constants_.KEY_VALUE);
                    // The slot's MapId gives the time window for that slot's history request.
                    int curMapid = valueObject.getIntValue("MapId");
                    // One history request per non-empty slot; rows arrive in response order.
                    getSavedMap(curMapid, id);
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    private void getSavedMap(final int curMapid, int index) {
        // Window from the map id's start time to now.
        long startTime = DataUtils.getLongStart(curMapid);
        String tag = Constants_.KEY_SaveMapDataX9 + index;
        RequestCenter.getSavedMapInfo(iotId, tag, startTime, System.currentTimeMillis(), new SavedMapInfoCallback() {
            @Override
            public void onDecodeSuccess(String slamData) {
                if (!TextUtils.isEmpty(slamData)) {
                    // Rows that fail to decode are skipped.
                    HistoryInfo901 info = DataUtils.decodeHistoty901(slamData, "");
                    if (info != null) {
                        info.setMapid(curMapid);
                        // The selected map is inserted on top as well as appended, so it appears
                        // both first and in its slot order.
                        if (curMapid == selectedMapId) {
                            recordList.add(0, info);
                        }
                        recordList.add(info);
                        MyLog.e(TAG, "getSavedMap==:" + recordList.size());
                    }

                }

                // The refresh is posted even when nothing decoded, which still enables the
                // buttons.
                handler.post(() -> {
                    MyLog.e(TAG, "map manage test shuaxin getRequestSaveMap handler==:" + recordList.size() + ",");
                    adapter.notifyDataSetChanged();
                    isClickable = true;
                });

            }

            @Override
            public void onFailure(Exception e) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    private void initDealWithlMapDialog(final int mapTag, final int position) {
        View delMapView = LayoutInflater.from(context).inflate(R.layout.domap_dialog, null);
        // A new dialog per tap; the field keeps the latest so cancel and confirm can dismiss it.
        tipsDialog = DialogUtils.showUnifyDialog(context, delMapView);
        tipsDialog.setCanceledOnTouchOutside(false);
        tipsDialog.show();

        TextView maptips_title = (TextView) delMapView.findViewById(R.id.maptips_title);
        maptips_title.setText(getString(mapTag == DELMAP ? R.string.del_map_tips : R.string.use_map_tips));

        TextView tv_cancel = (TextView) delMapView.findViewById(R.id.tv_cancel);
        TextView tv_confirm = (TextView) delMapView.findViewById(R.id.tv_confirm);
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
                // Saved for setProperties and the push listener, which branch on the row and the
                // action.
                itemIndex = position;
                MapTag = mapTag;
                // Read before any change to recordList or selectedMapId.
                int mapid = recordList.get(position).getMapid();
                if (mapTag == DELMAP) {
                    // Deleting the top row only clears the selection; the slot bytes stay as they
                    // are.
                    if (position == 0) {
                        selectedMapId = 0;
                    } else {
                        // Deleting the saved copy of the selected map also clears the selection.
                        if (mapid == recordList.get(0).getMapid()) {
                            selectedMapId = 0;
                        }
                        // The row's map id locates its slot, so slot 1 clears bytes 0..3 and
                        // slot 2 clears bytes 4..7. An all-zero group marks a free slot.
                        int index = saveMapIdList.indexOf(mapid) * 4;
                        idByte[index] = 0;
                        idByte[index + 1] = 0;
                        idByte[index + 2] = 0;
                        idByte[index + 3] = 0;
                    }
                    // NO_WRAP keeps the encoded string on one line without a trailing newline.
                    saveMapId = Base64.encodeToString(idByte, Base64.NO_WRAP);
                } else if (mapTag == USEMAP) {
                    if (position == 0) {
                        // Using the live top row stores its id in the first free slot; with no
                        // free slot (-1) the bytes stay unchanged and only the selection is
                        // written.
                        int index = getByteStartIndex();
                        if (index >= 0) {
                            // Big-endian: id 0x01020304 becomes bytes 01 02 03 04, the order
                            // getMapID reads.
                            idByte[index] = ((byte) (selectedMapId >>> 24));
                            idByte[index + 1] = ((byte) (selectedMapId >>> 16));
                            idByte[index + 2] = ((byte) (selectedMapId >>> 8));
                            idByte[index + 3] = ((byte) selectedMapId);
                        }
                    } else {
                        // Using a saved row only moves the selection; slot bytes are unchanged.
                        selectedMapId = mapid;
                    }
                    saveMapId = Base64.encodeToString(idByte, Base64.NO_WRAP);
                }
                // Selection and slot string are always written together in one SaveMap property.
                saveMap(selectedMapId, saveMapId);

            }
        });

    }

    private void saveMap(long selectedMapId, String saveMapId) {
        JSONObject valueObject = new JSONObject();
        valueObject.put(Constants_.KEY_SELECTED_MAP_ID, selectedMapId);
        valueObject.put(Constants_.KEY_SAVE_MAP_ID, saveMapId);

        JSONObject object = new JSONObject();
        object.put(Constants_.KEY_SAVE_MAP, valueObject);
        // The write result is interpreted in setProperties through MapTag and itemIndex.
        setProperties(object);
    }

    private void setProperties(JSONObject object) {
        loadingDialog.show();
        // Buttons stay disabled until the next reload enables them.
        isClickable = false;
        RequestCenter.setProperties(iotId, object, new RequestCallback() {
            @Override
            public void onSuccess(MyResponse response) {
                MyLog.e(TAG, "setProperties onSuccess:");
                loadingDialog.dismiss();

                if (MapTag == DELMAP) {
                    // Deleting the top row also sends a work-mode change, whose success finishes
                    // the screen after 2000 ms.
                    if (itemIndex == 0) {
                        sendExporeMode();
                    }
                    ToastUtils.showToast(context, getString(R.string.delete_map_suc));
                } else if (MapTag == USEMAP) {
                    // Using the top row keeps the screen open and waits for a push to reload;
                    // using any other row finishes after 2000 ms.
                    if (itemIndex == 0) {
                        isFirstGet = true;
                        ToastUtils.showToast(context, getString(R.string.save_map_suc));
                    } else {
                        handler.sendEmptyMessageDelayed(DELAYED_FINISH, 2000);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                MyLog.e(TAG, "setProperties onFailure:" + e.toString());
                loadingDialog.dismiss();
            }
        });
    }

    private void sendExporeMode() {
        Map map = new HashMap(5);
        // Only the work-mode key is sent.
        map.put(Constants_.KEY_WORK_MODE, 22);
        RequestCenter.setProperties(iotId, map, new RequestCallback() {
            @Override
            public void onSuccess(MyResponse myResponse) {
                handler.sendEmptyMessageDelayed(DELAYED_FINISH, 2000);
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }


    private int getByteStartIndex() {
        if (idByte != null && idByte.length > 0) {
            for (int i = 0; i < idByte.length; i += 4) {
                // Returns the byte offset of the first all-zero group; e.g. ids [A, 0, B] give 4,
                // and no zero group or a null array gives -1.
                int startTime = DataUtils.getMapID(idByte[i], idByte[i + 1], idByte[i + 2], idByte[i + 3]);
                if (startTime == 0) {
                    return i;

                }
            }
        }

        return -1;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listeners so pushes no longer reach this activity after it is destroyed.
        MobileChannel.getInstance().unSubscrbie(Constants_.TOPIC, subscribeListener);
        MobileChannel.getInstance().unRegisterDownstreamListener(downstreamListener);
    }
}
