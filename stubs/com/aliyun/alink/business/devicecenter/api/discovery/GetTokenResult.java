// Stand-in for the Aliyun device centre's token answer (not served).
package com.aliyun.alink.business.devicecenter.api.discovery;

// BindResult 1 = already bound to this account (iotId set), else the bind token.
public class GetTokenResult {
    public int bindResult;
    public String iotId;
    public String token;
}
