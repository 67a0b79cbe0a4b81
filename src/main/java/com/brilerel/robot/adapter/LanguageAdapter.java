/*
 * Shows language names with exactly one row marked as chosen and moves that mark when a row is
 * tapped. A boolean flag per row and currentPosition are kept in step. The constructor marks the
 * starting index, and each tap on a different row clears the old flag, sets the new one and
 * redraws every row. getCurrentPosition lets the caller read the final choice.
 */
package com.brilerel.robot.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilerel.robot.R;

import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.MyViewHolder> {

    private Context context;
    private List<String> dataList;
    /**
     * One flag per row, sized from the list at construction. A row index at or past that original
     * size would fall outside the array.
     */
    private boolean[] isChooses;
    private int currentPosition;

    /**
     * position must be within 0 to size-1, or setting its flag throws
     * ArrayIndexOutOfBoundsException. An empty list always throws here.
     */
    public LanguageAdapter(Context context, List<String> data, int position) {
        this.context = context;
        dataList = data;
        isChooses = new boolean[data.size()];
        isChooses[position] = true;
        currentPosition = position;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_language_setting, null));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        String text = dataList.get(position);
        holder.tv_language.setText(text);
        holder.iv_choose.setSelected(isChooses[position]);
        holder.ll_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is already chosen changes nothing and triggers no redraw.
                if (currentPosition != position) {
                    isChooses[currentPosition] = false;
                    isChooses[position] = true;
                    currentPosition = position;
                    notifyDataSetChanged();
                }
            }
        });
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_choose;
        TextView tv_language;
        View ll_container;

        public MyViewHolder(View view) {
            super(view);
            iv_choose = (ImageView) view.findViewById(R.id.iv_choose);
            tv_language = (TextView) view.findViewById(R.id.tv_language);
            ll_container = view.findViewById(R.id.ll_container);
        }
    }
}
