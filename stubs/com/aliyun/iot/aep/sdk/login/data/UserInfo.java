// Stand-in for the Aliyun IoT SDK's user info (not served): the signed-in account's details.
package com.aliyun.iot.aep.sdk.login.data;

public class UserInfo {
    public String userEmail;
    public String userPhone;
    public String userNick;
}
