/*
 * Lists the user's bound devices, showing a fixed product image loaded with Glide, a name, and an
 * online-status label. The name falls back to physicalDeviceId when the device name is null or
 * empty. Status codes 0 to 3 map to four labels. Any other code leaves tv_status as it was, so a
 * recycled row keeps its earlier text. The rows have no click handling in this adapter.
 */
package com.brilerel.robot.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.accloud.service.ACUserDevice;
import com.bumptech.glide.Glide;
import com.brilerel.robot.R;
import com.brilerel.robot.holder.DeviceViewHolder;

import java.util.List;

public class ReDevListAdapter extends RecyclerView.Adapter  {
    private final String TAG = ReDevListAdapter.class.getSimpleName();
    private Context context;
    private List<ACUserDevice> deviceList;
    private LayoutInflater inflater;



    public ReDevListAdapter(Context context, List<ACUserDevice> deviceList){
        this.context = context;
        this.deviceList = deviceList;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {



        return new DeviceViewHolder(LayoutInflater.from(context).inflate(R.layout.device_list_item,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DeviceViewHolder holder1 = (DeviceViewHolder) holder;
        Glide.with(context).load(R.drawable.fgm_device_item).into(holder1.image_product);
        // TextUtils.isEmpty treats both null and "" as empty, so either case shows the physical id
        // instead.
        if (TextUtils.isEmpty(deviceList.get(position).getName())){
            holder1.tv_name.setText(deviceList.get(position).physicalDeviceId);
        }else {
            holder1.tv_name.setText(deviceList.get(position).getName());
        }
        // Codes 0 to 3 cover offline, cloud, local and both. The default branch sets no text.
        switch (deviceList.get(position).getStatus()) {
            case 0:
                holder1.tv_status.setText(context.getString(R.string.device_adapter_not_online));
                break;
            case 1:
                holder1.tv_status.setText(context.getString(R.string.device_adapter_cloud_online));
                break;
            case 2:
                holder1.tv_status.setText(context.getString(R.string.device_adapter_local_online));
                break;
            case 3:
                holder1.tv_status.setText(context.getString(R.string.device_adapter_both_online));
                break;
            default:
                break;
        }

    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty instead of failing.
        return deviceList != null ? deviceList.size() :0;
    }
}
