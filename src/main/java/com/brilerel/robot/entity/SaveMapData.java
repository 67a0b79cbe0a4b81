/*
 * Holds one saved map's raster data with its origin, width and derived height, plus road points,
 * door lines, a charge point and check points. The constructors store the fields and compute the
 * height once from the counts in mapData. The other members only get and set their fields.
 */
package com.brilerel.robot.entity;

import android.graphics.Point;

import com.brilerel.robot.entity.map.CheckPoint;
import com.brilerel.robot.entity.map.Line;

import java.util.List;

public class SaveMapData {

    private List<Line> doorData;
    private ChargePoint chargePoint;

    public List<Line> getDoorData() {
        return doorData;
    }

    public void setDoorData(List<Line> doorData) {
        this.doorData = doorData;
    }

    public ChargePoint getChargePoint() {
        return chargePoint;
    }

    public void setChargePoint(ChargePoint chargePoint) {
        this.chargePoint = chargePoint;
    }

    public List<CheckPoint> getCheckPoints() {
        return checkPoints;
    }

    public void setCheckPoints(List<CheckPoint> checkPoints) {
        this.checkPoints = checkPoints;
    }

    private List<CheckPoint> checkPoints;

    /**
     * 地图的开始x坐标
     */
    private int startX;

    /**
     * 地图的开始y坐标
     */
    private int startY;

    /**
     * 地图的宽度（取决于像素数）
     */
    private int width;

    /**
     * 地图的高度（取决于像素数）
     */
    private int height;

    /**
     * 地图数据
     */
    private List<Integer> mapData;

    /**
     * Delegates with no road data, so roadData starts as null.
     */
    public SaveMapData(int startX, int startY, int width, List<Integer> mapData) {
        this( startX,  startY,  width,  mapData,null);
    }

    public SaveMapData(int startX, int startY, int width, List<Integer> mapData, List<Point> roadData) {
        this.startX = startX;
        this.startY = startY;
        this.width = width;
        this.mapData = mapData;
        this.roadData = roadData;
        // Must run after mapData and width are assigned, because computeHeight reads both.
        computeHeight();
    }

    public List<Point> getRoadData() {
        return roadData;
    }

    public void setRoadData(List<Point> roadData) {
        this.roadData = roadData;
    }

    private List<Point> roadData;

    /**
     * 计算地图高度
     */
    private void computeHeight() {
        int pixelCount = 0;
        // Null or empty data returns early and leaves height at its default of 0.
        if (mapData == null || mapData.size() == 0) {
            return;
        }
        // Only odd-index entries are summed, so mapData is read as alternating pairs whose second
        // item is a pixel count; for [v, 3, w, 5] the sum is 8.
        for (int i = 1; i < mapData.size(); i += 2) {
            pixelCount += mapData.get(i);
        }
        // Rounds up so a partly filled last row still counts: 8 pixels at width 3 gives ceil(2.67)
        // = 3 rows.
        height = (int) Math.ceil((float) pixelCount / width);
    }

    public int getHeight() {
        return height;
    }

    public int getStartX() {
        return startX;
    }

    public void setStartX(int startX) {
        this.startX = startX;
    }

    public int getStartY() {
        return startY;
    }

    public void setStartY(int startY) {
        this.startY = startY;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Height is not recomputed here or in setMapData; it keeps the value worked out at
     * construction.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public List<Integer> getMapData() {
        return mapData;
    }

    public void setMapData(List<Integer> mapData) {
        this.mapData = mapData;
    }
}
