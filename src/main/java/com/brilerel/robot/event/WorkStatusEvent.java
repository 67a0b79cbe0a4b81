/*
 * Carries one work mode code, set only by the constructor.
 */
package com.brilerel.robot.event;

public class WorkStatusEvent {
    private int workMode;

    public int getWorkMode() {
        return workMode;
    }

    public WorkStatusEvent(int workMode) {
        this.workMode = workMode;
    }
}
