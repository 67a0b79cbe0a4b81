/*
 * Shows one cleaning-history record: its start and stop reasons as text and its saved map drawn in
 * a MapView. Callers use startActivity to pass the record as a Serializable extra. onCreate reads
 * it back, builds the map view in code and adds one graph decoded from the record's history data.
 */
package com.brilerel.robot.activity.x801;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilerel.robot.R;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.entity.HistoryRecord;
import com.brilerel.robot.entity.SaveMapData;
import com.brilerel.robot.ui.map.MapView;
import com.brilerel.robot.ui.map.graph.Graph;
import com.brilerel.robot.ui.map.graph.SaveMapGraph;
import com.brilerel.robot.utils.DataUtils;
import com.brilerel.robot.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class HistoryDetailActivity801 extends BaseActivity {
    private static final String TAG_RECORD = "TAG_RECORD";
    private RelativeLayout rl_map;
    private HistoryRecord historyRecord;
    private MapView mMapView;
    /**
     * List handed to the map view; getDataAndUpdateUI adds the single SaveMapGraph to it.
     */
    private List<Graph> graphs = new ArrayList<>();
    private TextView tv_start_reason,tv_stop_reason;
    /**
     * Puts the record under TAG_RECORD, the same key that initData reads back with
     * getSerializableExtra.
     */
    public static void startActivity(Activity activity,HistoryRecord historyRecord){
        Intent intent = new Intent(activity, HistoryDetailActivity801.class);
        intent.putExtra(TAG_RECORD, historyRecord);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_detail_801);

        // initView must run first, because initData writes into the reason views and the map
        // container that initView looks up.
        initView();
        initData();
    }


    private void initView() {
        findViewById(R.id.image_back).setOnClickListener(v -> finish());
        rl_map = findViewById(R.id.rl_map);

        tv_start_reason = findViewById(R.id.tv_start_reason_text);
        tv_stop_reason = findViewById(R.id.tv_stop_reason_text);
    }

    private void initData() {
        historyRecord = (HistoryRecord) getIntent().getSerializableExtra(TAG_RECORD);
        tv_start_reason.setText(DisplayUtil.getStartReason(this,historyRecord.getStart_reason()));
        tv_stop_reason.setText(DisplayUtil.getStopReason(this,historyRecord.getStop_reason()));

        mMapView = new MapView(this);
        // The map view is created in code and sized to fill rl_map.
        mMapView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        rl_map.addView(mMapView);
        mMapView.setGraphs(graphs);

        //双击改变比例
        mMapView.setDoubleClickScale(true);
        getDataAndUpdateUI();
    }

    private void getDataAndUpdateUI() {
        // The record's history data is decoded into SaveMapData, wrapped in a SaveMapGraph and
        // added to graphs; notifyDataChanged then asks the view to redraw.
        SaveMapData saveMap = DataUtils.decodeSaveMapData(historyRecord.getHistoryData(), true,true);
        SaveMapGraph saveMapGraph = new SaveMapGraph();
        saveMapGraph.setSaveMapData(saveMap);//数据存Map，用于MapView 绘制
        graphs.add(saveMapGraph);
        mMapView.notifyDataChanged();
    }

}
