/*
 * Reports a row click with its view and position, or a delete tap.
 */
package com.brilerel.robot.interface_;

import android.view.View;

/**
 * RecyclerView item点击事件
 */

public interface OnItemClickListener {
    void onItemClick(View view, int position);

    void onDeleteClick(int position);
}
