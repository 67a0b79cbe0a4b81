/*
 * Lists device alarm clocks whose stored hour and minute are treated as GMT. Each bind converts
 * them to the default time zone for display and shifts the weekday bitmask when the conversion
 * moves the alarm onto the previous or next day. Tapping a row's switch sends a code-74 message
 * through the AC cloud binding manager, carrying the clock number and the toggled open flag. A
 * code-74 reply updates the matching entries in mClockInfos and redraws the list. Errors show
 * toasts.
 */
package com.brilerel.robot.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACDeviceMsg;
import com.accloud.service.ACException;
import com.brilerel.robot.R;
import com.brilerel.robot.entity.ClockInfo;
import com.brilerel.robot.holder.ClockViewHolder;
import com.brilerel.robot.utils.TimeUtil;
import com.brilerel.robot.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class ReClockListAdapter extends RecyclerView.Adapter  {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<ClockInfo> mClockInfos;
    private String physicalDeviceId;
    /**
     * Scratch fields reused by each bind, holding the two-digit GMT hour and minute.
     */
    private String hour;
    private String minute;


    public ReClockListAdapter(Context context, ArrayList<ClockInfo> clockInfos, String physicalDeviceId){
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mClockInfos = clockInfos;
        this.physicalDeviceId = physicalDeviceId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {



        return new ClockViewHolder(mInflater.inflate(R.layout.clock_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ClockViewHolder holder1 = (ClockViewHolder) holder;
        ClockInfo clockInfo = mClockInfos.get(position);



        // Pads to two digits, so hour 7 becomes "07" and hour 12 stays "12".
        if(clockInfo.getHour()< 10){

            hour = "0"+clockInfo.getHour();
        }else{
            hour = ""+clockInfo.getHour();
        }



        if(clockInfo.getMinute()< 10){
            minute = "0"+clockInfo.getMinute();
        }else {
            minute =""+ clockInfo.getMinute();
        }


        int week = clockInfo.getWeek();

        // The padded GMT time string is converted from GMT to the device's default zone. Only the
        // hours and minutes of the returned Date are used below.
        Date date = TimeUtil.changeTimeZone(hour + ":" +
                        minute,
                TimeZone.getTimeZone("GMT"), TimeZone.getDefault());

        int newWeek;

        // Shift the weekday bits when the local time falls on the previous or next day
        if(TimeUtil.getLocalTime(date.getHours(), date.getMinutes()) - TimeUtil.getDifferMinutes() < 0){
            if ((week & 0x80) == 128) {//最高位10000000
                newWeek = week;
            } else {
                if ((week & 0x40) == 64) {//最高位01000000
                    newWeek = ((week << 1) & 127) + 1;
                } else {
                    newWeek = (week << 1) & 127;
                }
            }
        }else if((TimeUtil.getLocalTime(date.getHours(), date.getMinutes()) - TimeUtil.getDifferMinutes()) > 24 *60){
            if((week & 0x80)==128){
                newWeek = week;
            }else{
                if((week & 0x01) == 1){
                    // The right shift moves each day down one and wraps 0x01 to 0x40, so 0x03
                    // becomes 0x41.
                    newWeek = ((week >> 1) & 0x7f)+64;
                }else{
                    newWeek = (week >> 1) & 0x7f;
                }
            }
        }else{
            newWeek = week;
        }


        // The AM/PM label and the padded time both use the converted local hours, so local hour 13
        // shows as "13" with the PM label.
        holder1.tv_pm_am.setText(date.getHours() >= 12?mContext.getString(R.string.clock_aty_pm):mContext.getString(R.string.clock_aty_am));
        String ho = date.getHours()<10?"0"+date.getHours():""+date.getHours();
        String mi = date.getMinutes()<10?"0"+date.getMinutes():""+date.getMinutes();
        holder1.tv_time.setText(ho+":"+mi);
        holder1.tv_repeat.setText(TimeUtil.getWeek(mContext, (byte) newWeek));
        // Only isOpen equal to 1 counts as on, and that value drives both the switch image and the
        // status text.
        boolean selectFlag = clockInfo.getIsOpen() ==1 ;
        holder1.image_switch.setSelected(selectFlag);
        holder1.tv_status.setText(selectFlag ? mContext.getString(R.string.clock_aty_open):mContext.getString(R.string.clock_aty_close));
        // A new listener is set on each bind, capturing this holder and position.
        holder1.image_switch.setOnClickListener(new MyListener(holder1, position));

    }

    @Override
    public int getItemCount() {
        return mClockInfos != null ? mClockInfos.size() :0;
    }

    class MyListener implements View.OnClickListener{


        ClockViewHolder holder;
        int position;

        public MyListener(ClockViewHolder holder, int position) {
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Flips the flag so that 1 becomes 0 and any other value becomes 1.
            byte isOpen = (byte) (mClockInfos.get(position).getIsOpen() ==1 ? 0:1);

            ClockInfo clockInfo = mClockInfos.get(position);

            // The payload is number, new open flag, week, hour and minute. The stored GMT values
            // and the unshifted week are sent, not the displayed ones.
            ACDeviceMsg acDeviceMsg = new ACDeviceMsg(74, new byte[]{clockInfo.getNumber(),
                    isOpen, clockInfo.getWeek(), clockInfo.getHour(), clockInfo.getMinute()});
            // The local state is not changed here; it is updated in the success callback.
            sendToDeviceWithOption(acDeviceMsg, physicalDeviceId);
            // The local state is updated and the list redrawn only on a successful reply.
        }



    }

    // 发送指令
    public void sendToDeviceWithOption(ACDeviceMsg msg, String physicalDeviceId) {

        // Captured so the success callback knows which clock was toggled and the state that was
        // sent.
        final int sentCode = msg.getCode();
        final byte[] sent = msg.getContent();
        AC.bindMgr().sendToDeviceWithOption("YOUR_SUBDOMAIN", physicalDeviceId, msg, 2, new PayloadCallback<ACDeviceMsg>() {
            @Override
            public void success(ACDeviceMsg arg0) {

                arg0.getContent();

                // Replies with any other code are ignored and trigger no redraw.
                if(arg0.getCode() == 74){
                    if (sentCode == 74 && mClockInfos != null) {
                        for (ClockInfo info : mClockInfos) {
                            // The clock is matched by number (payload byte 0) and given the sent
                            // open flag (byte 1). Every entry with that number is updated.
                            if (info.getNumber() == sent[0]) {
                                info.setIsOpen(sent[1]);
                            }
                        }
                    }
                    notifyDataSetChanged();
                }


            }
            @Override
            public void error(ACException arg0) {
                // The raw message and error code are always toasted first. Three known codes then
                // add a second, localized toast.
                ToastUtils.showToast(mContext, arg0.getMessage() + "  " + arg0.getErrorCode());
                if(arg0.getErrorCode()==3807){
                    ToastUtils.showToast(mContext, mContext.getString(R.string.clock_aty_dev_offline));
                } else if (arg0.getErrorCode() == 1986) {
                    ToastUtils.showToast(mContext, mContext.getString(R.string.consume_aty_noWifi_conn));
                } else if (arg0.getErrorCode() == 1993) {
                    ToastUtils.showToast(mContext, mContext.getString(R.string.consume_aty_conn_timeout));
                }
            }
        });
    }
}
