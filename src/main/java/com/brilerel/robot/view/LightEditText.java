/*
 * An EditText that applies the application's light typeface in each of its three constructors, so
 * it gets that font whether it is created in code or inflated from layout XML.
 */
package com.brilerel.robot.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.brilerel.robot.app.MyApplication;

public class LightEditText extends EditText {
    public LightEditText(Context context) {
        super(context);
        setTypeFace();
    }

    public LightEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeFace();
    }

    public LightEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeFace();
    }

    /**
     * Reads tf_light from the MyApplication singleton on each call, so that singleton must exist
     * before any of these views is built.
     */
    public void setTypeFace() {
        setTypeface(MyApplication.getInstance().tf_light);
    }
}
