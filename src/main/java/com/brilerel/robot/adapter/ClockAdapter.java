/*
 * Binds a list of NewClockInfo to schedule rows and forwards taps to a listener. The 12/24-hour
 * choice is read once in the constructor and used for every bind. onBindViewHolder formats the
 * time, sets the switch and status from the open flag, and attaches click handlers that pass the
 * row position to the listener set by setListener. Without a listener, taps do nothing.
 */
package com.brilerel.robot.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilerel.robot.R;
import com.brilerel.robot.entity.NewClockInfo;
import com.brilerel.robot.holder.ClockViewHolder;
import com.brilerel.robot.utils.TimeUtil;

import java.util.ArrayList;

/**
 * Lists one schedule per weekday (NewClockInfo): the day, the time and an on/off switch. A tap on
 * the row opens the time picker, a tap on the switch toggles the schedule; both go to the listener.
 */
public class ClockAdapter extends RecyclerView.Adapter<ClockViewHolder> {

    private Context context;
    /**
     * Held by reference, so changes the caller makes show up after a notify call.
     */
    private ArrayList<NewClockInfo> clockInfos;
    private OnItemClickListener mListener;
    /**
     * Read only once, so a change to the phone's clock setting is applied only when a new adapter
     * is built.
     */
    private boolean is24HourFormat;

    public ClockAdapter(Context context, ArrayList<NewClockInfo> clockInfos) {
        this.context = context;
        this.clockInfos = clockInfos;
        is24HourFormat = DateFormat.is24HourFormat(context);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
        void onSwitchClick(int position);
    }

    /**
     * Can be set or replaced at any time; null silences both click kinds.
     */
    public void setListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public ClockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ClockViewHolder holder = new ClockViewHolder(LayoutInflater.from(context).inflate(R.layout.clock_list_item, parent, false));
        // These rows cannot be deleted, so the swipe menu is hidden.
        holder.delete.setVisibility(View.GONE);
        return holder;
    }

    @Override
    public void onBindViewHolder(ClockViewHolder holder, int position) {
        NewClockInfo info = clockInfos.get(position);
        int hour = info.getHour();
        int minute = info.getMinute();
        if (is24HourFormat) {
            holder.tv_time.setText(TimeUtil.getShowTime(hour, minute));
            holder.tv_pm_am.setVisibility(View.GONE);
        } else {
            // 13:05 shows as 1:05 pm, 12:00 as 12:00 pm, 0:30 as 12:30 am.
            holder.tv_time.setText(TimeUtil.getShowTime(hour > 12 ? hour - 12 : hour == 0 ? 12 : hour, minute));
            // 12 and above reads pm, so 12:00 is pm and 0:30 is am.
            holder.tv_pm_am.setText(hour >= 12 ? context.getString(R.string.clock_aty_pm) : context.getString(R.string.clock_aty_am));
        }
        holder.tv_repeat.setText(info.getWeek());
        // Only 1 counts as on; any other value shows the switch off.
        boolean isOpen = info.getOpen() == 1;
        holder.image_switch.setSelected(isOpen);
        holder.tv_status.setText(isOpen ? context.getString(R.string.clock_aty_open) : context.getString(R.string.clock_aty_close));
        // Each handler passes the position given to this bind call.
        holder.content.setOnClickListener(view -> {
            if (mListener != null) mListener.onItemClick(position);
        });
        holder.image_switch.setOnClickListener(view -> {
            if (mListener != null) mListener.onSwitchClick(position);
        });
    }

    @Override
    public int getItemCount() {
        return clockInfos.size();
    }
}
