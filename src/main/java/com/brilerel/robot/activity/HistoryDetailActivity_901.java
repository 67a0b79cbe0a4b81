/*
 * Shows one saved cleaning record. It reads the HistoryRecord passed under the "Record" extra,
 * shows its start and stop reasons through DeviceUtils.setCleanReason, and adds a
 * HistoryDetailMapView built from the record's history data to the map container. onCreate calls
 * getData before initView because the map view is built from historyData, which getData fills. The
 * back image finishes the activity.
 */
package com.brilerel.robot.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilerel.robot.R;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.entity.HistoryRecord;
import com.brilerel.robot.ui.HistoryDetailMapView;
import com.brilerel.robot.utils.DeviceUtils;
import com.brilerel.robot.utils.MyLog;

import java.util.ArrayList;

public class HistoryDetailActivity_901 extends BaseActivity implements View.OnClickListener{

	private final String TAG = HistoryDetailActivity_901.class.getSimpleName();

	private ImageView image_back;
	private TextView tv_start_reason,tv_stop_reason;
	private int startReason ;
	private int stopReason;
	private Context context;
	private int xdistence;
	private int ydistence;
	private PointF rectMid = new PointF();
	private String[] historyData;
	private ArrayList<String> mapList;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_detail_900);
		getData();
		initView();

	}

	/**
	 * Also binds the two reason TextViews and sets context, so it must run before anything that
	 * uses them. Without an intent, both reasons stay 0 and historyData stays null.
	 */
	private void getData(){
		context = this;
		tv_start_reason = (TextView) findViewById(R.id.tv_start_reason);
		tv_stop_reason = (TextView) findViewById(R.id.tv_stop_reason);
		Intent intent = getIntent();
		if (intent != null){
			HistoryRecord record = (HistoryRecord) intent.getSerializableExtra("Record");
			startReason = record.getStart_reason();
			stopReason = record.getStop_reason();
			historyData = record.getHistoryData();
			MyLog.e(TAG, "getData:" + startReason + "," + stopReason);
			DeviceUtils.setCleanReason(context, startReason, stopReason, tv_start_reason, tv_stop_reason);
		}
	}

	private void initView(){

		RelativeLayout rl_map = (RelativeLayout) findViewById(R.id.rl_map);
		// The map view is built from the record's raw history strings and is sized to fill the
		// container in both directions.
		HistoryDetailMapView mapView = new HistoryDetailMapView(context, historyData);
		mapView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		rl_map.addView(mapView);

		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.image_back:
				finish();
				break;
		}
	}
}
