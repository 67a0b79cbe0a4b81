/*
 * Binds a fastjson JSONArray of chat messages to a RecyclerView, one row per array element.
 * getItemViewType reads each element's "type" integer, and onCreateViewHolder turns it into a left
 * or right bubble layout. onBindViewHolder then fills the chosen holder with the element's
 * "content" text and its "gmtCreate" timestamp, formatted by genTime. The adapter keeps a
 * reference to the array it was given, so later edits to that array show only after the
 * RecyclerView is told to refresh.
 */
package com.brilerel.robot.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.brilerel.robot.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    final String    TAG         = "ChatAdapter";
    final int       LEFT_TYPE   = 0;
    final int       RIGHT_TYPE  = 1;
    Context         context;
    JSONArray       mJsonArray;
    LayoutInflater  inflater;

    public ChatAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.mJsonArray = jsonArray;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only view type 2 inflates the left layout; every other value gets the right layout,
        // including a missing "type", which getIntValue reads as 0.
        if (viewType == 2) {
            View view = inflater.inflate(R.layout.item_chat_left, parent, false);
            return new LeftViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_chat_right, parent, false);
            return new RightViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder was created from this same element's "type", so the instanceof check below
        // matches the layout inflated for this position.
        String content = mJsonArray.getJSONObject(position).getString("content");
        String time = genTime(mJsonArray.getJSONObject(position).getLong("gmtCreate"));
        if (holder instanceof LeftViewHolder) {
            LeftViewHolder holder1 = (LeftViewHolder)holder;
            holder1.tv_msg_left.setText(content);
            holder1.tv_left_time.setText(time);
        } else {
            RightViewHolder holder1 = (RightViewHolder)holder;
            holder1.tv_msg_right.setText(content);
            holder1.tv_right_time.setText(time);
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows the live array size, so appending a message needs only a notify
        // call on this adapter.
        return mJsonArray.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The raw "type" value becomes the view type that RecyclerView passes to
        // onCreateViewHolder, and holders are reused only among rows with the same value.
        return mJsonArray.getJSONObject(position).getIntValue("type");
    }

    class LeftViewHolder extends RecyclerView.ViewHolder
    {
        TextView tv_msg_left;
        TextView tv_left_time;

        public LeftViewHolder(View view) {
            super(view);
            tv_msg_left = (TextView) view.findViewById(R.id.tv_msg_left);
            tv_left_time = (TextView) view.findViewById(R.id.tv_left_time);
        }
    }

    class RightViewHolder extends RecyclerView.ViewHolder
    {
        TextView tv_msg_right;
        TextView tv_right_time;

        public RightViewHolder(View view) {
            super(view);
            tv_msg_right = (TextView) view.findViewById(R.id.tv_msg_right);
            tv_right_time = (TextView) view.findViewById(R.id.tv_right_time);
        }
    }

    /**
     * Formats epoch milliseconds with a 24-hour pattern in the device's default time zone, so 0
     * under UTC gives 1970-01-01 00:00:00; a new formatter is built on each call.
     */
    public String genTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

}
