/*
 * Shows the privacy policy PDF from the app assets in a vertically scrolling viewer, with a page
 * counter and a gray line under each page. initView prepares the line paint, the viewer and the
 * counter view, and initData then picks the asset by device language and loads it. initData
 * depends on all three, so the call order in onCreate matters.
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

import java.util.Locale;

public class Protocol2Activity extends BaseActivity {
    private ImageView image_back;
    private PDFView pdfView;
    private RelativeLayout relativeLayout;
    private Paint paint;
    private TextView returnTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        initView();
        initData();
    }


    private void initData() {
        // German devices get policy_de.pdf, and every other language falls back to English; for
        // example, a French locale loads policy_en.pdf.
        String j="en";
        if (Locale.getDefault().getLanguage().equals("de")){
            //如果是德文
            j="de";
        }
        String fileName = "policy_"+j+".pdf";
        pdfView.fromAsset(fileName)
                .defaultPage(0)
                .enableAnnotationRendering(true)
                .swipeHorizontal(false)
                .onPageChange(new OnPageChangeListener() {
                    @Override
                    public void onPageChanged(int page, int pageCount) {
                        // page is zero-based, so the first page of a 12-page file shows 1/12.
                        returnTextView.setText((page + 1) + "/" +pageCount);
                    }
                })
                .onDrawAll(new OnDrawListener() {
                    @Override
                    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {

                        // Draws the separator along each page's bottom edge; with spacing 0 this
                        // line is what visually divides consecutive pages.
                        canvas.drawLine(0, pageHeight, pageWidth, pageHeight, paint);
                        canvas.save();

                    }
                })
                .spacing(0)// in dp
                .load();
    }


    private void initView() {
        paint = new Paint();
        paint.setColor(Color.parseColor("#8a8a8a"));
        // Stroke width is in pixels, and the stroke is centered on the bottom edge of the page it
        // is drawn on.
        paint.setStrokeWidth(17);
        image_back = (ImageView) findViewById(R.id.image_back);
        TextView tv_titles = (TextView) findViewById(R.id.tv_titles);
        tv_titles.setText(getString(R.string.protocol_aty_user_protocol2));
        pdfView = (PDFView) findViewById(R.id.register_pdfView);
        relativeLayout= (RelativeLayout) findViewById(R.id.rl_pdf);
        // The counter TextView comes from DisplayUtil for the PDF container and is written by the
        // page-change listener.
        returnTextView= DisplayUtil.setTextCount(this,relativeLayout);
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
