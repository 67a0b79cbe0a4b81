// Stand-in for the OpenAccount SDK's session (not served).
package com.alibaba.sdk.android.openaccount.model;

public class OpenAccountSession {
}
