// Stand-in for the OpenAccount SDK's request result (not served): code 1 is success.
package com.alibaba.sdk.android.openaccount.model;

public class Result<T> {
    public int code;
    public String message;
    public T data;
}
