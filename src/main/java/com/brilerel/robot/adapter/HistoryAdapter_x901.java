/*
 * Binds cleaning-history records to rows that show duration, cleaned area, and the start date and
 * time, and reports row taps through an optional listener. onBindViewHolder reads the record at
 * the position, fills string resources, and calls generateTime twice on the start time with a date
 * pattern and a time pattern from resources. The list is kept by reference, so changes to it show
 * up after the adapter is notified.
 */
package com.brilerel.robot.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilerel.robot.R;
import com.brilerel.robot.entity.HistoryRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HistoryAdapter_x901 extends RecyclerView.Adapter<HistoryAdapter_x901.MyViewHolder> {

    Context context;
    ArrayList<HistoryRecord> records;
    LayoutInflater inflater;
    private OnClickListener mOnClickListener;

    public HistoryAdapter_x901(Context context, ArrayList<HistoryRecord> records) {
        this.context = context;
        this.records = records;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(inflater.inflate(R.layout.layout_histroy_item, null));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        HistoryRecord record = records.get(position);

        // Work time is divided by 60 before it goes into the clean-time text.
        holder.tv_duration.setText(context.getString(R.string.history_aty_clean_time, String.valueOf(record.getWork_time()/60)));
        // Clean area is shown exactly as stored.
        holder.tv_area.setText(context.getString(R.string.history_aty_clean_area, String.valueOf(record.getClean_area())));

        long start_time = record.getStart_time();
        String date = generateTime(start_time, context.getString(R.string.history_adapter_month_day));
        String time = generateTime(start_time, context.getString(R.string.history_adapter_hour_minute));

        holder.tv_date.setText(date);
        holder.tv_time.setText(time);

        holder.rl_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored until setOnClickListener has supplied a listener. Otherwise the
                // listener gets the position captured at this bind.
                if (mOnClickListener != null) {
                    mOnClickListener.onContentClick(position);
                }
            }
        });
    }

    /**
     * The value is taken as seconds and multiplied by 1000 to give Date its milliseconds; for
     * example, 60 becomes 60000. A fresh formatter per call applies the default locale and time
     * zone.
     */
    public String generateTime(long time, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(new Date(time * 1000));
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * Finds the row's text views and clickable container once, so later binds only update them.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {


        TextView tv_date, tv_time, tv_area, tv_duration;
        RelativeLayout rl_content;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_area = (TextView) itemView.findViewById(R.id.tv_area);
            tv_duration = (TextView) itemView.findViewById(R.id.tv_duration);
            rl_content = (RelativeLayout) itemView.findViewById(R.id.rl_content);
        }
    }

    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    public interface OnClickListener{
        void onContentClick(int position);
    }
}
