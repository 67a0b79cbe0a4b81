/*
 * Shows saved maps as cards, each with a live preview, a title, a start time and buttons for use,
 * edit and delete. Every bind builds a new non-scalable MapView holding a SaveMapGraph, plus
 * charge-point and door graphs when map info exists. The selected map is titled as current and
 * hides its use button. All three buttons share the single View.OnClickListener given to the
 * constructor. Each button carries its row position as a tag, so that listener must tell buttons
 * apart by view and read the row from the tag.
 */
package com.brilerel.robot.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilerel.robot.R;
import com.brilerel.robot.entity.ChargePoint;
import com.brilerel.robot.entity.map.Line;
import com.brilerel.robot.entity.map.SaveMap;
import com.brilerel.robot.entity.map.SaveMapInfo;
import com.brilerel.robot.ui.map.MapView;
import com.brilerel.robot.ui.map.graph.ChargeGraph;
import com.brilerel.robot.ui.map.graph.DoorGraph;
import com.brilerel.robot.ui.map.graph.SaveMapGraph;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MapManageAdapter extends RecyclerView.Adapter<MapManageAdapter.MyViewHolder>{

    private List<SaveMap> dataList;
    private SimpleDateFormat simpleDateFormat;
    /**
     * One listener serves every button on every row, so it must tell the buttons apart itself.
     */
    private View.OnClickListener listener;
    private Context context;
    public MapManageAdapter(Context context, List<SaveMap> dataList, View.OnClickListener listener){
        this.context = context;
        this.dataList = dataList;
        this.listener = listener;
        simpleDateFormat = new SimpleDateFormat(context.getString(R.string.dataformat));
    }
    class  MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title,tv_time,btn_edit_map,btn_delete_map,btn_use_map;
        FrameLayout frameLayout;
        MyViewHolder(View itemView) {
            super(itemView);
            tv_title =  itemView.findViewById(R.id.tv_title);
            tv_time =  itemView.findViewById(R.id.tv_time);
            btn_edit_map =  itemView.findViewById(R.id.btn_edit_map);
            btn_delete_map =  itemView.findViewById(R.id.btn_delete_map);
            btn_use_map =  itemView.findViewById(R.id.btn_use_map);
            frameLayout =  itemView.findViewById(R.id.fl_container);
        }
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_map_manage,parent,false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        SaveMap map = dataList.get(position);
        // A new graph object is built per bind, so no graph state carries over between rows.
        SaveMapGraph graph = new SaveMapGraph();
        // A fresh, non-scalable MapView is created and added to the row container on every bind,
        // replacing the one from the previous bind.
        for (int i = holder.frameLayout.getChildCount() - 1; i >= 0; i--) {
            if (holder.frameLayout.getChildAt(i) instanceof MapView) {
                holder.frameLayout.removeViewAt(i);
            }
        }
        MapView rockMapView = new MapView(context);
        rockMapView.clearAndSetGraph(graph);
        rockMapView.setCanScale(false);
        rockMapView.setBackgroundColor("#ffffff");
        rockMapView.setMinScale(0.5f);
        // The graph is already attached at this point, so its data is set on the same object the
        // view holds.
        graph.setSaveMapData(map.getSaveMapData());
        if (map.getSaveMapInfo() != null) {
            SaveMapInfo saveMapInfo = map.getSaveMapInfo();
            // The charge graph is added whenever map info exists, using the point converted by
            // ChargePoint.createX8.
            rockMapView.addGraph(new ChargeGraph(ChargePoint.createX8(saveMapInfo.getChargePoint())));
            List<Line> doors = saveMapInfo.getDoors();
            // Both a null door list and null entries inside it are skipped, so partial door data
            // still draws.
            if (doors != null) {
                for (Line line:doors) {
                    if (line == null) {
                        continue;
                    }
                    rockMapView.addGraph(new DoorGraph(Line.createLineX8(line)));
                }
            }
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rockMapView.setLayoutParams(layoutParams);
        holder.frameLayout.addView(rockMapView);

        // The selected map hides its use button, while other maps show both use and delete. The
        // edit button's visibility is not changed here.
        if (map.isSelect()) {
            holder.tv_title.setText(context.getString(R.string.cur_map));
            holder.btn_delete_map.setVisibility(View.VISIBLE);
            holder.btn_use_map.setVisibility(View.GONE);
        } else {
            holder.tv_title.setText(context.getString(R.string.his_map));
            holder.btn_delete_map.setVisibility(View.VISIBLE);
            holder.btn_use_map.setVisibility(View.VISIBLE);
        }

        // startTime is treated as seconds. For example, 60 becomes 60000 ms before formatting.
        String time = simpleDateFormat.format(new Date(map.getStartTime() * 1000L));
        holder.tv_time.setText(time);

        // An Integer position is stored in each button's tag so the shared listener can find the
        // row. It is refreshed on every bind.
        holder.btn_use_map.setTag(position);
        holder.btn_edit_map.setTag(position);
        holder.btn_delete_map.setTag(position);

        holder.btn_use_map.setOnClickListener(listener);
        holder.btn_edit_map.setOnClickListener(listener);
        holder.btn_delete_map.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
