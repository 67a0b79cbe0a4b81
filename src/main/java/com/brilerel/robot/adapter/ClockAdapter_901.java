/*
 * Shows NewClockInfo alarms in rows wrapped in a SlidingMenu, so each row can slide aside to
 * reveal a delete button. The time format comes from the static datas string set through
 * setDataMode, which every instance shares and which is read at bind time. Taps on the row, the
 * switch and the delete button report the position to the listener from setListener. A delete
 * first closes whichever menu was recorded with holdOpenMenu. getScrollingMenu and
 * setScrollingMenu only store and return a reference for callers tracking the menu being dragged.
 */
package com.brilerel.robot.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilerel.robot.R;
import com.brilerel.robot.entity.NewClockInfo;
import com.brilerel.robot.ui.SlidingMenu;
import com.brilerel.robot.utils.DisplayUtil;
import com.brilerel.robot.utils.TimeUtil;

import java.util.ArrayList;

public class ClockAdapter_901 extends RecyclerView.Adapter<ClockAdapter_901.MyViewHolder> {

    ArrayList<NewClockInfo> clockInfos;
    Context context;
    LayoutInflater inflater;
    OnItemClickListener mListner;
    /**
     * Reference kept only for callers through the getter and setter; no binding code here reads
     * it.
     */
    private SlidingMenu mScrollingMenu;
    /**
     * The row menu that callers report as open; closeOpenMenu shuts it and forgets it.
     */
    private SlidingMenu mOpenMenu;

    String hour, minute;
    private static String datas = null;

    public ClockAdapter_901(Context context, ArrayList<NewClockInfo> infos) {
        this.context = context;
        this.clockInfos = infos;
        inflater = LayoutInflater.from(context);
    }

    public interface OnItemClickListener{
        void onItemClick(int position);
        void onSwitchClick(int position);
        void onDeleteClick(int position);
    }


    public SlidingMenu getScrollingMenu() {
        return mScrollingMenu;
    }

    public void setScrollingMenu(SlidingMenu mScrollingMenu) {
        this.mScrollingMenu = mScrollingMenu;
    }

    public void holdOpenMenu(SlidingMenu slidingMenu) {
        mOpenMenu = slidingMenu;
    }

    /**
     * Clears mOpenMenu only when that menu is still open; a recorded menu that is already closed
     * stays recorded until holdOpenMenu replaces it.
     */
    public void closeOpenMenu() {
        if(mOpenMenu != null && mOpenMenu.isOpen()){
            mOpenMenu.closeMenu();
            mOpenMenu = null;
        }
    }

    /**
     * Static, so the mode applies to every instance and to every row bound after the call; rows
     * already on screen keep their text until they are rebound.
     */
    public static void setDataMode(String mode) {
        datas = mode;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent skips resolving the XML root's layout parameters against
        // the RecyclerView.
        View view = inflater.inflate(R.layout.layout_clock_item_901, null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        NewClockInfo info = clockInfos.get(position);
        //set the time text and the switch status
        final boolean isOpen = info.getOpen() == 1;
        // Hours 13 to 23 show minus 12 with pm, so 18:40 shows as 6:40 pm. Hour 12 shows pm, hour 0
        // shows 12 with am, and hours 1 to 11 show unchanged with am.
        if(datas != null && datas.equals("12")) {
            if(info.getHour() > 12) {
                holder.tv_time.setText(TimeUtil.getShowTime(info.getHour() - 12, info.getMinute()));
                holder.tv_apm.setText(context.getString(R.string.clock_aty_pm));
            } else {
                holder.tv_time.setText(TimeUtil.getShowTime(info.getHour() == 0 ? 12 : info.getHour(), info.getMinute()));
                holder.tv_apm.setText(info.getHour() == 12 ? context.getString(R.string.clock_aty_pm) : context.getString(R.string.clock_aty_am));
            }
        } else if("24".equals(datas)) {
            holder.tv_time.setText(TimeUtil.getShowTime(info.getHour(), info.getMinute()));
            holder.tv_apm.setVisibility(View.GONE);
        }

        holder.tv_type.setText(DisplayUtil.getType(context, info.getClean_type()));
        holder.tv_mode.setText(DisplayUtil.getMode(context, info.getClean_mode()));
        // The week text is shown exactly as stored on the info, with no lookup.
        holder.tv_week.setText(info.getWeek());
        //time clock image set
        holder.image_status.setSelected(isOpen);

        //user click the item_SlidingMenu
        holder.slidingMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each anonymous listener captures the position at bind time and reads mListner
                // only when tapped, so setListener must have been called before the first tap.
                mListner.onItemClick(position);
            }
        });

        //user click the switch
        holder.image_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListner.onSwitchClick(position);
            }

        });

        //delete button set
        holder.item_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The recorded open menu is shut before the listener hears of the delete, so it is
                // already closed when the listener changes the list.
                closeOpenMenu();
                mListner.onDeleteClick(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return clockInfos.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        SlidingMenu slidingMenu;
        TextView tv_time;
        TextView tv_apm;
        TextView tv_type;
        TextView tv_mode;
        TextView tv_week;
        ImageView image_status;
        TextView item_delete;

        public MyViewHolder(View itemView) {
            super(itemView);
            // The SlidingMenu holds the row content and the delete button; its click is treated as
            // a tap on the whole item.
            slidingMenu = (SlidingMenu) itemView.findViewById(R.id.slidingMenu);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_apm = (TextView) itemView.findViewById(R.id.tv_apm);
            tv_type = (TextView) itemView.findViewById(R.id.tv_type);
            tv_mode = (TextView) itemView.findViewById(R.id.tv_mode);
            tv_week = (TextView) itemView.findViewById(R.id.tv_week);
            image_status = (ImageView) itemView.findViewById(R.id.image_status);
            item_delete = (TextView) itemView.findViewById(R.id.item_delete);
        }
    }

    public void setListener(OnItemClickListener mListener) {
        this.mListner = mListener;
    }
}
