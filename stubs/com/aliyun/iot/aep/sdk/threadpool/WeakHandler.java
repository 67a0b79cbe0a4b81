// Stand-in for the Aliyun IoT SDK's WeakHandler (not served).
package com.aliyun.iot.aep.sdk.threadpool;

// The same thing as badoo's WeakHandler, which the app also uses.
public class WeakHandler extends com.badoo.mobile.util.WeakHandler {
}
