/*
 * Lists the bound device's cleaning runs, which are fetched from a cloud timeline in pages.
 * onCreate builds the list and reads the device id and product key from preferences. It then sends
 * a property query; a 200 reply on that path starts the history query over the range from 0 to
 * now. Each history reply groups items by StartTime: items sharing a StartTime fill slots of one
 * String array of map chunks, and each new start time gets one HistoryRecord. A full page of 200
 * items triggers another request ending at the last item's timestamp, while the other end paths
 * call showList. Tapping a row opens the detail screen with that record's chunk array and the
 * product key.
 */
package com.brilerel.robot.activity.x800;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.threadpool.WeakHandler;
import com.brilerel.robot.R;
import com.brilerel.robot.adapter.HistoryAdapter_x800;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.entity.HistoryRecord;
import com.brilerel.robot.request.MyRequestListener;
import com.brilerel.robot.request.RequestManager;
import com.brilerel.robot.utils.Constants_;
import com.brilerel.robot.utils.DialogUtils;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.SpUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryActivity_x800 extends BaseActivity implements View.OnClickListener {
    final String TAG = getClass().getSimpleName();

    Context context;
    Dialog dialog;
    TextView tv_noRecord, tv_noRecord1;
    ImageView image_back;

    HistoryAdapter_x800 adapter;
    RecyclerView recyclerView;
    /**
     * The adapter holds this same list instance, so records appended in request callbacks only
     * appear once showList calls notifyDataSetChanged.
     */
    ArrayList<HistoryRecord> recordList;

    /**
     * One map serves both requests; getHistoryRecord clears it first, so the property tag is not
     * sent with the timeline query.
     */
    HashMap<String, Object> params;
    RequestManager requestManager;

    String iotId,productKey;

    /**
     * Bounds of the timeline query in milliseconds: start stays 0, and end starts at the current
     * time and then moves back to the oldest timestamp of each full page.
     */
    long start, end;

    WeakHandler wh = new WeakHandler();

    /**
     * startTimeList, dataList and recordList are appended together only when a new start time is
     * seen, so index i in each refers to the same run; reordering one list alone would break that
     * pairing.
     */
    ArrayList<Long> startTimeList = new ArrayList<>();
    ArrayList<String[]> dataList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        // Order matters: initView sets context, which initData needs for SpUtils, and
        // getProperties needs the iotId that initData reads.
        initView();
        initData();
        getProperties();
    }

    private void initView() {
        context = this;
        dialog = DialogUtils.createLoadingDialog(context);

        image_back = (ImageView) findViewById(R.id.image_back);
        image_back.setOnClickListener(this);

        tv_noRecord = (TextView) findViewById(R.id.tv_noRecord);
        tv_noRecord1 = (TextView) findViewById(R.id.tv_noRecord1);
        tv_noRecord1.setVisibility(View.GONE);

        recordList = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new HistoryAdapter_x800(context, recordList);
        recyclerView.setAdapter(adapter);
        adapter.setOnClickListener(new HistoryAdapter_x800.OnClickListener() {
            @Override
            public void onContentClick(int position) {
                Intent intent = new Intent(HistoryActivity_x800.this, HistoryDetailActivity_x800.class);
                // Passes the run's chunk array; slots whose PackId never arrived stay null, and
                // the detail screen's decodeData skips empty entries.
                intent.putExtra("mapList", recordList.get(position).getHistoryData());
                intent.putExtra("productKey",productKey);
                startActivity(intent);
            }
        });
    }

    public void initData() {
        params = new HashMap<>();
        requestManager = new RequestManager();
        iotId = SpUtils.getSpString(context, Constants_.KEY_IOT_ID);
        productKey = SpUtils.getSpString(context, "ProductKeyBind");
    }

    /**
     * Runs the property query first. Only a 200 reply on the properties path starts loading
     * history; on a failure or another code the list collected so far is shown.
     */
    public void getProperties() {
        params.put(Constants_.KEY_TAG, Constants_.VALUE_GET_PROPERTY);
        params.put(Constants_.KEY_IOT_ID, iotId);//设备ID
        requestManager.send(Constants_.PATH_GET_PROPERTIES, Constants_.API_VERSION_1_0_2, params, new MyRequestListener() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                MyLog.e(TAG, "getProperties onFailure e = " + e.toString());
                // No history has been requested on this path yet, so the list is empty and the
                // empty text is shown.
                showList(recordList);
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                int code = ioTResponse.getCode();
                if (code == 200) {
                    String path = ioTRequest.getPath();
                    String response = ioTResponse.getData().toString();
                    if (path.equals(Constants_.PATH_GET_PROPERTIES)) {
                        MyLog.e(TAG, "getProperties onResponse  = " + response);
                        JSONObject.parseObject(response);
                        // Asks for the whole history, from time 0 up to now.
                        start = 0;
                        end = System.currentTimeMillis();
                        getHistoryRecord();
                    }
                } else {
                    showList(recordList);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.image_back) {
            finish();
        }
    }

    private void getHistoryRecord() {
        params.clear();
        params.put(Constants_.KEY_IOT_ID, iotId);
        params.put("identifier", "CleanHistory");
        params.put("start", start);
        params.put("end", end);
        // This limit must match the 200 used below to decide whether another page may exist.
        params.put("limit", 200);
        // Newest first, so the last item of a page has the oldest timestamp and becomes the next
        // page's end.
        params.put("order", "desc");
        requestManager.send(Constants_.PATH_TIMELINE_GET, Constants_.API_VERSION_1_0_0, params, new MyRequestListener() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                MyLog.e(TAG, "getHistoryRecord onFailure e = " + e.toString());
                showList(recordList);
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                try {
                    int code = ioTResponse.getCode();
                    // A non-200 code does not page on; the list collected so far is shown.
                    if (code == 200) {
                        String content = ioTResponse.getData().toString();
                        MyLog.e(TAG, "getHistoryRecord onResponse content =  " + content);
                        JSONObject jsonObject = JSONObject.parseObject(content);
                        // A missing "items" or "data" key yields null and throws, which the catch
                        // below turns into showing what was gathered so far.
                        JSONArray jsonArray = jsonObject.getJSONArray("items");

                        if (jsonArray.size() > 0) {
                            for (int i = 0; i < jsonArray.size(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                JSONObject dataObj = obj.getJSONObject("data");
                                // Items without StartTime add no record but still count toward the
                                // page size and toward the last-item timestamp.
                                if (dataObj.containsKey("StartTime")) {
                                    Long startTime = dataObj.getLong("StartTime");
                                    int packId = dataObj.getIntValue("PackId");
                                    int packNum = dataObj.getIntValue("PackNum");
                                    MyLog.e(TAG,"packId =  " + packId);
                                    MyLog.e(TAG,"PackNum =  " + packNum);
                                    // Example: two items with StartTime 1000 and PackNum 3, with
                                    // PackIds 1 and 3. The first creates a 3-slot array and fills
                                    // slot 0; the second lands here and fills slot 2, so slot 1
                                    // stays null.
                                    if (startTimeList.contains(startTime)) {
                                        int index = startTimeList.indexOf(startTime);
                                        String[] mapData = dataList.get(index);
                                        // PackId is 1-based, and the array's size is fixed by the
                                        // PackNum of the first item seen for this start time.
                                        mapData[packId - 1] = dataObj.getString("CleanMapData");
                                        recordList.get(index).setHistoryData(dataList.get(index));
                                    } else {
                                        startTimeList.add(startTime);
                                        String[] mapData = new String[packNum];
                                        mapData[packId - 1] = dataObj.getString("CleanMapData");
                                        dataList.add(mapData);
                                        HistoryRecord record = new HistoryRecord();
                                        record.setLineSpace("");
                                        // The time, duration and area shown in the row come from
                                        // the first chunk seen for the run.
                                        record.setStart_time(dataObj.getLong("StartTime"));
                                        record.setWork_time(dataObj.getIntValue("CleanTotalTime"));
                                        record.setClean_area(dataObj.getIntValue("CleanTotalArea"));
                                        record.setHistoryData(mapData);
                                        recordList.add(record);
                                    }
                                }
                            }

                            long timestamp = jsonArray.getJSONObject(jsonArray.size() - 1).getLong("timestamp");
                            // A full page means older items may remain. If the server returns the
                            // boundary item again, its StartTime is already known, so it only
                            // rewrites the same slot.
                            if (jsonArray.size() == 200) {
                                end = timestamp;
                                getHistoryRecord();
                            } else {
                                showList(recordList);
                            }
                        } else {
                            showList(recordList);
                        }
                    } else {
                        showList(recordList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showList(recordList);
                }
            }
        });
    }

    /**
     * The parameter shadows the field; every caller here passes the field itself.
     */
    public void showList(ArrayList<HistoryRecord> recordList) {
        // View changes are posted through wh rather than made directly inside the request
        // callbacks.
        wh.post(() -> {
            DialogUtils.dismiss(dialog);
            if (recordList.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                tv_noRecord.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                tv_noRecord.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private Long[] startTimes;
    private HistoryRecord[] records;

    /**
     * Orders records newest first by start time, using parallel arrays so each time moves with its
     * record; for example, [5, 9, 7] becomes [9, 7, 5].
     */
    public void bubbleSort(ArrayList<HistoryRecord> recordList) {
        int length = recordList.size();
        startTimes = new Long[length];
        records = new HistoryRecord[length];
        for (int i = 0; i < length; i++) {
            startTimes[i] = recordList.get(i).getStart_time();
            records[i] = recordList.get(i);
        }

        for (int j = 0; j < startTimes.length - 1; j++) {
            for (int k = 0; k < startTimes.length - j - 1; k++) {
                // A swap happens when the left value is smaller, so larger start times move toward
                // the front.
                if (startTimes[k] < startTimes[k + 1]) {
                    long temp = startTimes[k];
                    HistoryRecord tempRecord = records[k];
                    startTimes[k] = startTimes[k + 1];
                    records[k] = records[k + 1];
                    startTimes[k + 1] = temp;
                    records[k + 1] = tempRecord;
                }
            }
        }
        // The same list instance is refilled in place, so the adapter keeps pointing at it.
        recordList.clear();
        for (int m = 0; m < length; m++) {
            recordList.add(records[m]);
        }
    }

}
