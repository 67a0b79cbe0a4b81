/*
 * An editable map overlay that lets touches create, select, move, drag, rotate and delete the
 * shapes in operateGraphs, on top of whatever MapView draws. onTouch sends each gesture through a
 * fixed path: ACTION_DOWN hit-tests the shapes in setEvent to choose currentAction and the
 * selected index, ACTION_MOVE applies incremental edits in actionMove, and ACTION_UP commits them
 * in actionUp. currentEvent is set from outside and picks the editing mode (lines, rectangles,
 * room naming, dividing or merging), which changes how taps, adds and deletes behave. onDraw
 * repaints the list plus a live preview while a new shape is being dragged out.
 */
package com.brilerel.robot.ui.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.brilerel.robot.R;
import com.brilerel.robot.entity.ChargePoint;
import com.brilerel.robot.entity.map.Line;
import com.brilerel.robot.ui.map.graph.CheckGraph;
import com.brilerel.robot.ui.map.graph.DivideGraph;
import com.brilerel.robot.ui.map.graph.DoorGraph;
import com.brilerel.robot.ui.map.graph.Graph;
import com.brilerel.robot.ui.map.graph.LineGraph;
import com.brilerel.robot.ui.map.graph.OperateGraph;
import com.brilerel.robot.ui.map.graph.RectangleGraph;
import com.brilerel.robot.ui.map.graph.RectangleType;
import com.brilerel.robot.utils.MathUtils;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class OperateGraphView extends MapView implements View.OnTouchListener {

    private static final String TAG = "OperateGraphView";


    /**
     * Chosen on each ACTION_DOWN by setEvent and reset to ACTION_NONE after every ACTION_UP, so it
     * only lives for one gesture.
     */
    private GraphAction currentAction = GraphAction.ACTION_NONE;
    private GraphEvent currentEvent = GraphEvent.EVENT_NONE;


    /**
     * Kept as floats and compared directly with integer counts in isMaxDraw; both start at 10.
     */
    private float maxLineCount = 10;
    private float maxRectCount = 10;
    private static final int DEFAULT_MAX_RECT_COUNT = 10;
    private static final int DEFAULT_MAX_LINE_COUNT = 10;

    /**
     * Milliseconds; an ACTION_CHECKED gesture held longer than this is not treated as a tap.
     */
    private static final int CLICK_INTERVAL = 150;
    private static final int MIN_SPACE = 20;
    /**
     * In the coordinates returned by getX/getY; smaller moves on both axes are ignored, so start
     * is not advanced by jitter.
     */
    private static final float MIN_MOVE_SPACE = 0.1f;

    private DrawHelper helper;
    private Context context;
    private List<OperateGraph> operateGraphs; //绘制元素列表
    /**
     * Position of the selected shape in operateGraphs, or -1 when none is selected; onTouch
     * overwrites it on every ACTION_DOWN.
     */
    private int index = -1;


    private onRoomSelectListener roomSelectListener;

    /**
     * start is the last position already applied to the shape, so each move applies only the delta
     * since the previous event; end is the latest touch point.
     */
    private float startX, startY, endX, endY;
    /**
     * Origin of the gesture, kept fixed for the add preview, the new shape's first corner and the
     * rotate pivot.
     */
    private float downX, downY;

    private long downTime;

    private String maxRectTips = "";
    private String maxLineTips = "";
    /**
     * When true, shapes can still be edited while scaling is enabled; otherwise onTouch stops
     * after the base class handles the event.
     */
    private boolean onScaleCanOperate = false;

    public void setOnScaleCanOperate(boolean onScaleCanOperate) {
        this.onScaleCanOperate = onScaleCanOperate;
    }

    public void setMaxLineCount(float maxLineCount) {
        this.maxLineCount = maxLineCount;
    }

    public void setMaxRectCount(float maxRectCount) {
        this.maxRectCount = maxRectCount;
    }

    public void setMaxRectCount(float maxRectCount, String tips) {
        this.maxRectCount = maxRectCount;
        this.maxRectTips = tips;
    }

    /**
     * Toggling scaling cancels any gesture action in progress.
     */
    @Override
    public void setCanScale(boolean canScale) {
        super.setCanScale(canScale);
        currentAction = GraphAction.ACTION_NONE;
    }

    /**
     * Stores the given list itself, so adds and removes made by this view also change the caller's
     * list.
     */
    public void setOperateGraphs(List<OperateGraph> operateGraphs) {
        this.operateGraphs = operateGraphs;
    }

    public void setCurrentEvent(GraphEvent event) {
        currentEvent = event;
    }

    /**
     * indexOf gives -1 for a shape not in the list, which leaves nothing selected.
     */
    public void setCurrentIndex(OperateGraph index) {
        this.index = operateGraphs.indexOf(index);
    }

    public OperateGraphView(Context context) {
        this(context, null);
    }

    public OperateGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        setOnTouchListener(this);

        operateGraphs = new ArrayList<>();
        maxRectTips = context.getString(R.string.fbr_max_num);
        maxLineTips = context.getString(R.string.vir_max_num);
        helper = DrawHelper.getInstance();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        MyLog.e(TAG, "currentAction: " + currentAction + " currentEvent: " + currentEvent);
        MyLog.e(TAG, "operateGraphs: " + operateGraphs.size() + " index; " + index);


        // In merge mode every shape also draws its edit decorations; otherwise the selected shape
        // is skipped here so it can be drawn last, on top.
        for (int i = 0; i < operateGraphs.size(); i++) {
            if (currentEvent == GraphEvent.EVENT_AREA_MERGE) {
                operateGraphs.get(i).draw(canvas);
                operateGraphs.get(i).drawEdit(canvas);
            } else if (i != index) {
                operateGraphs.get(i).draw(canvas);
            }

        }

        // Edit handles for the selected shape appear only while scaling is off.
        if ( index>=0 && index < operateGraphs.size() && currentEvent != GraphEvent.EVENT_AREA_MERGE) {
            operateGraphs.get(index).draw(canvas);
            if (!canScale) {
                operateGraphs.get(index).drawEdit(canvas);
            }
        }


        if (currentAction == GraphAction.ACTION_ADD) {
            drawAddGraph(canvas);
        }
        canvas.save();
    }

    /**
     * Preview runs from the fixed down point to the latest end point, redrawn on each move while
     * currentAction is ACTION_ADD.
     */
    private void drawAddGraph(Canvas canvas) {
        switch (currentEvent) {
            case EVENT_LINE:
                canvas.drawLine(downX, downY, endX, endY, helper.getLinePaint());
                break;
            case EVENT_MOP_FORBIDDEN:
                canvas.drawRect(downX, downY, endX, endY, helper.getMopForbiddenPaint());

                break;
            case EVENT_CLEAN_FORBIDDEN:
                canvas.drawRect(downX, downY, endX, endY, helper.getCleanForbiddenPaint());
                break;
            case EVENT_SELECT_AREA:
                canvas.drawRect(downX, downY, endX, endY, helper.getSelectAreaPaint());
                break;
            default:

        }
    }


    /**
     * Returning true keeps the gesture's later events coming; the base class sees every event
     * first.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        super.onTouch(view, event);


        if (canScale && !onScaleCanOperate) {
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                // Both down and start take the converted point, so the first move measures its
                // delta from the touch origin.
                downX = startX = getX(event.getX());
                downY = startY = getY(event.getY());


                // The return value becomes the new selection, so touching empty space clears it
                // and switches to ACTION_ADD.
                index = setEvent(downX, downY);

                // Refuses to start an add when the shape limit is reached, reporting the touch as
                // not consumed.
                if (isMaxDraw())
                    return false;

                break;
            case MotionEvent.ACTION_MOVE:
                endX = getX(event.getX());
                endY = getY(event.getY());

                if (Math.abs(endX - startX) < MIN_MOVE_SPACE && Math.abs(endY - startY) < MIN_MOVE_SPACE)
                    break;

                // For ACTION_ADD nothing is applied here; the new end point only feeds the preview
                // drawn by invalidate.
                actionMove();

                startX = endX;
                startY = endY;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                endX = getX(event.getX());
                endY = getY(event.getY());
                actionUp();
                // Reset after actionUp so a following ACTION_MOVE without a new down edits
                // nothing.
                currentAction = GraphAction.ACTION_NONE;
                invalidate();
                break;
        }
        return true;
    }


    /**
     * 判断是什么操作
     *
     * @param x X坐标
     * @param y Y坐标
     * @return 被按下图形的下标，没有则为 -1
     */
    private int setEvent(float x, float y) {
        // The selected shape is tested first, with true passed to getDownEvent, so its handles win
        // over any shape beneath it.
        if (index >= 0 && index < operateGraphs.size()) {
            GraphAction action = operateGraphs.get(index).getDownEvent((int) x, (int) y, true);
            if (action != GraphAction.ACTION_NONE) {
                currentAction = action;
                return index;
            }

        }
        // Walks from the end of the list, matching draw order: later shapes are painted over
        // earlier ones and so are hit first.
        for (int i = operateGraphs.size() - 1; i >= 0; i--) {

            if (index == i) {
                continue;
            }

            GraphAction action;

            action = operateGraphs.get(i).getDownEvent((int) x, (int) y, false);


            if (action == GraphAction.ACTION_NONE)
                continue;

            currentAction = action;
            return i;
        }
        // No shape responded, so the gesture draws a new shape in the current mode.
        currentAction = GraphAction.ACTION_ADD;
        return -1;

    }

    /**
     * Only an add is limited; the count is taken over the whole list each time.
     */
    private boolean isMaxDraw() {


        if (currentAction != GraphAction.ACTION_ADD) {
            return false;
        }

        if (currentEvent == GraphEvent.EVENT_LINE) {


            int count = 0;
            for (OperateGraph graph : operateGraphs) {
                if (graph instanceof LineGraph)
                    count++;
            }

            if (count >= maxLineCount) {
                Toast.makeText(context, maxLineTips, Toast.LENGTH_SHORT).show();
                return true;
            }
        } else if (currentEvent == GraphEvent.EVENT_CLEAN_FORBIDDEN || currentEvent == GraphEvent.EVENT_MOP_FORBIDDEN||currentEvent == GraphEvent.EVENT_SELECT_AREA) {

            // All three rectangle modes share one count: with maxRectCount 10 and, say, 6
            // forbidden zones plus 4 selected areas, an eleventh rectangle is refused.
            int count = 0;
            for (OperateGraph graph : operateGraphs) {
                if (graph instanceof RectangleGraph)
                    count++;
            }

            if (count >= maxRectCount) {
                Toast.makeText(context, maxRectTips, Toast.LENGTH_SHORT).show();
                return true;
            }
        }

        return false;
    }

    /**
     * 拖动、移动、旋转
     */
    private void actionMove() {
        // Applies one move event to the selected shape; index is the value setEvent returned on
        // down.
        switch (currentAction) {
            case ACTION_MOVE:
                // Deltas are truncated toward zero, e.g. 3.7 gives 3. The lost fraction is
                // carried, because end is set back to the applied position before start follows it.
                int mDeltaX = (int) (endX - startX);
                int mDeltaY = (int) (endY - startY);
                operateGraphs.get(index).move(mDeltaX, mDeltaY);
                endX = startX + mDeltaX;
                endY = startY + mDeltaY;
                break;
            // Drag receives the absolute touch point, not a delta, so it needs no start
            // bookkeeping.
            case ACTION_DRAG:
                operateGraphs.get(index).drag((int) endX, (int) endY);
                break;
            // Rotation uses the gesture origin as the reference point together with the current
            // point.
            case ACTION_ROTATE:
                operateGraphs.get(index).rotate((int) downX, (int) downY, (int) endX, (int) endY);
                break;
        }
    }

    public void setRoomSelectListener(onRoomSelectListener onRoomSelectListener) {
        this.roomSelectListener = onRoomSelectListener;
    }

    /**
     * up后的操作
     */
    private void actionUp() {
        // Commits the gesture chosen on down; index still refers to the shape hit then, or to one
        // added here.
        switch (currentAction) {
            case ACTION_MOVE:
            case ACTION_DRAG:
            case ACTION_ROTATE:
                // After editing, only warns if the charge point now lies inside the shape; the
                // shape itself is not changed.
                if (currentEvent != GraphEvent.EVENT_SELECT_AREA && index >= 0 && index < operateGraphs.size()) {
                    adjustChargePoint(operateGraphs.get(index));

                }
                // A moved divide line is re-snapped to the walls of the checked room.
                if (currentEvent == GraphEvent.EVENT_AREA_DIVIDE) {
                    areaDivideUp();
                }
                break;
            case ACTION_ADD:
                addGraph();
                break;
            case ACTION_CHECKED:
                // Example: down at t and up at t+200 ms exceeds 150, so the touch is treated as a
                // hold and ignored.
                if (System.currentTimeMillis() - downTime > CLICK_INTERVAL) {
                    return;
                }

                if (currentEvent == GraphEvent.EVENT_AREA_DIVIDE) {
                    addDivideLine();
                } else if (currentEvent == GraphEvent.EVENT_AREA_NAME) {
                    // Room naming keeps a single selection: every room is unchecked before the
                    // tapped one is switched and its id reported.
                    for (OperateGraph graph:operateGraphs) {
                        if(graph instanceof CheckGraph){
                            ((CheckGraph) graph).setChecked(false);
                        }
                    }
                    // Assumes the tapped shape in this mode is a CheckGraph; the cast fails
                    // otherwise.
                    CheckGraph graph = (CheckGraph) operateGraphs.get(index);
                    graph.setSwitchChecked();

                    if (roomSelectListener != null) {
                        roomSelectListener.select(graph.getId());
                    }

                } else if (currentEvent== GraphEvent.EVENT_AREA_MERGE) {

                    // Only one door can be marked at a time, so marking the tapped one clears
                    // every other mark first.
                    for (OperateGraph graph:operateGraphs) {
                        if (graph instanceof DoorGraph){
                            ((DoorGraph) graph).setDelete(false);
                        }
                    }
                    ((DoorGraph) operateGraphs.get(index)).setDelete(true);

                }else {
                    // In the remaining modes only CheckGraph shapes respond to a tap.
                    if (operateGraphs.get(index) instanceof CheckGraph) {
                        ((CheckGraph) operateGraphs.get(index)).setSwitchChecked();
                    }
                }
                break;
            case ACTION_DELETE:
                // In merge mode deletion only marks a door, and is refused with a toast while
                // another door is already marked.
                if (currentEvent== GraphEvent.EVENT_AREA_MERGE) {
                    for (OperateGraph graph : operateGraphs) {
                        if (graph instanceof DoorGraph) {
                            if (((DoorGraph) graph).isDelete()) {
                                ToastUtils.showToast(context, "一次只能删除一条墙");
                                return;
                            }
                        }
                    }

                    ((DoorGraph) operateGraphs.get(index)).setDelete(true);
                }else{
                    // Removing shifts later entries, so the selection is cleared rather than left
                    // pointing at another shape.
                    operateGraphs.remove(index);
                    index = -1;
                }
                break;
        }
    }


    /**
     * action 为ADD后的 增加图形操作
     */
    private void addGraph() {
        double space = 0;
        switch (currentEvent) {
            case EVENT_LINE:
                // Coordinates are truncated to int before the length check and before the shape is
                // built.
                space = MathUtils.lineSpace((int) downX, (int) downY, (int) endX, (int) endY);
                if (space < MIN_SPACE) {
                    MyLog.e(TAG, "线的距离太小了： " + space);
                    return;
                }
                LineGraph line = new LineGraph(new Point((int) downX, (int) downY), new Point((int) endX, (int) endY));
                adjustChargePoint(line);
                operateGraphs.add(line);
                index = operateGraphs.size() - 1;
                break;
            case EVENT_MOP_FORBIDDEN:
            case EVENT_CLEAN_FORBIDDEN:
            case EVENT_SELECT_AREA:
                // Both sides must reach MIN_SPACE: a drag of 30 by 15 is dropped because 15 is
                // less than 20.
                if (Math.abs(endY - downY) < MIN_SPACE || Math.abs(endX - downX) < MIN_SPACE) {
                    MyLog.e(TAG, "矩形距离太小了： " + "Y的距离" + Math.abs(endY - downY) + " X的距离： " +  Math.abs(endX - downX));
                    return;
                }
                // The corners are passed as down and end in the order they were dragged, with the
                // type taken from the current mode.
                RectangleGraph rectangle = new RectangleGraph(new Rect((int) downX, (int) downY, (int) endX, (int) endY),
                         RectangleType.getType(currentEvent));
                // Selected areas skip the charge point warning; the new shape is added and
                // selected either way.
                if (currentEvent != GraphEvent.EVENT_SELECT_AREA)
                     adjustChargePoint(rectangle);
                operateGraphs.add(rectangle);
                index = operateGraphs.size() - 1;
                break;
        }
    }



    /**
     * Only warns: a visible charge point within 18 units of the shape triggers a toast chosen by
     * type, and other types get no message.
     */
    private void adjustChargePoint(OperateGraph graph) {
        MyLog.e(TAG, "adjustCharge " + graph.getClass().getSimpleName());
        ChargePoint point = getChargePoint();
        if (point != null && point.getDisplaySwitch() && graph.containPoint(point.getX(), point.getY(), 18.0F)) {
            if (graph instanceof Line) {
                ToastUtils.showToast(context, context.getString(R.string.charg_in_virtual));
            } else if (graph instanceof RectangleGraph) {
                ToastUtils.showToast(context, context.getString(R.string.charg_in_forbidden));
            }
        }
    }

    private void addDivideLine() {
        CheckGraph check = (CheckGraph) operateGraphs.get(index);
        // Tapping a room that is already checked leaves the current divide line in place.
        if (check.isChecked()) {
            return;
        }

        // Iterator.remove lets unsaved divide lines be dropped during the walk without a
        // ConcurrentModificationException, while every room is unchecked.
        Iterator<OperateGraph> it = operateGraphs.iterator();
        while (it.hasNext()) {
            OperateGraph graph = it.next();
            if (graph instanceof CheckGraph) {
                ((CheckGraph) graph).setChecked(false);
            }
            if (graph instanceof DivideGraph) {
                if (((DivideGraph) graph).isNewAdd())
                    it.remove();
            }
        }

        // Only when the switch leaves the room checked is a new line created; a room that stays
        // unchecked gets no line.
        check.setSwitchChecked();
        if (check.isChecked() && currentEvent == GraphEvent.EVENT_AREA_DIVIDE) {
            // Starts as a vertical segment through the room's point: a room at (100, 300) gives
            // ends (100, 500) and (100, 100), which areaDivideUp then snaps.
            DivideGraph line = new DivideGraph(new Point(check.getX(), check.getY() + 200), new Point(check.getX(),
                    check.getY() - 200));
            line.setNewAdd(true);
            operateGraphs.add(line);
            index = operateGraphs.size() - 1;

            areaDivideUp();
        }
    }

    /**
     * 根据选中房间的墙点计算分割线的两个端点
     */
    private void areaDivideUp() {
        // Assumes index points at a DivideGraph; the cast below depends on it.
        if (index < 0 || index >= operateGraphs.size()) {
            return;
        }

        List<Graph> graphList = getGraphs();
        if (graphList == null || graphList.size() == 0) {
            return;
        }
        // Uses the first checked room in list order as the one whose walls bound the line.
        CheckGraph checkGraph = null;
        for (OperateGraph graph : operateGraphs) {
            if (graph instanceof CheckGraph && ((CheckGraph) graph).isChecked()) {
                checkGraph = (CheckGraph) graph;
                break;
            }
        }


        if (checkGraph != null && checkGraph.getWalls() != null) {
            List<Point> mapWalls = checkGraph.getWalls();

            DivideGraph divide = (DivideGraph) operateGraphs.get(index);
            // Wall points are compared against this line rather than the displayed one, and
            // results are converted back with getPointX8.
            Line line = Line.getOriginalLineX8(divide);//获取缩放前的原始线
            List<Point> point = new ArrayList<>();
            long currentTime = System.currentTimeMillis();
            for (Point p : mapWalls) {
                // Keeps wall points less than 1 unit from the line as candidate ends.
                if (MathUtils.pointToLine(line.getStartPoint().x, line.getStartPoint().y, line.getStopPoint().x, line.getStopPoint().y, p.x, p.y) < 1) {
                    point.add(p);
                }
            }


            MyLog.e(TAG, "current; " + (System.currentTimeMillis() - currentTime));
            MyLog.e(TAG, "inPoint: " + Arrays.toString(point.toArray()));


            Point start = null;
            Point stop = null;
            if (point.size() > 0) {
                double startMin = Double.MAX_VALUE;
                double stopMin = Double.MAX_VALUE;

                // Picks the candidate nearest each end of the line; one point can win both.
                for (Point p : point) {

                    double startSpace = MathUtils.lineSpace(p.x, p.y, line.getStartPoint().x, line.getStartPoint().y);
                    double stopSpace = MathUtils.lineSpace(p.x, p.y, line.getStopPoint().x, line.getStopPoint().y);

                    if (startSpace < startMin) {
                        startMin = startSpace;
                        start = p;
                    }

                    if (stopSpace < stopMin) {
                        stopMin = stopSpace;
                        stop = p;
                    }
                }
                if (start == null || stop == null) {
                    point.clear();
                    divide.setPointList(point);
                    return;
                }
                // Measured before the adjustment below, so the length check reflects the two
                // nearest candidates.
                double space = MathUtils.lineSpace(start.x, start.y, stop.x, stop.y);
                // With more than two candidates, the first one farther than 5 from both picks
                // replaces whichever pick it is nearer to.
                if (point.size() > 2) {
                    for (Point p : point) {
                        double startSpace = MathUtils.lineSpace(start.x, start.y, p.x, p.y);
                        double stopSpace = MathUtils.lineSpace(stop.x, stop.y, p.x, p.y);

                        if (startSpace > 5 && stopSpace > 5) {
                            if (startSpace > stopSpace) {
                                stop = p;
                            } else {
                                start = p;
                            }
                            break;
                        }
                    }
                }
                point.clear();

                // Picks 2 units apart or less give an empty point list, as do no candidates.
                if (space > 2) {
                    point.add(MathUtils.getPointX8(start));
                    point.add(MathUtils.getPointX8(stop));
                }
            }

            // Always stores the result, so an empty list replaces earlier snapped ends.
            divide.setPointList(point);
        }
    }

    /**
     * Receives the id of the room tapped in naming mode.
     */
    public interface onRoomSelectListener {
        void select(int id);
    }
}
