package com.brilerel.robot.entity;

/**
 * Property push read by Gson during a firmware update: the update progress in percent.
 */
public class PropertyInfo_ {

    private int update_progress;

    public int getUpdate_progress() {
        return update_progress;
    }
}
