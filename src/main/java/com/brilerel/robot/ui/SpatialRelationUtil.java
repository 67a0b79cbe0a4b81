package com.brilerel.robot.ui;

import android.graphics.Point;

import java.util.List;

/**
 * Point-in-polygon tests on integer points. The polygon is the vertex list in order and is closed
 * implicitly from the last vertex to the first.
 */
public class SpatialRelationUtil {
    private SpatialRelationUtil(){}
    /**
     * Counts crossings of a horizontal ray from point toward +x; an odd count means inside. An
     * empty list, or one whose vertices all share a y value, returns false.
     */
    public static boolean isPolygonContainsPoint(List<Point> polygonPts, Point point)  {
        int nCross = 0;
        for (int i = 0; i < polygonPts.size(); i++) {
            Point p1 = polygonPts.get(i);
            Point p2 = polygonPts.get((i + 1) % polygonPts.size());
            if (p1.y == p2.y){// 线段与横线平行的忽略

                // A horizontal edge cannot cross the ray at a single point, and skipping it keeps
                // the later division off zero.
                continue;
            }

            // 如果横过点(point)和多边形顶点之间的线段的两点p1,p2不在横线的同一侧，那么(p1, p2)之间的线段与横线point
            // 有交点。
            if (point.y < Math.min(p1.y, p2.y))
                continue;
            // point.y >= Math.max(p1.y, p2.y)说明交点必在其下，也不可能存在nCross++，也可以忽略，同时也防止了除数为0
            if (point.y >= Math.max(p1.y, p2.y))
                continue;

            // 求交点的 X 坐标（浮点运算）
            double x = (double)(point.y - p1.y) * (p2.x - p1.x)
                    / (p2.y - p1.y) + p1.x;

            // 只统计单边交点
            if (x > point.x){
                // The edge's y range is min-inclusive and max-exclusive, so a vertex shared by two
                // edges counts once. x is computed in floating point before the compare: edge
                // (0,0)-(3,2) at y=1 gives 1.5.
                nCross++;
            }
        }
        // 单边交点为偶数，点在多边形之外
        return (nCross % 2 == 1);
    }
    /**
     * 判断点是否在多边形的边界上
     * @param polygonPts
     * @param point
     * @return true:在多边形的边界上，false:不在多边形的边界上
     */
    public static boolean isPointInPolygonBoundary(List<Point> polygonPts, Point point){
        // Unlike isPolygonContainsPoint, the y range here includes both ends, so vertices match.
        // An empty list returns false.
        for (int i = 0; i < polygonPts.size(); i++) {
            Point p1 = polygonPts.get(i);
            Point p2 = polygonPts.get((i + 1) % polygonPts.size());
            //point在p1p2 底边 之间
            if ( point.y <Math.min(p1.y,p2.y)){
                continue;
            }
            if (point.y > Math.max(p1.y,p2.y)){
                continue;
            }
            double point_sx;
            //当线段是一条与水平线平行的线时
            if (p1.y == p2.y){
                double minX;
                double maxX;
                if (p1.x < p2.x){
                    minX = p1.x;
                    maxX = p2.x;
                }else{
                    minX = p2.x;
                    maxX = p1.x;
                }
                //求的交点的x坐标在最大值与最小值之间
                if(point.y == p1.y && point.x >= minX && point.x <= maxX){
                    return true;
                }
            }else{
                //求解 point_sx 水平线与当前线段 p1p2 的交点的 X 坐标（浮点运算）
                point_sx = (double)( point.y - p1.y ) * ( p2.x - p1.x ) / ( p2.y - p1.y ) + p1.x;
                if( point_sx == point.x ){
                    return true;
                }
            }
        }
        return false;
    }
}
