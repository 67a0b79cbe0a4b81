/*
 * Shows overlay guides from the NewbieGuide library that spotlight given views with a rounded
 * rectangle and a guide layout on top. The public methods build their pages and pass them with a
 * label to show, which tints every page, ties the status bar color to the overlay and starts the
 * guide. The label is the key the library uses to decide whether a guide has already been shown.
 */
package com.brilerel.robot.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Builder;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnGuideChangedListener;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.brilerel.robot.R;

public class UserGuideUtil {
    public static final String LABEL_MAIN_PAGE = "main_page";
    public static final String LABEL_800 = "label_800";
    public static final String LABEL_801 = "label_801";

    private static final int PADDING = 20;

    public static void showMainPageGuide(Activity activity, View view) {
        show(activity, LABEL_MAIN_PAGE,
                GuidePage.newInstance()
                        .addHighLight(view, HighLight.Shape.ROUND_RECTANGLE, PADDING)
                        .setLayoutRes(R.layout.guide_mian_page)
        );
    }

    /**
     * The label comes from the caller, so the same two-step guide can be tracked under different
     * labels, with one page per highlighted view in order.
     */
    public static void showGuide800(Activity activity, String label, View view1, View view2) {
        show(activity, label,
                GuidePage.newInstance()
                        .addHighLight(view1, HighLight.Shape.ROUND_RECTANGLE, PADDING)
                        .setLayoutRes(R.layout.guide_map_800_1),
                GuidePage.newInstance()
                        .addHighLight(view2, HighLight.Shape.ROUND_RECTANGLE, PADDING)
                        .setLayoutRes(R.layout.guide_map_800_2)
        );
    }

    private static void show(Activity activity, String label, GuidePage... guidePages) {
        Builder builder = NewbieGuide.with(activity);
        for (GuidePage guidePage : guidePages) {
            // Applied to every page here rather than in each page builder.
            guidePage.setBackgroundColor(activity.getResources().getColor(R.color.clock_status_bar_color_bg));
            builder.addGuidePage(guidePage);
        }
        builder.setLabel(label)
                .setOnGuideChangedListener(new OnGuideChangedListener() {
                    @Override
                    public void onShowed(Controller controller) {
                        // setStatusBarColor exists only from API 21, so older systems keep their
                        // status bar color while the overlay is up.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.clock_status_bar_color_mask));
                        }
                    }

                    @Override
                    public void onRemoved(Controller controller) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.clock_status_bar_color));
                        }
                    }
                })
                .alwaysShow(false)
                .show();
    }
}
