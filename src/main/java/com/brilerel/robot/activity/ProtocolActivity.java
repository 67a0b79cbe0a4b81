/*
 * Displays the user agreement PDF from the app assets, with a page counter and a gray line under
 * each page. initView sets up the paint, viewer and counter view. initData then selects the
 * agreement file by language and loads it. The back arrow simply closes the page.
 */
package com.brilerel.robot.activity;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.brilerel.robot.R;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.utils.DisplayUtil;
import com.brilerel.robot.utils.LanguageUtils;

import java.util.Locale;

/**
 * 用户协议等条款展示
 */

public class ProtocolActivity extends BaseActivity {
    private ImageView image_back;
    private PDFView pdfView;
    private RelativeLayout relativeLayout;
    private TextView returnTextView;
    private Paint paint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        initView();
        initData();
    }

    private void initData() {
        LanguageUtils.isZh(ProtocolActivity.this);
        // Only a German locale picks agreement_de.pdf; any other language, for example Spanish,
        // loads agreement_en.pdf.
        String j = "en";
        if (Locale.getDefault().getLanguage().equals("de")) {
            //如果是德文
            j = "de";
        }
        String fileName = "agreement_" + j + ".pdf";
        pdfView.fromAsset(fileName)
                .defaultPage(0)
                .enableAnnotationRendering(true)
                .onPageChange(new OnPageChangeListener() {
                    @Override
                    public void onPageChanged(int page, int pageCount) {
                        // Converts the zero-based page to one-based, so page 0 of a 3-page file
                        // shows 1/3.
                        returnTextView.setText((page+1)+"/"+pageCount);
                    }
                }).onDrawAll(new OnDrawListener() {
            @Override
            public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {

                // Draws a gray bar on each page's bottom edge using the paint from initView; with
                // zero spacing it marks where one page ends and the next begins.
                canvas.drawLine(0, pageHeight, pageWidth, pageHeight, paint);
                canvas.save();

            }
        })
                .swipeHorizontal(false)
                .spacing(0)// in dp
                .load();

    }

    private void initView() {
        paint = new Paint();
        paint.setColor(Color.parseColor("#8a8a8a"));
        // The width is in pixels, and the stroke is centered on the bottom edge.
        paint.setStrokeWidth(17);
        image_back = (ImageView) findViewById(R.id.image_back);
        relativeLayout = (RelativeLayout) findViewById(R.id.rl_pdf);
        pdfView = (PDFView) findViewById(R.id.register_pdfView);
        // Counter view placed for the PDF container by DisplayUtil; it must exist before initData
        // loads the file.
        returnTextView = DisplayUtil.setTextCount(this, relativeLayout);

        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
