/*
 * Shows a list of Planning schedules as clickable rows, each with its time, clean type, mode,
 * repeat days, enable switch and loop count. The 12- or 24-hour choice is read from the system
 * setting once, in the constructor, so a change made while the adapter lives is not picked up.
 * setIsX500 has to be called before rows are created, because each MyViewHolder reads that flag in
 * its own constructor to hide the type, mode, loop and divider views. Taps on a row and on its
 * switch are reported by position to the listener given through setListener.
 */
package com.brilerel.robot.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilerel.robot.R;
import com.brilerel.robot.entity.Planning;
import com.brilerel.robot.utils.DisplayUtil;
import com.brilerel.robot.utils.TimeUtil;

import java.util.ArrayList;

public class ClockAdapter801 extends RecyclerView.Adapter<ClockAdapter801.MyViewHolder> {

    /**
     * Holds the caller's list itself, so its size and contents drive getItemCount and binding
     * directly.
     */
    private ArrayList<Planning> planingList;
    private Context context;
    private OnItemClickListener mListener;
    /**
     * Captured once from the system setting at construction and never refreshed afterward.
     */
    private boolean is24HourFormat;
    private boolean isX500;

    public ClockAdapter801(Context context, ArrayList<Planning> planingList) {
        this.context = context;
        this.planingList = planingList;
        is24HourFormat = DateFormat.is24HourFormat(context);
    }

    /**
     * Reports row taps and switch taps separately, each with the adapter position that was bound.
     */
    public interface OnItemClickListener{
        void onItemClick(int position);
        void onSwitchClick(int position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the XML root's layout parameters are not resolved
        // against the RecyclerView.
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout
                .item_clock_801, null));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        Planning planning = planingList.get(position);
        //set clean time in 24-hour or 12-hour format
        if (is24HourFormat) {
            holder.tv_time.setText(TimeUtil.getShowTime(planning.getScheduleHour(), planning.getScheduleMinutes()));
            holder.tv_apm.setVisibility(View.GONE);
        } else {
            // In 12-hour display, hours 13 to 23 lose 12 and show pm, so 13:05 shows as 1:05 pm.
            // Hour 12 stays 12 with pm. Hour 0 shows 12 with am, and hours 1 to 11 show unchanged
            // with am.
            if (planning.getScheduleHour() > 12) {
                holder.tv_time.setText(TimeUtil.getShowTime(planning.getScheduleHour() - 12, planning.getScheduleMinutes()));
                holder.tv_apm.setText(context.getString(R.string.clock_aty_pm));
            } else {
                holder.tv_time.setText(TimeUtil.getShowTime(planning.getScheduleHour() == 0 ? 12 : planning.getScheduleHour(), planning.getScheduleMinutes()));
                holder.tv_apm.setText(planning.getScheduleHour() == 12 ? context.getString(R.string.clock_aty_pm) : context.getString(R.string.clock_aty_am));
            }
        }

        holder.tv_type.setText(DisplayUtil.getType(context, planning.getScheduleType()));
        holder.tv_mode.setText(DisplayUtil.getMode(context, planning.getScheduleMode()));

        //set clean week, or once when the week is 128
        if (planning.getScheduleWeek() == 128) {
            holder.tv_week.setText(R.string.clock_aty_time_once);
        } else {
            // Any week value other than 128 is handed to DisplayUtil.getWeekStr to build the
            // repeat-days text.
            holder.tv_week.setText(DisplayUtil.getWeekStr(context, planning.getScheduleWeek()));
        }
        // Only an enable value of exactly 1 shows the switch as selected; any other value shows it
        // off.
        holder.image_status.setSelected(planning.getScheduleEnable() == 1);
        //show clean loop
        holder.tv_clean_time.setText(String.valueOf(planning.getScheduleLoop()));
        // Both lambdas capture the position at bind time and read mListener only when tapped, so
        // setListener must have been called before the first tap.
        holder.ll_clock_item.setOnClickListener(view -> mListener.onItemClick(position));
        holder.image_status.setOnClickListener(view -> mListener.onSwitchClick(position));


    }

    @Override
    public int getItemCount() {
        return planingList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        View ll_clock_item;
        TextView tv_time;
        TextView tv_apm;
        TextView tv_type;
        TextView tv_mode;
        TextView tv_week;
        ImageView image_status;
        TextView tv_clean_time;
        View view1;
        View view2;

        public MyViewHolder(View itemView) {
            super(itemView);

            this.ll_clock_item = itemView.findViewById(R.id.ll_clock_item);
            this.tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            this.tv_apm = (TextView) itemView.findViewById(R.id.tv_apm);
            this.tv_type = (TextView) itemView.findViewById(R.id.tv_type);
            this.tv_mode = (TextView) itemView.findViewById(R.id.tv_mode);
            this.tv_week = (TextView) itemView.findViewById(R.id.tv_week);
            this.image_status = (ImageView) itemView.findViewById(R.id.image_status);
            this.tv_clean_time = (TextView) itemView.findViewById(R.id.tv_clean_time);
            this.view1 = itemView.findViewById(R.id.view1);
            this.view2 = itemView.findViewById(R.id.view2);
            // Applied once per holder. Holders are reused, so a later setIsX500 call affects only
            // holders created after it, and nothing here makes these views visible again.
            if (isX500) {
                view1.setVisibility(View.GONE);
                view2.setVisibility(View.GONE);
                tv_type.setVisibility(View.GONE);
                tv_mode.setVisibility(View.GONE);
                tv_clean_time.setVisibility(View.GONE);
            }

        }
    }

    public void setListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    public void setIsX500(boolean isX500) {
        this.isX500 = isX500;
    }

}
