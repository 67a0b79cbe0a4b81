/*
 * Lets the user pick one entry from the language string array and saves it as the KEY_BEEP_TYPE
 * property. Entries are numbered from 1, and the current choice comes in and goes out through the
 * TAG_BEEP_TYPE extra. On success it returns the chosen number and closes; on failure it only
 * closes the loading dialog.
 */
package com.brilerel.robot.activity.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.brilerel.robot.R;
import com.brilerel.robot.adapter.LanguageAdapter;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.request.RequestCenter;
import com.brilerel.robot.request.response.MyResponse;
import com.brilerel.robot.request.response.RequestCallback;
import com.brilerel.robot.utils.Constants_;
import com.brilerel.robot.utils.DialogUtils;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.SpUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 语音
 */
public class LanguageActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "LanguageActivity";

    public static final String TAG_BEEP_TYPE = "progress";

    private LanguageAdapter adapter;
    private List<String> dataList;
    /**
     * The value sent for each list index: key[i] is i + 1.
     */
    private int[] key;
    private RecyclerView recyclerView;
    private Dialog loadingDialog;
    private String iotId;

    public static void startActivity(Activity activity, int progress, int requestCode) {
        Intent intent = new Intent(activity, LanguageActivity.class);
        intent.putExtra(TAG_BEEP_TYPE, progress);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_setting);
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.image_back).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
        recyclerView = findViewById(R.id.recycler_view);

    }

    private void initData() {
        // The extra holds a 1-based number. A missing extra gives 0.
        int progress = getIntent().getIntExtra(TAG_BEEP_TYPE, 0);
        iotId = SpUtils.getSpString(this, Constants_.KEY_IOT_ID);
        loadingDialog = DialogUtils.createLoadingDialog_(this);
        dataList = Arrays.asList(getResources().getStringArray(R.array.array_language));
        key = new int[dataList.size()];
        for (int i = 0; i < dataList.size(); i++) {
            key[i] = i + 1;
        }
        MyLog.e(TAG, Arrays.toString(dataList.toArray()));
        // Values outside 1 to the list size become 0. The adapter then receives position - 1, so 0
        // becomes -1 and 2 selects index 1.
        if (progress <= 0 || progress > dataList.size()) progress = 0;
        adapter = new LanguageAdapter(this, dataList, progress - 1);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.tv_save:
                saveChoose();
                break;
            default:
                break;
        }
    }

    public void saveChoose() {
        // The adapter's selected index is turned into its 1-based number through key. For example,
        // index 0 is sent as 1.
        final int position = adapter.getCurrentPosition();
        loadingDialog.show();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(Constants_.KEY_BEEP_TYPE, key[position]);
        RequestCenter.setProperties(iotId, jsonObject, new RequestCallback() {
            @Override
            public void onSuccess(MyResponse response) {
                DialogUtils.closeDialog(loadingDialog);//关闭对话框
                // Returns the same number that was written to the device.
                LanguageActivity.this.setResult(Activity.RESULT_OK, new Intent().putExtra(TAG_BEEP_TYPE, key[position]));
                finish();
            }

            @Override
            public void onFailure(Exception e) {
                DialogUtils.closeDialog(loadingDialog);//关闭对话框
            }
        });
    }
}
