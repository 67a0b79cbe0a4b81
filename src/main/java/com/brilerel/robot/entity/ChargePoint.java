package com.brilerel.robot.entity;

/**
 * The charging base on a map: a display switch (1 shows it) and its map coordinates.
 */
public class ChargePoint {

    private int displaySwitch;
    private int x;
    private int y;

    public ChargePoint(int displaySwitch, int x, int y) {
        this.displaySwitch = displaySwitch;
        this.x = x;
        this.y = y;
    }

    /**
     * Same transform as Line.createLineX8: scale by 6 and negate y; the switch is copied.
     * Example: (2, 3) becomes (12, -18).
     */
    public static ChargePoint createX8(ChargePoint chargePoint) {
        return new ChargePoint(chargePoint.displaySwitch, chargePoint.getX() * 6, -chargePoint.getY() * 6);
    }

    public boolean getDisplaySwitch() {
        return displaySwitch == 1;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    @Override
    public String toString() {
        return "switch: " + displaySwitch + " x: " + x + " y: " + y;
    }
}
