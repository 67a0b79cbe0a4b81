package com.brilerel.robot.utils;

/**
 * Values passed to the AbleCloud SDK.
 */
public class Constants {
    /** Template of ACAccountMgr.sendVerifyCode that sends the verification code by e-mail. */
    public static final int EMAIL_MODE = 1;
}
