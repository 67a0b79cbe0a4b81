// Stand-in for the Aliyun device centre's bind result (not served): bindResult 1 = bound, with iotId.
package com.aliyun.alink.business.devicecenter.api.add;

public class BindResultInfo {
    public int bindResult;
    public String iotId;
}
