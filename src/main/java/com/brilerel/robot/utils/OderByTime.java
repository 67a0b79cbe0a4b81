/*
 * Orders ACObject records ascending by their start_time long field, for use in sorting.
 */
package com.brilerel.robot.utils;

import com.accloud.service.ACObject;

import java.util.Comparator;

public class OderByTime implements Comparator<ACObject> {

    @Override
    public int compare(ACObject o1, ACObject o2) {
        return Long.compare(o1.getLong("start_time"), o2.getLong("start_time"));
    }
}
