/*
 * Holds one snapshot of device properties as plain mutable fields, each with a getter and a setter
 * and no logic, checks or conversions. Modes, levels, counters and flags are ints; settings,
 * versions and position are Strings. Callers fill an instance through the setters and read the
 * same values back. Nothing links one field to another, so a flag such as have_virtual and the
 * matching virtual_setting text can hold values that disagree.
 */
package com.brilerel.robot.entity;

/**
 * description:设备属性
 */

public class DevicePropertyInfo {
    /**
     * Every int field starts at 0 until its setter runs, so a stored 0 cannot be told apart from a
     * value that was never set.
     */
    private int work_mode;
    private int battery_level;
    private int side_brush_setting;
    private int dust_tank_work;
    private int water_tank_work;
    private int mix_tank_work;
    private int total_work;
    private int max_mode;
    private int speak_option;
    private int speak_setting;
    private int robot_type;
    /**
     * The String fields stay null until set, so each getter returns null, not an empty string, for
     * a value never received.
     */
    private String schedule_setting;
    private String virtual_setting;
    private String forbid_area_setting;
    private String clean_area_setting;
    private int have_schedule;
    private int have_virtual;
    private int error;
    private int enable_virtual;
    private int ota_status;
    private int ota_progess;
    private String current_ver;
    private String target_ver;
    /**
     * Kept as a String here, while PropertyInfo keeps robot_position as a long, so values cannot
     * pass between the two classes without a conversion.
     */
    private String robot_position;
    private int target_room_id;
    private int map_res;
    private int path_res;

    public int getWork_mode() {
        return work_mode;
    }

    public void setWork_mode(int work_mode) {
        this.work_mode = work_mode;
    }

    public int getTarget_room_id() {
        return target_room_id;
    }

    public void setTarget_room_id(int target_room_id) {
        this.target_room_id = target_room_id;
    }

    public int getSpeak_option() {
        return speak_option;
    }

    public void setSpeak_option(int speak_option) {
        this.speak_option = speak_option;
    }

    public int getMax_mode() {
        return max_mode;
    }

    public void setMax_mode(int max_mode) {
        this.max_mode = max_mode;
    }

    public int getBattery_level() {
        return battery_level;
    }

    public void setBattery_level(int battery_level) {
        // Stores the value with no range check, so any int, negative or above 100, passes through
        // unchanged.
        this.battery_level = battery_level;
    }

    public int getSpeak_setting() {
        return speak_setting;
    }

    public void setSpeak_setting(int speak_setting) {
        this.speak_setting = speak_setting;
    }

    public int getEnable_virtual() {
        return enable_virtual;
    }

    public void setEnable_virtual(int enable_virtual) {
        this.enable_virtual = enable_virtual;
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        // Holds a single int, so each call replaces the earlier error value rather than adding to
        // it.
        this.error = error;
    }

    public int getRobot_type() {
        return robot_type;
    }

    public void setRobot_type(int robot_type) {
        this.robot_type = robot_type;
    }

    public int getMap_res() {
        return map_res;
    }

    public void setMap_res(int map_res) {
        this.map_res = map_res;
    }

    public int getPath_res() {
        return path_res;
    }

    public void setPath_res(int path_res) {
        this.path_res = path_res;
    }

    public int getHave_schedule() {
        return have_schedule;
    }

    public void setHave_schedule(int have_schedule) {
        this.have_schedule = have_schedule;
    }

    public int getHave_virtual() {
        return have_virtual;
    }

    public void setHave_virtual(int have_virtual) {
        this.have_virtual = have_virtual;
    }

    public int getSide_brush_setting() {
        return side_brush_setting;
    }

    public void setSide_brush_setting(int side_brush_setting) {
        this.side_brush_setting = side_brush_setting;
    }

    public int getTotal_work() {
        return total_work;
    }

    public void setTotal_work(int total_work) {
        this.total_work = total_work;
    }

    public int getWater_tank_work() {
        return water_tank_work;
    }

    public void setWater_tank_work(int water_tank_work) {
        this.water_tank_work = water_tank_work;
    }

    public int getDust_tank_work() {
        return dust_tank_work;
    }

    public void setDust_tank_work(int dust_tank_work) {
        this.dust_tank_work = dust_tank_work;
    }

    public int getMix_tank_work() {
        return mix_tank_work;
    }

    public void setMix_tank_work(int mix_tank_work) {
        this.mix_tank_work = mix_tank_work;
    }

    public int getOta_status() {
        return ota_status;
    }

    public void setOta_status(int ota_status) {
        this.ota_status = ota_status;
    }

    public int getOta_progess() {
        return ota_progess;
    }

    public void setOta_progess(int ota_progess) {
        // Stores the progress as given; nothing here ties it to ota_status or checks that it stays
        // in any range.
        this.ota_progess = ota_progess;
    }

    public String getCurrent_ver() {
        return current_ver;
    }

    public void setCurrent_ver(String current_ver) {
        // Both version strings are kept exactly as given; no comparison between current_ver and
        // target_ver happens in this class.
        this.current_ver = current_ver;
    }

    public String getTarget_ver() {
        return target_ver;
    }

    public void setTarget_ver(String target_ver) {
        this.target_ver = target_ver;
    }

    public String getSchedule_setting() {
        return schedule_setting;
    }

    public void setSchedule_setting(String schedule_setting) {
        // The schedule text is stored unparsed; turning it into Planning objects, if done at all,
        // happens outside this class.
        this.schedule_setting = schedule_setting;
    }

    public String getVirtual_setting() {
        return virtual_setting;
    }

    public void setVirtual_setting(String virtual_setting) {
        this.virtual_setting = virtual_setting;
    }

    public String getForbid_area_setting() {
        return forbid_area_setting;
    }

    public void setForbid_area_setting(String forbid_area_setting) {
        this.forbid_area_setting = forbid_area_setting;
    }

    public String getClean_area_setting() {
        return clean_area_setting;
    }

    public void setClean_area_setting(String clean_area_setting) {
        this.clean_area_setting = clean_area_setting;
    }

    /**
     * Reads water_mode, which is declared below its accessors; Java allows a field anywhere in the
     * class body, so this order has no effect.
     */
    public int getWater_mode() {
        return water_mode;
    }

    public void setWater_mode(int water_mode) {
        this.water_mode = water_mode;
    }

    /**
     * Like the other int fields, it defaults to 0 until setWater_mode runs.
     */
    private int water_mode;

    public String getRobot_position() {
        return robot_position;
    }

    public void setRobot_position(String robot_position) {
        // Stores the position text verbatim; no parsing into coordinates happens here.
        this.robot_position = robot_position;
    }
}
