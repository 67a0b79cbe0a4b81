// Replacement for NewbieGuide's Controller (not served): shows a guide's pages over the activity, one
// per tap, and remembers in preferences that the label was shown; back or the last tap removes it.
package com.app.hubert.guide.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

public class Controller {
    private static final String PREFS = "NewbieGuide";
    private final Builder builder;
    private final SharedPreferences prefs;
    private View current;
    private int index;

    Controller(Builder builder) {
        this.builder = builder;
        prefs = builder.activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    void show() {
        if (!builder.alwaysShow && prefs.getBoolean(builder.label, false)) return;
        View decor = builder.activity.getWindow().getDecorView();
        decor.post(() -> {
            if (builder.activity.isFinishing() || builder.pages.isEmpty()) return;
            prefs.edit().putBoolean(builder.label, true).apply();
            showPage(0);
            if (builder.listener != null) builder.listener.onShowed(this);
        });
    }

    private void showPage(int i) {
        ViewGroup decor = (ViewGroup) builder.activity.getWindow().getDecorView();
        if (current != null) decor.removeView(current);
        index = i;
        current = builder.pages.get(i).createView(builder.activity);
        current.setClickable(true);
        current.setFocusableInTouchMode(true);
        current.setOnClickListener(v -> {
            if (index + 1 < builder.pages.size()) showPage(index + 1);
            else remove();
        });
        current.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode != KeyEvent.KEYCODE_BACK) return false;
            if (event.getAction() == KeyEvent.ACTION_UP) remove();
            return true;
        });
        decor.addView(current, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        current.requestFocus();
    }

    /**
     * Private in this stub, while the library's Controller lets callers call remove() themselves,
     * so here a guide closes only on the last tap or the back key.
     */
    private void remove() {
        if (current == null) return;
        ((ViewGroup) builder.activity.getWindow().getDecorView()).removeView(current);
        current = null;
        if (builder.listener != null) builder.listener.onRemoved(this);
    }
}
