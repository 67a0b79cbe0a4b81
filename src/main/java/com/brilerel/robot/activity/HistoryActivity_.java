/*
 * Shows a device's cleaning history as a list, built from timeline records fetched from the cloud.
 * onCreate wires the views, reads the bound device id and product key from preferences, then asks
 * for the device properties. A 200 answer starts getHistoryRecord, which pages backwards through
 * "CleanHistory" records, up to 200 per request. Records that share a StartTime are merged into
 * one HistoryRecord whose map data is spread over numbered packets. Every path, success or
 * failure, ends in showList, which dismisses the loading dialog and switches between the list and
 * the empty-state text.
 */
package com.brilerel.robot.activity;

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
import com.brilerel.robot.adapter.HistoryAdapter_New;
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

public class HistoryActivity_ extends BaseActivity implements View.OnClickListener {

    final String TAG = HistoryActivity_.class.getSimpleName();

    Context context;
    ImageView image_back;

    TextView tv_noRecord1;
    RecyclerView recyclerView;
    TextView tv_noRecord;

    Dialog dialog;

    /**
     * Time window for the timeline query, in milliseconds. getProperties sets start to 0 and end
     * to now, and each full page moves end back to the oldest timestamp received.
     */
    long start, end;
    HashMap<String, Object> params;
    RequestManager requestManager;
    /**
     * startTimeList, dataList and recordList are parallel: index i of each belongs to the same
     * cleaning run. An entry must be added to all three together, or lookups by indexOf will pair
     * the wrong packets and records.
     */
    ArrayList<Long> startTimeList = new ArrayList<>();
    ArrayList<String[]> dataList = new ArrayList<>();
    ArrayList<HistoryRecord> recordList;
    HistoryAdapter_New adapter;
    String iotId;
    String productKey;
    WeakHandler wh = new WeakHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        // initView must run first because it sets context, which initData needs to read
        // preferences. getProperties then needs the params map and RequestManager that initData
        // creates.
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
        recordList = new ArrayList<>();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        adapter = new HistoryAdapter_New(context, recordList);
        recyclerView.setAdapter(adapter);
        adapter.setOnClickListener(new HistoryAdapter_New.OnClickListener() {
            @Override
            public void onContentClick(int position) {
                Intent intent;
                // The product key stored at binding decides which detail screen opens. Both
                // screens receive the record's packet array, whose slots stay null for packets
                // that never arrived.
                if (productKey.equals(Constants_.PRODUCT_KEY_450)) {
                    intent = new Intent(HistoryActivity_.this, HistoryDetailActivity_x450.class);
                } else {
                    intent = new Intent(HistoryActivity_.this, HistoryDetailActivity.class);
                }
                intent.putExtra("mapList", recordList.get(position).getHistoryData());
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

    public void getProperties() {
        params.put(Constants_.KEY_TAG, Constants_.VALUE_GET_PROPERTY);
        params.put(Constants_.KEY_IOT_ID, iotId);
        requestManager.send(Constants_.PATH_GET_PROPERTIES, Constants_.API_VERSION_1_0_2, params, new MyRequestListener() {

            @Override
            public void onFailure(IoTRequest request, Exception e) {
                MyLog.e(TAG, "getProperties onFailure e = " + e.toString());
                showList(recordList);
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                // On a non-200 code no history is requested and the current list is shown.
                if (response.getCode() == 200) {
                    String requestPath = request.getPath();
                    String content = response.getData().toString();
                    if (requestPath.equals(Constants_.PATH_GET_PROPERTIES)) {
                        MyLog.e(TAG, "getProperties onResponse  = " + content);
                        // Only the parse is done here; nothing from the properties is stored, and
                        // loading history does not depend on their values.
                        JSONObject.parseObject(content);
                        // A start of 0 asks for the whole history from the epoch up to now.
                        start = 0L;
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
    public void onClick(View v) {
        if (v.getId() == R.id.image_back) {
            finish();
        }

    }

    private void getHistoryRecord() {
        // params is shared with getProperties, so it is cleared first to drop the tag entry. The
        // map is refilled on every page because end changes.
        params.clear();
        params.put(Constants_.KEY_IOT_ID, iotId);
        params.put("identifier", "CleanHistory");
        params.put("start", start);
        params.put("end", end);
        // Asks for at most 200 items per page, newest first. The same 200 is checked after the
        // response to decide whether another page is needed.
        params.put("limit", 200);
        params.put("order", "desc");
        requestManager.send(Constants_.PATH_TIMELINE_GET, Constants_.API_VERSION_1_0_0, params, new MyRequestListener() {

            @Override
            public void onFailure(IoTRequest request, Exception e) {
                MyLog.e(TAG, "getHistoryRecord onFailure e = " + e.toString());
                showList(recordList);
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                try {

                    // A non-200 code here shows whatever has been collected so far and
                    // dismisses the loading dialog.
                    if (response.getCode() == 200) {
                        String content = response.getData().toString();
                        MyLog.e(TAG, "getHistoryRecord onResponse content =  " + content);
                        JSONObject contentObject = JSONObject.parseObject(content);
                        JSONArray items = contentObject.getJSONArray("items");
                        if (items.size() > 0) {
                            for (int i = 0; i < items.size(); i++) {
                                JSONObject jsonObject = items.getJSONObject(i);
                                // Each item's data field is itself a JSON string, so it is parsed
                                // a second time to reach the packet fields. Items without
                                // StartTime are skipped.
                                JSONObject dataObject = JSONObject.parseObject(jsonObject.getString("data"));
                                if (dataObject.containsKey("StartTime")) {
                                    Long time = dataObject.getLong("StartTime");

                                    int id = dataObject.getIntValue("PackId");
                                    int num = dataObject.getIntValue("PackNum");
                                    MyLog.e(TAG, "packId =  " + id);
                                    MyLog.e(TAG, "PackNum =  " + num);
                                    // A cleaning run's map arrives as PackNum packets, each tagged
                                    // with a 1-based PackId and sharing the run's StartTime.
                                    // Example: the first packet seen has StartTime T, PackId 2 and
                                    // PackNum 3, so a new 3-slot array gets slot 1. A later packet
                                    // with T and PackId 1 finds the index of T and fills slot 0 of
                                    // that same array. The first packet seen fixes the array
                                    // length, and a PackId outside 1..length throws, which the
                                    // catch turns into showing the list collected so far.
                                    if (startTimeList.contains(time)) {
                                        int index = startTimeList.indexOf(time);
                                        String[] splitCoordinates = dataList.get(index);
                                        splitCoordinates[id - 1] = dataObject.getString("CleanMapData");
                                        recordList.get(index).setHistoryData(dataList.get(index));
                                    } else {
                                        startTimeList.add(time);
                                        String[] arr = new String[num];
                                        arr[id - 1] = dataObject.getString("CleanMapData");
                                        dataList.add(arr);

                                        // The summary fields come from whichever packet of the run
                                        // arrives first; later packets only add map data.
                                        HistoryRecord record = new HistoryRecord();
                                        record.setLineSpace("");
                                        record.setStart_time(dataObject.getLong("StartTime"));
                                        record.setWork_time(dataObject.getIntValue("CleanTotalTime"));
                                        record.setClean_area(dataObject.getIntValue("CleanTotalArea"));
                                        record.setHistoryData(arr);
                                        recordList.add(record);
                                    }
                                }
                            }
                            // Items arrive in descending time order, so the last item holds the
                            // oldest timestamp of this page.
                            long last = items.getJSONObject(items.size() - 1).getLong("timestamp");

                            // a full page means there may be more; fetch the next page ending at the last timestamp
                            if (items.size() == 200) {
                                end = last;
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
                    // Any parse or index error stops paging and shows whatever records were
                    // gathered before it.
                    e.printStackTrace();
                    showList(recordList);
                }

            }

        });
    }

    /**
     * 显示列表
     */
    public void showList(ArrayList<HistoryRecord> list) {
        // The update is posted through wh instead of being run directly, because showList is
        // called from request callbacks. The adapter was given recordList at construction, and
        // that list is filled in place, so only notifyDataSetChanged is called.
        wh.post(() -> {
            DialogUtils.dismiss(dialog);
            if (list.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                tv_noRecord.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                tv_noRecord.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Scratch arrays for bubbleSort, rebuilt on each call with the list's size.
     */
    private Long start_time[];
    private HistoryRecord record_sort[];

    /**
     * Reorders the given list in place so that start times run from newest to oldest, swapping
     * times and records together. Example: for times 5, 9, 7, the first pass gives 9, 5, 7 and
     * then 9, 7, 5; the second pass finds 9 before 7 and leaves it. Equal times are never swapped,
     * so their order is kept.
     */
    public void bubbleSort(ArrayList<HistoryRecord> recordList) {
        int len = recordList.size();
        start_time = new Long[len];
        record_sort = new HistoryRecord[len];
        for (int x1 = 0; x1 < len; x1++) {
            start_time[x1] = recordList.get(x1).getStart_time();
            record_sort[x1] = recordList.get(x1);
        }
        for (int x = 0; x < start_time.length - 1; x++) {
            for (int y = 0; y < start_time.length - x - 1; y++) {
                if (start_time[y] < start_time[y + 1]) {
                    long temp = start_time[y];
                    HistoryRecord tempRecord = record_sort[y];
                    start_time[y] = start_time[y + 1];
                    record_sort[y] = record_sort[y + 1];
                    start_time[y + 1] = temp;
                    record_sort[y + 1] = tempRecord;
                }
            }
        }
        // The list is cleared and refilled rather than replaced, so any holder of the same list
        // object sees the sorted order.
        recordList.clear();
        for (int x2 = 0; x2 < len; x2++) {
            recordList.add(record_sort[x2]);
        }
    }
}
