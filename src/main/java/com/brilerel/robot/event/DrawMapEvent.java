/*
 * Has no fields, so only the type carries meaning.
 */
package com.brilerel.robot.event;

public class DrawMapEvent {

    public DrawMapEvent() {
    }
}
