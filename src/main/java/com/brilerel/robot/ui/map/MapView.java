/*
 * Map canvas built on ScaleMoveView: it fills its background with one color, then draws a list of
 * Graph objects. Each frame it first copies its zoom into the shared DrawHelper, so graph text and
 * icons follow the zoom. The isScale flag is set at first use and by notifyDataChanged or
 * notifyDataChangedSmartScale; drawBefore clears it after getMapScale fits zoom and translation to
 * the box around all graphs that opt into scaling. The graph list is the caller's own list when
 * set through setGraphs, and add and clear change it in place.
 */
package com.brilerel.robot.ui.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;

import com.brilerel.robot.entity.ChargePoint;
import com.brilerel.robot.ui.map.graph.ChargeGraph;
import com.brilerel.robot.ui.map.graph.DoorGraph;
import com.brilerel.robot.ui.map.graph.Graph;
import com.brilerel.robot.utils.MyLog;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ScaleMoveView {
    private static final String TAG = "MapView";
    private static final String DEFAULT_BACKGROUND_COLOR = "#f8f8f8";

    /**
     * Background fill used by onDraw; changed only by setBackgroundColor, which does not redraw on
     * its own.
     */
    private int color = Color.parseColor(DEFAULT_BACKGROUND_COLOR);

    private List<Graph> graphs;

    /**
     * Union box of the scaled graphs, updated by getMapScale and kept from the previous fit when
     * no graph takes part.
     */
    private int minX;
    private int maxX;
    private int minY;
    private int maxY;

    /**
     * Starts true, so the first drawBefore fits the map; getMapScale runs only on draws that
     * follow a request to refit.
     */
    private boolean isScale = true;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawBefore() {
        if (isScale) {
            getMapScale();
            isScale = false;
        }

    }

    public List<Graph> getGraphs() {
        return graphs;
    }

    public void setGraphs(List<Graph> graphs) {
        this.graphs = graphs;
    }

    public void addGraph(Graph graph){
        if(graphs == null) {
            graphs = new ArrayList<>();
        }
        graphs.add(graph);
    }
    /**
     * Keeps the existing list object, empties it and leaves only the given graph.
     */
    public void clearAndSetGraph(Graph graph){
        if (graphs == null){
            graphs = new ArrayList<>();
        }else{
            graphs.clear();
        }
        graphs.add(graph);
    }

    public void notifyDataChanged(){
        isScale = true;
        invalidate();
    }
    public void notifyDataChangedNotScale(){
        invalidate();
    }

    /**
     * Refits only when getTouchScale() returns false; otherwise only redraws at the current zoom.
     */
    public void notifyDataChangedSmartScale(){
        if (!getTouchScale()) {
            isScale = true;
        }
        invalidate();
    }

    /**
     * Only the first ChargeGraph matters. A null charge point gives null, a hidden one gives null
     * through the break, and a displayed one is returned; later ChargeGraphs are never checked.
     */
    public ChargePoint getChargePoint(){
        if (graphs == null) return null;
        for (Graph g : graphs){
            if (g instanceof ChargeGraph ){
                ChargeGraph gg = (ChargeGraph) g;
                if(gg.getChargePoint() != null ){
                    if (gg.getChargePoint().getDisplaySwitch()) {
                        return gg.getChargePoint();
                    }
                    // 只看第一个充电桩
                    break;
                }else{
                    return null;
                }
            }
        }
        return null;
    }
    /**
     * Always returns a new list, empty when there are no graphs.
     */
    public List<DoorGraph> getDoor(){

        List<DoorGraph> gList = new ArrayList<>();
        if (graphs == null) return gList;
        for (Graph g : graphs){
            if (g instanceof DoorGraph ){
                gList.add((DoorGraph) g);

            }
        }
        return gList;
    }

    /**
     * 设置背景颜色
     * @param colorStr
     */
    public void setBackgroundColor(String colorStr) {
        try {
            color = Color.parseColor(colorStr);
        } catch (IllegalArgumentException e) {
            MyLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Each box is derived from its center and size. For center x 10 and width 5, maxX = 10 + 2 =
     * 12 and minX = 12 − 5 = 7, so the integer division puts an odd remainder on the left. The
     * first graph seeds the fields, and each later graph widens them.
     */
    private void getMapScale(){
        if (graphs == null){
            return;
        }
        boolean first = true;
        for (Graph g : graphs) {
            if(g != null && g.isScale()){
                //图形的包围盒
                Point center = g.getCenter();
                int maxX = center.x + g.getWidth() / 2;
                int minX = maxX - g.getWidth();
                int maxY = center.y + g.getHeight() / 2;
                int minY = maxY - g.getHeight();
                if (first) {
                    this.maxX = maxX;
                    this.minX = minX;
                    this.maxY = maxY;
                    this.minY = minY;
                    first = false;
                }
                if (this.maxX > maxX){
                    maxX = this.maxX;
                }
                this.maxX = maxX;

                if (this.minX < minX){
                    minX = this.minX;
                }
                this.minX = minX;

                if (this.maxY > maxY){
                    maxY = this.maxY;
                }
                this.maxY = maxY;

                if (this.minY < minY){
                    minY = this.minY;
                }
                this.minY = minY;
            }

        }
        // 地图坐标按 6 倍放大绘制
        float hs = (height * 4.0f / 5.0f) / ((this.maxY - this.minY)) / 6.0f;
        // The box is fitted into four fifths of the view and divided by 6 for the sixfold drawing.
        // For example, a height of 1000 and a y extent of 100 give 800 / 100 / 6 ≈ 1.33. The
        // smaller of the two factors wins, so the whole box fits on both axes.
        float ws =  (width * 4.0f / 5.0f) / ((this.maxX- this.minX)) / 6.0f;
        setScale( hs > ws ? ws  : hs);
        // The center of the box is truncated to an int before multiplying by 6. X is negated but Y
        // is not, so the box center moves to the view origin for both axes.
        setTransX(-(this.maxX + this.minX) / 2 * 6);
        setTransY((this.maxY + this.minY) / 2 * 6);
        MyLog.e(TAG, "getScale minX: " + this.minX + " maxX: " + this.maxX);
        MyLog.e(TAG, "getScale maxY: " + this.maxY + " minY: " + this.minY);
        MyLog.e(TAG, "getScale heightScale: " + hs + " widthScale: " + ws);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


       canvas.drawColor(color);
        //绘制图形
        DrawHelper.getInstance().setScale(getScale());
        if (graphs != null) {
            for (Graph g : graphs) {
                if (g == null) continue;
                g.draw(canvas);
            }
        }

    }
}
