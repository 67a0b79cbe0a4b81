/*
 * Binds cleaning-history records to list rows that show work duration, cleaned area, and start
 * date and time, and passes row taps to one listener. Each bind reads the record at the given
 * position and puts its values into string resources. It formats the start time twice with
 * generateTime, once with a date pattern and once with a time pattern, both taken from resources.
 * The list is held by reference, so the row count and contents follow its current state.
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

public class HistoryAdapter_New extends RecyclerView.Adapter<HistoryAdapter_New.MyViewHolder> {

    Context context;
    ArrayList<HistoryRecord> records;
    LayoutInflater inflater;
    private OnClickListener mOnClickListener;

    public HistoryAdapter_New(Context context, ArrayList<HistoryRecord> records) {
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
        // Clean area is divided by 100 as a double, so a stored 1234 shows as 12.34 and 500 as
        // 5.0.
        holder.tv_area.setText(context.getString(R.string.history_aty_clean_area, String.valueOf((record.getClean_area() / (double)100))));

        long start_time = record.getStart_time();
        String date = generateTime(start_time, context.getString(R.string.history_adapter_month_day));
        String time = generateTime(start_time, context.getString(R.string.history_adapter_hour_minute));

        holder.tv_date.setText(date);
        holder.tv_time.setText(time);

        // The tap reports the position captured at this bind. The listener is called without a
        // null check, so setOnClickListener must run before the first tap.
        holder.rl_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnClickListener.onContentClick(position);
            }
        });
    }

    /**
     * Start time is read as seconds and multiplied by 1000 because Date takes milliseconds. Each
     * call builds a new formatter that uses the default locale and time zone.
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
     * Looks up the row's views once per inflated row, so binding only sets text and listeners.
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
