/*
 * Guide screen for device setup. It shows three step images and a tip line whose "[Image]"
 * placeholder is replaced by a button picture. The picture is drawn by an inner ImageSpan subclass
 * that lines the drawable up with the text's vertical center, both when the line is measured and
 * when it is drawn. Next opens FirstApActivity while keeping this screen on the stack, and back
 * closes it. offset depends on the locale and is read only by the two helpers that place an image
 * at one fixed character.
 */
package com.brilerel.robot.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilerel.robot.R;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.utils.SpUtils;

import java.util.Locale;

public class ApGuideActivity extends BaseActivity implements View.OnClickListener {
    final String TAG = ApGuideActivity.class.getSimpleName();
    TextView tv_step3;
    LinearLayout ll_step3;
    TextView tv_tips_step3;
    View view_lint_step3;
    ImageView image_step1;
    ImageView image_step2;
    ImageView image_step3;
    /**
     * Character index where the single-character image spans start: 16 when the language is "en",
     * otherwise 9.
     */
    int offset;
    TextView tv_didi;
    String productKey;

    Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_guide);
        initView();
    }

    private void initView() {
        context = this;
        tv_step3 = (TextView) findViewById(R.id.tv_step3);
        ll_step3 = (LinearLayout) findViewById(R.id.ll_step3);
        tv_tips_step3 = (TextView) findViewById(R.id.tv_tips_step3);
        view_lint_step3 = findViewById(R.id.view_lint_step3);
        image_step1 = (ImageView) findViewById(R.id.image_step1);
        image_step2 = (ImageView) findViewById(R.id.image_step2);
        image_step3 = (ImageView) findViewById(R.id.image_step3);
        // Read with the key defined on SelectActivity_.
        productKey = SpUtils.getSpString(context, SelectActivity_.KEY_PRODUCT_KEY);
        if (Locale.getDefault().getLanguage().equals("en")) {
            offset = 16;
        } else {
            offset = 9;
        }
        Button nextButton = (Button) findViewById(R.id.bt_next);
        ImageView backView = (ImageView) findViewById(R.id.image_back);
        tv_didi = (TextView) findViewById(R.id.tv_didi);
        image_step1.setImageResource(R.drawable.forty_guide1);
        image_step2.setImageResource(R.drawable.forty_guide2);
        image_step3.setImageResource(R.drawable.forty_guide3);
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.forty_guide_btn);

        // The tip string must contain "[Image]"; setImageSpan replaces that token with the
        // drawable.
        String str = getString(R.string.ap_guide_aty_tip2);
       tv_didi.setText(setImageSpan(drawable, str));

        nextButton.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    public void setStr(SpannableString span, Drawable drawable) {
        // Shrinks the drawable by 3 on each side and 6 at top and bottom, then places a
        // baseline-aligned span over the one character at offset.
        drawable.setBounds(3, 6, drawable.getIntrinsicWidth() - 3, drawable.getIntrinsicHeight() - 6);
        ImageSpan span2 = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        span.setSpan(span2, offset, offset + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_didi.setText(span);
    }

    private void setImageSpan(SpannableString spannableString, Drawable drawable) {
        // Widens the bounds by 3 to the left and 6 upward, then covers the one character at offset
        // with a centered span.
        drawable.setBounds(-3, -6, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        VerticalImageSpan span = new VerticalImageSpan(drawable);
        spannableString.setSpan(span, offset, offset + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_didi.setText(spannableString);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_next:
                // This screen is not finished, so back from the next step returns here.
                Intent intent = new Intent(context, FirstApActivity.class);
                startActivity(intent);
                break;
            case R.id.image_back:
                finish();
                break;
        }
    }

    /**
     * 竖直居中图片
     */
    public SpannableString setImageSpan(Drawable drawable, String content) {
        // Returns a new span string and does not set any view itself. If content has no "[Image]",
        // indexOf returns -1 and setSpan rejects that range.
        SpannableString spanStr = new SpannableString(content);
        // Example: a 40x30 drawable gets bounds (-3,-6,40,30), so it is 43 wide and 36 tall, while
        // getSize reports 40 as its advance.
        drawable.setBounds(-3, -6, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        VerticalImageSpan vis = new VerticalImageSpan(drawable);
        int imageIndex = content.indexOf("[Image]");
        spanStr.setSpan(vis, imageIndex, imageIndex + "[Image]".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spanStr;
    }

    /**
     * An ImageSpan that centers its drawable on the text's vertical midpoint, not on the baseline.
     */
    public class VerticalImageSpan extends ImageSpan {

        public VerticalImageSpan(Drawable d) {
            super(d);
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            Drawable d = getDrawable();
            Rect rect = d.getBounds();

            // fm is null when only the width is asked for; when it is set, the line's metrics are
            // widened to fit the image around the text's center.
            if (fm != null) {
                Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                int fontHeight = fmPaint.descent - fmPaint.ascent;
                int drHeight = rect.bottom - rect.top;
                // Example: ascent -28 and descent 8 give a font height of 36 and a centerY of -10.
                // A 36-tall drawable then sets ascent and top to -28, and descent and bottom to 8.
                int centerY = fmPaint.ascent + fontHeight / 2;

                fm.ascent = centerY - drHeight / 2;
                fm.top = fm.ascent;
                fm.bottom = centerY + drHeight / 2;
                fm.descent = fm.bottom;
            }
            // The width is bounds.right, so a negative left bound does not add to the advance.
            return rect.right;
        }

        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
            Drawable b = getDrawable();
            // save and restore wrap the translate, so the shift does not carry over to later text
            // drawing.
            canvas.save();

            int transY = 0;
            //文本居中位置(基于y) - 图片高度除2
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.descent - fmPaint.ascent;
            // Example: baseline y 100, descent 8 and font height 36 give a centerY of 90. A
            // 36-tall drawable gives a transY of 72, and its -6 top bound then draws it from 66.
            int centerY = y + fmPaint.descent - fontHeight / 2;
            transY = centerY - (b.getBounds().bottom - b.getBounds().top) / 2;

            canvas.translate(x, transY);
            b.draw(canvas);
            canvas.restore();
        }
    }
}
