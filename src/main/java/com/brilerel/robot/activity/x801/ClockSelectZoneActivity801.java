/*
 * Lets the user choose what a scheduled clean covers: the default mode, one rectangle drawn on the
 * map, or a set of rooms, and hands the edited Planning back to the caller. startActivity passes
 * the Planning as a serializable extra, onCreate restores it, and initData replays its stored
 * schedule type through setCurrentSelect. Each mode switch rebuilds the operateGraphs list that
 * graphView draws. onSaveMapInfo fills roomGraph once the map data arrives. saveUserSelect writes
 * the chosen mode and its data back and finishes with RESULT_OK.
 */
package com.brilerel.robot.activity.x801;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brilerel.robot.R;
import com.brilerel.robot.entity.Planning;
import com.brilerel.robot.entity.map.CheckPoint;
import com.brilerel.robot.entity.map.Rectangle;
import com.brilerel.robot.entity.map.SaveMapInfo;
import com.brilerel.robot.ui.map.GraphEvent;
import com.brilerel.robot.ui.map.graph.CheckGraph;
import com.brilerel.robot.ui.map.graph.DoorGraph;
import com.brilerel.robot.ui.map.graph.OperateGraph;
import com.brilerel.robot.ui.map.graph.RectangleGraph;
import com.brilerel.robot.ui.map.graph.TextGraph;
import com.brilerel.robot.utils.DataHandleUtils;
import com.brilerel.robot.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ClockSelectZoneActivity801 extends AbstractMapEditActivity
{
    private final static String TAG_PLANNING = "planning";
    private static final String TAG = "SelectZoneActivity801";
    /**
     * Mode values match the scheduleType numbers that saveUserSelect writes into Planning (0, 1,
     * 2).
     */
    private static final int TAG_DEFAULT = 0;
    private static final int TAG_SELECT_AREA = 1;
    private static final int TAG_SELECT_ROOM = 2;
    private Planning planning;
    private int currentSelect = TAG_DEFAULT;//0,默认；1,选区；2，选房间

    private TextView tv_default, tv_select_room, tv_select_area;

    /**
     * The same list object is handed to graphView.setOperateGraphs, so clearing or adding here
     * changes what the map draws after notifyDataChangedNotScale.
     */
    private List<OperateGraph> operateGraphs = new ArrayList<>();
    /**
     * Built from the map's rooms in onSaveMapInfo; getSelectRoomData and setChecked read each
     * graph's id as a room bit.
     */
    private List<CheckGraph> roomGraph = new ArrayList<>();
    private List<DoorGraph> doorGraphs = new ArrayList<>();


    /**
     * The caller gets the edited Planning back under the same "planning" extra in
     * onActivityResult, matched by requestCode.
     */
    public static void startActivity(Activity context, Planning planning, int requestCode)
    {
        Intent intent = new Intent(context, ClockSelectZoneActivity801.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(TAG_PLANNING, planning);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // initData reads this Planning straight away, so the extra must be present.
        planning = (Planning) getIntent().getSerializableExtra(TAG_PLANNING);
        initView();
        initData();
    }

    private void initView()
    {
        ImageView backImageView = (ImageView) findViewById(R.id.image_back);
        TextView saveTextView = (TextView) findViewById(R.id.tv_save);

        tv_default = (TextView) findViewById(R.id.tv_default);
        tv_select_area = (TextView) findViewById(R.id.tv_select_area);
        tv_select_room = (TextView) findViewById(R.id.tv_select_room);

        backImageView.setOnClickListener(this);
        saveTextView.setOnClickListener(this);
        tv_default.setOnClickListener(this);
        tv_select_room.setOnClickListener(this);
        tv_select_area.setOnClickListener(this);

        //地图
        RelativeLayout rl_map = (RelativeLayout) findViewById(R.id.rl_map);
        graphView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        rl_map.addView(graphView);
        // Caps the map at one rectangle (1.0f), with a tip string for when the cap is hit.
        graphView.setMaxRectCount(1.0f, getString(R.string.select_area_max_tip));
        graphView.setOperateGraphs(operateGraphs);
    }

    private void initData()
    {
        currentSelect = planning.getScheduleType();
        // setCurrentSelect clears operateGraphs, so it has to run before showSelectArea adds the
        // stored rectangle, or that rectangle would be wiped.
        setCurrentSelect();

        // Only the area is restored here; stored room checks can only be applied once
        // onSaveMapInfo has built roomGraph.
        if (currentSelect == TAG_SELECT_AREA)
        {
            showSelectArea(planning.getScheduleArea());
        }
    }

    private void setCurrentSelect()
    {
        // Every case clears operateGraphs, so a rectangle drawn in area mode is dropped on any
        // switch, and returning to area mode starts with none. A value outside 0 to 2 matches no
        // case and leaves the buttons unchanged.
        switch (currentSelect)
        {
            case TAG_DEFAULT:
            {
                tv_default.setSelected(true);
                tv_select_room.setSelected(false);
                tv_select_area.setSelected(false);

                graphView.setCanScale(true);
                graphView.setOnScaleCanOperate(true);
                graphView.setCurrentEvent(GraphEvent.EVENT_NONE);

                operateGraphs.clear();
                operateGraphs.addAll(doorGraphs);
                setRoomNameState(false);

                graphView.notifyDataChangedNotScale();
            }
            break;
            case TAG_SELECT_AREA:
            {
                tv_select_area.setSelected(true);
                tv_default.setSelected(false);
                tv_select_room.setSelected(false);

                // Scaling is turned off while EVENT_SELECT_AREA is active; the other two modes
                // turn it back on.
                graphView.setCanScale(false);
                graphView.setOnScaleCanOperate(false);
                operateGraphs.clear();
                operateGraphs.addAll(doorGraphs);
                setRoomNameState(false);

                graphView.setCurrentEvent(GraphEvent.EVENT_SELECT_AREA);

                graphView.notifyDataChangedNotScale();
            }
            break;
            case TAG_SELECT_ROOM:
            {
                tv_select_room.setSelected(true);
                tv_default.setSelected(false);
                tv_select_area.setSelected(false);

                graphView.setCanScale(true);
                graphView.setOnScaleCanOperate(true);
                operateGraphs.clear();

                graphView.setCurrentEvent(GraphEvent.EVENT_NONE);

                operateGraphs.addAll(doorGraphs);
                // Room graphs are only added in room mode, so room check graphs appear only there.
                operateGraphs.addAll(roomGraph);
                setRoomNameState(true);
                graphView.notifyDataChangedNotScale();
            }
            break;
        }
    }

    /**
     * roomNameGraphs is inherited from AbstractMapEditActivity; each name label is switched into
     * or out of its room check display.
     */
    private void setRoomNameState(boolean isCheckState)
    {
        for (TextGraph textGraph : roomNameGraphs)
        {
            textGraph.setCheckRoom(isCheckState);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.image_back:
                finish();
                break;
            case R.id.tv_save:
                saveUserSelect();
                break;
            case R.id.tv_default:
            {
                currentSelect = TAG_DEFAULT;
                setCurrentSelect();
            }
            break;
            case R.id.tv_select_area:
            {
                currentSelect = TAG_SELECT_AREA;
                setCurrentSelect();
            }
            break;
            case R.id.tv_select_room:
            {
                currentSelect = TAG_SELECT_ROOM;
                setCurrentSelect();
            }
            break;
        }
    }

    /**
     * An empty area or no checked room shows a toast and returns early, keeping the screen open.
     * Fields of modes not chosen are left as they were; saving in default mode keeps the old
     * scheduleArea and scheduleRoom.
     */
    private void saveUserSelect()
    {
        switch (currentSelect)
        {
            case TAG_DEFAULT:
            {
                planning.setScheduleType(0);
            }
            break;
            case TAG_SELECT_AREA:
            {
                String selectArea = getSelectAreaData();
                // getSelectAreaData returns "" when operateGraphs holds no RectangleGraph.
                if ("".equals(selectArea))
                {
                    ToastUtils.showToast(ClockSelectZoneActivity801.this, getString(R.string.select_area_empty_tip));
                    return;
                }
                planning.setScheduleArea(selectArea);
                planning.setScheduleType(1);
            }
            break;
            case TAG_SELECT_ROOM:
            {
                int selectRoom = getSelectRoomData();
                // Room ids are added as bits: rooms with ids 1 and 4 give 5.
                if (selectRoom > 0)
                {
                    planning.setScheduleRoom(selectRoom);
                    planning.setScheduleType(2);
                }
                else
                {
                    ToastUtils.showToast(ClockSelectZoneActivity801.this, getString(R.string.choseroom_empty));
                    return;
                }

            }
            break;
        }
        Intent intent = new Intent();
        intent.putExtra(TAG_PLANNING, planning);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onSaveMapInfo(SaveMapInfo saveMapInfo)
    {
        // With null rooms roomGraph stays empty, and saving in room mode then shows the
        // choseroom_empty toast.
        if (saveMapInfo.getRooms()!=null)
        {
            for (CheckPoint rectangle : saveMapInfo.getRooms())
            {
                roomGraph.add(new CheckGraph(CheckPoint.createX8(rectangle)));
            }
            // If room mode is already showing (restored from the Planning or picked before the map
            // arrived), the rooms are checked and added now; otherwise setCurrentSelect adds them
            // when room mode is picked. Stored checks are applied only in this branch.
            if (currentSelect ==TAG_SELECT_ROOM)
            {
                setChecked();
                operateGraphs.addAll(roomGraph);
                graphView.notifyDataChangedNotScale();
            }
        }
        graphView.notifyDataChangedNotScale();
    }

    private void setChecked()
    {
        // Zero or below means no rooms are stored, so nothing is checked.
        if (planning.getScheduleRoom()<=0)
        {
            return;
        }
        for (CheckGraph checkGraph : roomGraph)
        {
            // A room counts as checked when all bits of its id are in the stored mask: mask 5 with
            // id 4 gives 4, so it is checked; id 2 gives 0, so it is not.
            if ((planning.getScheduleRoom() & checkGraph.getId())== checkGraph.getId())
            {
                checkGraph.setChecked(true);
            }
        }
    }

    @Override
    protected void onProperties(JSONObject properties)
    {

    }

    @Override
    public int getContentView()
    {
        return R.layout.activity_select_zone_801;
    }

    //返回选择的房间
    private int getSelectRoomData()
    {
        // The sum matches the mask that setChecked reads only while each id is a distinct single
        // bit.
        int result = 0;
        for (CheckGraph roomGraph : roomGraph)
        {
            if (roomGraph.isChecked())
            {
                result = result + roomGraph.getId();
            }
        }
        return result;
    }

    //返回选择的区域
    private String getSelectAreaData()
    {
        RectangleGraph graph = null;
        // If more than one RectangleGraph is present, the last one in the list wins.
        for (OperateGraph operateGraph : operateGraphs)
        {
            if (operateGraph instanceof RectangleGraph)
            {
                graph = (RectangleGraph) operateGraph;
            }
        }
        if (graph == null)
        {
            return "";
        }
        // originalX8 turns the on-screen rectangle back into map data, the counterpart of createX8
        // in showSelectArea, before it is encoded to a string.
        return DataHandleUtils.encodeSelectArea(RectangleGraph.originalX8(graph));
    }

    private void showSelectArea(String areaStr)
    {
        // A null result, for example from an empty or undecodable string, leaves the map with no
        // rectangle.
        Rectangle rectangle = DataHandleUtils.decodeSelectArea(areaStr);
        if (rectangle == null)
        {
            return;
        }
        RectangleGraph graph = new RectangleGraph(RectangleGraph.createX8(rectangle));
        operateGraphs.add(graph);
        graphView.notifyDataChangedNotScale();
    }
}
