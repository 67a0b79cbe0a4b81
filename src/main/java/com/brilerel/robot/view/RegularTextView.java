package com.brilerel.robot.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brilerel.robot.app.MyApplication;

/**
 * TextView in the app's regular typeface, as LightEditText and RegularButton.
 */
public class RegularTextView extends TextView {

    public RegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(MyApplication.getInstance().tf_regular);
    }
}
