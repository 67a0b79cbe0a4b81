/*
 * Keeps the SDK code input box's hint within the field width. After the field is laid out, the
 * text size drops one unit at a time until the measured hint width no longer exceeds the field
 * width.
 */
package com.brilerel.robot.ali;

import android.content.Context;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.alibaba.sdk.android.openaccount.ui.widget.SmsCodeInputBox;
import com.badoo.mobile.util.WeakHandler;

public class MySmsCodeInputBox extends SmsCodeInputBox {
    final String TAG = MySmsCodeInputBox.class.getSimpleName();
    EditText editText;
    int textSize, width, hintLength;
    String hint;
    TextPaint textPaint;
    WeakHandler weakHandler = new WeakHandler();

    public MySmsCodeInputBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = inputBoxWithClear.getEditText();
        if (editText != null) {
            hint = editText.getHint().toString();
            textPaint = editText.getPaint();
            // The pixel size is divided by density so the value can be passed back to setTextSize.
            textSize = (int) (textPaint.getTextSize() / textPaint.density);
            // Posted to the view because getWidth returns zero until layout has happened.
            editText.post(new Runnable() {
                @Override
                public void run() {
                    width = editText.getWidth();
                    setSize(width);
                }
            });
        }
    }

    // Shrinks the text size step by step until the hint fits into the given width
    public void setSize(int width) {
        // The hint is measured at the paint's current size on each pass, so with a 300 px field
        // and a 320 px hint the size keeps dropping until the hint measures 300 px or less.
        hintLength = (int) Layout.getDesiredWidth(hint, 0, hint.length(), textPaint);
        weakHandler.post(() -> {
            if (width < hintLength) {
                textSize--;
                editText.setTextSize(textSize);
                setSize(width);
            }
        });
    }
}
