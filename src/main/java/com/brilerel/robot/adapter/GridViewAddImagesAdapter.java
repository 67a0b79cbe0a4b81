/*
 * Shows the picked pictures as a grid with one extra add cell at the end. getCount is one more
 * than the list size, so an empty list shows only the add cell. getView reuses an ImageView when
 * one is offered, else builds an 80 dp high cell. It then loads the cell's "uri" with Glide or
 * shows the add icon.
 */
package com.brilerel.robot.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brilerel.robot.utils.DisplayUtil;
import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Map;

/**
 * Photo grid of the feedback screen: one square cell per picked picture (its "uri"), then an add
 * cell at position datas.size().
 */
public class GridViewAddImagesAdapter extends BaseAdapter {

    /**
     * Held by reference; every map must have a "uri" entry for getView to parse.
     */
    private List<Map<String, String>> datas;
    private Context context;

    public GridViewAddImagesAdapter(List<Map<String, String>> datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    @Override
    public int getCount() {
        return datas.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The add cell has no data, so it gives null.
        return position < datas.size() ? datas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // Only an ImageView is reused; anything else gets a new cell.
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(context);
            int size = DisplayUtil.dip2px(context, 80);
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            imageView.setBackgroundColor(Color.parseColor("#EEEEEE"));
        }
        if (position < datas.size()) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(context).load(Uri.parse(datas.get(position).get("uri"))).centerCrop().into(imageView);
        } else {
            // Cancels any Glide load still aimed at this reused view, so a late picture cannot
            // cover the add icon.
            Glide.clear(imageView);
            // Set again on every bind because a reused cell may still have CENTER_CROP from a
            // picture.
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageResource(android.R.drawable.ic_input_add);
        }
        return imageView;
    }
}
