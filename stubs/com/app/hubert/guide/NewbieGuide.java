// Replacement for NewbieGuide (com.app.hubert.guide, not served): entry point for the first-run guides.
package com.app.hubert.guide;

import android.app.Activity;

import com.app.hubert.guide.core.Builder;

public class NewbieGuide {
    public static Builder with(Activity activity) {
        return new Builder(activity);
    }
}
