/*
 * Holds the views of one alarm list row so the adapter can bind them without repeated lookups. The
 * constructor finds content, delete and item_layout in the row view, then looks up the switch
 * image and the status, AM/PM, time and repeat texts inside item_layout only, so those five views
 * must be children of that layout.
 */
package com.brilerel.robot.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilerel.robot.R;

/**
 * 闹钟列表ViewHolder对象
 */

public class ClockViewHolder extends RecyclerView.ViewHolder {
    public RelativeLayout content;
    public TextView delete;
    public LinearLayout layout;
    public ImageView image_switch;
    public TextView tv_status, tv_pm_am, tv_time, tv_repeat;

    public ClockViewHolder(View itemView) {
        super(itemView);
        content = (RelativeLayout) itemView.findViewById(R.id.item_content);
        delete = (TextView) itemView.findViewById(R.id.item_delete);
        layout = (LinearLayout) itemView.findViewById(R.id.item_layout);
        image_switch = (ImageView) layout.findViewById(R.id.image_switch);
        tv_status = (TextView) layout.findViewById(R.id.tv_status);
        tv_pm_am = (TextView) layout.findViewById(R.id.tv_pm_am);
        tv_time = (TextView) layout.findViewById(R.id.tv_time);
        tv_repeat = (TextView) layout.findViewById(R.id.tv_repeat);
    }
}
