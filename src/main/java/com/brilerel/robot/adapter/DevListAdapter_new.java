/*
 * Binds a list of DeviceInfoBean into swipeable rows that show a product image, a display name and
 * the online status. Delete taps and row taps go to an OnClickListener by position. The image is a
 * resource id from ProductUtil, keyed on productKey and loaded through Glide. The name falls back
 * to the converted device name when no nickname is set. One open SlidingMenu is remembered through
 * holdOpenMenu so that a delete tap can close it first.
 */
package com.brilerel.robot.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brilerel.robot.R;
import com.brilerel.robot.entity.DeviceInfoBean;
import com.brilerel.robot.ui.SlidingMenu;
import com.brilerel.robot.utils.ProductUtil;
import com.brilerel.robot.utils.UserUtils;

import java.util.List;

public class DevListAdapter_new extends RecyclerView.Adapter<DevListAdapter_new.MyViewHolder> {


    private final String TAG=DevListAdapter_new.class.getSimpleName();
    private List<DeviceInfoBean> deviceInfoBeans;
    private  Context context;
    private LayoutInflater inflater;
    private SlidingMenu mScrollingMenu;
    private SlidingMenu mOpenMenu;
    private OnClickListener mOnClickListener;
    public interface OnClickListener {

        void onMenuClick(int position);
        void onContentClick(int position);
    }
    public SlidingMenu getScrollingMenu() {
        return mScrollingMenu;
    }

    public void setScrollingMenu(SlidingMenu scrollingMenu) {
        mScrollingMenu = scrollingMenu;
    }
    public void holdOpenMenu(SlidingMenu menu) {
        mOpenMenu = menu;
    }
    /**
     * Acts only while the remembered menu is still open, then clears the reference.
     */
    public void closeOpenMenu() {
        if (mOpenMenu != null && mOpenMenu.isOpen()) {
            mOpenMenu.closeMenu();
            mOpenMenu = null;
        }
    }
    public DevListAdapter_new(Context context, List<DeviceInfoBean> deviceInfoBeans){
        this.context=context;
        this.deviceInfoBeans=deviceInfoBeans;
        inflater=LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder= null;
        View view= LayoutInflater.from(context).inflate(R.layout.device_list_item, parent, false);
        holder=new MyViewHolder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        String productKey=deviceInfoBeans.get(position).getProductKey();
        // getImageId yields a resource id, and boxing it as an Integer makes Glide load it as a
        // drawable resource.
        Glide.with(context).load(Integer.valueOf(ProductUtil.getImageId(productKey))).into(holder.image_product);
        String nickName=deviceInfoBeans.get(position).getNickName();
        // A null or empty nickname falls back to the device name after UserUtils.exChange.
        if(TextUtils.isEmpty(nickName)){
            String deviceName=deviceInfoBeans.get(position).getDeviceName();
            deviceName= UserUtils.exChange(deviceName);
            holder.tv_name.setText(deviceName);
        }else {
            holder.tv_name.setText(nickName);
        }
        // Status 1 shows online, and any other value shows offline.
        if(deviceInfoBeans.get(position).getStatus()==1){
            holder.tv_status.setText(context.getString(R.string.device_adapter_device_online));
        }else {
            holder.tv_status.setText(context.getString(R.string.device_adapter_device_offline));
        }
       // Closes any swiped-open menu, then reports the delete tap at the position this row was
       // bound at.
       holder.item_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeOpenMenu();
                if(mOnClickListener!=null)
                    mOnClickListener.onMenuClick(position);

            }
        });
        // A tap on the row body, outside the delete area, is reported as onContentClick.
        holder.slidingMenu.setCustomOnClickListener(new SlidingMenu.CustomOnClickListener(){

            @Override
            public void onClick() {
                if (mOnClickListener != null) {
                    mOnClickListener.onContentClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return deviceInfoBeans.size();
    }


    /**
     * Caches the row's views once per inflated device_list_item.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        TextView item_delete,tv_name,tv_status;
        ImageView image_product;
        RelativeLayout item_content;
        SlidingMenu slidingMenu;

        MyViewHolder(View itemView) {
            super(itemView);
            tv_name=(TextView)itemView.findViewById(R.id.tv_name);
            tv_status=(TextView)itemView.findViewById(R.id.tv_status);
            item_delete=(TextView)itemView.findViewById(R.id.item_delete);
            image_product=(ImageView)itemView.findViewById(R.id.image_product);
            item_content=(RelativeLayout)itemView.findViewById(R.id.item_content);
            slidingMenu=   (SlidingMenu)itemView.findViewById(R.id.slidingMenu);
        }
    }

    public void setOnClickListener( OnClickListener listener) {
        mOnClickListener = listener;
    }
}
