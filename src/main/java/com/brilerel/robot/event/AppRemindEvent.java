package com.brilerel.robot.event;

/**
 * EventBus event for the robot's AppRemind property (1 asks the app to show its reminder).
 */
public class AppRemindEvent {

    private int value;

    public AppRemindEvent(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
