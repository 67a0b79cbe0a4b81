package com.brilerel.robot.entity.map;

/**
 * A room's check point on a saved map: position, room id and whether the room is checked.
 */
public class CheckPoint {

    protected int x;
    protected int y;
    protected int id;
    protected boolean checked;

    public CheckPoint(int x, int y, int id, boolean checked) {
        this.x = x;
        this.y = y;
        this.id = id;
        this.checked = checked;
    }

    public CheckPoint(CheckPoint checkPoint) {
        this(checkPoint.x, checkPoint.y, checkPoint.id, checkPoint.checked);
    }

    /**
     * Same transform as Line.createLineX8: scale by 6 and negate y; id and checked are copied.
     * Example: (2, 3) becomes (12, -18).
     */
    public static CheckPoint createX8(CheckPoint checkPoint) {
        return new CheckPoint(checkPoint.x * 6, -checkPoint.y * 6, checkPoint.id, checkPoint.checked);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getId() {
        return id;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Toggles the checked state.
     */
    public void setSwitchChecked() {
        checked = !checked;
    }
}
