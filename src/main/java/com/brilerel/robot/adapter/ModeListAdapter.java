/*
 * Shows a single-choice list of mode names, with mPosition holding the selected index (0 at the
 * start). Only the row at mPosition shows a selected status image, and the divider view is hidden
 * on the last row. Tapping a row stores its index, copies its text into the external TextView
 * passed to the constructor, and redraws every row so the old selection clears.
 */
package com.brilerel.robot.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilerel.robot.R;

public class ModeListAdapter extends RecyclerView.Adapter<ModeListAdapter.MyViewHolder> {

    String[] modes;

    /**
     * The index of the selected row, starting at the first mode. It is changed only by a row tap.
     */
    int mPosition = 0;

    Context context;

    TextView textView;

    public ModeListAdapter(Context context, String[] modes, TextView textView) {
        this.modes = modes;
        this.context = context;
        this.textView = textView;
    }

    @Override
    public ModeListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.mode_list_item,parent,false));
    }

    @Override
    public void onBindViewHolder(final ModeListAdapter.MyViewHolder holder, final int position) {
        holder.tv_mode.setText(modes[position]);
        // Reset first because recycled rows may still carry the selected state from another
        // position.
        holder.image_status.setSelected(false);

        if (position == mPosition){
            holder.image_status.setSelected(true);

        }

        // The divider is hidden only under the final row, such as index 2 when there are 3 modes.
        if(position == modes.length - 1){
            holder.view.setVisibility(View.GONE);
        } else {
            holder.view.setVisibility(View.VISIBLE);
        }

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the bind-time position, updates the external label, and then redraws the
                // whole list so exactly one row shows as selected.
                mPosition = position;
                textView.setText(modes[position]);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return modes.length;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_mode;
        RelativeLayout rootView;
        ImageView image_status;
        View view;

        public MyViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);
            image_status = itemView.findViewById(R.id.image_mode_status);
            tv_mode = itemView.findViewById(R.id.tv_mode);
            view = itemView.findViewById(R.id.view);
        }

    }
}
