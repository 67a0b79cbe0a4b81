// Stand-in for the OpenAccount SDK's input box (not served): a text field with a clear button.
package com.alibaba.sdk.android.openaccount.ui.widget;

import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import standin.aliyun.Views;

public class InputBoxWithClear extends LinearLayout {
    private final EditText editText;

    public InputBoxWithClear(Context context, String idName, String hint) {
        super(context);
        setOrientation(HORIZONTAL);
        editText = Views.edit(context, idName, hint, false);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView clear = Views.text(context, null, " \u00d7 ", 18);
        clear.setOnClickListener(v -> editText.setText(""));
        addView(clear);
    }

    public EditText getEditText() {
        return editText;
    }
}
