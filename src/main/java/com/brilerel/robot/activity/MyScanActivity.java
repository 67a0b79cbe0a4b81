/*
 * Restyles the scan screen inherited from ScanActivity after that class's onCreate has built the
 * layout. It colours the status bar, hides the original back container and turns that container's
 * parent into a 48dp coloured title bar. The bar holds a new back icon and the title text found at
 * the parent's second child. When the window first gains focus with a measured root view,
 * onWindowFocusChanged adds a hint text below the centre; the width field doubles as the flag that
 * keeps the hint from being added twice.
 */
package com.brilerel.robot.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aliyun.iot.ilop.page.scan.ScanActivity;
import com.brilerel.robot.R;
import com.brilerel.robot.utils.DisplayUtil;

public class MyScanActivity extends ScanActivity {
    LinearLayout ll_back;
    int width;
    int height;
    ViewGroup parentView;
    ViewGroup rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first, because the views looked up below come from the layout that ScanActivity
        // sets.
        super.onCreate(savedInstanceState);

        //修改状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //后去系统状态栏 进行颜色的修改
            getWindow().setStatusBarColor(Color.parseColor("#00BDB5"));

            // The light status bar flag needs API 23, so on API 21 and 22 only the colour changes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }

        ll_back = (LinearLayout) findViewById(R.id.scanactivity_back_linearlayout);

        ll_back.setBackgroundResource(R.drawable.all_back_bg);

        // Hidden rather than removed, so the parent's children keep their positions for
        // getChildAt(1) below.
        ll_back.setVisibility(View.GONE);

        parentView = (ViewGroup) ll_back.getParent();

        ViewGroup.LayoutParams layoutParams = parentView.getLayoutParams();

        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The bar spans the full width and is 48dp tall, converted to pixels by DisplayUtil.
        layoutParams.height = DisplayUtil.dip2px(this, 48);

        parentView.setLayoutParams(layoutParams);

        parentView.setBackgroundColor(Color.parseColor("#00BDB5"));

        final ImageView imageView = new ImageView(this);
        // A 30dp square icon. The vertical centring rule and the left margin take effect only if
        // parentView is a RelativeLayout.
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(this, 30), DisplayUtil.dip2px(this, 30));

        relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        relativeLayoutParams.leftMargin = DisplayUtil.dip2px(this, 30);

        imageView.setLayoutParams(relativeLayoutParams);
        imageView.setBackgroundResource(R.drawable.all_back_bg);

        // Added as the last child, so it does not shift the child at index 1.
        parentView.addView(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                MyScanActivity.this.finish();
            }
        });

        // Casts the parent's second child to TextView; the cast throws if that child is not a
        // TextView.
        TextView tv_left2 = (TextView) parentView.getChildAt(1);

        tv_left2.setTextSize(16f);
        tv_left2.setText(getString(R.string.scan));
        tv_left2.setTextColor(Color.WHITE);

        // The first child of the content frame, which is the root of the scan layout and where the
        // hint is added later.
        rootView = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // width stays 0 until a focus gain finds the root measured, so the hint is added only
        // once. If the root has no width yet, the next focus gain tries again.
        if (hasFocus && width == 0) {
            width = rootView.getWidth();
            height = rootView.getHeight();
            if (width == 0) {
                return;
            }

            TextView textView = new TextView(this);

            textView.setText(getString(R.string.capture_aty_scan));
            textView.setTextSize(14f);
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            layoutParams.leftMargin = DisplayUtil.dip2px(this, 30);
            layoutParams.rightMargin = DisplayUtil.dip2px(this, 30);
            // Places the hint half the root's height plus 180dp from the top, which puts it below
            // the middle of the screen.
            layoutParams.topMargin = height / 2 + DisplayUtil.dip2px(this, 180);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            textView.setLayoutParams(layoutParams);

            // The hint uses RelativeLayout params, so its margins and horizontal centring apply
            // only if the root is a RelativeLayout.
            rootView.addView(textView);
        }
    }


}
