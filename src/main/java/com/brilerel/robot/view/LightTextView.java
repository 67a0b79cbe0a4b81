package com.brilerel.robot.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brilerel.robot.app.MyApplication;

/**
 * TextView in the app's light typeface, as LightEditText and RegularButton.
 */
public class LightTextView extends TextView {

    public LightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(MyApplication.getInstance().tf_light);
    }
}
