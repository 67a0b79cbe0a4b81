/*
 * Binds a list of ClockInfo entries into swipeable rows that show the time, the repeat days and an
 * on/off switch. The time is shown in 12- or 24-hour form according to a static mode string set
 * through setDataMode. Tapping the switch flips that clock's open flag in a byte table held as a
 * static field by a clocking activity, then sends the whole table with AC.bindMgr as message code
 * 74. A reply carrying code 74 commits the new state to the ClockInfo and redraws the list. Delete
 * and content taps go to an OnClickListener by position, and one open SlidingMenu is remembered so
 * it can be closed before a delete is reported.
 */
package com.brilerel.robot.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACDeviceMsg;
import com.accloud.service.ACException;
import com.brilerel.robot.R;
import com.brilerel.robot.activity.ClockingActivity;
import com.brilerel.robot.activity.ClockingActivity_780_;
import com.brilerel.robot.activity.ClockingActivity_partition;
import com.brilerel.robot.entity.ClockInfo;
import com.brilerel.robot.ui.SlidingMenu;
import com.brilerel.robot.utils.DialogUtils;
import com.brilerel.robot.utils.TimeUtil;
import com.brilerel.robot.utils.ToastUtils;

import java.util.ArrayList;

public class ClockListAdapter_new extends RecyclerView.Adapter<ClockListAdapter_new.MyViewHolder> {


    private final String TAG= ClockListAdapter_new.class.getSimpleName();
    private  Context context;
    private  ArrayList<ClockInfo> clockInfos;
    private SlidingMenu mScrollingMenu;
    private SlidingMenu mOpenMenu;
    /**
     * Open flag (1 on, 0 off) worked out by the latest switch tap; it is written into the byte
     * table first and into info only after a reply with code 74.
     */
    private byte targetOpenState;
    private String subdomain;
    private String physicalDeviceId;
    /**
     * Loading dialog created on each switch tap; the send callback dismisses it on a code 74 reply
     * and on any error.
     */
    private Dialog dialog;
    /**
     * Static, so one setDataMode call sets the display mode for every instance; only "12" and "24"
     * lead to time text being set.
     */
    private static String  datas;
    private String hour,minute;
    /**
     * Clock touched by the latest switch tap; the success callback updates this object instead of
     * looking the row up again.
     */
    private ClockInfo info;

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
    /**
     * Remembers which row menu is open so closeOpenMenu can shut it later.
     */
    public void holdOpenMenu(SlidingMenu menu) {
        mOpenMenu = menu;
    }
    /**
     * Acts only while the remembered menu is still open, then forgets it; a menu that is already
     * closed stays referenced.
     */
    public void closeOpenMenu() {
        if (mOpenMenu != null && mOpenMenu.isOpen()) {
            mOpenMenu.closeMenu();
            mOpenMenu = null;
        }
    }
    /**
     * onBindViewHolder reads the mode on every bind, so a change shows on rows bound afterwards.
     */
    public static void setDataMode(String data){
        datas=data;
    }
    public ClockListAdapter_new(Context context, ArrayList<ClockInfo> clockInfos, String physicalDeviceId, String subdomain){
        this.context=context;
        this.clockInfos=clockInfos;
        this.physicalDeviceId=physicalDeviceId;
        this.subdomain=subdomain;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View  view= LayoutInflater.from(context).inflate(R.layout.clock_list_item, parent, false);
        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ClockInfo info=clockInfos.get(position);
        byte week=info.getWeek();
         // In "12" mode, hours above 12 drop by 12 and show PM (15:30 shows 3:30 PM), 12 stays 12
         // with PM, 0 shows 12 with AM, and 1 to 11 stay as they are with AM. In "24" mode the hour is unchanged and
         // AM/PM is hidden. Any other value, including null, sets no time text.
         if(datas!=null&&datas.equals("12")){
                      if(info.getHour()>12){
                            holder.tv_time.setText(TimeUtil.getShowTime(info.getHour()-12,info.getMinute()));
                            holder.tv_pm_am.setText(context.getString(R.string.clock_aty_pm));
                        }else{
                            holder.tv_time.setText(TimeUtil.getShowTime(info.getHour()==0?12:info.getHour(),info.getMinute()));
                            if(info.getHour()==12){
                                holder.tv_pm_am.setText(context.getString(R.string.clock_aty_pm));
                            }else {
                                holder.tv_pm_am.setText(context.getString(R.string.clock_aty_am));
                            }
                        }
        }else if("24".equals(datas)){
            holder.tv_time.setText(TimeUtil.getShowTime(info.getHour(),info.getMinute()));
            holder.tv_pm_am.setVisibility(View.GONE);

        }
        // The four listed subdomains label repeat days with getWeek and every other subdomain uses
        // getWeek_780; MyListener makes the same split to pick the byte table.
        if(subdomain.equals("zhiyitest")||subdomain.equals("ilifex420")||subdomain.equals("ilifex610")||subdomain.equals("ilifex620")){
            holder.tv_repeat.setText(TimeUtil.getWeek(context,week));
        }else {
            holder.tv_repeat.setText(TimeUtil.getWeek_780(context,week));
        }
            // Only getIsOpen of 1 counts as on; any other value shows as off.
            boolean isOn=info.getIsOpen()==1?true: false;
            holder.image_switch.setSelected(isOn);
            holder.tv_status.setText(isOn?context.getString(R.string.clock_aty_open):context.getString(R.string.clock_aty_close));
            // A new MyListener is attached on each bind, so it carries the position this row was
            // bound at.
            holder.image_switch.setOnClickListener(new MyListener(holder,position));



        holder.item_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes any swiped-open menu before the delete tap at this position is reported.
                closeOpenMenu();
                if(mOnClickListener!=null)
                    mOnClickListener.onMenuClick(position);
            }
        });

        // A tap on the row body, not the delete area, is reported as onContentClick.
        holder.slidingMenu.setCustomOnClickListener(new SlidingMenu.CustomOnClickListener(){

            @Override
            public void onClick() {
                if (mOnClickListener != null) {
                    mOnClickListener.onContentClick(position);
                }
            }
        });
    }
    /**
     * Handles a switch tap: it flips the row's open flag in the device's clock byte table and
     * sends the table.
     */
    class MyListener implements View.OnClickListener{

        MyViewHolder holder;
        int  position;
        public MyListener(MyViewHolder holder,int position){
            this.holder=holder;
            this.position=position;
        }

        @Override
        public void onClick(View v) {
            // The target is the opposite of the current state: 1 becomes 0, and any other value
            // becomes 1.
            boolean targetIsOpen=clockInfos.get(position).getIsOpen()==1?false:true;
            targetOpenState=targetIsOpen?(byte)1:(byte)0;
            info=clockInfos.get(position);
            ArrayList<Byte> clockNum = TimeUtil.getNumByWeek(info.getWeek());
            // The table is read as five-byte slots numbered from 1, with the open flag at offset
            // 1, so clock number 3 gives buff_index 10 and writes byte 11.
            int buff_index=(info.getNumber()-1)*5;
            dialog= DialogUtils.createLoadingDialog(context);

            // For these four subdomains only this clock's own slot changes, in ClockingActivity's
            // table.
            if(subdomain.equals("zhiyitest")||subdomain.equals("ilifex420")||subdomain.equals("ilifex610")||subdomain.equals("ilifex620")){
                ClockingActivity.clock_byte[buff_index + 1] = targetOpenState;
                sendToDeviceWithOption(new ACDeviceMsg(74, ClockingActivity.clock_byte),physicalDeviceId);
            }else {
                // Other subdomains use the partition activity's table when that activity hosts the
                // list, and otherwise the 780 activity's table; the flag is then set in the slot
                // of each number getNumByWeek derives from the week value.
                byte[] table = context instanceof ClockingActivity_partition ? ClockingActivity_partition.clock_byte : ClockingActivity_780_.clock_byte;
                setClockIsOpen(clockNum, table);
                sendToDeviceWithOption(new ACDeviceMsg(74, table),physicalDeviceId);
            }
        }
    }
    @Override
    public int getItemCount() {
        return clockInfos.size();
    }

    /**
     * Each clockNum entry is a 1-based slot number, so entry 2 writes byte 6; the flag written is
     * whatever targetOpenState holds.
     */
    private void setClockIsOpen(ArrayList<Byte> clockNum, byte[] table) {
        for (int i = 0; i < clockNum.size(); i++) {
            int buff_index=(clockNum.get(i)-1)*5;
            table[buff_index+1]=targetOpenState;
        }
    }
    /**
     * Sends for this adapter's subdomain with option 2, and the result arrives on the callback
     * below.
     */
    public void  sendToDeviceWithOption(  ACDeviceMsg deviceMsg,String physicalDeviceId){
        // 下发指令
        AC.bindMgr().sendToDeviceWithOption(subdomain,physicalDeviceId, deviceMsg, 2,  new PayloadCallback<ACDeviceMsg>() {
            @Override
            public void success(ACDeviceMsg acDeviceMsg) {
                // Only a reply with code 74 dismisses the dialog and commits targetOpenState; any
                // other code leaves both the dialog and the list as they are.
                if(acDeviceMsg.getCode()==74) {
                    DialogUtils.dismiss(dialog);
                   info.setIsOpen(targetOpenState);
                    notifyDataSetChanged();
                }
            }

            @Override
            public void error(ACException e) {
                //发送失败
                DialogUtils.dismiss(dialog);
                // Each error closes the dialog, but only the three codes below show a toast, and
                // any other code shows nothing.
                if(e.getErrorCode()==3807){ //3807 目标设备不在线
                    ToastUtils.showToast(context, context.getString(R.string.clock_aty_dev_offline));
                }else if(e.getErrorCode()==1986){ // 1986 发送数据的时候wifi未连接
                    ToastUtils.showToast(context, context.getString(R.string.consume_aty_noWifi_conn));
                }else if(e.getErrorCode()==1993){  //1993 发送数据之后在一定时间内没有收到回执
                    ToastUtils.showToast(context, context.getString(R.string.consume_aty_conn_timeout));
                }
            }
        });
    }

    /**
     * Looks up the row's views once per inflated clock_list_item so rebinding does no view
     * lookups.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView item_delete, tv_status, tv_pm_am, tv_time, tv_repeat;
        ImageView image_product, image_switch;
        RelativeLayout item_content;
        SlidingMenu slidingMenu;

        MyViewHolder(View itemView) {
            super(itemView);
            item_delete = (TextView) itemView.findViewById(R.id.item_delete);
            image_product = (ImageView) itemView.findViewById(R.id.image_product);
            item_content = (RelativeLayout) itemView.findViewById(R.id.item_content);
            slidingMenu = (SlidingMenu) itemView.findViewById(R.id.slidingMenu);
            image_switch = (ImageView) itemView.findViewById(R.id.image_switch);
            tv_status=(TextView) itemView.findViewById(R.id.tv_status);
            tv_pm_am=(TextView) itemView.findViewById(R.id.tv_pm_am);
            tv_time=(TextView) itemView.findViewById(R.id.tv_time);
            tv_repeat=(TextView) itemView.findViewById(R.id.tv_repeat);
        }
    }
    public void setOnClickListener( OnClickListener listener) {
        mOnClickListener = listener;
    }
}
