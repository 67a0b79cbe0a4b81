/*
 * Shows one cleaning-history record: the start and stop reasons come from the first two bytes of
 * the first Base64 map chunk and are shown through DeviceUtils.setCleanReason. The map itself is
 * drawn by a HistoryDetailView800 built from the stored "subdomain" preference and the raw chunk
 * list. onCreate runs getData and decodeData before initView, because initView consumes the
 * context, subdomain, list and reasons they set.
 */
package com.brilerel.robot.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilerel.robot.R;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.ui.HistoryDetailView800;
import com.brilerel.robot.utils.DeviceUtils;
import com.brilerel.robot.utils.SpUtils;

import java.util.ArrayList;

public class HistoryDetailActivity_800 extends BaseActivity implements View.OnClickListener{

    private final String TAG = HistoryDetailActivity_800.class.getSimpleName();
    private Context context;
    private ImageView image_back;
    private TextView tv_start_reason, tv_stop_reason;
    private ArrayList<Byte> byteList;
    private ArrayList<String> mapList;
    private String subdomain;
    private int lengths;
    private LinearLayout.LayoutParams params;
    private int startReason,stopReason;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_detail_900);

        getData();
        decodeData();
        initView();
    }

    private void initView() {
        tv_start_reason = (TextView) findViewById(R.id.tv_start_reason);
        tv_stop_reason = (TextView) findViewById(R.id.tv_stop_reason);

        RelativeLayout rl_map = (RelativeLayout) findViewById(R.id.rl_map);
        //显示开始和停止清扫原因
        DeviceUtils.setCleanReason(context,startReason,stopReason,tv_start_reason,tv_stop_reason);
        //显示地图
        HistoryDetailView800 detailView = new HistoryDetailView800(HistoryDetailActivity_800.this,subdomain,mapList);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        detailView.setLayoutParams(params);
        // The map view fills rl_map and receives the chunk list still Base64-encoded.
        rl_map.addView(detailView);
        image_back = (ImageView) findViewById(R.id.image_back);
        image_back.setOnClickListener(this);
    }

    private void getData() {
        // Assigned here because initView passes it to setCleanReason.
        context = HistoryDetailActivity_800.this;
        subdomain = SpUtils.getSpString(HistoryDetailActivity_800.this,"subdomain");
        Intent intent = getIntent();
        if(intent!=null) {
            Bundle extras = intent.getExtras();
            if(extras!=null) {
                mapList = extras.getStringArrayList("mapList");
            }
        }
    }

    /**
     * 解码数据
     */
    private void decodeData() {
        if(mapList != null) {
            // Only the first chunk is decoded and only its first two bytes read; Java bytes are
            // signed, so stored values above 127 come out negative, and a missing or empty list
            // leaves both reasons 0.
            if(mapList != null && mapList.size()>0) {
                byte[] bytes = Base64.decode(mapList.get(0), Base64.DEFAULT);
                startReason = bytes[0];
                stopReason = bytes[1];
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
        }
    }
}
