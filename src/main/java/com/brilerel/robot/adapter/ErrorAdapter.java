/*
 * Shows error records in a ListView, each row giving a date, a time and a localized description of
 * an error code. Each list entry is a string of the form seconds##code. getView splits the entry,
 * formats the seconds twice with the month-day and hour-minute patterns from resources, and hands
 * the code to setDescribeText to pick the text. Rows reuse their inflated views through a Holder
 * kept as the view's tag.
 */
package com.brilerel.robot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilerel.robot.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ErrorAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> list;
    private LayoutInflater inflater;

    public ErrorAdapter(Context context, ArrayList<String> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id follows the slot and not the entry.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // Only a new row inflates and looks up its three text views; a recycled row takes its
        // Holder back from the tag.
        if (convertView == null) {
            holder = new Holder();
            // Inflating with a null parent means the root layout parameters of error_list_item are
            // not applied.
            convertView = inflater.inflate(R.layout.error_list_item,null);
            holder.tv_data = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_description = (TextView) convertView.findViewById(R.id.tv_description);
            convertView.setTag(holder);
        }else {
            holder = (Holder) convertView.getTag();
        }

        String s = list.get(position);
        // An entry such as "1500000000##17" gives split[0] as seconds and split[1] as code 17; an
        // entry without ## or with non-numeric parts throws here or in the valueOf calls.
        String[] split = s.split("##");
        // Both calls format the same instant, and only the pattern taken from resources differs.
        String data = generateTime(Long.valueOf(split[0]),context.getString(R.string.history_adapter_month_day));
        String time = generateTime(Long.valueOf(split[0]),context.getString(R.string.history_adapter_hour_minute));
        holder.tv_data.setText(data);
        holder.tv_time.setText(time);
        setDescribeText(Integer.valueOf(split[1]),holder);

        return convertView;
    }

    /**
     * 根据错误代码返回描述信息
     */
    private void setDescribeText(Integer i, Holder holder) {
        // Codes not listed here show an empty description. Codes 0xe1 and 0xf1 share the same text.
        holder.tv_description.setText("");
        // The code is parsed as a decimal integer and matched against hex constants, so the string
        // "145" selects case 0x91.
        switch (i){
            case 0:
                holder.tv_description.setText(context.getString(R.string.adapter_error_no_error));
                break;
            case 1:
                holder.tv_description.setText(context.getString(R.string.adapter_error_bxg));
                break;
            case 0x11:
                holder.tv_description.setText(context.getString(R.string.adapter_error_obs));
                break;
            case 0x12:
                holder.tv_description.setText(context.getString(R.string.adapter_error_yq));
                break;
            case 0x21:
                holder.tv_description.setText(context.getString(R.string.adapter_error_td));
                break;
            case 0x31:
                holder.tv_description.setText(context.getString(R.string.adapter_error_wxl));
                break;
            case 0x41:
                holder.tv_description.setText(context.getString(R.string.adapter_error_zbs));
                break;
            case 0x42:
                holder.tv_description.setText(context.getString(R.string.adapter_error_ybs));
                break;
            case 0x51:
                holder.tv_description.setText(context.getString(R.string.adapter_error_zbl));
                break;
            case 0x52:
                holder.tv_description.setText(context.getString(R.string.adapter_error_ybl));
                break;
            case 0x61:
                holder.tv_description.setText(context.getString(R.string.adapter_error_gs));
                break;
            case 0x71:
                holder.tv_description.setText(context.getString(R.string.adapter_error_fs));
                break;
            case 0x81:
                holder.tv_description.setText(context.getString(R.string.adapter_error_sb));
                break;
            case 0x82:
                holder.tv_description.setText(context.getString(R.string.adapter_error_qb));
                break;
            case 0xa1:
                holder.tv_description.setText(context.getString(R.string.adapter_error_dc));
                break;
            case 0xb1:
                holder.tv_description.setText(context.getString(R.string.adapter_error_tly));
                break;
            case 0xc1:
                holder.tv_description.setText(context.getString(R.string.adapter_error_ld));
                break;
            case 0xc2:
                holder.tv_description.setText(context.getString(R.string.adapter_error_sxt));
                break;
            case 0xd1:
                holder.tv_description.setText(context.getString(R.string.adapter_error_xj));
                break;
            case 0xe1:
                holder.tv_description.setText(context.getString(R.string.adapter_error_qt));
                break;
            case 0xf1:
                holder.tv_description.setText(context.getString(R.string.adapter_error_qt));
                break;
            case 0x91:
                holder.tv_description.setText(context.getString(R.string.adapter_error_ljx));
                break;
            case 0x92:
                holder.tv_description.setText(context.getString(R.string.adapter_error_sx));
                break;
            case 0x93:
                holder.tv_description.setText(context.getString(R.string.adapter_error_lw));
                break;
        }
    }

    /**
     * 时间戳转为对应格式的时间
     */
    public  String generateTime(long times, String pattern) {
        // A new formatter is made per call with the default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // Seconds times 1000 gives milliseconds; the multiply is already done in long, so the cast
        // has no effect.
        return format.format(new Date((long) (times * 1000)));
    }

    /**
     * Keeps the row's three text views so recycled rows skip findViewById.
     */
    class Holder{
        TextView tv_data,tv_time,tv_description;
    }
}
