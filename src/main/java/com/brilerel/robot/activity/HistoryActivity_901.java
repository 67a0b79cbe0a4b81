/*
 * Shows a device's cleaning history as a list, using records already decoded by RequestCenter.
 * onCreate builds the views, reads the bound device id and product key from preferences, creates
 * the loading dialog and then requests the last seven days of history in one call of up to 200
 * records. Success appends the decoded records, while failure leaves the list as it is. Both
 * outcomes end in showList, which dismisses the dialog and picks either the list or the
 * empty-state text. Tapping a row opens the detail screen with that record.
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

import com.aliyun.iot.aep.sdk.threadpool.WeakHandler;
import com.brilerel.robot.R;
import com.brilerel.robot.adapter.HistoryAdapter_x901;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.entity.HistoryRecord;
import com.brilerel.robot.request.RequestCenter;
import com.brilerel.robot.request.RequestManager;
import com.brilerel.robot.request.response.HistoryCallback;
import com.brilerel.robot.utils.Constants_;
import com.brilerel.robot.utils.DialogUtils;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.SpUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HistoryActivity_901 extends BaseActivity implements View.OnClickListener {

    private final String TAG = HistoryActivity_901.class.getSimpleName();
    private Context context;

    private ImageView image_back;

    private RecyclerView recyclerView;

    private TextView tv_noRecord;

    private Dialog dialog;

    private HistoryAdapter_x901 adapter;
    private ArrayList<HistoryRecord> recordList;

    String iotId, productKey;
    HashMap<String, Object> params;
    RequestManager requestManager;
    WeakHandler wh = new WeakHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        // initView sets context before getDevInfo reads preferences with it. The dialog is created
        // before the request so that showList always has a dialog to dismiss.
        initView();
        getDevInfo();
        showLoadingDialog();
        getHistoryRecord();
    }

    private void initView() {
        context = this;
        recordList = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        image_back = (ImageView) findViewById(R.id.image_back);
        image_back.setOnClickListener(this);
        tv_noRecord = (TextView) findViewById(R.id.tv_noRecord);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new HistoryAdapter_x901(context, recordList);
        recyclerView.setAdapter(adapter);
        adapter.setOnClickListener(new HistoryAdapter_x901.OnClickListener() {
            @Override
            public void onContentClick(int position) {
                MyLog.e(TAG, "2321444 bf:" + position);
                Intent intent = new Intent(HistoryActivity_901.this, HistoryDetailActivity_901.class);
                Bundle bundle = new Bundle();
                // The record is passed as a Serializable extra, so HistoryRecord has to implement
                // Serializable for this cast to succeed.
                bundle.putSerializable("Record", (Serializable) recordList.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
                MyLog.e(TAG, "2321444 af:" + position);
            }
        });
    }

    public void getDevInfo() {
        params = new HashMap<>();
        requestManager = new RequestManager();
        iotId = SpUtils.getSpString(context, Constants_.KEY_IOT_ID);
        productKey = SpUtils.getSpString(context, "ProductKeyBind");
    }


    /**
     * 展示加载对话框
     */
    public void showLoadingDialog() {
        dialog = DialogUtils.createLoadingDialog(this);
    }

    private void getHistoryRecord() {
        long end = System.currentTimeMillis();
        // the last seven days
        long start = System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 7;
        RequestCenter.getCleanHistory(iotId, start, end, 200, new HistoryCallback() {
            @Override
            public void onDecodeSuccess(List<HistoryRecord> list) {
                MyLog.e(TAG, "getHistoryRecord==:" + list.size());
                // recordList is the list the adapter was built with, so the results are appended
                // to it rather than assigned.
                recordList.addAll(list);
                showList(recordList);
            }

            @Override
            public void onFailure(Exception e) {
                MyLog.e(TAG, "getHistoryRecord failed: " + e);
                showList(recordList);
            }
        });
    }


    /**
     * 显示列表
     */
    public void showList(ArrayList<HistoryRecord> list) {
        // Called with recordList from both callbacks. After a failure with nothing loaded, the
        // list is empty and the no-record text is shown.
        DialogUtils.dismiss(dialog);
        if (list.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            tv_noRecord.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            tv_noRecord.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_back) {
            finish();
        }
    }
}
