/*
 * Carries one saved map record: ids, times, a selection flag, text map info and an array of
 * received map chunks with pack id and count. The parsed forms, SaveMapData and SaveMapInfo, are
 * transient. Java serialization skips them, so they must be set again after such a record is
 * loaded.
 */
package com.brilerel.robot.entity.map;

import com.brilerel.robot.entity.BaseBean;
import com.brilerel.robot.entity.SaveMapData;

public class SaveMap extends BaseBean {

    /**
     * Transient, so it is left out when the object is serialized and is null after deserializing.
     */
    private transient SaveMapData saveMapData;

    public SaveMapData getSaveMapData() {
        return saveMapData;
    }

    public void setSaveMapData(SaveMapData saveMapData) {
        this.saveMapData = saveMapData;
    }

    private long startTime;
    /**
     * Defaults to false until setSelect is called.
     */
    private boolean isSelect;
    // 地图系列的id
    private long mapId;
    // 地图数据信息
    private transient SaveMapInfo saveMapInfo;

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public SaveMapInfo getSaveMapInfo() {
        return saveMapInfo;
    }

    public void setSaveMapInfo(SaveMapInfo saveMapInfo) {
        this.saveMapInfo = saveMapInfo;
    }

    // 地图信息
    private String mapInfo;

    public String getMapInfo() {
        return mapInfo;
    }

    public void setMapInfo(String mapInfo) {
        this.mapInfo = mapInfo;
    }

    // 时间戳
    private long timestamp;

    // map数据包id
    private int packId;
    // map数据包数
    private int packNum;

    public long getMapId() {
        return mapId;
    }

    public void setMapId(long mapId) {
        this.mapId = mapId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getPackId() {
        return packId;
    }

    public void setPackId(int packId) {
        this.packId = packId;
    }

    public int getPackNum() {
        return packNum;
    }

    public void setPackNum(int packNum) {
        this.packNum = packNum;
    }

    public String[] getMapData() {
        return mapData;
    }

    public void setMapData(String[] mapData) {
        this.mapData = mapData;
    }

    // 存放 接收到地图块的数组
    private String[] mapData;
}
