package com.brilerel.robot.activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The weekday schedules with a cleaning mode, opened as a host opens them (nothing in the app starts them). */
@RunWith(RobolectricTestRunner.class)
public class ClockingActivityPartitionTest {

    @Test
    public void weekdaySchedulesAreAddedEditedSwitchedAndDeletedInTheRobotsTable() {
        AbleRobot robot = new AbleRobot("ilifex790", true);
        ClockingActivity780Test.weekdaySchedulesFollowTheRobot(robot, () -> robot.open("ClockingActivity_partition"));
    }
}
