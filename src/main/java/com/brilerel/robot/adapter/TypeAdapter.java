/*
 * Shows a list of product types, pairing each name in strArray with the image at the same index
 * from ProductUtil.getProductImages. The row count comes from strArray, so the image array must
 * have at least as many entries. Tapping a row reports its current layout position to the
 * OnContentClickListener. That listener is called without a null check, so setContentClickListener
 * must be called before any row can be tapped.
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

import com.bumptech.glide.Glide;
import com.brilerel.robot.R;
import com.brilerel.robot.utils.ProductUtil;

public class TypeAdapter extends RecyclerView.Adapter<TypeAdapter.ViewHolder>{

    private Context context;
    private String[] strArray;
    /**
     * Fetched once when the adapter is constructed and indexed in step with strArray.
     */
    private int[] resArray = ProductUtil.getProductImages();


    public TypeAdapter(Context context, String[] strArray){
        this.context = context;
        this.strArray = strArray;
    }

    @Override
    public TypeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.devicie_type_item,parent,false));
    }

    @Override
    public void onBindViewHolder(final TypeAdapter.ViewHolder holder, final int position) {
        Glide.with(context).load(resArray[position]).into(holder.image_product);
        holder.tv_product.setText(strArray[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the holder's position at tap time, not the captured bind position, so a
                // row that moved since binding still reports its current place.
                int position = holder.getLayoutPosition();
                mListener.onContentClick(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return strArray.length;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image_product;
        TextView tv_product;
        RelativeLayout rl_type;
        ImageView  image_go;
        View view_line;

        public ViewHolder(View itemView) {
            super(itemView);
            image_product = itemView.findViewById(R.id.image_product);
            tv_product = itemView.findViewById(R.id.tv_product);
            rl_type = itemView.findViewById(R.id.rl_type);
            image_go = itemView.findViewById(R.id.image_go);
            view_line = itemView.findViewById(R.id.view_line);
        }
    }

    public interface OnContentClickListener {
        void onContentClick(int position);
    }

    /**
     * Stays null until setContentClickListener runs.
     */
    private OnContentClickListener mListener;
    public void setContentClickListener(OnContentClickListener listener) {
        this.mListener = listener;
    }
}
