package com.brilerel.robot.activity;

import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.brilerel.robot.R;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.utils.DisplayUtil;

import java.util.Locale;

/**
 * The user policy from the user centre: the PDF asset policy_de.pdf on a German phone, else
 * policy_en.pdf, one page under the other, with a "page / pages" counter.
 */
public class UserPolicyActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_policy);
        findViewById(R.id.image_back).setOnClickListener(v -> finish());
        final TextView pageCount = DisplayUtil.setTextCount(this, (RelativeLayout) findViewById(R.id.rl_pdf));
        PDFView pdfView = findViewById(R.id.pdfView);
        String language = Locale.getDefault().getLanguage().equals("de") ? "de" : "en";
        pdfView.fromAsset("policy_" + language + ".pdf")
                .defaultPage(0)
                // The page index is 0-based: page 2 of 4 reads "3/4".
                .onPageChange((page, pages) -> pageCount.setText((page + 1) + "/" + pages))
                .swipeHorizontal(false)
                .spacing(0)
                .load();
    }
}
