/*
 * The setters store into volatile fields and call postInvalidate, so onDraw on the UI thread sees
 * their latest values. Each draw paints a grey full ring and then a teal arc for the progress,
 * plus the text if it is not empty.
 */
package com.brilerel.robot.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with progress / max, and an optional text in its
 * centre. setProgress may be called from any thread.
 */
public class RoundProgressBar extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float ringWidth;

    private volatile int max = 100;
    private volatile int progress;
    private volatile String text;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // The ring width is 6 dp in pixels: a density of 3 gives 18 px.
        ringWidth = 6 * density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringWidth);
        ringPaint.setColor(Color.parseColor("#E5E5E5"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(ringWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#00BDB5"));
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * density);
    }

    public void setMax(int max) {
        this.max = max;
        postInvalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    public void setText(String text) {
        this.text = text;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // A full ring width is subtracted although the stroke is centred on the path, which leaves
        // half a stroke of margin. For example, with size 300 and width 18 the radius is 132, and
        // the outer edge is at 141, 9 px inside the view.
        float radius = size / 2f - ringWidth;
        canvas.drawCircle(cx, cy, radius, ringPaint);
        // Progress outside 0..max is drawn as empty or full.
        float fraction = max <= 0 ? 0 : Math.max(0, Math.min(progress, max)) / (float) max;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // A start of -90° is 12 o'clock, and a positive sweep runs clockwise.
        canvas.drawArc(oval, -90, 360 * fraction, false, progressPaint);
        // The volatile field is read once, so a concurrent setText cannot change the text between
        // the empty check and the draw.
        String shown = text;
        if (!TextUtils.isEmpty(shown)) {
            // The ascent is negative and the descent positive, so subtracting their half-sum moves
            // the baseline below the centre and centres the glyphs vertically.
            float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(shown, cx, baseline, textPaint);
        }
    }
}
