/*
 * Plane-geometry helpers for map coordinates: point-to-segment distance, rotation of a point about
 * a centre, bearing of one point from another, a collinearity test, the foot of a perpendicular,
 * and a segment intersection test. All methods are static and keep no state; lineSpace supplies
 * the distances that pointToLine builds on.
 */
package com.brilerel.robot.utils;

import android.graphics.Point;
import android.graphics.PointF;

public class MathUtils {
    private static final String TAG = "MathUtils";

    /**
     * 点到直线的有效距离
     *
     * @param x1 线点x1
     * @param y1 线点y1
     * @param x2 线点x2
     * @param y2 线点y2
     * @param x0 中心点
     * @param y0 中心点
     * @return 距离
     */
    public static double pointToLine(int x1, int y1, int x2, int y2, int x0, int y0) {
        // Works from the three side lengths of the triangle made by the segment ends and the
        // point.
        double a, b, c;
        a = lineSpace(x1, y1, x2, y2);// 线段的长度
        b = lineSpace(x1, y1, x0, y0);// (x1,y1)到点的距离
        c = lineSpace(x2, y2, x0, y0);// (x2,y2)到点的距离
        // A point lying on either end gives 0.
        if (c <= 0.000001 || b <= 0.000001) {
            return 0;
        }
        // A zero-length segment reduces to the distance to its single point.
        if (a <= 0.000001) {
            return b;
        }
        // When the angle at (x1,y1) is right or obtuse (c² ≥ a²+b²), the nearest segment point is
        // that end, so b is returned; the next test does the same for the other end.
        if (c * c >= a * a + b * b) {
            return b;
        }
        if (b * b >= a * a + c * c) {
            return c;
        }
        // Otherwise the foot falls inside the segment. E.g. ends (0,0),(4,0) and point (2,3): a=4,
        // b=c≈3.606, p≈5.606, s=6, result 3.
        double p = (a + b + c) / 2;// 半周长
        double s = Math.sqrt(p * (p - a) * (p - b) * (p - c));// 海伦公式求面积
        return 2 * s / a;// 返回点到线的距离（利用三角形面积公式求高）
    }

    public static double lineSpace(float x1, float y1, float x2, float y2) {// 定义的计算两点间距离的函数
        double lineLength;
        lineLength = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
        return lineLength;
    }

    /**
     * Rotates the second argument about the first by angle degrees: the offset rotation−point
     * becomes a polar angle, angle is added, and the result is rounded to whole units and shifted
     * back. E.g. point (0,0), rotation (10,0), angle 90 gives (0,10).
     */
    public static PointF obtainRoationPoint(PointF point, PointF rotation, float angle) {
        PointF p = new PointF();// point全局移动rotation位置后的坐标
        p.x = rotation.x - point.x;
        p.y = rotation.y - point.y;
        PointF pr = new PointF();// rotation移动到坐标为（0，0）时变化后的坐标
        double r = Math.sqrt(p.x * p.x + p.y * p.y);// 点距
        // Checked before the asin calls below, which divide by r; returns the passed point object
        // itself.
        if (p.x == 0 && p.y == 0) {
            return point;//说明前后两点相同
        }
        double a;// 初始化变换角度
        // asin alone covers only ±90°, so each quadrant adds its own offset to place a in the
        // range 0 to 2π.
        if (p.x >= 0 && p.y >= 0) {// 第一象限及边界点的角度处理
            a = Math.asin(p.y / r);
        } else if (p.x < 0 && p.y >= 0) {// 第二象限及边界点的角度处理
            a = Math.PI / 2 + Math.asin(Math.abs(p.x) / r);
        } else if (p.x < 0 && p.y < 0) {// 第三象限及边界点的角度处理
            a = Math.PI + Math.asin(Math.abs(p.y) / r);
        } else if (p.x >= 0 && p.y < 0) {// 第四象限及边界点的角度处理
            a = Math.PI * 3 / 2 + Math.asin(p.x / r);
        } else {// 特殊点的角度赋予
            a = 0;
        }
        a = Math.toRadians(Math.toDegrees(a) + angle);// 加上能够移动的角度{弧度制}
        pr.x = (int) Math.round(r * Math.cos(a));// X变换后的坐标
        pr.y = (int) Math.round(r * Math.sin(a));// y变换后的坐标
        pr.x += point.x;// X变换后的坐标
        pr.y += point.y;// y变换后的坐标
        return pr;
    }


    /***
     * 以A点水平方向为基准，计算B点相对A点的方位角
     *
     * @param Ax x1
     * @param Ay y1
     * @param Bx x2
     * @param By y2
     * @return 方位角
     */
    public static double getRotationBetweenLines(float Ax, float Ay, float Bx, float By) {
        // Returns a bearing in degrees measured clockwise from the direction of decreasing y: 0
        // for B above A, 90 to the right, 180 below, 270 to the left, and 0 when the points
        // coincide.
        double rotation = 0;

        double k_OA = 0;
        double k_OB = ((double) (By - Ay)) / ((double) (Bx - Ax));

        // With k_OA at 0 this reduces to |k_OB|, so angle_AOB is the acute angle between AB and
        // the x axis; e.g. A (0,0), B (1,−1) gives 45 and rotation 45.
        double tan_AOB = Math.abs(k_OA - k_OB) / (1 + k_OA * k_OB);
        double radian_AOB = Math.atan(tan_AOB);
        double angle_AOB = radian_AOB / Math.PI * 180;

        //第一象限
        if (Bx > Ax && By < Ay) {
            rotation = 90 - angle_AOB;
        }
        //第二象限
        else if (Bx > Ax && By > Ay) {
            rotation = 90 + angle_AOB;
        }
        //第三象限
        else if (Bx < Ax && By > Ay) {
            rotation = 270 - angle_AOB;
        }
        //第四象限
        else if (Bx < Ax && By < Ay) {
            rotation = 270 + angle_AOB;
        }
        //y轴负半轴
        else if (Bx == Ax && By < Ay) {
            rotation = 0;
        }
        //y轴正半轴
        else if (Bx == Ax && By > Ay) {
            rotation = 180;
        }
        //x轴正半轴
        else if (Bx > Ax && By == Ay) {
            rotation = 90;
        }
        //x轴负半轴
        else if (Bx < Ax && By == Ay) {
            rotation = 270;
        }
        return rotation;
    }

    /**
     * 判断点是否在直线上
     */
    public static boolean pointInLine(Point start,Point end,Point target){
        MyLog.e(TAG,""+" start: "+start.x+" "+start.y+" end: "+end.x +" "+end.y +" target: "+ target.x +" "+ target.y );
        // Vertical and horizontal lines are decided by one exact coordinate comparison; on a
        // sloped line a target sharing start's x counts only if it is start itself.
        if(start.x == end.x){//当K为无穷大（不存在时或垂直时）
            return start.x == target.x;
        } else if(start.y == end.y){//当K为0时
            return  start.y == target.y;
        } else if(start.x == target.x){//防止点为起点或终点
            return start.y == target.y;
        }

        // Compares slope start–end with slope start–target within 0.1, so this tests the infinite
        // line, not the segment: start (0,0), end (2,2), target (5,5) returns true.
        float k1 = (float)(start.y-end.y)/(float)(start.x-end.x);//（x1，y1），（x0，y0）
        float  k2 =(float)( start.y-target.y)/(float)(start.x-target.x);//（x0，y0）,（x2，y2）
        MyLog.e(TAG,"Math.abs(k1 - k2): "+Math.abs(k1 - k2));
        return Math.abs(k1 - k2) < 0.1F;
    }

    /**
     * 如果不在直线上
     * 计算点到直线最近点
     */
    public static Point getFootLine(Point start,Point end,Point target){
        // Vertical line: the foot keeps start's x and target's y.
        if(start.x == end.x){ //斜率不存在
            return new Point(start.x,target.y);
        } else {
            // Projects target onto y = k(x − end.x) + end.y; e.g. start (0,0), end (2,2), target
            // (0,2): k=1, x=(2+0+0)/2=1, y=1. Coordinates are truncated to int.
            float k = (float) (start.y - end.y) / (start.x - end.x);
            float pointX =(end.x * k * k + (target.y - end.y) * k + target.x) / (k * k + 1);
            float pointY = k * (pointX - end.x) + end.y;
            return new Point((int) pointX,(int) pointY);
        }
    }


    /**
     * Scales both coordinates by 6 and negates y, e.g. (2,3) becomes (12,−18).
     */
    public static Point getPointX8(Point p){
        return new Point(p.x*6,-p.y*6);
    }

    /**
     * Tests whether segment u–v and segment m–n touch or cross.
     */
    public static boolean intersection(double ux,double uy,double vx,double vy,double mx,double my,double nx,double ny){
        // These four checks reject early when the two bounding boxes do not overlap.
        if (Math.max(ux, vx) < Math.min(mx, nx)) return false;
        if (Math.max(uy, vy) < Math.min(my, ny)) return false;
        if (Math.max(mx, nx) < Math.min(ux, vx)) return false;
        if (Math.max(my, ny) < Math.min(uy, vy)) return false;

        // Cross-product straddle tests: reject when u and v lie strictly on the same side of line
        // m–n, or m and n strictly on the same side of u–v; a zero product, such as a touching
        // end, counts as intersecting.
        if (((ux - mx) * (ny - my) - (uy - my) * (nx - mx)) * ((vx - mx) * (ny - my) - (vy - my) * (nx - mx)) > 0)
            return false;
        if (((mx - ux) * (vy - uy) - (my - uy) * (vx - ux)) * ((nx - ux) * (vy - uy) - (ny - uy) * (vx - ux)) > 0)
            return false;
        return true;
    }
}
