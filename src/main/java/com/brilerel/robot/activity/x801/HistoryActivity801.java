/*
 * Shows the device's cleaning history as a list with pull-to-refresh and load-more. Each request
 * asks RequestCenter for up to 200 records ending at a timestamp. A refresh uses the current time
 * and replaces the list, while a load-more uses the saved endTime and appends. A full page moves
 * endTime to just before its last record, a short page marks the end of the data, and tapping a
 * row opens its detail screen.
 */
package com.brilerel.robot.activity.x801;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.brilerel.robot.R;
import com.brilerel.robot.adapter.HistoryAdapter_x800;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.entity.HistoryRecord;
import com.brilerel.robot.request.RequestCenter;
import com.brilerel.robot.request.response.HistoryCallback;
import com.brilerel.robot.utils.Constants_;
import com.brilerel.robot.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity801 extends BaseActivity {

    private static final String TAG = "HistoryActivity801";
    /**
     * Page size; a response that reports fewer records than this is taken as the last page.
     */
    private static final int DEFAULT_PAGE_SIZE = 200;
    private HistoryAdapter_x800 adapter;
    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    private ArrayList<HistoryRecord> recordList;
    /**
     * Upper time bound for the next load-more, updated only after a full page.
     */
    private long endTime;
    private String iotId;
    private TextView tv_noRecord;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_801);
        init();
    }

    private void init() {
        iotId = SpUtils.getSpString(this, Constants_.KEY_IOT_ID);
        findViewById(R.id.image_back).setOnClickListener(view -> finish());

        tv_noRecord = findViewById(R.id.tv_noRecord);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.autoRefresh();

        recordList = new ArrayList<>();
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new HistoryAdapter_x800(this, recordList);
        recyclerView.setAdapter(adapter);

        // Opens the detail screen for the record at the tapped position in recordList.
        adapter.setOnClickListener(position -> HistoryDetailActivity801.startActivity(HistoryActivity801.this,recordList.get(position)));
        refreshLayout.setOnRefreshListener(layout -> refresh(layout));
        refreshLayout.setOnLoadMoreListener((layout2) -> loadMore(layout2));

    }

    private void refresh(RefreshLayout layout) {
        // A refresh starts from the current time rather than from the saved endTime.
        getHistoryRecord(true, System.currentTimeMillis());
    }

    private void loadMore(RefreshLayout layout) {
        getHistoryRecord(false, endTime);
    }

    private void getHistoryRecord(boolean isRefresh, long endTime) {
        RequestCenter.getCleanHistory(iotId, 0, endTime, DEFAULT_PAGE_SIZE, new HistoryCallback() {
            @Override
            public void onDecodeSuccess(List<HistoryRecord> list, int size) {
                // 1: 判断是否加载完毕
                if (size < DEFAULT_PAGE_SIZE) {
                    // A short page ends paging: the matching refresh or load-more finishes with
                    // no-more-data, and endTime is left as it was.
                    if (isRefresh) {
                        refreshLayout.finishRefreshWithNoMoreData();//加载完毕了
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                } else {
                    if (isRefresh) {
                        refreshLayout.finishRefresh();//刷新成功
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                    // The next page ends one unit before the last record so that record is not
                    // fetched again; a last timestamp of 1,000 gives an endTime of 999.
                    HistoryActivity801.this.endTime = list.get(list.size() - 1).getTimestamp() - 1;// 备份最后一条记录的 时间
                }

                //数据相关
                if (isRefresh) {
                    // Refresh replaces the list, while load-more appends to it.
                    recordList.clear();
                }
                recordList.addAll(list);
                showList(recordList);
            }

            @Override
            public void onFailure(Exception e) {
                // On failure the refresh or load-more indicator is only finished as failed, and
                // the list is kept.
                if (isRefresh) {
                    refreshLayout.finishRefresh(false);//刷新失败
                } else {
                    refreshLayout.finishLoadMore(false);
                }
            }
        });
    }

    public void showList(ArrayList<HistoryRecord> historyRecords){
        // An empty list hides the RecyclerView and shows the no-record text; the adapter is
        // notified only when there are records.
        if (historyRecords.size() == 0){
            recyclerView.setVisibility(View.GONE);
            tv_noRecord.setVisibility(View.VISIBLE);
        }else {
            recyclerView.setVisibility(View.VISIBLE);
            tv_noRecord.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }
}
