/*
 * Fetches one robot's cleaning records from its cloud service, shows them in a list and opens a
 * detail screen for a tapped row. onCreate binds the adapter to the records list and then calls
 * loadHistory, which shows a loading dialog and sends the request. Both callbacks close the dialog
 * and pass a list to showRecords, which refills records in place and updates the adapter and the
 * empty-list label. openDetail copies a record's map strings and reasons into an Intent for the
 * class that detailActivity returns, which subclasses can change.
 */
package com.brilerel.robot.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACMsg;
import com.accloud.service.ACObject;
import com.brilerel.robot.R;
import com.brilerel.robot.adapter.HistoryAdapter;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.entity.HistoryRecord;
import com.brilerel.robot.utils.DeviceUtils;
import com.brilerel.robot.utils.DialogUtils;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.OderByTime;
import com.brilerel.robot.utils.SpUtils;
import com.brilerel.robot.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Cleaning records of the AbleCloud robot whose "subdomain" and "deviceId" are stored in the
 * preferences, newest first, read from the product's cloud service (searchCleanHistory). A tap
 * opens the record's map and reasons.
 */
public class HistoryActivity extends BaseActivity {
    /**
     * Taken from the runtime class, so a subclass logs under its own name.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * The adapter holds this same instance, so it is cleared and refilled in place and never
     * replaced; the item click also reads from it by position.
     */
    private final ArrayList<HistoryRecord> records = new ArrayList<>();
    private HistoryAdapter adapter;
    private View tv_noRecord;
    /**
     * Kept in a field so the callbacks and onDestroy can all dismiss it.
     */
    private Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_ac);
        findViewById(R.id.image_back).setOnClickListener(v -> finish());
        tv_noRecord = findViewById(R.id.tv_noRecord);
        ListView listView = findViewById(R.id.lv_history);
        adapter = new HistoryAdapter(this, records);
        listView.setAdapter(adapter);
        // The row position indexes records directly, which relies on the adapter's rows following
        // the order of this list.
        listView.setOnItemClickListener((parent, view, position, id) -> openDetail(records.get(position)));
        // Runs last, so the adapter and tv_noRecord are already set when a reply arrives.
        loadHistory();
    }

    /** The screen that shows one record; the 800 list opens its own. */
    protected Class<?> detailActivity() {
        return HistoryDetailActivity_790.class;
    }

    private void loadHistory() {
        String subdomain = SpUtils.getSpString(this, "subdomain");
        long deviceId = SpUtils.getLong(this, "deviceId");
        ACMsg msg = new ACMsg();
        msg.setName("searchCleanHistory");
        msg.put("device_id", deviceId);
        dialog = DialogUtils.createLoadingDialog(this);
        AC.sendToService("", DeviceUtils.getServiceName(subdomain), 1, msg, new PayloadCallback<ACMsg>() {
            @Override
            public void success(ACMsg reply) {
                DialogUtils.dismiss(dialog);
                // The dialog is closed first, even for a destroyed screen; only the view updates
                // are skipped.
                if (isDestroyed()) {
                    return;
                }
                List<ACObject> data = reply.get("data");
                // The copy lets showRecords sort and reverse without changing the reply's own
                // list; a missing "data" becomes an empty list, which shows the no-record label.
                showRecords(data == null ? new ArrayList<>() : new ArrayList<>(data));
            }

            @Override
            public void error(ACException e) {
                DialogUtils.dismiss(dialog);
                MyLog.e(TAG, "searchCleanHistory " + e);
                if (isDestroyed()) {
                    return;
                }
                ToastUtils.showErrorToast(HistoryActivity.this, e.getErrorCode());
                // An empty list on error clears earlier rows and shows the no-record label.
                showRecords(new ArrayList<>());
            }
        });
    }

    private void showRecords(List<ACObject> data) {
        Collections.sort(data, new OderByTime());
        // The reverse gives the opposite of the OderByTime order.
        Collections.reverse(data);
        // Cleared first, so a second load does not append duplicates.
        records.clear();
        for (ACObject item : data) {
            HistoryRecord record = new HistoryRecord();
            // The service gives milliseconds; the list shows seconds since 1970.
            record.setStart_time(item.getLong("start_time") / 1000);
            // Integer division truncates: 1234999 ms becomes 1234 s.
            record.setWork_time(item.getInt("work_time"));
            record.setClean_area(item.getInt("clean_area"));
            record.setStart_reason(item.getInt("start_reason"));
            record.setStop_reason(item.getInt("stop_reason"));
            List<String> maps = item.get("map_data");
            // A missing map_data gives an empty array, so Arrays.asList in openDetail never
            // receives null.
            record.setHistoryData(maps == null ? new String[0] : maps.toArray(new String[0]));
            records.add(record);
        }
        adapter.notifyDataSetChanged();
        tv_noRecord.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void openDetail(HistoryRecord record) {
        Intent intent = new Intent(this, detailActivity());
        // putStringArrayListExtra needs an ArrayList, so the fixed-size list from Arrays.asList is
        // copied into one.
        intent.putStringArrayListExtra("mapList", new ArrayList<>(Arrays.asList(record.getHistoryData())));
        intent.putExtra("start_reason", record.getStart_reason());
        intent.putExtra("stop_reason", record.getStop_reason());
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // The callbacks can also dismiss this dialog, so dismiss may be called on it twice.
        DialogUtils.dismiss(dialog);
        super.onDestroy();
    }
}
