package com.brilerel.robot.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialog whose width and placement come from the constructor arguments.
 */
public class PatNameDialog extends Dialog {

    /**
     * @param width    对话框默认的 宽度
     * @param height   对话框默认的高度
     * @param context  上下文
     * @param paddingW 对话框 宽度的 内边距
     * @param paddingH 对话框高度的内边距
     * @param view     加载布局
     * @param style    style
     * @param position 为 1 时显示在底部，否则居中
     */
    public PatNameDialog(int width, int height, Context context, int paddingW, int paddingH, View view, int style, int position) {
        super(context, style);
        //设置对话框布局
        setContentView(view);
        final Window window = getWindow();
        final WindowManager.LayoutParams params = window.getAttributes();
        //设置对话框 宽度
        params.width = width - paddingW;
        //设置对话框 位置
        if (position == 1) {
            // With BOTTOM gravity, y lifts the dialog 20 px above the bottom edge.
            params.y = 20;
            params.gravity = Gravity.BOTTOM;
        } else
            params.gravity = Gravity.CENTER;
        // Changes to params take effect only once they are written back here.
        window.setAttributes(params);
    }
}
