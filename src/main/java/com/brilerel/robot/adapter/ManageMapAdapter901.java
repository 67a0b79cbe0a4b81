/*
 * Displays a list of HistoryInfo901 entries as map cards, where row 0 is the current map and every
 * later row is a history map. Each bind sets the title, the button set and either a "no map" label
 * or a formatted time. It then rebuilds the MapManageItemView inside rl_map from the entry. The
 * date formatter and layout params are built once in init and shared by all binds. Button taps
 * pass the bind-time position to the optional OnClickListener set through setOnClickListener.
 */
package com.brilerel.robot.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilerel.robot.R;
import com.brilerel.robot.entity.HistoryInfo901;
import com.brilerel.robot.ui.MapManageItemView;
import com.brilerel.robot.utils.MyLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ManageMapAdapter901  extends RecyclerView.Adapter<ManageMapAdapter901.MyViewHolder>{
    private final String TAG = ManageMapAdapter901.class.getSimpleName();
    private Context context;
    /**
     * Held by reference, not copied, so changes the caller makes to this list show up after a
     * notify call.
     */
    private ArrayList<HistoryInfo901> infoList;
    private SimpleDateFormat fmt;
    /**
     * One MATCH_PARENT params object shared by every MapManageItemView this adapter adds.
     */
    private LinearLayout.LayoutParams params;
    private OnClickListener mOnClickListener;
    public ManageMapAdapter901(Context context, ArrayList<HistoryInfo901> list){
        this.context = context;
        this.infoList = list;
        init();
    }
    private void init() {
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The pattern comes from a string resource, so the time format can differ by locale.
        fmt = new SimpleDateFormat(context.getString(R.string.dataformat));
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.map_list_item901,parent,false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The position is used directly as an index, so it must lie in 0 to size-1.
        final HistoryInfo901 info = infoList.get(position);
        MyLog.e(TAG,"onBindViewHolder==:"+position+","+info.getMapid());
        // For the current map, a null getRealSlam() hides use and shows delete as the only
        // button, in the "not use current map" style.
        if(position==0){
            holder.map_title.setText(context.getString(R.string.cur_map));
            if(info.getRealSlam()==null){
                setCreateNewMap(holder.use_btn, holder.del_btn);
            }else{
                holder.del_btn.setVisibility(View.GONE);
                holder.use_btn.setVisibility(View.VISIBLE);
                holder.use_btn.setText(context.getString(R.string.save_cur_map));
            }
        }else{
            holder.map_title.setText(context.getString(R.string.his_map));
            holder.map_time.setVisibility(View.VISIBLE);
            setHistoryMapBtn(holder.del_btn, holder.use_btn);
        }
        // A mapid of 0 marks an entry with no map. Row 0 then prompts the user to pick one when
        // history rows exist (size above 1), and otherwise says there is no map.
        if(info.getMapid()==0){//无地图
            holder.no_map.setVisibility(View.VISIBLE);
            if(position==0){
                if(infoList.size()>1){
                    holder.no_map.setText(context.getString(R.string.please_select_map));
                }else{
                    holder.no_map.setText(context.getString(R.string.have_nomap));
                }
            }else{
                holder.no_map.setText(context.getString(R.string.have_nomap));
            }
            // The time is cleared here because a recycled row may still show the time from an
            // earlier entry.
            holder.map_time.setText(null);
            addMapView(holder,info);
        }else{
            holder.no_map.setVisibility(View.GONE);
            long time =info.getMapid();
            // mapid is read as seconds since the epoch and scaled to milliseconds. The 1000L keeps
            // the product in long, so mapid 90 gives 90000 ms without int overflow.
            String timeLast =fmt.format(new Date(time * 1000L));
            holder.map_time.setText(timeLast);
            addMapView(holder,info);
        }
        // Both listeners capture the position from this bind, and they are replaced on each
        // rebind.
        holder.del_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnClickListener!=null) mOnClickListener.onDelBtnClick(position);
            }
        });
        holder.use_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnClickListener!=null) mOnClickListener.onUseBtnClick(position);
            }
        });
    }

    /**
     * Used for history rows. Both buttons are shown with use and delete labels, and the delete
     * button gets the corner background with red text.
     */
    private void setHistoryMapBtn(TextView del_btn, TextView use_btn) {
        del_btn.setVisibility(View.VISIBLE);
        use_btn.setVisibility(View.VISIBLE);
            use_btn.setText(context.getString(R.string.use_map));
        del_btn.setText(context.getString(R.string.del_map));
        del_btn.setBackgroundResource(R.drawable.corner_tv_901);
        del_btn.setTextColor(context.getResources().getColor(R.color.red));
    }

    /**
     * Hides the first argument and shows and restyles the second. The row-0 caller passes use_btn
     * first, so the delete view is the one left visible, carrying the "not use current map" text.
     */
    private void setCreateNewMap(TextView del_btn, TextView use_btn) {
        del_btn.setVisibility(View.GONE);
            use_btn.setVisibility(View.VISIBLE);
            use_btn.setText(context.getString(R.string.not_use_curmap));
            use_btn.setBackgroundResource(R.drawable.corner_tv_901_);
            use_btn.setTextColor(context.getResources().getColor(R.color.all_title_color));
    }

    /**
     * Until a listener is set, taps on either button do nothing.
     */
    public void setOnClickListener(OnClickListener mOnClickListener){
        this.mOnClickListener = mOnClickListener;
    }
    /**
     * Both callbacks receive the adapter position the row had when it was last bound.
     */
    public interface OnClickListener {
        void onDelBtnClick(int postion);

        void onUseBtnClick(int postion);
    }
    @Override
    public int getItemCount() {
        return infoList.size();
    }

    /**
     * Looks up the row's views once per inflated layout, so binds reuse them.
     */
    class  MyViewHolder extends RecyclerView.ViewHolder {
        TextView map_title,map_time,no_map;
        TextView del_btn,use_btn;
        RelativeLayout rl_map;
        MyViewHolder(View itemView) {
            super(itemView);
            map_title =  itemView.findViewById(R.id.map_title);
            map_time =  itemView.findViewById(R.id.map_time);
            no_map =  itemView.findViewById(R.id.no_map);
            del_btn =  itemView.findViewById(R.id.del_btn);
            use_btn =  itemView.findViewById(R.id.use_btn);
            rl_map = itemView.findViewById(R.id.rl_map);
        }
    }
    /**
     * A new MapManageItemView is built from info on every call and replaces any earlier one in rl_map.
     */
    private void addMapView(MyViewHolder holder,HistoryInfo901 info){
        for (int i = holder.rl_map.getChildCount() - 1; i >= 0; i--) {
            if (holder.rl_map.getChildAt(i) instanceof MapManageItemView) holder.rl_map.removeViewAt(i);
        }
        MapManageItemView view3 = new MapManageItemView(context,info);
        view3.setLayoutParams(params);
        holder.rl_map.addView(view3);
    }

}
