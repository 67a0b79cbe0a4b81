// Stand-in for the Aliyun IoT SDK's base activity (not served).
package com.aliyun.iot.aep.sdk.framework;

import android.app.Activity;

public class AActivity extends Activity {
}
