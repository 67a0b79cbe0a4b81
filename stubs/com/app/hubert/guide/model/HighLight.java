// Replacement for NewbieGuide's HighLight (not served): a view left visible through the guide's mask.
package com.app.hubert.guide.model;

import android.view.View;

public class HighLight {
    public enum Shape {ROUND_RECTANGLE}

    final View view;
    final int padding;

    HighLight(View view, int padding) {
        this.view = view;
        this.padding = padding;
    }
}
