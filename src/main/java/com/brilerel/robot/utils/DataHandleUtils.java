/*
 * Converts robot map features between Base64 strings and model objects: virtual walls, forbidden
 * zones, room split points, a selected area, added-room lines, room names and the saved map. The
 * binary decoders Base64-decode their input and walk records made of two-byte coordinates. The
 * encoders build the matching byte layouts and Base64-encode them without line wraps. The private
 * byteToInt overloads and intToBytes do the byte packing: the array form of byteToInt yields a
 * signed value, and the two-byte form yields an unsigned one. The methods keep no state beyond the
 * log tag, so they can be called in any order.
 */
package com.brilerel.robot.utils;

import android.graphics.Point;
import android.text.TextUtils;
import android.util.Base64;

import com.brilerel.robot.entity.ChargePoint;
import com.brilerel.robot.entity.map.CheckPoint;
import com.brilerel.robot.entity.map.Line;
import com.brilerel.robot.entity.map.Rectangle;
import com.brilerel.robot.entity.map.SaveMapInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 和机器人数据交互时的数据处理工具类
 */

public class DataHandleUtils {

    private static final String TAG = "DataUtils";

    /**
     * Reads data[index] as the high byte and data[index + 1] as the low byte and returns a signed
     * 16-bit value in -32768..32767. Callers pass a fresh two-byte array with index 0.
     */
    private static int byteToInt(byte[] data, int index) {
        int temp = ((data[index] & 0xFF) << 8) | (data[index + 1] & 0xFF);
        if ((data[index] & 0b10000000) == 0b10000000) {//如果是负数
            // Subtracting 65536 turns the unsigned reading into two's complement. Bytes 0xFF,0xFE
            // first give 65534, then 65534 - 65536 = -2. Bytes 0x01,0x2C have the top bit clear
            // and stay 300.
            temp -= 1 << 16;
        }
        return temp;
    }

    // 解析虚拟墙数据  Java 语言定义的 byte 数据类型是有符号的，即其取值范围是 -128 到 127。
    public static List<Line> decodeVirtualWallData(String inputData) {

        MyLog.e(TAG, " 解析虚拟墙： " + inputData);
        List<Line> lineList = new ArrayList<>();
        if (TextUtils.isEmpty(inputData)) {
            return lineList;
        }
        byte[] decoodeData = Base64.decode(inputData, Base64.DEFAULT);
        // Input shorter than one 12-byte record yields an empty list rather than an exception.
        if (decoodeData == null || decoodeData.length < 12) {
            return lineList;
        }

        // i points at the last byte of each 12-byte record, so bytes i-11..i-8 are skipped and the
        // next eight hold start x, start y, end x and end y. A trailing partial record is ignored:
        // with 30 bytes, i takes 11 and 23, 35 fails the bound, and the last 6 bytes are dropped.
        for (int i = 11; i < decoodeData.length; i += 12) {

            byte startXL = decoodeData[i - 7];
            byte startXH = decoodeData[i - 6];
            byte startYL = decoodeData[i - 5];
            byte startYH = decoodeData[i - 4];

            byte endXL = decoodeData[i - 3];
            byte endXH = decoodeData[i - 2];
            byte endYL = decoodeData[i - 1];
            byte endYH = decoodeData[i - 0];

            // The byte named L goes first in the array, so byteToInt treats it as the high byte.
            // This matches encodeVirtualWallData, which writes the high byte first, so a round
            // trip returns the same coordinates.
            int startPointX = DataHandleUtils.byteToInt(new byte[]{startXL, startXH}, 0);
            int startPointY = DataHandleUtils.byteToInt(new byte[]{startYL, startYH}, 0);
            int endPointX = DataHandleUtils.byteToInt(new byte[]{endXL, endXH}, 0);
            int endPointY = DataHandleUtils.byteToInt(new byte[]{endYL, endYH}, 0);

            Line line = new Line(new Point(startPointX, startPointY), new Point(endPointX, endPointY));
            lineList.add(line);
        }

        return lineList;
    }


    // 编码虚拟墙数据，每条墙 12 个字节，前 4 个字节为 0
    public static String encodeVirtualWallData(List<Line> lineList) {
        // A null or empty list encodes to "" rather than to a Base64 string of zero bytes.
        if (lineList == null || lineList.size() <= 0) {
            return "";
        }

        // The zeros left by the allocation fill the first four bytes of each record, which
        // decodeVirtualWallData skips. intToBytes cuts each coordinate to its low 16 bits, so
        // values outside -32768..32767 do not survive a round trip.
        byte[] result = new byte[12 * lineList.size()];
        int i = 0;
        for (Line l : lineList) {
            byte[] startPointXBytes = DataHandleUtils.intToBytes(l.getStartPoint().x);
            byte[] startPointYBytes = DataHandleUtils.intToBytes(l.getStartPoint().y);
            byte[] endPointXBytes = DataHandleUtils.intToBytes(l.getStopPoint().x);
            byte[] endPointYBytes = DataHandleUtils.intToBytes(l.getStopPoint().y);
            result[i * 12 + 4] = startPointXBytes[0];
            result[i * 12 + 5] = startPointXBytes[1];
            result[i * 12 + 6] = startPointYBytes[0];
            result[i * 12 + 7] = startPointYBytes[1];
            result[i * 12 + 8] = endPointXBytes[0];
            result[i * 12 + 9] = endPointXBytes[1];
            result[i * 12 + 10] = endPointYBytes[0];
            result[i * 12 + 11] = endPointYBytes[1];
            i++;
        }

        // 不换行
        return Base64.encodeToString(result, Base64.NO_WRAP).trim();
    }


    // 解析禁区数据
    public static List<Rectangle> decodeForbiddenData(String inputData) {

        MyLog.e(TAG, "解析禁区： " + inputData);
        List<Rectangle> rectangles = new ArrayList<>();
        if (TextUtils.isEmpty(inputData)) {
            return rectangles;
        }
        byte[] decode = Base64.decode(inputData, Base64.DEFAULT);

        // A decoded result shorter than 20 bytes also gives an empty list, because the loop below
        // starts at i = 19.
        if (decode == null || decode.length <= 0) {
            return rectangles;
        }

        // Each 20-byte record is a 4-byte type followed by points A, B, C and D, each as x then y,
        // two bytes each with the high byte first. i marks the last byte of each record, so
        // incomplete trailing bytes are ignored.
        for (int i = 19; i < decode.length; i += 20) {
            int type = (decode[i - 19] << 24) + (decode[i - 18] << 16) + (decode[i - 17] << 8) + decode[i - 16];

            byte playXL = decode[i - 15];
            byte playXH = decode[i - 14];
            byte playYL = decode[i - 13];
            byte playYH = decode[i - 12];
            int playX = DataHandleUtils.byteToInt(new byte[]{playXL, playXH}, 0);
            int playY = DataHandleUtils.byteToInt(new byte[]{playYL, playYH}, 0);

            byte pointBXL = decode[i - 11];
            byte pointBXH = decode[i - 10];
            byte pointBYL = decode[i - 9];
            byte pointBYH = decode[i - 8];
            int pointBX = DataHandleUtils.byteToInt(new byte[]{pointBXL, pointBXH}, 0);
            int pointBY = DataHandleUtils.byteToInt(new byte[]{pointBYL, pointBYH}, 0);

            byte pointCXL = decode[i - 7];
            byte pointCXH = decode[i - 6];
            byte pointCYL = decode[i - 5];
            byte pointCYH = decode[i - 4];
            int pointCX = DataHandleUtils.byteToInt(new byte[]{pointCXL, pointCXH}, 0);
            int pointCY = DataHandleUtils.byteToInt(new byte[]{pointCYL, pointCYH}, 0);


            byte pointDXL = decode[i - 3];
            byte pointDXH = decode[i - 2];
            byte pointDYL = decode[i - 1];
            byte pointDYH = decode[i - 0];
            int pointDX = DataHandleUtils.byteToInt(new byte[]{pointDXL, pointDXH}, 0);
            int pointDY = DataHandleUtils.byteToInt(new byte[]{pointDYL, pointDYH}, 0);
            // Point A is built from the play* values.
            Rectangle rectangle = new Rectangle();
            rectangle.setPointA(new Point(playX, playY));
            rectangle.setPointB(new Point(pointBX, pointBY));
            rectangle.setPointC(new Point(pointCX, pointCY));
            rectangle.setPointD(new Point(pointDX, pointDY));
            rectangle.setType(type);
            rectangles.add(rectangle);
        }
        return rectangles;
    }


    // 编码禁区数据
    public static String encodeForbiddenData(List<Rectangle> rectangleList) {
        // A null or empty list gives "".
        if (rectangleList == null || rectangleList.size() == 0) return "";
        byte[] result = new byte[20 * rectangleList.size()];
        int i = 0;
        for (Rectangle l : rectangleList) {
            int type = l.getType();
            byte[] playXBytes = DataHandleUtils.intToBytes(l.getPointA().x);
            byte[] playYBytes = DataHandleUtils.intToBytes(l.getPointA().y);
            // pointADataBytes* hold point B, pointBDataBytes* hold point C and pointCDataBytes*
            // hold point D. The record is therefore written in A, B, C, D order, as the decoder
            // reads it.
            byte[] pointADataBytes = DataHandleUtils.intToBytes(l.getPointB().x);
            byte[] pointADataBytes1 = DataHandleUtils.intToBytes(l.getPointB().y);
            byte[] pointBDataBytes = DataHandleUtils.intToBytes(l.getPointC().x);
            byte[] pointBDataBytes1 = DataHandleUtils.intToBytes(l.getPointC().y);
            byte[] pointCDataBytes = DataHandleUtils.intToBytes(l.getPointD().x);
            byte[] pointCDataBytes1 = DataHandleUtils.intToBytes(l.getPointD().y);
            // type 禁区类型，占 4 个字节

            result[i * 20] = (byte) ((type & 0b11111111000000000000000000000000) >> 24);
            // Together with the byte above, this writes the type most significant byte first. The
            // cast keeps the low eight bits of each shifted value, so a sign-extending >> on a
            // negative type does not change the stored byte.
            result[i * 20 + 1] = (byte) ((type & 0b00000000111111110000000000000000) >> 16);
            result[i * 20 + 2] = (byte) ((type & 0b00000000000000001111111100000000) >> 8);
            result[i * 20 + 3] = (byte) (type & 0b00000000000000000000000011111111);


            // Bytes 4..19 hold A.x, A.y, B.x, B.y, C.x, C.y, D.x and D.y, each written high byte
            // then low byte.
            result[i * 20 + 4] = playXBytes[0];
            result[i * 20 + 5] = playXBytes[1];
            result[i * 20 + 6] = playYBytes[0];
            result[i * 20 + 7] = playYBytes[1];
            result[i * 20 + 8] = pointADataBytes[0];
            result[i * 20 + 9] = pointADataBytes[1];
            result[i * 20 + 10] = pointADataBytes1[0];
            result[i * 20 + 11] = pointADataBytes1[1];
            result[i * 20 + 12] = pointBDataBytes[0];
            result[i * 20 + 13] = pointBDataBytes[1];
            result[i * 20 + 14] = pointBDataBytes1[0];
            result[i * 20 + 15] = pointBDataBytes1[1];
            result[i * 20 + 16] = pointCDataBytes[0];
            result[i * 20 + 17] = pointCDataBytes[1];
            result[i * 20 + 18] = pointCDataBytes1[0];
            result[i * 20 + 19] = pointCDataBytes1[1];
            i++;
        }
        // 不换行
        return Base64.encodeToString(result, Base64.NO_WRAP).trim();
    }

    /**
     * 房间切割解析
     */
    public static List<CheckPoint> decodeRoomData(String data) {
        List<CheckPoint> checkPointList = new ArrayList<>();
        if (TextUtils.isEmpty(data)) {
            return checkPointList;
        }
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);

        if (bytes == null || bytes.length <= 0) {
            return checkPointList;
        }
        // Each 8-byte record is a 4-byte room id followed by a two-byte x and a two-byte y. The
        // loop reads up to bytes[i + 7], so the decoded length must be a multiple of 8 for the
        // last pass to stay inside the array.
        for (int i = 0; i < bytes.length; i += 8) {
            byte[] roomPointXData = new byte[]{bytes[i + 4], bytes[i + 5]};
            byte[] roomPointYData = new byte[]{bytes[i + 6], bytes[i + 7]};
            int startX = DataUtils.bytesToInt(roomPointXData, 0);
            int startY = DataUtils.bytesToInt(roomPointYData, 0);
            // Each byte is masked with 0xFF before shifting, so id bytes 0x00,0x00,0x01,0x02 give
            // 258. A set top bit in the first byte yields a negative id.
            int roomId = ((bytes[i] & 0xFF) << 24) + ((bytes[i + 1] & 0xFF) << 16) + ((bytes[i + 2] & 0xFF) << 8) + (bytes[i + 3] & 0xFF);
            MyLog.e(TAG, "roomId: " + roomId + " startX: " + startX + " startY: " + startY);
            CheckPoint checkPoint = new CheckPoint(startX, startY, roomId, false);
            checkPointList.add(checkPoint);
        }

        return checkPointList;
    }

    /**
     * 选区解析
     */
    public static Rectangle decodeSelectArea(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        // Exactly 16 bytes are required: four points, x then y, two bytes each, in the layout
        // encodeSelectArea writes.
        if (bytes == null || bytes.length != 16) {
            return null;
        }
        int pointAX = DataUtils.bytesToInt(new byte[]{bytes[0], bytes[1]}, 0);
        int pointAY = DataUtils.bytesToInt(new byte[]{bytes[2], bytes[3]}, 0);
        int pointBX = DataUtils.bytesToInt(new byte[]{bytes[4], bytes[5]}, 0);
        int pointBY = DataUtils.bytesToInt(new byte[]{bytes[6], bytes[7]}, 0);
        int pointCX = DataUtils.bytesToInt(new byte[]{bytes[8], bytes[9]}, 0);
        int pointCY = DataUtils.bytesToInt(new byte[]{bytes[10], bytes[11]}, 0);
        int pointDX = DataUtils.bytesToInt(new byte[]{bytes[12], bytes[13]}, 0);
        int pointDY = DataUtils.bytesToInt(new byte[]{bytes[14], bytes[15]}, 0);


        // A and D both at (0,0) count as no selection and return null, the same result as missing
        // or malformed input. B and C are not checked.
        if (pointAX == 0 && pointAY == 0 && pointDX == 0 && pointDY == 0) {
            return null;
        }
        Rectangle rectangle = new Rectangle();
        rectangle.setPointA(new Point(pointAX, pointAY));
        rectangle.setPointB(new Point(pointBX, pointBY));
        rectangle.setPointC(new Point(pointCX, pointCY));
        rectangle.setPointD(new Point(pointDX, pointDY));
        // Every decoded selection gets type 3.
        rectangle.setType(3);

        return rectangle;
    }

    /**
     * 选区编码
     */
    public static String encodeSelectArea(Rectangle rectangle) {
        // A null rectangle encodes to "".
        if (rectangle == null) {
            return "";
        }
        byte[] bytes = new byte[16];

        byte[] pointAX = DataUtils.intToBytes(rectangle.getPointA().x);
        byte[] pointAY = DataUtils.intToBytes(rectangle.getPointA().y);
        byte[] pointBX = DataUtils.intToBytes(rectangle.getPointB().x);
        byte[] pointBY = DataUtils.intToBytes(rectangle.getPointB().y);
        byte[] pointCX = DataUtils.intToBytes(rectangle.getPointC().x);
        byte[] pointCY = DataUtils.intToBytes(rectangle.getPointC().y);
        byte[] pointDX = DataUtils.intToBytes(rectangle.getPointD().x);
        byte[] pointDY = DataUtils.intToBytes(rectangle.getPointD().y);
        // Only the first two bytes of each DataUtils.intToBytes result are copied, in the A.x,
        // A.y, B.x … D.y order that decodeSelectArea reads.
        bytes[0] = pointAX[0];
        bytes[1] = pointAX[1];
        bytes[2] = pointAY[0];
        bytes[3] = pointAY[1];
        bytes[4] = pointBX[0];
        bytes[5] = pointBX[1];
        bytes[6] = pointBY[0];
        bytes[7] = pointBY[1];
        bytes[8] = pointCX[0];
        bytes[9] = pointCX[1];
        bytes[10] = pointCY[0];
        bytes[11] = pointCY[1];
        bytes[12] = pointDX[0];
        bytes[13] = pointDX[1];
        bytes[14] = pointDY[0];
        bytes[15] = pointDY[1];

        return Base64.encodeToString(bytes, Base64.NO_WRAP).trim();
    }


    /**
     * 地图解析
     *
     * @param dataList 分包数据
     * @return 解析后的地图信息
     */
    public static SaveMapInfo decodeSaveMapDataInfo(String[] dataList) {

        if (dataList == null) {
            return null;
        }
        // Chunks are decoded one by one and appended in array order into mapParseData. The buffer
        // is reallocated for each chunk, and length always equals mapParseData.length.
        byte[] mapParseData = new byte[0];
        int length = 0;
        for (String p : dataList) {
            // A single null chunk rejects the whole map, while empty-string chunks are skipped.
            if (p == null) {
                return null;
            }
            if (p.equals("")) {
                continue;
            }
            byte[] decode = Base64.decode(p, Base64.DEFAULT);
            byte[] cacheData = new byte[length + decode.length];
            System.arraycopy(mapParseData, 0, cacheData, 0, mapParseData.length);
            System.arraycopy(decode, 0, cacheData, mapParseData.length, decode.length);
            length = cacheData.length;
            mapParseData = cacheData;
        }
        MyLog.e(TAG, Arrays.toString(mapParseData));
        MyLog.e(TAG, "length: " + length);

        SaveMapInfo saveMapInfo = new SaveMapInfo();
        // Fewer than four bytes returns an empty SaveMapInfo with no charge point set.
        if (mapParseData.length < 4) { // 充电座坐标需要四个字节
            return saveMapInfo;
        }

        // 充电座
        int chargePointX = DataHandleUtils.byteToInt(new byte[]{mapParseData[0], mapParseData[1]}, 0);
        int chargePointY = DataHandleUtils.byteToInt(new byte[]{mapParseData[2], mapParseData[3]}, 0);
        // The charge point always gets 1 as its first argument. Its coordinates are signed 16-bit
        // values: bytes 0-1 hold x and bytes 2-3 hold y.
        ChargePoint chargePoint = new ChargePoint(1, chargePointX, chargePointY);
        saveMapInfo.setChargePoint(chargePoint);
        MyLog.e(TAG, "充电座坐标: " + chargePoint.toString());
        // Exactly four bytes means the map holds only the charge point.
        if (length <= 4) { // 没有房间信息，直接返回
            return saveMapInfo;
        }
        // 房间数量
        int roomNum = (mapParseData[4] & 0xFF);
        MyLog.e(TAG, "房间数: " + roomNum);

        List<CheckPoint> checkPointList = new ArrayList<>();
        Map<Integer, List<Point>> walls = new HashMap<>();
        // 从第六个字节开始，每个房间的信息
        int currentIndex = 4;
        for (int j = 0; j < roomNum; j++) {
            // A room header is the 10 bytes after currentIndex: id 4, x 2, y 2 and wall count 2.
            // If byte currentIndex + 10 is missing, the method returns early. Rooms parsed before
            // that are dropped, because setRooms and setWalls run only after the loop.
            if (length <= currentIndex + 10) {
                return saveMapInfo;
            }

            // 房间id
            int roomId = byteToInt(mapParseData[currentIndex + 1], mapParseData[currentIndex + 2], mapParseData[currentIndex + 3], mapParseData[currentIndex + 4]);
            MyLog.e(TAG, "房间ID: " + roomId);
            // 房间信息， X Y
            int X = byteToInt(new byte[]{mapParseData[currentIndex + 5], mapParseData[currentIndex + 6]}, 0);
            int Y = byteToInt(new byte[]{mapParseData[currentIndex + 7], mapParseData[currentIndex + 8]}, 0);
            MyLog.e(TAG, "房间ID: " + roomId + " 的坐标:  X: " + X + " Y: " + Y);

            // 墙的坐标数
            int wallNum = byteToInt(mapParseData[currentIndex + 9], mapParseData[currentIndex + 10]);
            MyLog.e(TAG, "墙的坐标数: " + wallNum);
            int wallStartIndex = currentIndex + 10;
            // Example: with currentIndex 4 and 2 wall points, the id is bytes 5-8, X is 9-10, Y is
            // 11-12, the count is 13-14 and the points are 15-22. currentIndex then becomes 4 + 10
            // + 8 = 22, the last point byte, and the check below requires that byte to exist.
            currentIndex = currentIndex + 10 + wallNum * 4;
            if (length <= currentIndex || wallNum < 0) return saveMapInfo;


            List<Point> mWalls = new ArrayList<>();
            for (int i = 0; i < wallNum; i++) {
                // Point i occupies wallStartIndex + 4i + 1 through + 4: x high and low, then y
                // high and low, read as signed values.
                int wallX = DataHandleUtils.byteToInt(new byte[]{mapParseData[wallStartIndex + i * 4 + 1], mapParseData[wallStartIndex + i * 4 + 2]}, 0);
                int wallY = DataHandleUtils.byteToInt(new byte[]{mapParseData[wallStartIndex + i * 4 + 3], mapParseData[wallStartIndex + i * 4 + 4]}, 0);
                mWalls.add(new Point(wallX, wallY));
            }
            // A repeated room id replaces the earlier wall list in the map, while checkPointList
            // keeps both entries.
            walls.put(roomId, mWalls);
            MyLog.e(TAG, "currentIndex: " + currentIndex);
            CheckPoint checkPoint = new CheckPoint(X, Y, roomId,false);
            checkPointList.add(checkPoint);
        }
        saveMapInfo.setRoomNum(roomNum);
        saveMapInfo.setRooms(checkPointList);
        saveMapInfo.setWalls(walls);

        // 门的数量
        if (length <= 1 + currentIndex) {
            return saveMapInfo;
        }
        int doorNumIndex = currentIndex + 1;
        // The door count is one unsigned byte at currentIndex + 1, which is doorNumIndex.
        int doorNum = (mapParseData[currentIndex + 1] & 0xFF);
        MyLog.e(TAG, "门数量: " + doorNum);
        // Each door takes 9 bytes: a 1-byte id, then start x, start y, end x and end y.
        // currentIndex moves to the last door byte, and if that byte is missing the rooms are
        // returned without doors. Example: a count at 23 with one door puts the id at 24, the
        // coordinates at 25-32, and currentIndex at 22 + 9 + 1 = 32.
        currentIndex += 9 * doorNum + 1;
        if (length <= currentIndex) {
            return saveMapInfo;
        }

        List<Line> doors = new ArrayList<>();
        for (int index = 0; index < doorNum; index++) {
            // doorLineStartIndex is the first coordinate byte of door index, and its id sits one
            // byte before it.
            int doorLineStartIndex = doorNumIndex + index * 9 + 2;
            // 门id
            int doorId = mapParseData[doorLineStartIndex - 1] & 0xFF;
            int startX = byteToInt(new byte[]{mapParseData[doorLineStartIndex + 0], mapParseData[doorLineStartIndex + 1]}, 0);
            int startY = byteToInt(new byte[]{mapParseData[doorLineStartIndex + 2], mapParseData[doorLineStartIndex + 3]}, 0);
            int endX = byteToInt(new byte[]{mapParseData[doorLineStartIndex + 4], mapParseData[doorLineStartIndex + 5]}, 0);
            int endY = byteToInt(new byte[]{mapParseData[doorLineStartIndex + 6], mapParseData[doorLineStartIndex + 7]}, 0);
            MyLog.e(TAG, "门Id: " + doorId + " startX: " + startX + " startY: " + startY + " endX: " + endX + " endY: " + endY);

            Line line = new Line(new Point(startX, startY), new Point(endX, endY), doorId);
            doors.add(line);
        }
        saveMapInfo.setDoorNum(doorNum);
        saveMapInfo.setDoors(doors);
        MyLog.e(TAG, "currentIndex: " + currentIndex);

        return saveMapInfo;
    }


    /**
     * 添加房间
     *
     * @param roomId    新添加的房间id
     * @param houseLine 拖动线的两点
     */
    public static String encodeAddRoom(int roomId, Line houseLine) {

        // A roomId of 0 is rejected the same way as a missing line or endpoint, returning "".
        if (roomId == 0 || houseLine == null || houseLine.getStopPoint() == null || houseLine.getStartPoint() == null) {
            MyLog.e(TAG, "encodeAddRoom: is null");
            return "";
        }
        MyLog.e(TAG, "encodeAddRoom id: " + roomId + "startPoint: " + houseLine.getStartPoint().x + " " + houseLine.getStartPoint().y + "endPoint: " + houseLine.getStopPoint().x + " " + houseLine.getStopPoint().y);
        byte[] result = new byte[12];
        // roomId is written big-endian. The >>> after masking keeps only the selected byte, and a
        // negative id keeps its bit pattern.
        result[0] = (byte) ((roomId & 0b11111111000000000000000000000000) >>> 24);
        result[1] = (byte) ((roomId & 0b00000000111111110000000000000000) >>> 16);
        result[2] = (byte) ((roomId & 0b00000000000000001111111100000000) >>> 8);
        result[3] = (byte) (roomId & 0b00000000000000000000000011111111);

        // Bytes 4-11 carry start x, start y, end x and end y as 16-bit values, high byte first,
        // which is the layout decodeAddRoom reads.
        byte[] startPointXBytes = DataHandleUtils.intToBytes(houseLine.getStartPoint().x);
        result[4] = startPointXBytes[0];
        result[5] = startPointXBytes[1];
        byte[] startPointYBytes = DataHandleUtils.intToBytes(houseLine.getStartPoint().y);
        result[6] = startPointYBytes[0];
        result[7] = startPointYBytes[1];
        byte[] endPointXBytes = DataHandleUtils.intToBytes(houseLine.getStopPoint().x);
        result[8] = endPointXBytes[0];
        result[9] = endPointXBytes[1];
        byte[] endPointYBytes = DataHandleUtils.intToBytes(houseLine.getStopPoint().y);
        result[10] = endPointYBytes[0];
        result[11] = endPointYBytes[1];
        MyLog.e(TAG, "bytes: " + Arrays.toString(result));
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }


    /**
     * Decodes the 12-byte layout built by encodeAddRoom only to log the room id and the two
     * endpoints; nothing is returned or stored.
     */
    public static void decodeAddRoom(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        MyLog.e(TAG, "data: " + data);
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        // Shorter input is ignored, and bytes beyond the twelfth are not read.
        if (bytes.length < 12) {
            return;
        }
        MyLog.e(TAG, "bytes: " + Arrays.toString(bytes));
        int roomId = (bytes[0] << 24) + (bytes[1] << 16) + (bytes[2] << 8) + bytes[3];
        MyLog.e(TAG, "id: " + roomId);
        MyLog.e(TAG, "startPoint: " + DataHandleUtils.byteToInt(new byte[]{bytes[4], bytes[5]}, 0) + " " + DataHandleUtils.byteToInt(new byte[]{bytes[6], bytes[7]}, 0) + " endPoint: " + DataHandleUtils.byteToInt(new byte[]{bytes[8], bytes[9]}, 0) + " " + DataHandleUtils.byteToInt(new byte[]{bytes[10], bytes[11]}, 0));
    }

    /**
     * 解析房间名
     *
     * @param nameBase64Data 数据base64
     * @return 字符串名称
     */
    public static String decodeRoomInfo(String nameBase64Data) {
        // Decodes the bytes with the platform default charset and splits on commas. The first
        // field is the returned map name, and the remaining fields are read as id,name pairs.
        // Example: "home,1,kitchen,2,bath" returns "home" and pairs 1→kitchen and 2→bath.
        byte[] bytes = Base64.decode(nameBase64Data, Base64.DEFAULT);
        String s = new String(bytes);
        String[] datas = s.split(",");
        String mapName = datas[0];
        //房间id和名称
        Map<Integer, String> map = new HashMap<>();
        // The extra i++ in the body plus the loop's own increment make each pass advance two
        // fields. An unpaired last field is skipped, and a non-numeric id makes Integer.parseInt
        // throw NumberFormatException.
        for (int i = 1; i + 1 < datas.length; i++) {
            map.put(Integer.parseInt(datas[i]), datas[i + 1]);
            i++;
        }
        return mapName;
    }

    /**
     * 编码房间名
     */
    public static String encodeRoomInfo(String name) {
        // Encodes the text with the platform default charset without line wraps. A null name
        // throws NullPointerException.
        return Base64.encodeToString(name.getBytes(), Base64.NO_WRAP);
    }


    /**
     * This is the unsigned counterpart of the array overload: bytes 0xFF,0xFE give 65534 here but
     * -2 there. It is used for the wall point count.
     */
    private static int byteToInt(byte high, byte low) {
        return ((high & 0xFF) << 8) + (low & 0xFF);
    }

    /**
     * Combines four bytes big-endian. With the first byte's top bit set, the sum overflows into a
     * negative int; for example, 0x80,0,0,0 gives Integer.MIN_VALUE.
     */
    private static int byteToInt(byte b1, byte b2, byte b3, byte b4) {
        return ((b1 & 0xFF) << 24) + ((b2 & 0xFF) << 16) + ((b3 & 0xFF) << 8) + (b4 & 0xFF);
    }

    /**
     * Keeps only the low 16 bits, high byte first. 300 gives {0x01, 0x2C}. -2 gives {0xFF, 0xFE},
     * which the array byteToInt reads back as -2. 70000 (0x11170) gives {0x11, 0x70} and reads
     * back as 4464.
     */
    private static byte[] intToBytes(int value) {
        byte[] result = new byte[2];
        result[0] = (byte) ((value & 0xFF00) >> 8);// 16位值的高8位
        result[1] = (byte) (value & 0xFF);         // 16位值的低8位
        return result;
    }
}
