// Replacement for NewbieGuide's GuidePage (not served): one page of a guide, a mask in a colour with
// holes over the highlighted views and a layout of hints drawn on top.
package com.app.hubert.guide.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class GuidePage {
    private final List<HighLight> highLights = new ArrayList<>();
    private int layoutRes;
    private int backgroundColor = 0xB0000000;

    public static GuidePage newInstance() {
        return new GuidePage();
    }

    /**
     * The shape is ignored: each highlight here is a rounded rectangle whose corner radius equals
     * the padding, while the library draws the shape passed in.
     */
    public GuidePage addHighLight(View view, HighLight.Shape shape, int padding) {
        highLights.add(new HighLight(view, padding));
        return this;
    }

    public GuidePage setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
        return this;
    }

    public GuidePage setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    /** The full-screen view of this page. */
    public View createView(Context context) {
        FrameLayout page = new FrameLayout(context) {
            private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);

            {
                setWillNotDraw(false);
                clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            }

            @Override
            protected void onDraw(Canvas canvas) {
                int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
                canvas.drawColor(backgroundColor);
                int[] self = new int[2];
                getLocationInWindow(self);
                for (HighLight highLight : highLights) {
                    int[] at = new int[2];
                    highLight.view.getLocationInWindow(at);
                    float left = at[0] - self[0] - highLight.padding;
                    float top = at[1] - self[1] - highLight.padding;
                    RectF rect = new RectF(left, top, left + highLight.view.getWidth() + 2 * highLight.padding,
                            top + highLight.view.getHeight() + 2 * highLight.padding);
                    canvas.drawRoundRect(rect, highLight.padding, highLight.padding, clear);
                }
                canvas.restoreToCount(layer);
            }
        };
        if (layoutRes != 0) LayoutInflater.from(context).inflate(layoutRes, page, true);
        return page;
    }
}
