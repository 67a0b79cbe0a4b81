/*
 * Holds the custom permission names the app declares, as string constants under the nested
 * permission class for code to reference.
 */
package com.brilerel.robot;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.ilife.germany.permission.C2D_MESSAGE";
    public static final String MESSAGE="com.ilife.germany.push.permission.MESSAGE";
    public static final String MIPUSH_RECEIVE="com.ilife.germany.permission.MIPUSH_RECEIVE";
  }
}
