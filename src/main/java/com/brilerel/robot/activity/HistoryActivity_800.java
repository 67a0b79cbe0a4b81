package com.brilerel.robot.activity;

/**
 * Cleaning records of an X800 on AbleCloud: the same list, with the X800's record screen.
 */
public class HistoryActivity_800 extends HistoryActivity {

    @Override
    protected Class<?> detailActivity() {
        return HistoryDetailActivity_800.class;
    }
}
