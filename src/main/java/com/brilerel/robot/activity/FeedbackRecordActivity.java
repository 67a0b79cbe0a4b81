/*
 * Lists the user's feedback topics and opens the detail thread for a tapped one. Each onResume
 * calls getRecord, which shows a loading dialog and asks the server for page 1 with up to 200
 * topics. On success it fills the JSON array shared with RecordAdapter and calls showList. On
 * failure, a non-200 code, an empty list or any exception it calls showNoRecord instead. initView
 * has to run before initData and onResume because it finds the dialog, text view and RecyclerView,
 * and row taps pass the topic id and device details to FeedbackDetailActivity.
 */
package com.brilerel.robot.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.threadpool.WeakHandler;
import com.brilerel.robot.R;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.request.MyRequestListener;
import com.brilerel.robot.request.RequestManager;
import com.brilerel.robot.utils.Constants_;
import com.brilerel.robot.utils.DialogUtils;
import com.brilerel.robot.utils.MyLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class FeedbackRecordActivity extends BaseActivity {

    String TAG = "FeedbackRecordActivity";
    Context context;
    RequestManager requestManager;
    /**
     * One array owned by the activity and also held by RecordAdapter. It is cleared and refilled
     * only inside a wh post, together with the notify call.
     */
    JSONArray mJsonArray;
    RecordAdapter adapter;
    RecyclerView recyclerView;
    TextView tv_noRecord;
    /**
     * Shown at the start of each getRecord and dismissed by showList or showNoRecord.
     */
    Dialog loadDialog;
    WeakHandler wh = new WeakHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_record);
        initView();
        initData();
    }

    public void initView() {
        context = this;
        loadDialog = DialogUtils.createLoadingDialog_(context);
        tv_noRecord = findViewById(R.id.tv_noRecord);
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        findViewById(R.id.image_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        getRecord();
    }

    public void initData() {
        mJsonArray = new JSONArray();
        adapter = new RecordAdapter(mJsonArray);
        recyclerView.setAdapter(adapter);
    }

    public void getRecord() {
        loadDialog.show();
        HashMap<String, Object> params = new HashMap<>();
        // Only the first page of 200 topics is requested; any topics beyond that are not shown.
        params.put("pageSize", "200");
        params.put("pageNo", "1");
        // A new RequestManager is created for each fetch.
        requestManager = new RequestManager();
        requestManager.send(Constants_.PATH_FEEDBACK_LIST, "1.0.1", params, new MyRequestListener() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                MyLog.e(TAG, "onFailure e = " + e.toString());
                showNoRecord();
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse iotResponse) {
                try {
                    MyLog.e(TAG, "iotResponse = " + iotResponse.getData().toString());
                    // A non-200 code goes straight to the empty state without parsing the data.
                    if (iotResponse.getCode() != 200) {
                        showNoRecord();
                    } else {
                        JSONObject jsonObject = JSONObject.parseObject(iotResponse.getData().toString());
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray.size() == 0) {
                            showNoRecord();
                        } else {
                            // Clearing, copying and notifying happen in one posted task, so the
                            // array and the adapter's view of it change in a single step.
                            wh.post(() -> {
                                mJsonArray.clear();
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    mJsonArray.add(jsonArray.getJSONObject(i));
                                }
                                adapter.notifyDataSetChanged();
                                showList();
                            });
                        }
                    }
                } catch (Exception e) {
                    // Any exception while reading or parsing the response, including a missing
                    // "data" array, is logged and shown as no record.
                    MyLog.e(TAG, "e = " + e.toString());
                    showNoRecord();
                }
            }
        });
    }

    /**
     * Notifies again, shows the list, and keeps the dialog up for another 200 ms before dismissing
     * it.
     */
    public void showList() {
        wh.post(() -> {
            adapter.notifyDataSetChanged();
            recyclerView.setVisibility(View.VISIBLE);
            wh.postDelayed(() -> {
                DialogUtils.dismiss(loadDialog);
            }, 200);
        });
    }

    /**
     * Shows the "no record" text and dismisses the dialog. The list is not hidden or cleared here,
     * so rows from an earlier load stay in it.
     */
    public void showNoRecord() {
        wh.post(() -> {
            tv_noRecord.setVisibility(View.VISIBLE);
            DialogUtils.dismiss(loadDialog);
        });
    }

    /**
     * Holds the time, topic text and clickable root of one record row.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_time, tv_topic;
        RelativeLayout rootView;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_topic = itemView.findViewById(R.id.tv_topic);
            rootView = itemView.findViewById(R.id.rootView);
        }
    }

    class RecordAdapter extends RecyclerView.Adapter<MyViewHolder> {
        JSONArray jsonArray;

        public RecordAdapter(JSONArray jsonArray) {
            this.jsonArray = jsonArray;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(FeedbackRecordActivity.this.context).inflate(R.layout.item_feedback_record, parent, false);
            MyViewHolder myViewHolder = new MyViewHolder(inflate);
            return myViewHolder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // The time is the topic's gmtModified in milliseconds, formatted as month/day and
            // 24-hour time. A missing field reads as 0.
            holder.tv_time.setText(generateTime(jsonArray.getJSONObject(position).getLongValue("gmtModified"), "MM/dd HH:mm"));
            // The topic's lastFeedback text is shown as the row title.
            holder.tv_topic.setText(jsonArray.getJSONObject(position).getString("lastFeedback"));
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, FeedbackDetailActivity.class);
                    // mJsonArray and the adapter's jsonArray are the same array, so the id and the
                    // device details all come from the same row.
                    long topicId = mJsonArray.getJSONObject(position).getLongValue("id");
                    MyLog.e(TAG, "onClick topicId = " + topicId);
                    intent.putExtra("feedbackTopicId", topicId);
                    intent.putExtra("mobileSystem", jsonArray.getJSONObject(position).getString("mobileSystem"));
                    intent.putExtra("mobileModel", jsonArray.getJSONObject(position).getString("mobileModel"));
                    intent.putExtra("appVersion", jsonArray.getJSONObject(position).getString("appVersion"));
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return jsonArray.size();
        }
    }

    /**
     * Creates a new SimpleDateFormat on each call, using the device's default time zone and
     * locale.
     */
    public String generateTime(long time, String pattern) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        return formatter.format(new Date(time));
    }
}
