/*
 * Shows cleaning history records in a ListView, one row per HistoryRecord with its start date,
 * start time, work duration and cleaned area. getView recycles rows through a Holder kept as the
 * view's tag. generateTime turns the start time, in seconds, into text using the month-day and
 * hour-minute patterns from resources. The list is read in place, so entries changed by the caller
 * show on the next redraw.
 */
package com.brilerel.robot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilerel.robot.R;
import com.brilerel.robot.entity.HistoryRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HistoryAdapter extends BaseAdapter {
    private final String TAG= HistoryAdapter.class.getSimpleName();
    private  ArrayList<HistoryRecord> recordArrayList;
    private  Context context;
    private LayoutInflater inflater;
    public HistoryAdapter(Context context, ArrayList<HistoryRecord> recordArrayList){
        this.context =context;
        this.recordArrayList=recordArrayList;
        inflater =LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return recordArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return recordArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // Only a new row inflates history_list_item and looks up its views; a recycled row reuses
        // the Holder from its tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.history_list_item, null);
            holder.tv_startData = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tv_startTime = (TextView) convertView.findViewById(R.id.tv_time);

            holder.tv_workTime = (TextView) convertView.findViewById(R.id.tv_duration);
            holder.tv_cleanArea = (TextView) convertView.findViewById(R.id.tv_cleanArea);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        HistoryRecord info = recordArrayList.get(position);
        // The duration label, a space, the work time divided by 60 and the "min" suffix are joined
        // into one string.
        holder.tv_workTime.setText(context.getString(R.string.history_adapter_duration)+" "+(info.getWork_time()/60)+"min");
        // The area is appended as stored, with a ㎡ suffix and no rounding here.
        holder.tv_cleanArea.setText(context.getString(R.string.history_adapter_clean_area)+" "+info.getClean_area()+"㎡");
        // The start time is in seconds, and both formatted strings come from this one value.
        long start_time = info.getStart_time();
        String data = generateTime(start_time,context.getString(R.string.history_adapter_month_day));
        String time = generateTime(start_time,context.getString(R.string.history_adapter_hour_minute));
        holder.tv_startData.setText(data);
        holder.tv_startTime.setText(time);
        return convertView;
    }
    public  String generateTime(long times, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // Converts seconds to milliseconds, so 1000 becomes 1000000 ms.
        // ErrorAdapter.generateTime converts the same way.
        return format.format(new Date(times * 1000));
    }

    /**
     * Holds the row's four text views so a recycled row skips the view lookups.
     */
    class Holder {
        TextView  tv_startData,tv_startTime,tv_workTime,tv_cleanArea;

    }
}
