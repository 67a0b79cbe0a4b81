/*
 * Converts robot map data between Base64 strings of big-endian byte records and app entities:
 * virtual walls, forbidden and selected areas, saved map ids, history grids, real-time points,
 * doors and charge points. It also holds geometry helpers for touches, rotation, point-to-segment
 * distance and region hits. Decoders Base64-decode, walk fixed-size records and read signed 16-bit
 * values with bytesToInt. The 800 variants multiply by a ratio and negate y, while decodeVirData,
 * decodeFbdData, decodeWhgData and decodeHistoty901 add 750 to x and take y from 750. Encoders
 * reverse these steps through intToBytes. Every call to obtainRoationPoint or
 * judgeFbdAndHostCharge writes the static disPoint, jgPath and jgRegion.
 */
package com.brilerel.robot.utils;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Region;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;

import com.alibaba.fastjson.JSONObject;
import com.brilerel.robot.entity.ChargePoint;
import com.brilerel.robot.entity.ForbiddenInfo;
import com.brilerel.robot.entity.HistoryInfo800;
import com.brilerel.robot.entity.HistoryInfo901;
import com.brilerel.robot.entity.LineInfo;
import com.brilerel.robot.entity.RealMapInfo;
import com.brilerel.robot.entity.SaveMapData;
import com.brilerel.robot.entity.VirTualInfo;
import com.brilerel.robot.entity.map.CheckPoint;
import com.brilerel.robot.entity.map.CoordinatePoint;
import com.brilerel.robot.entity.map.Line;
import com.brilerel.robot.entity.map.RealMapData;
import com.brilerel.robot.entity.map.Rectangle;
import com.brilerel.robot.ui.ClockMapView901;
import com.brilerel.robot.ui.MapEditView901;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataUtils {

    /**
     * EDIT_TYPE and CLOCK_TYPE equal the drawType values 1 and 2 that decodeWhgData tests as
     * literals.
     */
    private static final int CLOCK_TYPE = 2;
    private static final int EDIT_TYPE = 1;
    private static final String TAG = "DataUtils";
    /**
     * Scratch offset of source from center, overwritten by every obtainRoationPoint call; because
     * it is static, calls on different threads at the same time would write the same object.
     */
    public static Point disPoint = new Point();
    /**
     * Scratch path that judgeFbdAndHostCharge rebuilds through getPath on each call; it holds the
     * last quad tested.
     */
    public static Path jgPath = new Path();
    /**
     * Scratch region reused by judgeFbdAndHostCharge; each setPath there replaces its contents, so
     * it only reflects the latest test.
     */
    public static Region jgRegion = new Region();
    private static int count = 0;

    //unsigned values of all bytes after the 4-byte header
    public static ArrayList<Integer> intToHex(byte[] arr) {
        // Arrays of four bytes or fewer give an empty list, because the loop starts past the
        // header.
        ArrayList<Integer> data = new ArrayList<>();
        for (int i = 4; i < arr.length; i++) {
            // Masking stops sign extension, so byte 0xF0 becomes 240 rather than -16.
            data.add(arr[i] & 0xff);
        }
        return data;
    }

    /**
     * Unsigned big-endian read of bs[off] and bs[off + 1], giving 0 to 65535; e.g. {0x01, 0x02}
     * gives 258. off + 1 must lie inside the array, else ArrayIndexOutOfBoundsException.
     */
    public static int bytesToInt2(byte[] bs, int off) {
        return (bs[off] & 0xFF) << 8 | (bs[off + 1] & 0xFF);
    }

    //two big-endian bytes as a signed 16-bit value
    public static int bytesToInt(byte[] bs, int off) {
        int value = (bs[off] & 0xFF) << 8 | (bs[off + 1] & 0xFF);
        // A set top bit means the 16-bit pattern is at least 32768, so subtracting 65536 maps it
        // to -32768..-1; e.g. {0xFF, 0x38} is 65336, which becomes -200. Every decoder in this
        // class reads coordinates this way.
        if ((bs[off] & 0x80) == 0x80) {
            value = value - 65536;
        }
        return value;
    }

    /**
     * Same result as bytesToInt2: no sign handling, so {0xFF, 0x38} stays 65336.
     */
    public static int bytesToUInt(byte[] bs, int off) {
        return (bs[off] & 0xFF) << 8 | (bs[off + 1] & 0xFF);
    }

    //little-endian bytes to int
    public static int toInt(byte[] bRefArr) {
        int iOutcome = 0;
        byte bLoop;
        for (int i = 0; i < bRefArr.length; i++) {
            bLoop = bRefArr[i];
            // Byte i lands at bits 8*i, so {0x10, 0x27} gives 16 + 39*256 = 10000. Java takes int
            // shift distances mod 32, so a fifth byte would shift by 0 and be added onto the
            // lowest byte.
            iOutcome += (bLoop & 0xFF) << (8 * i);
        }
        return iOutcome;
    }

    //appends bt2 to bt1, skipping a header of bt2 whose length depends on type
    public static byte[] concat_(byte[] bt1, byte[] bt2, byte type) {
        // Bytes skipped at the start of bt2: 2 for type 2, 7 for type 1, none for any other type.
        int length_ = 2;
        if (type == 1) {
            length_ = 7;
        } else if (type != 2) {
            length_ = 0;
        }

        // E.g. a 10-byte bt1 and a 9-byte bt2 with type 1 give 10 + 9 - 7 = 12 bytes. bt2 must
        // hold at least the skipped bytes, otherwise the copy length is negative and arraycopy
        // throws.
        byte[] bt3 = new byte[bt1.length + bt2.length - length_];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, length_, bt3, bt1.length, bt2.length - length_);
        return bt3;
    }

    /**
     * Plain Euclidean distance; e.g. (0, 0) to (3, 4) gives 5.
     */
    public static float distance2Point(float x1, float y1, float x2, float y2) {
        float disX = x1 - x2;
        float disY = y1 - y2;
        return (float) Math.sqrt(disX * disX + disY * disY);
    }

    //midpoint of the first two touch points
    public static PointF midPoint(MotionEvent event) {
        // Needs a second pointer; unlike distance it does not catch the exception getX(1) throws
        // when only one finger is down.
        float x = (event.getX(0) + event.getX(1)) / 2;
        float y = (event.getY(0) + event.getY(1)) / 2;
        return new PointF(x, y);
    }

    //distance between the first two touch points
    public static float distance(MotionEvent event) {
        // Starting at 0 means that when getX(1) throws for a missing second pointer, the exception
        // is caught and the method returns 0 instead of failing.
        float disX = 0;
        float disY = 0;
        try {
            disX = event.getX(0) - event.getX(1);
            disY = event.getY(0) - event.getY(1);
        } catch (IllegalArgumentException ie) {
            ie.printStackTrace();
        }

        return (float) Math.sqrt(disX * disX + disY * disY);
    }

    //bounds of interleaved x/y coordinates: {max_x, min_x, max_y, min_y}
    public static int[] getMaxMin(int[] data) {
        int max_x, min_x, max_y, min_y;
        // data holds x, y pairs and needs an even length of at least 2, since each step reads
        // data[i + 1]. E.g. {3,5, 1,9, 7,2} gives max_x 7, min_x 1, max_y 9, min_y 2.
        // judgeFbdAndHostCharge feeds it the eight ints of a quad.
        int min = data[0];
        int max = data[0];
        min_y = max_y = data[1];
        min_x = max_x = min;
        for (int i = 2; i < data.length; i += 2) {
            if (data[i] > max) {
                max = data[i];
                max_x = max;
            }
            if (data[i] < min) {
                min = data[i];
                min_x = min;
            }

            if (data[i + 1] > max_y) {
                max_y = data[i + 1];
            }
            if (data[i + 1] < min_y) {
                min_y = data[i + 1];
            }
        }
        return new int[]{max_x, min_x, max_y, min_y};
    }

    /**
     * Signed angle at a between ab and ac, in degrees.
     */
    public static float getDegree(PointF a, PointF b, PointF c) {
        // a1 is |ab|, b1 is |bc| (the side facing a) and c1 is |ac|, so z below is the cosine of
        // the angle at a.
        double a1 = distance2PointF(a, b);
        double b1 = distance2PointF(b, c);
        double c1 = distance2PointF(a, c);
        //law of cosines
        double z = (a1 * a1 + c1 * c1 - b1 * b1) / (2 * a1 * c1);
        // Rounding can push z slightly above 1, where acos would return NaN, so it is clamped
        // there; acos then gives 0 to 180 degrees.
        float jiaoDu = (float) (Math.toDegrees(Math.acos(z >= 1 ? 1 : z)));
        PointF ab = new PointF(b.x - a.x, b.y - a.y);
        PointF ac = new PointF(c.x - a.x, c.y - a.y);
        //cross product gives the direction
        float stand = ab.x * ac.y - ab.y * ac.x;
        if (stand < 0) {
            return -jiaoDu;
        } else {
            return jiaoDu;
        }
    }


    //rotates source around center by angle degrees
    public static Point obtainRoationPoint(Point center, Point source, float angle) {
        // The offset goes into the shared static disPoint, not a local, so its value remains there
        // after return.
        disPoint.x = source.x - center.x;
        disPoint.y = source.y - center.y;
        Point dest = new Point();
        double distance = Math.sqrt(disPoint.x * disPoint.x + disPoint.y * disPoint.y);
        double temp = 0f;
        // A source on the center returns the center object itself, not a new Point, so the caller
        // shares it.
        if (disPoint.x == 0 && disPoint.y == 0) {

            return center;
        }
        // The four branches rebuild the polar angle of the offset in [0, 2pi): each adds the
        // quadrant's starting angle to asin of the component that grows from that start. E.g.
        // offset (-3, 4) with distance 5 gives pi/2 + asin(3/5), about 126.9 degrees.
        if (disPoint.x >= 0 && disPoint.y >= 0) {
            temp = Math.asin(disPoint.y * 1.0 / distance);
        } else if (disPoint.x < 0 && disPoint.y >= 0) {
            temp = Math.PI / 2 + Math.asin(Math.abs(disPoint.x) * 1.0 / distance);
        } else if (disPoint.x < 0 && disPoint.y < 0) {
            temp = Math.PI + Math.asin(Math.abs(disPoint.y) * 1.0 / distance);
        } else if (disPoint.x >= 0 && disPoint.y < 0) {
            temp = 3 * Math.PI / 2 + Math.asin(disPoint.x * 1.0 / distance);
        }
        // Adding the angle turns the point toward +y; e.g. center (0,0), source (10,0) and angle
        // 90 give dest (0,10), which on a y-down screen is a clockwise turn.
        temp += Math.toRadians(angle);
        // Math.round snaps results to whole units, so cos(pi/2) * 10, a tiny nonzero value,
        // becomes 0.
        dest.x = (int) (Math.round(Math.cos(temp) * distance));
        dest.y = (int) (Math.round(Math.sin(temp) * distance));
        dest.x += center.x;
        dest.y += center.y;

        return dest;
    }

    /**
     * Same formula as distance2Point for PointF arguments; getDegree uses it for the three
     * triangle sides.
     */
    public static float distance2PointF(PointF a, PointF b) {
        float disX = b.x - a.x;
        float disY = b.y - a.y;
        return (float) Math.sqrt(disX * disX + disY * disY);
    }

    //discriminant of the intersection of the line through (m,n),(p,q) with a circle of radius 10 around r
    public static double judgedVirtual(int m, int n, int p, int q, Point r) {
        // k and b are the slope and intercept of y = kx + b through both points. Putting that into
        // (x - r.x)^2 + (y - r.y)^2 = 100 gives (k^2 + 1)x^2 + a x + c = 0, and the return value
        // is its discriminant. Positive means the full line, not just the segment, crosses the
        // circle twice, zero means it touches, negative means it misses.
        double k = (q - n) * 1.0 / (p - m);
        double b = q - k * p;
        double a = (2 * (k * b - r.x - r.y * k));
        double c = r.x * r.x + r.y * r.y + b * b - 2 * r.y * b - 100;
        return a * a - 4 * (k * k + 1) * c;
    }

    public static int[] getmaxAndmin(int m, int n, int p, int q) {
        // Returns {max, min} of the four values; e.g. (4, -2, 9, 0) gives {9, -2}.
        int[] data = {m, n, p, q};
        int min = data[0];
        int max = data[0];
        for (int i = 1; i < data.length; i++) {
            if (data[i] > max) {
                max = data[i];
            }
            if (data[i] < min) {
                min = data[i];
            }
        }
        return new int[]{max, min};
    }

    public static int[] getMaxAndMin(ArrayList<com.brilerel.robot.entity.Point> data) {
        int max_x, min_x, max_y, min_y;
        // The list must not be empty; get(0) seeds all four bounds.
        max_x = data.get(0).x;
        min_x = data.get(0).x;
        max_y = data.get(0).y;
        min_y = data.get(0).y;
        for (int i = 1; i < data.size(); i++) {
            com.brilerel.robot.entity.Point point = data.get(i);
            if (point.x > max_x) {
                max_x = point.x;
            }
            if (point.x < min_x) {
                min_x = point.x;
            }
            // By these comparisons min_y ends up holding the largest y and max_y the smallest, so
            // the returned array is {max x, min x, max y, min y}, the order getMaxMin uses. E.g.
            // points (1,5), (3,2), (0,8) give {3, 0, 8, 2}.
            if (point.y > min_y) {
                min_y = point.y;
            }
            if (point.y < max_y) {
                max_y = point.y;
            }
        }
        return new int[]{max_x, min_x, min_y, max_y};
    }

    public static int[] getLineInfoMaxAndMin(ArrayList<LineInfo> data) {
        int max_x, min_x, max_y, min_y;
        // Bounds are seeded from the first line's start point. The loop, which starts at index 0,
        // then looks only at each line's end point, so other start points do not widen them. The
        // list must not be empty.
        max_x = data.get(0).sx;
        min_x = data.get(0).sx;
        max_y = data.get(0).sy;
        min_y = data.get(0).sy;
        int size = data.size();
        for (int i = 0; i < size; i++) {
            LineInfo point = data.get(i);
            if (point.ex > max_x) {
                max_x = point.ex;
            }
            if (point.ex < min_x) {
                min_x = point.ex;
            }
            // As in getMaxAndMin, min_y collects the largest ey and max_y the smallest, so the
            // array is {max x, min x, max y, min y}. E.g. one line from (0,0) to (5,-3) gives {5,
            // 0, 0, -3}.
            if (point.ey > min_y) {
                min_y = point.ey;
            }
            if (point.ey < max_y) {
                max_y = point.ey;
            }
        }
        return new int[]{max_x, min_x, min_y, max_y};
    }

    //pads a single hex digit with a leading zero
    public static String getStr(String temp) {
        if (temp.length() == 1) {
            return "0" + temp;
        } else {
            return temp;
        }
    }

    public static int getMapID(byte a, byte b, byte c, byte d) {
        // Each byte becomes two hex digits, padded by getStr, and the eight digits are parsed as
        // one number; e.g. 0x00, 0x01, 0x02, 0x0A give "0001020a", which is 66058. parseInt does
        // not wrap, so a first byte of 0x80 or more exceeds the int range and throws
        // NumberFormatException.
        String a1 = Integer.toHexString(a & 0xFF);
        String b1 = Integer.toHexString(b & 0xFF);
        String c1 = Integer.toHexString(c & 0xFF);
        String d1 = Integer.toHexString(d & 0xFF);
        String res = getStr(a1) + getStr(b1) + getStr(c1) + getStr(d1);
        return Integer.parseInt(res, 16);
    }

    public static com.brilerel.robot.entity.Point getLastPoint(byte[] arr) {
        com.brilerel.robot.entity.Point point = new com.brilerel.robot.entity.Point();
        // Arrays shorter than four bytes return the Point as constructed, with set never called.
        if (arr.length >= 4) {
            int length = arr.length;
            int newX = bytesToInt(new byte[]{arr[length - 4], arr[length - 3]}, 0);
            int newY = bytesToInt(new byte[]{arr[length - 2], arr[length - 1]}, 0);
            // Integer math scales by 224/100 and truncates toward zero before adding 750. E.g. a
            // raw x of 100 gives 22400 / 100 = 224, so 974, and -50 gives -112, so 638.
            int x = newX * 224 / 100 + 750;
            int y = newY * 224 / 100 + 750;
            point.set(x, y);
        }
        return point;
    }

    //distance from c to the segment (m,n)-(p,q)
    public static int judgedVirAndCharge(int m, int n, int p, int q, com.brilerel.robot.entity.Point c) {
        // i is the slope of the line through (m, n) and (p, q); with m equal to p the double
        // division yields an infinity instead of throwing, and the vertical case is checked first
        // below.
        double i = (q - n) * 1.0 / (p - m);
        //foot of the perpendicular
        double x = (i * i * m + (c.y - n) * i + c.x) / (i * i + 1);
        double y = n + (x - m) * i;
        int chuiX = (int) x;
        int chuiY = (int) y;
        double distance;
        MyLog.e(TAG, "test chuizu judge int:" + c.x + "," + c.y + "<->" + chuiX + "," + chuiY + "<->" + m + "," + n + "<->" + p + "," + q);

        // For a vertical segment, when c.y lies strictly between the ends, the distance is just
        // the horizontal gap to x = m.
        if (m == p && Math.min(n, q) < c.y && c.y < Math.max(n, q)) {
            distance = Math.abs(m - c.x);
            MyLog.e(TAG, "test chuizu xielv zero on the vir:" + distance);
        } else if (Math.min(m, p) < chuiX && chuiX < Math.max(m, p) || Math.min(n, q) < chuiY && chuiY < Math.max(n, q)) {
            double chuiX1 = c.x;
            double chuiY1 = c.y;
            distance = Math.sqrt((chuiX1 - x) * (chuiX1 - x) + (chuiY1 - y) * (chuiY1 - y));
            MyLog.e(TAG, "test chuizu on the vir:" + distance);
        } else {
            double distance1 = Math.sqrt((c.x - m) * (c.x - m) + (c.y - n) * (c.y - n));
            double distance2 = Math.sqrt((c.x - p) * (c.x - p) + (c.y - q) * (c.y - q));
            distance = Math.min(distance1, distance2);
            MyLog.e(TAG, "test chuizu not on the vir:" + distance);
        }
        // The cast truncates, so 6.4 becomes 6; judgeVirAndHostCharge compares this with 10.
        return (int) distance;
    }

    //whether (x1,y1) lies within 10 of the segment (m,n)-(p,q)
    public static boolean getPointToLineDistence(int m, int n, int p, int q, int x1, int y1) {
        // Ends whose x values differ by at most 3 count as vertical; the test then needs y1
        // strictly between n and q and uses the horizontal gap |m - x1|.
        if (Math.abs(m - p) >= 0 && Math.abs(m - p) <= 3 && Math.min(n, q) < y1 && y1 < Math.max(n, q)) {
            //nearly vertical
            double distance = Math.abs(m - x1);
            MyLog.e(TAG, "getPointToLineDistence \u659c\u7387\u4e0d\u5b58\u5728:" + distance);
            // A gap of 10 or less counts as on the line; e.g. segment (100,0)-(102,50) and point
            // (108,20) give 8, so true.
            if (0.0 <= distance && distance <= 10) {
                return true;
            }
        } else if (Math.abs(n - q) >= 0 && Math.abs(n - q) <= 3 && Math.min(m, p) < x1 && x1 < Math.max(m, p)) {
            //nearly horizontal
            double distance = Math.abs(n - y1);
            // Same idea for y: ends within 3 of each other in y count as horizontal, x1 must lie
            // strictly between m and p, and the gap is |n - y1|.
            MyLog.e(TAG, "getPointToLineDistence \u659c\u7387\u4e3a0:" + distance);
            if (0.0 <= distance && distance <= 10) {
                return true;
            }
        } else if (Math.min(m, p) < x1 && x1 < Math.max(m, p) && Math.min(n, q) < y1 && y1 < Math.max(n, q)) {
            // The general case needs the point strictly inside the segment's bounding box, then
            // measures the perpendicular distance with the same foot formula as
            // judgedVirAndCharge. E.g. (0,0)-(40,40) with (25,15): slope 1, foot (20,20), distance
            // about 7.07, so true.
            double i = (q - n) * 1.0 / (p - m);
            double x = (i * i * m + (y1 - n) * i + x1) / (i * i + 1);
            double y = n + (x - m) * i;
            double distance1 = Math.sqrt((x1 - x) * (x1 - x) + (y1 - y) * (y1 - y));
            MyLog.e(TAG, "getPointToLineDistence \u659c\u7387\u5927\u4e8e0:" + distance1);
            if (0.0 <= distance1 && distance1 <= 10) {
                return true;
            }
        } else {
            // Points that match no branch, such as those beyond a segment's ends, return false
            // after this log line.
            MyLog.e(TAG, "getPointToLineDistence \u6570\u636e:" + m + "," + n + "," + p + "," + q + "," + x1 + "," + y1 + "," + 0.0 + "");
        }
        return false;
    }

    public static ArrayList<VirTualInfo> decodeVirtualWallData800(String data, int Ratio) {
        MyLog.e(TAG, " \u89e3\u6790\u865a\u62df\u5899\uff1a " + data);
        ArrayList<VirTualInfo> virtualWallList = new ArrayList<>();
        // Null or empty input gives an empty list; Base64 that cannot be decoded makes
        // Base64.decode throw IllegalArgumentException, which is not caught here.
        if (TextUtils.isEmpty(data)) {
            return virtualWallList;
        }
        byte[] arr = Base64.decode(data, Base64.DEFAULT);
        if (arr != null && arr.length >= 12) {
            // Records are 12 bytes, and i points at each record's last byte, so coordinates come
            // from record offsets 4 to 11 and the first four bytes are skipped. A trailing partial
            // record is ignored because its last index is out of range.
            for (int i = 11; i < arr.length; i += 12) {
                int x1 = bytesToInt(new byte[]{arr[i - 7], arr[i - 6]}, 0);
                int y1 = bytesToInt(new byte[]{arr[i - 5], arr[i - 4]}, 0);
                int x2 = bytesToInt(new byte[]{arr[i - 3], arr[i - 2]}, 0);
                int y2 = bytesToInt(new byte[]{arr[i - 1], arr[i]}, 0);
                // Values are multiplied by Ratio and y is negated; e.g. raw (10, 20) with Ratio 5
                // becomes (50, -100). encodeVirtualWallData800 undoes this.
                int[] posArr = {x1 * Ratio, -y1 * Ratio, x2 * Ratio, -y2 * Ratio};
                VirTualInfo info = new VirTualInfo();
                info.setVirData(posArr);
                virtualWallList.add(info);
                MyLog.e(TAG, " \u865a\u62df\u5899\uff1a " + Arrays.toString(posArr));
            }
        }

        return virtualWallList;
    }


    public static String encodeVirtualWallData800(ArrayList<VirTualInfo> virtualWallLst, int Ratio) {
        String data = "";
        if (virtualWallLst != null && virtualWallLst.size() > 0) {
            // Each wall gets a 12-byte record whose first four bytes stay zero, matching the
            // offsets decodeVirtualWallData800 reads.
            byte[] arr = new byte[12 * virtualWallLst.size()];
            for (int i = 0, j = virtualWallLst.size(); i < j; i++) {
                VirTualInfo info = virtualWallLst.get(i);
                int[] pos = info.getVirData();
                // Division truncates toward zero, so positions not divisible by Ratio lose the
                // remainder (52 / 5 is 10), and Ratio must be nonzero. intToBytes keeps only the
                // low 16 bits.
                byte[] p1 = DataUtils.intToBytes(pos[0] / Ratio);
                byte[] p2 = DataUtils.intToBytes(-pos[1] / Ratio);
                byte[] p3 = DataUtils.intToBytes(pos[2] / Ratio);
                byte[] p4 = DataUtils.intToBytes(-pos[3] / Ratio);

                arr[4 + i * 12] = p1[0];
                arr[4 + i * 12 + 1] = p1[1];
                arr[4 + i * 12 + 2] = p2[0];
                arr[4 + i * 12 + 3] = p2[1];
                arr[4 + i * 12 + 4] = p3[0];
                arr[4 + i * 12 + 5] = p3[1];
                arr[4 + i * 12 + 6] = p4[0];
                arr[4 + i * 12 + 7] = p4[1];
            }
            // DEFAULT wraps lines and ends with a newline. The trim below drops leading and
            // trailing whitespace only, so line breaks inside a long output remain.
            data = Base64.encodeToString(arr, Base64.DEFAULT);
        }
        MyLog.e(TAG, " \u865a\u62df\u5899\uff1a " + data);
        return data.trim();
    }

    public static ArrayList<ForbiddenInfo> decodeForbiddenData800(String data, int ratio) {
        ArrayList<ForbiddenInfo> forbidenInfoList = new ArrayList<>();
        // Null or empty input returns an empty list before decoding.
        if (data == null || data.equals("")) {
            return forbidenInfoList;
        }
        byte[] arr = Base64.decode(data, Base64.DEFAULT);
        MyLog.e(TAG, "\u7981\u533a\u6570\u636e\uff1a " + data);
        MyLog.e(TAG, "\u7981\u533a\u6570\u636edecode: " + Arrays.toString(arr));
        MyLog.e(TAG, "\u7981\u533a\u6570\u636eencode\uff1a " + Base64.encodeToString(arr, Base64.DEFAULT));
        if (arr != null && arr.length > 0) {
            // Each 20-byte record holds a 4-byte type and four x, y corners; a trailing record
            // shorter than 20 bytes is not read.
            for (int i = 0, j = arr.length; i + 20 <= j; i += 20) {
                // For type bytes below 0x80 the sum is the big-endian 32-bit value; e.g. 00 00 00
                // 02 gives 2.
                int type = (arr[i] << 24) + (arr[i + 1] << 16) + (arr[i + 2] << 8) + arr[i + 3];
                int x1 = bytesToInt(new byte[]{arr[i + 4], arr[i + 5]}, 0);
                int y1 = bytesToInt(new byte[]{arr[i + 6], arr[i + 7]}, 0);
                int x2 = bytesToInt(new byte[]{arr[i + 8], arr[i + 9]}, 0);
                int y2 = bytesToInt(new byte[]{arr[i + 10], arr[i + 11]}, 0);
                int x3 = bytesToInt(new byte[]{arr[i + 12], arr[i + 13]}, 0);
                int y3 = bytesToInt(new byte[]{arr[i + 14], arr[i + 15]}, 0);
                int x4 = bytesToInt(new byte[]{arr[i + 16], arr[i + 17]}, 0);
                int y4 = bytesToInt(new byte[]{arr[i + 18], arr[i + 19]}, 0);

                // Corners are scaled by ratio with y negated, the same transform as the 800 wall
                // decoder.
                int[] pos = {x1 * ratio, -y1 * ratio, x2 * ratio, -y2 * ratio, x3 * ratio, -y3 * ratio, x4 * ratio, -y4 * ratio};
                ForbiddenInfo info = new ForbiddenInfo();
                info.setFbdType(type);
                info.setFbdData(pos);
                forbidenInfoList.add(info);
            }
        }
        return forbidenInfoList;
    }


    public static String encodeForbiddenData800(ArrayList<ForbiddenInfo> forbidenInfoList, int ratio) {
        String data = "";
        if (forbidenInfoList != null && forbidenInfoList.size() > 0) {
            // Unlike the wall encoder, records start at offset 0 with the type, and the output
            // uses NO_WRAP, so no line breaks appear.
            byte[] arr = new byte[20 * forbidenInfoList.size()];
            for (int i = 0, j = forbidenInfoList.size(); i < j; i++) {
                ForbiddenInfo forbiddenInfo = forbidenInfoList.get(i);
                int[] pos = forbiddenInfo.getFbdData();
                int type = forbiddenInfo.getFbdType();
                byte[] p1 = DataUtils.intToBytes(pos[0] / ratio);
                byte[] p2 = DataUtils.intToBytes(-pos[1] / ratio);
                byte[] p3 = DataUtils.intToBytes(pos[2] / ratio);
                byte[] p4 = DataUtils.intToBytes(-pos[3] / ratio);
                byte[] p5 = DataUtils.intToBytes(pos[4] / ratio);
                byte[] p6 = DataUtils.intToBytes(-pos[5] / ratio);
                byte[] p7 = DataUtils.intToBytes(pos[6] / ratio);
                byte[] p8 = DataUtils.intToBytes(-pos[7] / ratio);

                // The cast to byte keeps only the low 8 bits, so sign extension from >> on a
                // negative type does not change the bytes written; type 2 becomes 00 00 00 02.
                arr[i * 20] = (byte) ((type & 0xFF000000) >> 24);
                arr[i * 20 + 1] = (byte) ((type & 0x00FF0000) >> 16);
                arr[i * 20 + 2] = (byte) ((type & 0x0000FF00) >> 8);
                arr[i * 20 + 3] = (byte) ((type & 0x000000FF));
                arr[i * 20 + 4] = p1[0];
                arr[i * 20 + 5] = p1[1];
                arr[i * 20 + 6] = p2[0];
                arr[i * 20 + 7] = p2[1];
                arr[i * 20 + 8] = p3[0];
                arr[i * 20 + 9] = p3[1];
                arr[i * 20 + 10] = p4[0];
                arr[i * 20 + 11] = p4[1];
                arr[i * 20 + 12] = p5[0];
                arr[i * 20 + 13] = p5[1];
                arr[i * 20 + 14] = p6[0];
                arr[i * 20 + 15] = p6[1];
                arr[i * 20 + 16] = p7[0];
                arr[i * 20 + 17] = p7[1];
                arr[i * 20 + 18] = p8[0];
                arr[i * 20 + 19] = p8[1];
            }
            data = Base64.encodeToString(arr, Base64.NO_WRAP);
        }

        MyLog.e(TAG, "data size: " + (forbidenInfoList != null ? forbidenInfoList.size() : 0));

        return data.trim();
    }

    public static ArrayList<ForbiddenInfo> decodeSelectAreaData800(String decodeData, int ratio) {
        ArrayList<ForbiddenInfo> forbidenInfoList = new ArrayList<>();
        if (TextUtils.isEmpty(decodeData)) {
            return forbidenInfoList;
        }
        byte[] arr = Base64.decode(decodeData, Base64.DEFAULT);
        if (arr != null && arr.length > 0) {
            // Records are 16 bytes of four x, y corners with no type field; a trailing partial
            // record is ignored.
            for (int i = 0, j = arr.length; i + 16 <= j; i += 16) {
                int x1 = bytesToInt(new byte[]{arr[i], arr[i + 1]}, 0);
                int y1 = bytesToInt(new byte[]{arr[i + 2], arr[i + 3]}, 0);

                int x2 = bytesToInt(new byte[]{arr[i + 4], arr[i + 5]}, 0);
                int y2 = bytesToInt(new byte[]{arr[i + 6], arr[i + 7]}, 0);

                int x3 = bytesToInt(new byte[]{arr[i + 8], arr[i + 9]}, 0);
                int y3 = bytesToInt(new byte[]{arr[i + 10], arr[i + 11]}, 0);

                int x4 = bytesToInt(new byte[]{arr[i + 12], arr[i + 13]}, 0);
                int y4 = bytesToInt(new byte[]{arr[i + 14], arr[i + 15]}, 0);

                // A record is dropped only when its first and fourth corners both scale to (0, 0),
                // and later records are still read; decodeWhgData instead stops at an all-zero
                // record. A ratio of 0 drops every record.
                if (x1 * ratio != 0 || y1 * ratio != 0 || x4 * ratio != 0 || y4 * ratio != 0) {
                    int[] pos = {x1 * ratio, -y1 * ratio, x2 * ratio, -y2 * ratio, x3 * ratio, -y3 * ratio, x4 * ratio, -y4 * ratio};
                    ForbiddenInfo info = new ForbiddenInfo();
                    // Type 2 is assigned to each decoded area, the same value decodeWhgData uses.
                    info.setFbdType(2);
                    info.setFbdData(pos);
                    forbidenInfoList.add(info);
                }
            }
        }
        return forbidenInfoList;
    }

    public static String encodeSelectAreaData800(ArrayList<ForbiddenInfo> selectAreaList, int ratio) {
        if (selectAreaList != null && selectAreaList.size() > 0) {
            // Only the first area in the list is encoded and the rest are ignored. The 16 bytes
            // have no type field and mirror the layout decodeSelectAreaData800 reads.
            byte[] arr = new byte[16];
            ForbiddenInfo selectAreaInfo = selectAreaList.get(0);
            int[] pos = selectAreaInfo.getFbdData();
            // Values are divided by ratio with y negated and truncated toward zero; ratio must be
            // nonzero.
            byte[] p1 = intToBytes(pos[0] / ratio);
            byte[] p2 = intToBytes(-pos[1] / ratio);
            byte[] p3 = intToBytes(pos[2] / ratio);
            byte[] p4 = intToBytes(-pos[3] / ratio);
            byte[] p5 = intToBytes(pos[4] / ratio);
            byte[] p6 = intToBytes(-pos[5] / ratio);
            byte[] p7 = intToBytes(pos[6] / ratio);
            byte[] p8 = intToBytes(-pos[7] / ratio);

            arr[0] = p1[0];
            arr[1] = p1[1];
            arr[2] = p2[0];
            arr[3] = p2[1];
            arr[4] = p3[0];
            arr[5] = p3[1];
            arr[6] = p4[0];
            arr[7] = p4[1];
            arr[8] = p5[0];
            arr[9] = p5[1];
            arr[10] = p6[0];
            arr[11] = p6[1];
            arr[12] = p7[0];
            arr[13] = p7[1];
            arr[14] = p8[0];
            arr[15] = p8[1];
            return Base64.encodeToString(arr, Base64.NO_WRAP).trim();
        }

        return "";
    }

    public static String encodeSelectAreaData450(ArrayList<ForbiddenInfo> selectAreaList, int ratio) {
        if (selectAreaList != null && selectAreaList.size() > 0) {
            byte[] arr = new byte[16];
            ForbiddenInfo selectAreaInfo = selectAreaList.get(0);
            int[] pos = selectAreaInfo.getFbdData();
            // A 90 degree rotation about the origin maps each (x, y) to about (-y, x) before
            // scaling; e.g. (100, -40) becomes (40, 100), and with ratio 10 the stored values are
            // 4 and -10.
            Matrix m = new Matrix();
            m.setRotate(90);
            // mapPoints rotates this float copy in place, so the area's own int array is left
            // unchanged.
            float[] posf = new float[]{pos[0],pos[1],pos[2],pos[3],pos[4],pos[5],pos[6],pos[7]};
            m.mapPoints(posf);

            // The (int) cast truncates toward zero, so fractions from the rotation or the division
            // are dropped.
            byte[] p1 = intToBytes((int) (posf[0] / ratio));
            byte[] p2 = intToBytes((int) (-posf[1] / ratio));
            byte[] p3 = intToBytes((int) (posf[2] / ratio));
            byte[] p4 = intToBytes((int) (-posf[3] / ratio));
            byte[] p5 = intToBytes((int) (posf[4] / ratio));
            byte[] p6 = intToBytes((int) (-posf[5] / ratio));
            byte[] p7 = intToBytes((int) (posf[6] / ratio));
            byte[] p8 = intToBytes((int) (-posf[7] / ratio));

            arr[0] = p1[0];
            arr[1] = p1[1];
            arr[2] = p2[0];
            arr[3] = p2[1];
            arr[4] = p3[0];
            arr[5] = p3[1];
            arr[6] = p4[0];
            arr[7] = p4[1];
            arr[8] = p5[0];
            arr[9] = p5[1];
            arr[10] = p6[0];
            arr[11] = p6[1];
            arr[12] = p7[0];
            arr[13] = p7[1];
            arr[14] = p8[0];
            arr[15] = p8[1];
            return Base64.encodeToString(arr, Base64.NO_WRAP).trim();
        }

        return "";
    }

    public static ArrayList<Long> decodeSaveMap(String data) {
        ArrayList<Long> list = new ArrayList<>();
        // Null or empty input returns an empty list.
        if (TextUtils.isEmpty(data)) return list;
        byte[] arr = Base64.decode(data, Base64.DEFAULT);
        if (arr != null && arr.length > 0) {
            for (int i = 0, j = arr.length; i + 4 <= j; i += 4) {
                //4 big-endian bytes per map id
                int n = ((arr[i] & 0xff) << 24) | ((arr[i + 1] & 0xff) << 16) | ((arr[i + 2] & 0xff) << 8) | (arr[i + 3] & 0xff);
                MyLog.e("decode", n + "");
                // Widening the int sign-extends, so an id with the top bit set, e.g. FF FF FF FF,
                // comes back as -1 rather than 4294967295.
                list.add((long) n);
            }
        }
        return list;
    }

    public static String encodeSaveMap(List<Long> mapId) {
        // Stays empty when the list is null or empty.
        String data = "";
        if (mapId != null && mapId.size() > 0) {
            byte[] arr = new byte[mapId.size() * 4];
            for (int i = 0; i < mapId.size(); i++) {
                // Only the low 32 bits of each id are kept, and a null entry fails when unboxed.
                // The bytes are big-endian, e.g. 66058 becomes 00 01 02 0A, the layout
                // decodeSaveMap and isSaved read.
                int num = (int) (long) mapId.get(i);
                arr[i * 4] = (byte) ((num >>> 24));
                arr[i * 4 + 1] = (byte) (num >>> 16);
                arr[i * 4 + 2] = (byte) (num >>> 8);
                arr[i * 4 + 3] = (byte) num;
            }
            data = Base64.encodeToString(arr, Base64.NO_WRAP);
        }
        return data;
    }

    public static HistoryInfo800 decodeHistoryData(String[] val) {
        // val must be non-null and hold at least one string; list.get(0) supplies the header.
        List<String> list = new ArrayList<>(Arrays.asList(val));
        int absX = 0;
        int absY = 0;
        int rowWid = 0;
        ArrayList<Integer> typeList = new ArrayList<>();
        byte[] byteVal = Base64.decode(list.get(0), Base64.DEFAULT);
        // The header comes from the first chunk whatever its type byte: absX, absY and rowWid are
        // signed 16-bit values at bytes 1 to 6. With fewer than 7 bytes all three stay 0.
        if (byteVal.length >= 7) {
            absX = bytesToInt(new byte[]{byteVal[1], byteVal[2]}, 0);
            absY = bytesToInt(new byte[]{byteVal[3], byteVal[4]}, 0);
            rowWid = bytesToInt(new byte[]{byteVal[5], byteVal[6]}, 0);
        }
        MyLog.e(TAG, "absX\uff1a" + absX + " absY\uff1a" + absY + " rowWid\uff1a" + rowWid);
        // Every chunk, the first included, is decoded again; only chunks whose byte 0 is 1
        // contribute cells.
        for (int i = 0, j = list.size(); i < j; i++) {
            byteVal = Base64.decode(list.get(i), Base64.DEFAULT);
            MyLog.e(TAG, "by " + Arrays.toString(byteVal));
            byte num = byteVal.length > 0 ? byteVal[0] : 0;
            MyLog.e(TAG, "dataType " + num);
            if (num == 1) {
                // Cells are 3-byte groups from byte 7: the first byte of each group is skipped,
                // then pose and type are added as signed values. k + 2 < length makes sure a group
                // is complete; e.g. a 13-byte chunk yields groups at 7 and 10.
                for (int k = 7; k + 2 < byteVal.length; k += 3) {
                    byte pose = byteVal[k + 1];
                    byte type = byteVal[k + 2];
                    typeList.add((int) pose);
                    typeList.add((int) type);
                }
            }
        }
        return new HistoryInfo800(absX, absY, rowWid, typeList);
    }

    public static SaveMapData decodeSaveMapData(String[] data, boolean needDoors, boolean needCharge) {
        // Null or empty input returns null; any other input yields a SaveMapData even when no
        // chunk matched.
        if (data == null || data.length == 0) return null;
        MyLog.e(TAG, "\u6570\u636e\uff1a" + Arrays.toString(data));
        List<Integer> posAndAreaList = new ArrayList<>();
        List<CheckPoint> checkPointList = new ArrayList<>();
        // freshAreaList exists only when needDoors is true, which is why the 0x02 branch also
        // tests needDoors.
        List<Point> freshAreaList = needDoors ? new ArrayList<Point>() : null;
        ChargePoint chargePoint = null;
        List<Line> doors = null;
        byte[] arr;
        int absX = 0;
        int absY = 0;
        int rowWid = 0;
        for (String dataStr : data) {
            if (!TextUtils.isEmpty(dataStr)) {
                arr = Base64.decode(dataStr, Base64.DEFAULT);
                if (arr.length == 0) continue;
                // Byte 0 selects the chunk type; types with no branch, and 0x02 or 0x05 when their
                // flag is off, are skipped.
                byte up = arr[0];
                MyLog.e(TAG, "\u6570\u636e\u7c7b\u578b\uff1a" + up + " byte\u6570\u7ec4\uff1a " + Arrays.toString(arr));
                if (up == 0x01) {
                    if (arr.length >= 10) {
                        // The header is read from the first type 0x01 chunk that gives a nonzero
                        // rowWid; once set, later chunks keep it.
                        if (rowWid == 0) {
                            absX = bytesToInt(new byte[]{arr[1], arr[2]}, 0);
                            absY = bytesToInt(new byte[]{arr[3], arr[4]}, 0);
                            rowWid = bytesToInt(new byte[]{arr[5], arr[6]}, 0);
                        }
                        // Cells are 3-byte groups starting at byte 7: the first byte is skipped,
                        // pose is kept signed and type is masked to 0-255. i names each group's
                        // last byte, so i < length means the group is complete; e.g. a 10-byte
                        // chunk gives one group, bytes 7 to 9.
                        for (int i = 9; i < arr.length; i += 3) {
                            byte pose = arr[i - 1];
                            byte type = arr[i];
                            posAndAreaList.add((int) pose);
                            posAndAreaList.add((int) (type & 0xff));
                        }
                    }
                } else if (up == 0x02 && needDoors) {
                    if (arr.length >= 4) {
                        // Points are 4 bytes each from byte 1, as signed x then y; i names a
                        // point's last byte, so a partial trailing point is not read.
                        for (int i = 4; i < arr.length; i += 4) {
                            int x = bytesToInt(new byte[]{arr[i - 3], arr[i - 2]}, 0);
                            int y = bytesToInt(new byte[]{arr[i - 1], arr[i]}, 0);
                            freshAreaList.add(new Point(x, y));
                        }
                    }
                } else if (up == 0x04) {
                    // Check points are 8-byte groups from byte 1: a masked big-endian 32-bit type,
                    // then signed x and y.
                    for (int i = 8; i < arr.length; i += 8) {
                        int type = ((arr[i - 7] & 0xff) << 24) | ((arr[i - 6] & 0xff) << 16) | ((arr[i - 5] & 0xff) << 8) | (arr[i - 4] & 0xff);
                        int x = bytesToInt(new byte[]{arr[i - 3], arr[i - 2]}, 0);
                        int y = bytesToInt(new byte[]{arr[i - 1], arr[i]}, 0);
                        checkPointList.add(new CheckPoint(x, y, type, false));
                    }
                } else if (up == 0x05 && needCharge) {
                    MyLog.e(TAG, Arrays.toString(arr));
                    // Charge coordinates sit at bytes 1 to 4; when several 0x05 chunks arrive, the
                    // last one wins.
                    if (arr.length >= 5) {
                        int x = bytesToInt(new byte[]{arr[1], arr[2]}, 0);
                        int y = bytesToInt(new byte[]{arr[3], arr[4]}, 0);
                        chargePoint = new ChargePoint(1, x, y);
                    }
                } else if (up == 0x09) {//doors, 9 bytes each
                    // Door records decode regardless of needDoors, which only gates the 0x02
                    // points. doors is replaced before the length checks, so each 0x09 chunk
                    // replaces earlier doors and a truncated one leaves the list empty.
                    doors = new ArrayList<>();
                    if (arr.length < 2) continue;
                    // The count is a signed byte, so values of 0x80 or more are negative and read
                    // no doors; otherwise 2 + 9n bytes must be present.
                    int doorsNum = arr[1];
                    if (arr.length < 2 + doorsNum * 9) continue;
                    for (int i = 0; i < doorsNum; i++) {
                        // Door i starts at byte 2 + 9i: one enable byte, then x1, y1, x2, y2 as
                        // signed 16-bit values. E.g. door 1 reads enable at byte 11 and x1 from
                        // bytes 12 and 13.
                        byte enable = arr[i * 9 + 2];
                        int x1 = bytesToInt(new byte[]{arr[i * 9 + 1 + 2], arr[i * 9 + 2 + 2]}, 0);
                        int y1 = bytesToInt(new byte[]{arr[i * 9 + 3 + 2], arr[i * 9 + 4 + 2]}, 0);
                        int x2 = bytesToInt(new byte[]{arr[i * 9 + 5 + 2], arr[i * 9 + 6 + 2]}, 0);
                        int y2 = bytesToInt(new byte[]{arr[i * 9 + 7 + 2], arr[i * 9 + 8 + 2]}, 0);
                        Line line = new Line(new Point(x1, y1), new Point(x2, y2), enable);
                        doors.add(Line.createLineX8(line));
                        MyLog.e(TAG, line.toString());
                    }
                }
            }
        }

        // Fields no chunk supplied keep their start values: header zeros, empty lists, and null
        // charge point and doors.
        SaveMapData mapData = new SaveMapData(absX, absY, rowWid, posAndAreaList, freshAreaList);
        mapData.setCheckPoints(checkPointList);
        mapData.setChargePoint(chargePoint);
        mapData.setDoorData(doors);
        return mapData;
    }


    public static SaveMapData decodeSaveMapData(String[] data, boolean needDoors) {
        // Same as the three-argument form with charge points left out.
        return decodeSaveMapData(data, needDoors, false);
    }

    public static SaveMapData decodeSaveMapData(String[] data) {
        // Decodes the 0x02 fresh-area points but not the charge point.
        return decodeSaveMapData(data, true);

    }

    public static RealMapInfo decodeRealTimeData(String val) {
        // Null or empty input returns null; a non-empty string that decodes to no bytes also
        // returns null.
        if (TextUtils.isEmpty(val)) {
            return null;
        }
        byte[] byteVal = Base64.decode(val, Base64.DEFAULT);
        RealMapInfo r = null;
        if (byteVal != null && byteVal.length > 0) {
            r = new RealMapInfo();
            int maxX, maxY, minX, minY;
            maxX = maxY = minX = minY = 0;
            ArrayList<Integer> mapData = new ArrayList<>();
            // Records are 5 bytes: signed x, signed y and a type byte; i names the type byte, so a
            // partial trailing record is skipped.
            for (int i = 4, j = byteVal.length; i < j; i += 5) {
                byte[] bytes = {byteVal[i - 4], byteVal[i - 3]};
                int x = bytesToInt(bytes, 0);
                byte[] bytesY = {byteVal[i - 2], byteVal[i - 1]};
                int y = bytesToInt(bytesY, 0);
                byte type = byteVal[i];
                // Cells with type 0, or with y equal to -256 (bytes FF 00), are left out of both
                // the bounds and the data.
                if (type != 0 && y != -256) {
                    // The bounds start at 0, so they always include 0: if every kept x is
                    // positive, minX stays 0.
                    if (x < minX) minX = x;
                    if (x > maxX) maxX = x;
                    if (y < minY) minY = y;
                    if (y > maxY) maxY = y;
                    // Data is flattened as x, y, type triples; e.g. two kept cells give six
                    // entries.
                    mapData.add(x);
                    mapData.add(y);
                    mapData.add((int) type);
                }
            }
            r.setMaxY(maxY);
            r.setMaxX(maxX);
            r.setMinY(minY);
            r.setMinX(minX);
            r.setData(mapData);
        }
        return r;
    }

    public static RealMapData decodeRealTime(RealMapData realMapData, String val) {
        if (TextUtils.isEmpty(val)) {
            return realMapData;
        }
        byte[] byteVal;
        byte[] bytes;
        byte[] bytesY;
        // A null realMapData is replaced by a new one, so callers that pass null must use the
        // returned object.
        if (realMapData == null) {
            realMapData = new RealMapData();
        }
        byteVal = Base64.decode(val, Base64.DEFAULT);
        if (byteVal != null && byteVal.length > 0) {
            List<CoordinatePoint> dataList = realMapData.getPoints();
            List<CoordinatePoint> doorList = realMapData.getDoorPoints();
            // When the first record's type byte is 3, the door points gathered so far are cleared,
            // so a batch that opens with a door point replaces the previous doors; other batches
            // add to them.
            if (byteVal.length > 4 && byteVal[4] == 3) {
                doorList.clear();
            }
            for (int i = 4, j = byteVal.length; i < j; i += 5) {
                bytes = new byte[]{byteVal[i - 4], byteVal[i - 3]};
                int x = bytesToInt(bytes, 0);
                bytesY = new byte[]{byteVal[i - 2], byteVal[i - 1]};
                int y = bytesToInt(bytesY, 0);
                byte type = byteVal[i];
                // Records with y equal to -256 are skipped before the bounds update.
                if (y == -256) {
                    continue;
                }
                // Bounds are updated for every remaining record, including types 0 and 1, which
                // are then not stored.
                realMapData.compareAndSetX(x);
                realMapData.compareAndSetY(y);
                CoordinatePoint point = new CoordinatePoint(x, y, type);
                // Types 0 and 1 are dropped, type 3 goes to the door list, and 2 or any other
                // value goes to the point list.
                if (type == 0 || type == 1) {
                    continue;
                }
                if (type == 2) {
                    dataList.add(point);
                    continue;
                }
                if (type == 3) {//door points
                    doorList.add(point);
                    continue;
                }
                dataList.add(point);
            }
        }
        return realMapData;
    }

    public static RealMapData decodeRealTime(String val) {
        // Starts from a new RealMapData.
        return decodeRealTime(null, val);
    }

    public static List<Line> decodeVirtualWallData(String data) {
        MyLog.e(TAG, " \u89e3\u6790\u865a\u62df\u5899\uff1a " + data);
        List<Line> virtualWallList = new ArrayList<>();
        if (TextUtils.isEmpty(data)) {
            return virtualWallList;
        }
        byte[] arr = Base64.decode(data, Base64.DEFAULT);
        // Same 12-byte layout as decodeVirtualWallData800, but the coordinates are kept raw, with
        // no ratio and no y flip.
        if (arr != null && arr.length >= 12) {
            for (int i = 11; i < arr.length; i += 12) {
                int x1 = bytesToInt(new byte[]{arr[i - 7], arr[i - 6]}, 0);
                int y1 = bytesToInt(new byte[]{arr[i - 5], arr[i - 4]}, 0);
                int x2 = bytesToInt(new byte[]{arr[i - 3], arr[i - 2]}, 0);
                int y2 = bytesToInt(new byte[]{arr[i - 1], arr[i]}, 0);
                virtualWallList.add(new Line(new Point(x1, y1), new Point(x2, y2)));
            }
        }
        return virtualWallList;
    }

    public static List<Rectangle> decodeForbiddenData(String data) {
        List<Rectangle> forbidenInfoList = new ArrayList<>();
        if (TextUtils.isEmpty(data)) {
            return forbidenInfoList;
        }
        byte[] arr = Base64.decode(data, Base64.DEFAULT);
        if (arr != null && arr.length >= 20) {
            // Same 20-byte record layout as decodeForbiddenData800; coordinates stay raw and
            // become corners A to D in record order.
            for (int i = 0, j = arr.length; i + 20 <= j; i += 20) {
                int type = (arr[i] << 24) + (arr[i + 1] << 16) + (arr[i + 2] << 8) + arr[i + 3];
                int x1 = bytesToInt(new byte[]{arr[i + 4], arr[i + 5]}, 0);
                int y1 = bytesToInt(new byte[]{arr[i + 6], arr[i + 7]}, 0);
                int x2 = bytesToInt(new byte[]{arr[i + 8], arr[i + 9]}, 0);
                int y2 = bytesToInt(new byte[]{arr[i + 10], arr[i + 11]}, 0);
                int x3 = bytesToInt(new byte[]{arr[i + 12], arr[i + 13]}, 0);
                int y3 = bytesToInt(new byte[]{arr[i + 14], arr[i + 15]}, 0);
                int x4 = bytesToInt(new byte[]{arr[i + 16], arr[i + 17]}, 0);
                int y4 = bytesToInt(new byte[]{arr[i + 18], arr[i + 19]}, 0);
                Rectangle r = new Rectangle();
                r.setPointA(new Point(x1, y1));
                r.setPointB(new Point(x2, y2));
                r.setPointC(new Point(x3, y3));
                r.setPointD(new Point(x4, y4));
                r.setType(type);
                forbidenInfoList.add(r);
            }
        }
        return forbidenInfoList;
    }

    public static HistoryInfo901 decodeHistoty901(String historyData, String chargeDta) {
        HistoryInfo901 historyInfo = new HistoryInfo901();
        int maxX = 0, maxY = 0, minY = 0;
        ArrayList<Integer> typeList = new ArrayList<>();
        // Null or empty history data leaves maxX, maxY and minY at 0 and the list empty; the
        // returned object is never null.
        if (!TextUtils.isEmpty(historyData)) {
            byte[] SaveMapData = Base64.decode(historyData, Base64.DEFAULT);
            MyLog.e(TAG, "decodeHistoty901==:" + SaveMapData.length);
            // A usable history record needs at least 8 bytes and byte 0 equal to 0x01; byte 1 is
            // not read.
            if (SaveMapData.length >= 8 && SaveMapData[0] == 0x01) {
                byte[] bytes = new byte[]{SaveMapData[2], SaveMapData[3]};
                int left = bytesToInt(bytes, 0);
                byte[] rights = {SaveMapData[4], SaveMapData[5]};
                int right = bytesToInt(rights, 0);
                // maxX and maxY are offset by 750 and minY is maxY minus the third value; e.g.
                // left 100, right 50, down 300 give maxX 850, maxY 800 and minY 500.
                maxX = left + 750;
                maxY = right + 750;
                byte[] downs = {SaveMapData[6], SaveMapData[7]};
                int down = bytesToInt(downs, 0);
                minY = maxY - down;

                // From byte 8 the data is unsigned pos, type pairs; i + 1 < length drops an odd
                // trailing byte.
                for (int i = 8, j = SaveMapData.length; i + 1 < j; i += 2) {
                    int pos = SaveMapData[i] & 0xff;
                    MyLog.e(TAG, "decodeHistoty901==:" + SaveMapData.length + "," + i);
                    int type = SaveMapData[i + 1] & 0xff;
                    typeList.add(pos);
                    typeList.add(type);
                }
            }

        }

        historyInfo.setMaxX(maxX);
        historyInfo.setMaxY(maxY);
        historyInfo.setMinY(minY);
        historyInfo.setTypeList(typeList);
        if (!TextUtils.isEmpty(chargeDta)) {
            byte[] bytes = Base64.decode(chargeDta, Base64.DEFAULT);
            if (bytes.length >= 4) {
                int chargeX = bytesToInt(new byte[]{bytes[0], bytes[1]}, 0);
                int chargeY = bytesToInt(new byte[]{bytes[2], bytes[3]}, 0);
                // The charge point is shifted by 750 with y flipped; e.g. raw (-20, 30) becomes
                // (730, 720).
                com.brilerel.robot.entity.Point point = new com.brilerel.robot.entity.Point(chargeX + 750, 750 - chargeY);
                historyInfo.setChargeP(point);
            }
        }
        MyLog.e(TAG, "test draw mapid decodeHistoty901:");


        return historyInfo;
    }

    public static int judgeVirAndHostCharge(int m, int n, int p, int q, com.brilerel.robot.entity.Point a, com.brilerel.robot.entity.Point a2) {
        // Returns 1 when a is within 10 of the segment, else 2 when a2 is, else -1; a is tested
        // first, so when both are close the result is 1.
        double d = judgedVirAndCharge(m, n, p, q, a);
        if (d <= 10) {
            return 1;
        }
        double d2 = judgedVirAndCharge(m, n, p, q, a2);
        if (d2 <= 10) {
            return 2;
        }
        return -1;
    }

    public static int judgeFbdAndHostCharge(int[] posData, com.brilerel.robot.entity.Point a, com.brilerel.robot.entity.Point a2, Path path, Path path2) {
        // posData holds four x, y corners; getPath rebuilds the shared jgPath from them.
        jgPath = getPath(jgPath, posData);
        int[] maxMin = getMaxMin(posData);
        // getMaxMin returns {maxX, minX, maxY, minY}, so this passes left minX, top minY, right
        // maxX, bottom maxY. setPath then clips the quad path to that box, leaving the quad's area
        // in jgRegion.
        jgRegion.set(maxMin[1], maxMin[3], maxMin[0], maxMin[2]);
        jgRegion.setPath(jgPath, jgRegion);
        // contains takes integer coordinates; a hit on the first point wins over the second.
        if (jgRegion.contains(a.x, a.y)) {
            return 1;
        }

        if (jgRegion.contains(a2.x, a2.y)) {
            return 2;
        }

        // Region.setPath replaces jgRegion with the path clipped to quadRegion. It returns true when the
        // result is not empty.
        Region quadRegion = new Region(jgRegion);
        // quadRegion keeps a copy of the quad because this call overwrites jgRegion, so the second
        // path test below still clips against the copy. The result is 3 when path overlaps the
        // quad, 4 when only path2 does, else -1.
        if (jgRegion.setPath(path, quadRegion)) {
            return 3;
        }

        if (jgRegion.setPath(path2, quadRegion)) {
            return 4;
        }
        return -1;
    }

    public static Path getPath(Path path, int[] pos) {
        // pos needs at least eight ints; the path is cleared, drawn through the four corners in
        // order and closed, and the same Path object is returned.
        path.reset();
        path.moveTo(pos[0], pos[1]);
        path.lineTo(pos[2], pos[3]);
        path.lineTo(pos[4], pos[5]);
        path.lineTo(pos[6], pos[7]);
        path.close();
        return path;
    }

    public static ArrayList<VirTualInfo> decodeVirData(String val, boolean draw) {
        ArrayList<VirTualInfo> list = new ArrayList<>();
        byte[] byteVal = Base64.decode(val, Base64.DEFAULT);
        if (byteVal != null && byteVal.length > 0) {
            // Records are 12 bytes with the four coordinates at offsets 4 to 11 of each; i + 7 <
            // length makes sure all eight bytes are present.
            for (int i = 4, j = byteVal.length; i + 7 < j; i += 12) {
                byte[] poseOne = {byteVal[i], byteVal[i + 1]};
                int sx = bytesToInt(poseOne, 0);
                byte[] poseTwo = {byteVal[i + 2], byteVal[i + 3]};
                int sy = bytesToInt(poseTwo, 0);
                byte[] poseThree = {byteVal[i + 4], byteVal[i + 5]};
                int ex = bytesToInt(poseThree, 0);
                byte[] poseFour = {byteVal[i + 6], byteVal[i + 7]};
                int ey = bytesToInt(poseFour, 0);
                //an all-zero entry ends the list
                if (sx == 0 && sy == 0 && ex == 0 && ey == 0) {
                    return list;
                }
                // Raw coordinates become view coordinates by adding 750 to x and taking y from
                // 750; e.g. (100, 200) becomes (850, 550). encodeVirData applies the inverse.
                sx += 750;
                sy = 750 - sy;
                ex += 750;
                ey = 750 - ey;
                int[] pos = {sx, sy, ex, ey};
                VirTualInfo info = new VirTualInfo();
                info.setVirData(pos);
                // Freshly decoded walls are marked unmodified; with draw set,
                // MapEditView901.saveRects also receives each one.
                info.setModifyed(false);
                if (draw) {
                    MapEditView901.saveRects(pos, info);
                }
                list.add(info);
            }
        }

        return list;
    }

    public static ArrayList<ForbiddenInfo> decodeFbdData(String val, boolean draw) {
        ArrayList<ForbiddenInfo> list = new ArrayList<>();
        byte[] byteVal = Base64.decode(val, Base64.DEFAULT);
        if (byteVal != null && byteVal.length > 0) {
            // Records are 20 bytes: a 4-byte type, then four raw corners at offsets 4 to 19.
            for (int i = 0, j = byteVal.length; i + 20 <= j; i += 20) {
                int type = (byteVal[i] << 24) + (byteVal[i + 1] << 16) + (byteVal[i + 2] << 8) + byteVal[i + 3];
                int x1 = bytesToInt(new byte[]{byteVal[i + 4], byteVal[i + 5]}, 0);
                int y1 = bytesToInt(new byte[]{byteVal[i + 6], byteVal[i + 7]}, 0);
                int x2 = bytesToInt(new byte[]{byteVal[i + 8], byteVal[i + 9]}, 0);
                int y2 = bytesToInt(new byte[]{byteVal[i + 10], byteVal[i + 11]}, 0);
                int x3 = bytesToInt(new byte[]{byteVal[i + 12], byteVal[i + 13]}, 0);
                int y3 = bytesToInt(new byte[]{byteVal[i + 14], byteVal[i + 15]}, 0);
                int x4 = bytesToInt(new byte[]{byteVal[i + 16], byteVal[i + 17]}, 0);
                int y4 = bytesToInt(new byte[]{byteVal[i + 18], byteVal[i + 19]}, 0);
                // A record whose eight coordinates are all zero ends the list, even if its type is
                // set; encodeFbdData fills unused slots with such records.
                if (x1 == 0 && y1 == 0 && x2 == 0 && y2 == 0 && x3 == 0 && y3 == 0 && x4 == 0 && y4 == 0) {
                    return list;
                }
                x1 += 750;
                y1 = 750 - y1;
                x2 += 750;
                y2 = 750 - y2;
                x3 += 750;
                y3 = 750 - y3;
                x4 += 750;
                y4 = 750 - y4;

                int[] pos = {x1, y1, x2, y2, x3, y3, x4, y4};
                ForbiddenInfo info = new ForbiddenInfo();
                info.setFbdType(type);
                info.setModifyed(false);
                info.setFbdData(pos);
                if (draw) {
                    MapEditView901.saveForbidenPicRect(pos, info);
                }
                list.add(info);
            }
        }
        return list;
    }

    public static ArrayList<ForbiddenInfo> decodeWhgData(String val, boolean draw, int drawType) {
        ArrayList<ForbiddenInfo> list = new ArrayList<>();
        byte[] byteVal = Base64.decode(val, Base64.DEFAULT);
        if (byteVal != null && byteVal.length > 0) {
            // Records are 16 bytes of four corners with no type; an all-zero record ends the list,
            // as in decodeFbdData.
            for (int i = 0, j = byteVal.length; i + 16 <= j; i += 16) {
                int x1 = bytesToInt(new byte[]{byteVal[i], byteVal[i + 1]}, 0);
                int y1 = bytesToInt(new byte[]{byteVal[i + 2], byteVal[i + 3]}, 0);
                int x2 = bytesToInt(new byte[]{byteVal[i + 4], byteVal[i + 5]}, 0);
                int y2 = bytesToInt(new byte[]{byteVal[i + 6], byteVal[i + 7]}, 0);
                int x3 = bytesToInt(new byte[]{byteVal[i + 8], byteVal[i + 9]}, 0);
                int y3 = bytesToInt(new byte[]{byteVal[i + 10], byteVal[i + 11]}, 0);
                int x4 = bytesToInt(new byte[]{byteVal[i + 12], byteVal[i + 13]}, 0);
                int y4 = bytesToInt(new byte[]{byteVal[i + 14], byteVal[i + 15]}, 0);

                if (x1 == 0 && y1 == 0 && x2 == 0 && y2 == 0 && x3 == 0 && y3 == 0 && x4 == 0 && y4 == 0) {
                    return list;
                }
                x1 += 750;
                y1 = 750 - y1;
                x2 += 750;
                y2 = 750 - y2;
                x3 += 750;
                y3 = 750 - y3;
                x4 += 750;
                y4 = 750 - y4;

                int[] pos = {x1, y1, x2, y2, x3, y3, x4, y4};
                ForbiddenInfo info = new ForbiddenInfo();
                info.setFbdType(2);
                info.setFbdData(pos);
                if (draw) {
                    // drawType 1 stores the area in the edit view and 2 in the clock view; any
                    // other value stores it nowhere, though the area is still returned.
                    if (drawType == 1) {
                        MapEditView901.saveForbidenPicRect(pos, info);
                    } else if (drawType == 2) {
                        ClockMapView901.saveForbidenPicRect(pos, info);
                    }
                }
                list.add(info);
            }
        }
        return list;
    }

    public static JSONObject encodeVirData(ArrayList<VirTualInfo> virTualInfoList) {
        JSONObject jsonObject = new JSONObject();

        // The buffer holds ten 12-byte records; an eleventh wall runs past its end and throws
        // ArrayIndexOutOfBoundsException. Unused records stay zero, which decodeVirData reads as
        // the end of the list.
        byte[] SaveMapData = new byte[120];
        if (virTualInfoList != null && virTualInfoList.size() > 0) {
            for (int i = 0, j = virTualInfoList.size(); i < j; i++) {
                VirTualInfo info = virTualInfoList.get(i);
                int[] pos = info.getVirData();
                // View coordinates go back to raw ones, x minus 750 and 750 minus y; e.g. (850,
                // 550) becomes (100, 200).
                int p1x = pos[0] - 750;
                int p1y = 750 - pos[1];
                int p2x = pos[2] - 750;
                int p2y = 750 - pos[3];

                byte[] p1 = DataUtils.intToBytes(p1x);
                byte[] p2 = DataUtils.intToBytes(p1y);
                byte[] p3 = DataUtils.intToBytes(p2x);
                byte[] p4 = DataUtils.intToBytes(p2y);

                SaveMapData[4 + i * 12] = p1[0];
                SaveMapData[4 + i * 12 + 1] = p1[1];
                SaveMapData[4 + i * 12 + 2] = p2[0];
                SaveMapData[4 + i * 12 + 3] = p2[1];
                SaveMapData[4 + i * 12 + 4] = p3[0];
                SaveMapData[4 + i * 12 + 5] = p3[1];
                SaveMapData[4 + i * 12 + 6] = p4[0];
                SaveMapData[4 + i * 12 + 7] = p4[1];
            }
        }
        // A null or empty list still yields 120 zero bytes under the wall key.
        String saveMap = Base64.encodeToString(SaveMapData, Base64.NO_WRAP);
        jsonObject.put(Constants_.KEY_VirtualWallData, saveMap);
        return jsonObject;
    }

    public static JSONObject encodeFbdData(ArrayList<ForbiddenInfo> forbidenInfoList) {
        JSONObject jsonObject = new JSONObject();

        // Ten 20-byte records; an eleventh area throws ArrayIndexOutOfBoundsException, and
        // zero-filled slots end the list for decodeFbdData.
        byte[] SaveMapData = new byte[200];
        if (forbidenInfoList != null && forbidenInfoList.size() > 0) {
            for (int i = 0, j = forbidenInfoList.size(); i < j; i++) {
                ForbiddenInfo forbiddenInfo = forbidenInfoList.get(i);
                int[] pos = forbiddenInfo.getFbdData();
                int type = forbiddenInfo.getFbdType();
                int p1x = pos[0] - 750;
                int p1y = 750 - pos[1];
                int p2x = pos[2] - 750;
                int p2y = 750 - pos[3];
                int p3x = pos[4] - 750;
                int p3y = 750 - pos[5];
                int p4x = pos[6] - 750;
                int p4y = 750 - pos[7];

                byte[] p1 = DataUtils.intToBytes(p1x);
                byte[] p2 = DataUtils.intToBytes(p1y);
                byte[] p3 = DataUtils.intToBytes(p2x);
                byte[] p4 = DataUtils.intToBytes(p2y);
                byte[] p5 = DataUtils.intToBytes(p3x);
                byte[] p6 = DataUtils.intToBytes(p3y);
                byte[] p7 = DataUtils.intToBytes(p4x);
                byte[] p8 = DataUtils.intToBytes(p4y);

                // The type is written big-endian in the first four bytes of each record; the byte
                // cast discards the sign bits the shift carries.
                SaveMapData[i * 20] = (byte) ((type & 0xFF000000) >> 24);
                SaveMapData[i * 20 + 1] = (byte) ((type & 0x00FF0000) >> 16);
                SaveMapData[i * 20 + 2] = (byte) ((type & 0x0000FF00) >> 8);
                SaveMapData[i * 20 + 3] = (byte) (type & 0x000000FF);

                SaveMapData[i * 20 + 4] = p1[0];
                SaveMapData[i * 20 + 5] = p1[1];
                SaveMapData[i * 20 + 6] = p2[0];
                SaveMapData[i * 20 + 7] = p2[1];
                SaveMapData[i * 20 + 8] = p3[0];
                SaveMapData[i * 20 + 9] = p3[1];
                SaveMapData[i * 20 + 10] = p4[0];
                SaveMapData[i * 20 + 11] = p4[1];
                SaveMapData[i * 20 + 12] = p5[0];
                SaveMapData[i * 20 + 13] = p5[1];
                SaveMapData[i * 20 + 14] = p6[0];
                SaveMapData[i * 20 + 15] = p6[1];
                SaveMapData[i * 20 + 16] = p7[0];
                SaveMapData[i * 20 + 17] = p7[1];
                SaveMapData[i * 20 + 18] = p8[0];
                SaveMapData[i * 20 + 19] = p8[1];
            }
        }
        // A null or empty list still produces 200 zero bytes under the forbidden-area key.
        String saveMap = Base64.encodeToString(SaveMapData, Base64.NO_WRAP);
        jsonObject.put(Constants_.KEY_ForbiddenAreaData, saveMap);
        return jsonObject;
    }

    public static JSONObject encodeWhgData(ArrayList<ForbiddenInfo> forbidenInfoList) {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonData = new JSONObject();

        // Enable and CleanLoop are fixed at 1; only the area string varies.
        jsonData.put(Constants_.KEY_Enable, 1);
        jsonData.put(Constants_.KEY_CleanLoop, 1);
        String DataString = endcodeWhgDataString(forbidenInfoList);
        jsonData.put(Constants_.KEY_AreaData, DataString);

        jsonObject.put(Constants_.KEY_CleanAreaData, jsonData);
        return jsonObject;
    }

    public static String endcodeWhgDataString(ArrayList<ForbiddenInfo> forbidenInfoList) {
        // The buffer holds one 16-byte area and index keeps counting across items, so a second
        // area throws ArrayIndexOutOfBoundsException. The list must be non-null.
        byte[] SaveMapData = new byte[16];
        int index = 0;
        if (forbidenInfoList.size() > 0) {
            for (int i = 0, j = forbidenInfoList.size(); i < j; i++) {
                ForbiddenInfo forbiddenInfo = forbidenInfoList.get(i);
                int[] pos = forbiddenInfo.getFbdData();
                int p1x = pos[0] - 750;
                int p1y = 750 - pos[1];
                int p2x = pos[2] - 750;
                int p2y = 750 - pos[3];
                int p3x = pos[4] - 750;
                int p3y = 750 - pos[5];
                int p4x = pos[6] - 750;
                int p4y = 750 - pos[7];

                byte[] p1 = DataUtils.intToBytes(p1x);
                byte[] p2 = DataUtils.intToBytes(p1y);
                byte[] p3 = DataUtils.intToBytes(p2x);
                byte[] p4 = DataUtils.intToBytes(p2y);
                byte[] p5 = DataUtils.intToBytes(p3x);
                byte[] p6 = DataUtils.intToBytes(p3y);
                byte[] p7 = DataUtils.intToBytes(p4x);
                byte[] p8 = DataUtils.intToBytes(p4y);

                SaveMapData[index++] = p1[0];
                SaveMapData[index++] = p1[1];
                SaveMapData[index++] = p2[0];
                SaveMapData[index++] = p2[1];
                SaveMapData[index++] = p3[0];
                SaveMapData[index++] = p3[1];
                SaveMapData[index++] = p4[0];
                SaveMapData[index++] = p4[1];
                SaveMapData[index++] = p5[0];
                SaveMapData[index++] = p5[1];
                SaveMapData[index++] = p6[0];
                SaveMapData[index++] = p6[1];
                SaveMapData[index++] = p7[0];
                SaveMapData[index++] = p7[1];
                SaveMapData[index++] = p8[0];
                SaveMapData[index++] = p8[1];
            }
            return Base64.encodeToString(SaveMapData, Base64.NO_WRAP);
        } else {
            // An empty list gives an empty string rather than zero bytes.
            return "";
        }
    }

    public static HistoryInfo901 getSavedMapInfo(JSONObject jsonObject, int mapID) {
        HistoryInfo901 info = null;
        // Both keys append mapID to a fixed prefix; each entry's KEY_VALUE object holds the
        // numbered chunks that decodeMapData joins.
        String saveMapName = Constants_.KEY_SaveMapDataX9 + mapID;
        String saveMapInfo = Constants_.KEY_SaveMapDataInfoX9 + mapID;
        String mapInfo = "";
        // Without the info entry mapInfo stays empty and decodeHistoty901 sets no charge point.
        if (jsonObject.containsKey(saveMapInfo)) {
            JSONObject object = jsonObject.getJSONObject(saveMapInfo);
            object = object.getJSONObject(Constants_.KEY_VALUE);
            mapInfo = decodeMapData(object, "MapInfo");
        }
        // Without the map data entry the method returns null.
        if (jsonObject.containsKey(saveMapName)) {
            JSONObject object = jsonObject.getJSONObject(saveMapName);
            object = object.getJSONObject(Constants_.KEY_VALUE);
            String mapData = decodeMapData(object, Constants_.KEY_MapData);
            info = decodeHistoty901(mapData, mapInfo);
        }
        return info;
    }

    //joins the chunks name1..name7 into one base64 string
    public static String decodeMapData(JSONObject object, String name) {
        ArrayList<byte[]> arrayList = new ArrayList<>();
        String mapData = "";
        int length = 0;
        // Only chunk suffixes 1 to 7 are read, in order; missing or empty chunks are skipped, so
        // suffixes may have gaps.
        for (int i = 1; i < 8; i++) {
            String strName = name + i;
            if (object.containsKey(strName)) {
                String val = object.getString(strName);
                if (!TextUtils.isEmpty(val)) {
                    byte[] mapByte = Base64.decode(val, Base64.DEFAULT);
                    length += mapByte.length;
                    arrayList.add(mapByte);
                }
            }
            // Joining happens once, on the last pass. Decoding first and concatenating bytes works
            // for any chunk length, whereas joining the Base64 text would leave padding inside the
            // string whenever a chunk's length is not a multiple of 3. If no chunk is found the
            // empty string is returned.
            if (i == 7 && arrayList.size() > 0) {
                byte[] decodeData = new byte[length];
                int offset = 0;
                for (int j = 0, k = arrayList.size(); j < k; j++) {
                    byte[] ar = arrayList.get(j);
                    System.arraycopy(ar, 0, decodeData, offset, ar.length);
                    offset += ar.length;
                }
                MyLog.e("DataUtils", "test map getSlamData String===:," + decodeData.length + "," + length + "," + arrayList.size());
                // NO_WRAP keeps the joined result on one line with no trailing newline.
                mapData = Base64.encodeToString(decodeData, Base64.NO_WRAP);
            }
        }

        return mapData;
    }

    //joins the chunks name1..name7 into one byte array
    public static byte[] decodeMapDataByte(JSONObject object, String name) {
        ArrayList<byte[]> arrayList = new ArrayList<>();
        byte[] decodeData = null;
        int length = 0;
        // Same chunk rules as decodeMapData, but the joined bytes are returned directly, or null
        // when no chunk was found.
        for (int i = 1; i < 8; i++) {
            String strName = name + i;
            if (object.containsKey(strName)) {
                String val = object.getString(strName);
                if (!TextUtils.isEmpty(val)) {
                    byte[] mapByte = Base64.decode(val, Base64.DEFAULT);
                    length += mapByte.length;
                    arrayList.add(mapByte);
                }
            }
            if (i == 7 && arrayList.size() > 0) {
                decodeData = new byte[length];
                int offset = 0;
                for (int j = 0, k = arrayList.size(); j < k; j++) {
                    byte[] ar = arrayList.get(j);
                    System.arraycopy(ar, 0, decodeData, offset, ar.length);
                    offset += ar.length;
                }
                MyLog.e("DataUtils", "test map getSlamData String===:," + decodeData.length + "," + length + "," + arrayList.size());
            }
        }
        return decodeData;
    }

    public static int byteToInt(byte b) {
        // Unsigned value of one byte, 0 to 255; e.g. (byte) -1 gives 255.
        int value = b & 0xFF;
        return value;
    }

    //low 16 bits of value as two big-endian bytes
    public static byte[] intToBytes(int value) {
        byte[] SaveMapData = new byte[2];
        // The arithmetic shift sign-extends, but the mask keeps one byte; e.g. -200 gives FF 38
        // and 70000 gives 11 70. Only -32768..32767 read back unchanged through bytesToInt, so
        // 70000 returns as 4464.
        SaveMapData[0] = (byte) ((value >> 8) & 0xFF);
        SaveMapData[1] = (byte) (value & 0xFF);
        return SaveMapData;
    }

    //1-based slot of mapID in the saved id list, or -1
    public static int isSaved(String saveMapID, int mapID) {
        byte[] ar = Base64.decode(saveMapID, Base64.DEFAULT);
        if (ar.length > 0) {
            // Groups of four bytes are compared in order; e.g. a match in the second group returns
            // 2. Trailing bytes short of a group are ignored.
            for (int i = 0, j = ar.length; i + 4 <= j; i += 4) {
                int n = getMapID(ar[i], ar[i + 1], ar[i + 2], ar[i + 3]);
                if (n == mapID) {
                    return (i / 4) + 1;
                }
            }
        }
        return -1;
    }

    //map id followed by "000"
    public static long getLongStart(int mapID) {
        // Appending three zeros to the decimal id equals mapID * 1000; e.g. 123 gives 123000.
        long startTime = Long.valueOf(Integer.toString(mapID) + "000");
        return startTime;
    }

    //charge point packed as x in the high and y in the low 16 bits
    public static com.brilerel.robot.entity.Point decodeChargePosition(JSONObject object) {
        com.brilerel.robot.entity.Point point = null;
        if (object.containsKey(Constants_.KEY_CHARGE_POINT)) {
            // displaySwitch is only logged and does not affect the result.
            int displaySwitch = object.getJSONObject(Constants_.KEY_CHARGE_POINT).getJSONObject(Constants_.KEY_VALUE).getIntValue(Constants_.KEY_DISPLAY_SWITCH);
            int pointValue = object.getJSONObject(Constants_.KEY_CHARGE_POINT).getJSONObject(Constants_.KEY_VALUE).getIntValue(Constants_.KEY_POINT);
            // The arithmetic shift keeps x's sign and the short cast takes the low 16 bits as
            // signed y; e.g. 0x0064FFEC gives x 100 and y -20, returned as (850, 770).
            int x = pointValue >> 16;
            short y = (short) pointValue;

            // A packed value of 0, or any x or y of magnitude 1500 or more, gives null, as does a
            // missing key.
            if (x == 0 && y == 0) {
                return point;
            }
            if (Math.abs(x) < 1500 && Math.abs(y) < 1500) {
                x += 750;
                // Same view transform as the decoders, x plus 750 and y taken from 750, with y
                // kept as a short.
                y = (short) (750 - y);
                MyLog.e(TAG, "test charge position getchargeposition:" + displaySwitch + "," + pointValue + "<->" + x + "," + y);
                return new com.brilerel.robot.entity.Point(x, y);
            }

        }
        return point;
    }
}
