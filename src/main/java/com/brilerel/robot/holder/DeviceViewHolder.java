/*
 * Looks up the three row views once per holder, so an adapter that rebinds a recycled row only
 * sets their contents.
 */
package com.brilerel.robot.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilerel.robot.R;

/**
 * 设备列表ViewHolder对象 (device_list_item: picture, name, online status)
 */
public class DeviceViewHolder extends RecyclerView.ViewHolder {
    public ImageView image_product;
    public TextView tv_name, tv_status;

    public DeviceViewHolder(View itemView) {
        super(itemView);
        // Each cast assumes the row layout has these ids with these view types; findViewById gives
        // null for a missing id.
        image_product = (ImageView) itemView.findViewById(R.id.image_product);
        tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        tv_status = (TextView) itemView.findViewById(R.id.tv_status);
    }
}
