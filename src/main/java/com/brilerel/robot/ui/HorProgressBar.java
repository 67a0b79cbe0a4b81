/*
 * A horizontal progress bar that draws a coloured reached line, a percentage label, and a grey
 * unreached line in a single onDraw. The line heights, colours, text size and offset are read from
 * styled XML attributes in the constructor. The text paint's metrics drive both the measured
 * height and the label placement. onMeasure must run before onDraw because it sets mRealWidth, the
 * usable width that all x positions are computed from.
 */
package com.brilerel.robot.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;

import com.brilerel.robot.R;

/**
 * 横向ProgressBar
 */

public class HorProgressBar extends ProgressBar {

    /**
     * Value of the text-visibility attribute that keeps the label; any other value hides it.
     */
    protected static final int VISIBLE = 0x00000000;
    /**
     * painter of all drawing things
     */
    protected Paint mPaint = new Paint();
    /**
     * color of progress number
     */
    protected int mTextColor = 0xFFA1A1A1;
    /**
     * size of text (sp)
     */
    protected int mTextSize = sp2px(14);
    /**
     * offset of draw progress
     */
    protected int mTextOffset = dp2px(10);
    /**
     * height of reached progress bar
     */
    protected int mReachedProgressBarHeight = dp2px(2);
    /**
     * color of reached bar
     */
    protected int mReachedBarColor = 0xFFA1A1A1;
    /**
     * color of unreached bar
     */
    protected int mUnReachedBarColor = 0xFFD3D6DA;
    /**
     * height of unreached progress bar
     */
    protected int mUnReachedProgressBarHeight = dp2px(2);
    /**
     * view width except padding
     */
    protected int mRealWidth;
    /**
     * whether should draw text
     */
    protected boolean mIfDrawText = true;
    /**
     * Only the text colour and unreached colour fall back to these constants. The size, offset and
     * height attributes fall back to the dp/sp field initializers, which run after the ProgressBar
     * constructor, so getResources is available to them.
     */
    private static final int DEFAULT_TEXT_COLOR = 0xFFA1A1A1;
    private static final int DEFAULT_TEXT_SIZE = 14;
    private static final int DEFAULT_SIZE_TEXT_OFFSET = 10;
    private static final int DEFAULT_HEIGHT_REACHED_PROGRESS_BAR = 2;
    private static final int DEFAULT_HEIGHT_UNREACHED_PROGRESS_BAR = 2;
    private static final int DEFAULT_COLOR_UNREACHED_COLOR = 0xFFD3D6DA;

    /**
     * Attributes are read before the paint is configured, so the paint gets the styled text size
     * and colour.
     */
    public HorProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        obtainStyledAttributes(attrs);
        // The text size must be set here because measureHeight reads this paint's ascent and
        // descent.
        mPaint.setTextSize(mTextSize);
        mPaint.setColor(mTextColor);
    }

    public HorProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The width always takes the spec size whatever the mode. mRealWidth subtracts the horizontal
     * padding and is the range onDraw maps progress onto.
     */
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);

        mRealWidth = getMeasuredWidth() - getPaddingRight() - getPaddingLeft();
    }

    /**
     * Determines the height of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The height of the view, honoring constraints from measureSpec
     */
    private int measureHeight(int measureSpec) {
        // If the mode is not EXACTLY, the height is the padding plus the larger of the two bar
        // heights and the text height. For example, padding 4 + 4, bars of 2 and text of 19 give
        // 27, which AT_MOST then caps at the spec size.
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            float textHeight = (mPaint.descent() - mPaint.ascent());
            result = (int) (getPaddingTop() + getPaddingBottom()
                    + Math.max(Math.max(mReachedProgressBarHeight,
                    mUnReachedProgressBarHeight), Math.abs(textHeight)));
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    /**
     * get the styled attributes
     */
    private void obtainStyledAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.HorProgressBar);
        mTextColor = typedArray.getColor(R.styleable.HorProgressBar_progress_text_color,
                DEFAULT_TEXT_COLOR);
        mTextSize = (int) typedArray.getDimension(R.styleable.HorProgressBar_progress_text_size,
                mTextSize);

        // The reached colour defaults to the already-resolved text colour, so this line must come
        // after the text colour is read.
        mReachedBarColor = typedArray.getColor(R.styleable.HorProgressBar_progress_reached_color, mTextColor);
        mUnReachedBarColor = typedArray.getColor(R.styleable.HorProgressBar_progress_unreached_color,
                DEFAULT_COLOR_UNREACHED_COLOR);

        mReachedProgressBarHeight = (int) typedArray.getDimension(
                R.styleable.HorProgressBar_progress_reached_bar_height,
                mReachedProgressBarHeight);
        mUnReachedProgressBarHeight = (int) typedArray.getDimension(
                R.styleable.HorProgressBar_progress_unreached_bar_height,
                mUnReachedProgressBarHeight);

        mTextOffset = (int) typedArray
                .getDimension(R.styleable.HorProgressBar_progress_text_offset, mTextOffset);

        int textVisible = typedArray.getInt(R.styleable.HorProgressBar_progress_text_visibility,
                VISIBLE);
        if (textVisible != VISIBLE) {
            mIfDrawText = false;
        }

        // The TypedArray is returned to the system once all values have been copied into fields.
        typedArray.recycle();
    }

    protected synchronized void onDraw(Canvas canvas) {
        canvas.save();
        // The origin is moved to the left padding and the vertical centre, so every line is drawn
        // at y = 0.
        canvas.translate(getPaddingLeft(), getHeight() / 2);
        final float ratio = getProgress() * 1.0f / getMax();
        // For example, progress 40 of 100 with mRealWidth 500 puts the label at x = 200.
        float progressX = (int) (ratio * mRealWidth);
        boolean noNeedBg = false;
        // draw reached bar
        String text = getProgress() + "%";
        int progress = getProgress();

        // The reached colour is picked by threshold on every draw and replaces any styled reached
        // colour: one colour from 20 up, one for 5 to 19, and one below 5.
        if (progress >= 20) {
            mReachedBarColor = Color.parseColor("#FF12BEB8");
        } else if (progress >= 5 && progress < 20) {
            mReachedBarColor = Color.parseColor("#FFFFCC22");
        } else {
            mReachedBarColor = Color.parseColor("#FFFF5511");
        }

        float textWidth = mPaint.measureText(text);
        // Ascent is negative, so this value is usually negative. Drawing the baseline at its
        // negation centres the text vertically on the line.
        float textHeight = (mPaint.descent() + mPaint.ascent()) / 2;
        // Near the end, the label is pulled left to finish at mRealWidth and the unreached line is
        // skipped. For example, width 500, progress 95 and text width 40 put the label at 460
        // instead of 475.
        if (progressX + textWidth > mRealWidth) {
            progressX = mRealWidth - textWidth;
            noNeedBg = true;
        }
        // The reached line stops half an offset before the label. At very low progress endX is not
        // positive, so no reached line is drawn.
        float endX = progressX - mTextOffset / 2;
        if (endX > 0) {
            mPaint.setColor(mReachedBarColor);
            mPaint.setStrokeWidth(mReachedProgressBarHeight);
            canvas.drawLine(0, 0, endX, 0, mPaint);
        }
        // draw progress text
        if (mIfDrawText) {

            mPaint.setColor(mTextColor);
            canvas.drawText(text, progressX, -textHeight, mPaint);
        }
        // draw unreached bar
        if (!noNeedBg) {
            // The unreached line starts half an offset past the label's right edge and runs to the
            // full width.
            float start = progressX + mTextOffset / 2 + textWidth;
            mPaint.setColor(mUnReachedBarColor);
            mPaint.setStrokeWidth(mUnReachedProgressBarHeight);
            canvas.drawLine(start, 0, mRealWidth, 0, mPaint);
        }
        // Undoes the padding translation so the canvas is unchanged for any later drawing.
        canvas.restore();
    }

    /**
     * Converts to pixels with the current display density; the int cast truncates the fractional
     * part.
     */
    protected int dp2px(int dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, getResources().getDisplayMetrics());
    }


    protected int sp2px(int spVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spVal, getResources().getDisplayMetrics());
    }
}
