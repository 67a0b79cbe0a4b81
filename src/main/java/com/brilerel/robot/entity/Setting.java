/*
 * Holds device settings as ints (water tank, fan power, carpet, beep volume and type, side brush
 * power) plus a do-not-disturb object. Each field is read and written through get/set, and
 * toString gives a one-line text form.
 */
package com.brilerel.robot.entity;

import com.brilerel.robot.entity.properties.BeepNoDisturb;

public class Setting extends BaseBean {
    private int WaterTankContrl;
    private int FanPower;
    private int CarpetControl;

    public int getWaterTankContrl() {
        return WaterTankContrl;
    }

    public void setWaterTankContrl(int WaterTankContrl) {
        this.WaterTankContrl = WaterTankContrl;
    }

    public int getFanPower() {
        return FanPower;
    }

    public void setFanPower(int FanPower) {
        this.FanPower = FanPower;
    }

    public int getCarpetControl() {
        return CarpetControl;
    }

    public void setCarpetControl(int CarpetControl) {
        this.CarpetControl = CarpetControl;
    }

    public int getBeepVolume() {
        return BeepVolume;
    }

    public void setBeepVolume(int BeepVolume) {
        this.BeepVolume = BeepVolume;
    }

    public int getBeepType() {
        return BeepType;
    }

    public void setBeepType(int BeepType) {
        this.BeepType = BeepType;
    }

    public int getSideBrushPower() {
        return SideBrushPower;
    }

    public void setSideBrushPower(int SideBrushPower) {
        this.SideBrushPower = SideBrushPower;
    }

    private int BeepVolume;
    private int BeepType;
    private int SideBrushPower;
    private BeepNoDisturb beepNoDisturb;

    /**
     * Creates an empty BeepNoDisturb on first read, so this getter never returns null. Later reads
     * return that same instance, so edits made to it change this Setting.
     */
    public BeepNoDisturb getBeepNoDisturb() {
        if (beepNoDisturb == null) {
            beepNoDisturb = new BeepNoDisturb();
        }
        return beepNoDisturb;
    }

    /**
     * Storing null here is allowed; the next get then creates a new default object in its place.
     */
    public void setBeepNoDisturb(BeepNoDisturb beepNoDisturb) {
        this.beepNoDisturb = beepNoDisturb;
    }

    @Override
    public String toString() {
        // Prints only the six int fields; beepNoDisturb is left out of the text.
        return " WaterTankContrl: " + WaterTankContrl + " FanPower: " + FanPower +
                " CarpetControl: " + CarpetControl + " BeepVolume: " + BeepVolume +
                " BeepType: " + BeepType + " SideBrushPower: " + SideBrushPower;
    }
}
