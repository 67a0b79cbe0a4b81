package com.brilerel.robot.entity;

/**
 * description:设备属性
 */

public class PropertyInfo {
    /**
     * Parallel model to DevicePropertyInfo with different names, such as work_pattern against
     * work_mode and error_info against error. A mapping written for one class does not fill the
     * other.
     */
    private int work_pattern;
    /**
     * Stored as a 64-bit long. An int passed to the setter widens without loss, but narrowing back
     * to int can drop high bits.
     */
    private long robot_position;//机器人当前位置信息
    /**
     * Also a long, so it has the same widening and narrowing rules as robot_position.
     */
    private long charger_position;
    private int battery_level;
    private int side_brush_setting;
    private int sweeping_mode;
    private int carpet_setting;
    private int water_box_time;
    private int mixing_box_time;
    private int vacuum_cleaning;
    private int cleaning_cleaning;
    private int device_type;
    /**
     * These strings remain null until set; an empty string and null are different states here.
     */
    private String schedule_setting;
    private String virtual_setting;
    private String forbid_area_setting;
    private String clean_area_setting;
    private int error_info;
    private int light_mode;
    private int voice_mode;
    private int ota_status;
    private int ota_progess;
    private String current_ver;
    private String target_ver;
    private int target_room_id;
    private int map_res;
    private int path_res;
    /**
     * Both counters are plain ints and read 0 until the device reports them.
     */
    private int device_time;
    private int dustbin_time;
    private int room_pattern;//报告房间状态
    /**
     * The only String besides the settings and versions that is added beyond DevicePropertyInfo.
     * It is null when nothing was saved.
     */
    private String map_save;
    /**
     * Bean property names come from these accessors, for example getMap_res gives map_res.
     * Renaming a getter changes the key seen by reflective mappers.
     */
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

    /**
     * Returns the raw long unchanged; any unpacking is left to callers.
     */
    public long getRobot_position() {
        return robot_position;
    }

    public void setRobot_position(long robot_position) {
        this.robot_position = robot_position;
    }

    public long getCharger_position() {
        return charger_position;
    }

    public void setCharger_position(long charger_position) {
        this.charger_position = charger_position;
    }

    public int getSide_brush_setting() {
        return side_brush_setting;
    }

    public void setSide_brush_setting(int side_brush_setting) {
        this.side_brush_setting = side_brush_setting;
    }

    public int getTarget_room_id() {
        return target_room_id;
    }

    public void setTarget_room_id(int target_room_id) {
        this.target_room_id = target_room_id;
    }

    public int getCarpet_setting() {
        return carpet_setting;
    }

    public void setCarpet_setting(int carpet_setting) {
        this.carpet_setting = carpet_setting;
    }

    public int getError_info() {
        return error_info;
    }

    public void setError_info(int error_info) {
        this.error_info = error_info;
    }

    public int getLight_mode() {
        return light_mode;
    }

    public void setLight_mode(int light_mode) {
        this.light_mode = light_mode;
    }

    public int getVoice_mode() {
        return voice_mode;
    }

    public void setVoice_mode(int voice_mode) {
        this.voice_mode = voice_mode;
    }

    public int getDevice_time() {
        return device_time;
    }

    public void setDevice_time(int device_time) {
        this.device_time = device_time;
    }

    public int getDustbin_time() {
        return dustbin_time;
    }

    public void setDustbin_time(int dustbin_time) {
        this.dustbin_time = dustbin_time;
    }

    public int getRoom_pattern() {
        return room_pattern;
    }

    public void setRoom_pattern(int room_pattern) {
        this.room_pattern = room_pattern;
    }

    public int getWork_pattern() {
        return work_pattern;
    }

    public void setWork_pattern(int work_pattern) {
        this.work_pattern = work_pattern;
    }

    public int getBattery_level() {
        return battery_level;
    }

    public void setBattery_level(int battery_level) {
        this.battery_level = battery_level;
    }

    public int getSweeping_mode() {
        return sweeping_mode;
    }

    public void setSweeping_mode(int sweeping_mode) {
        this.sweeping_mode = sweeping_mode;
    }

    public int getWater_box_time() {
        return water_box_time;
    }

    public void setWater_box_time(int water_box_time) {
        this.water_box_time = water_box_time;
    }

    public int getMixing_box_time() {
        return mixing_box_time;
    }

    public void setMixing_box_time(int mixing_box_time) {
        this.mixing_box_time = mixing_box_time;
    }

    public int getVacuum_cleaning() {
        return vacuum_cleaning;
    }

    public void setVacuum_cleaning(int vacuum_cleaning) {
        this.vacuum_cleaning = vacuum_cleaning;
    }

    public int getCleaning_cleaning() {
        return cleaning_cleaning;
    }

    public void setCleaning_cleaning(int cleaning_cleaning) {
        this.cleaning_cleaning = cleaning_cleaning;
    }

    public int getDevice_type() {
        return device_type;
    }

    public void setDevice_type(int device_type) {
        this.device_type = device_type;
    }

    public String getSchedule_setting() {
        return schedule_setting;
    }

    public void setSchedule_setting(String schedule_setting) {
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
        this.ota_progess = ota_progess;
    }

    public String getCurrent_ver() {
        return current_ver;
    }

    public void setCurrent_ver(String current_ver) {
        this.current_ver = current_ver;
    }

    public String getTarget_ver() {
        return target_ver;
    }

    public void setTarget_ver(String target_ver) {
        this.target_ver = target_ver;
    }

    public String getClean_area_setting() {
        return clean_area_setting;
    }

    public void setClean_area_setting(String clean_area_setting) {
        this.clean_area_setting = clean_area_setting;
    }

    public String getMap_save() {
        return map_save;
    }

    public void setMap_save(String map_save) {
        this.map_save = map_save;
    }
}
