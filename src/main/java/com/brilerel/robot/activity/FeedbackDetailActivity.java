/*
 * Shows one feedback topic as a chat-style thread and lets the user add replies. onCreate runs
 * initView, initData and getRecordById in that order. initData needs the RecyclerView found by
 * initView, and the request needs the params map and RequestManager created in initData.
 * getRecordById refills the JSON array shared with ChatAdapter from the server. send posts a new
 * reply and then calls getRecordById again, so the thread is redrawn from the server's copy. Both
 * requests reuse one params map.
 */
package com.brilerel.robot.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.threadpool.WeakHandler;
import com.brilerel.robot.R;
import com.brilerel.robot.adapter.ChatAdapter;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.request.MyRequestListener;
import com.brilerel.robot.request.RequestManager;
import com.brilerel.robot.utils.Constants_;
import com.brilerel.robot.utils.MyLog;

import java.util.HashMap;

public class FeedbackDetailActivity extends BaseActivity implements View.OnClickListener {
    final String TAG = "FeedbackDetailActivity";
    Context context;
    RecyclerView recyclerView;
    EditText et_content;
    Button bt_send;
    RequestManager requestManager;
    JSONArray mJsonArray;
    ChatAdapter adapter;
    ImageView image_back;
    /**
     * Topic id from the intent; it is 0 when the "feedbackTopicId" extra is absent.
     */
    Long topicId;
    /**
     * Shared by both requests; each call clears it first so keys from the other request are not
     * sent.
     */
    HashMap<String, Object> params;
    String mobileSystem, mobileModel, appVersion;
    StringBuilder sb = new StringBuilder();
    /**
     * Request callbacks hand their UI updates to this handler instead of touching views directly.
     */
    WeakHandler wh = new WeakHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_detail);
        initView();
        initData();
        getRecordById();
    }

    public void initView() {
        context = this;
        bt_send = findViewById(R.id.bt_send);
        et_content = findViewById(R.id.et_content);
        image_back = findViewById(R.id.image_back);
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        image_back.setOnClickListener(this);
        bt_send.setOnClickListener(this);
    }

    public void initData() {
        params = new HashMap<>();
        requestManager = new RequestManager();
        Intent intent = getIntent();
        topicId = intent.getLongExtra("feedbackTopicId", 0);
        // Device and app-version details come from the record list and are sent back with every
        // reply.
        mobileSystem = intent.getStringExtra("mobileSystem");
        mobileModel = intent.getStringExtra("mobileModel");
        appVersion = intent.getStringExtra("appVersion");

        // Starts empty. The adapter keeps this same array, so later clears and adds in
        // getRecordById change what it shows once it is notified.
        mJsonArray = new JSONArray();
        adapter = new ChatAdapter(context, mJsonArray);
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                super.onScrolled(recyclerView, dx, dy);
                // Hide the keyboard when scrolling up through the history
                if (dy < -10) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
                }
            }
        });
    }

    public void getRecordById() {
        params.clear();
        params.put("feedbackTopicId", topicId);
        requestManager.send(Constants_.PATH_GET_BY_TOPICID, "1.0.1", params, new MyRequestListener() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                MyLog.e(TAG, "getRecordById onFailure e = " + e.toString());
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse iotResponse) {
                // Only code 200 updates the thread. Other codes leave the current list unchanged,
                // and failures are only logged.
                if (iotResponse.getCode() == 200) {
                    String data = iotResponse.getData().toString();
                    MyLog.e(TAG, "getRecordById onResponse data = " + data);
                    JSONObject jsonObject = JSONObject.parseObject(data);
                    JSONArray jsonArray = jsonObject.getJSONArray("feedBackReplyList");
                    mJsonArray.clear();
                    // With no replies yet, the topic's own creation time and content become a
                    // single entry, so the thread is not blank.
                    if (jsonArray.size() == 0) {
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("gmtCreate", jsonObject.getLongValue("gmtCreate"));
                        jsonObject1.put("content", jsonObject.getString("content"));
                        mJsonArray.add(jsonObject1);
                    } else {
                        // Replies are added in the reverse of the server's order. For replies r0,
                        // r1, r2 the list becomes r2, r1, r0, and the view then scrolls to r0, the
                        // last item.
                        for (int i = jsonArray.size() - 1; i >= 0; i--) {
                            mJsonArray.add(jsonArray.getJSONObject(i));
                        }
                    }
                    // Notifying and scrolling go through wh because this runs in the request
                    // callback, not from a view event.
                    wh.post(() -> {
                        adapter.notifyDataSetChanged();
                        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.bt_send:
                // Whitespace-only input trims to empty and is ignored. The field is cleared before
                // sending, whether or not the request later succeeds.
                String content = et_content.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    et_content.setText("");
                    send(content);
                }
        }
    }

    /**
     * Posts a reply of type 1 under this topic, with the device details from the intent. On a 200
     * response the whole thread is fetched again rather than the text being appended locally;
     * failures are only logged.
     */
    public void send(String content) {
        params.clear();
        params.put("type", 1);
        params.put("content", content);
        params.put("topicid", topicId);
        params.put("mobileSystem", mobileSystem);
        params.put("mobileModel", mobileModel);
        params.put("appVersion", appVersion);
        requestManager.send(Constants_.PATH_FEEDBACK_ADD, "1.0.1", params, new MyRequestListener() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                MyLog.e(TAG, "send onFailure e = " + e.toString());
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse iotResponse) {
                if (iotResponse.getCode() == 200) {
                    getRecordById();
                }
            }
        });
    }

}
