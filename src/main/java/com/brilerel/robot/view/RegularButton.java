package com.brilerel.robot.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.brilerel.robot.app.MyApplication;

/**
 * A Button that sets the application's regular typeface in each constructor, covering both code
 * and XML inflation.
 */
public class RegularButton extends Button {
    public RegularButton(Context context) {
        super(context);
        setTypeFace();
    }

    public RegularButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeFace();
    }

    public RegularButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeFace();
    }

    /**
     * Reads tf_regular from the MyApplication singleton, so that singleton must exist before these
     * buttons are built.
     */
    public void setTypeFace() {
        setTypeface(MyApplication.getInstance().tf_regular);
    }
}
