/*
 * Puts an X801 robot in WorkMode 6 with two maps in its history and a live map, opens the older
 * map screen and tests it end to end. The live map is drawn into a bitmap to find the robot, and
 * the editor then saves a virtual wall, a room clean and an area clean, each checked in the
 * robot's properties. The other tests use the maps rebuilt from the history, in map management and
 * in the zoom and centring of a long hall.
 */
package com.brilerel.robot.activity.x801;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.brilerel.robot.AppDriver;
import com.brilerel.robot.entity.VirTualInfo;
import com.brilerel.robot.ui.CanvasView801;
import com.brilerel.robot.utils.DataUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The older X801 screens: the live map, the wall, room and area editor, and maps rebuilt from the history. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapActivity801Test {
    private AppDriver phone;

    @Before
    public void aRobotCleaningWithItsMapsInTheHistory() {
        phone = Robot801.phone(Robot801.MAPS + ",\"WorkMode\":6,\"BatteryState\":80", 1);
        // Each map is announced by CleanHistoryStartTime, then sent as one CleanHistory pack of
        // the flat map.
        for (long map : new long[]{Robot801.MAP1, Robot801.MAP2}) {
            standin.aliyun.Cloud.report("r801", "{\"CleanHistoryStartTime\":" + map + "}");
            standin.aliyun.Cloud.report("r801", "{\"CleanHistory\":{\"PackId\":1,\"PackNum\":1,\"StartTime\":" + map
                    + ",\"CleanMapData\":\"" + Robot801.flat() + "\",\"CleanTotalTime\":600,\"CleanTotalArea\":12}}");
        }
        standin.aliyun.Cloud.report("r801", "{\"RealTimeMapStart\":1}");
        standin.aliyun.Cloud.report("r801", "{\"RealTimeMap\":{\"MapData\":\"" + Robot801.live(-5, 0, 4, -4, 0, 4, -3, 1, 4)
                + "\",\"CleanArea\":1250,\"CleanTime\":300}}");
        // A short wait lets the reports arrive before the screen opens and reads them.
        phone.act("wait 100");
        phone.act("open MapActivity801");
    }

    @Test
    public void theLiveMapIsDrawnAndTheEditorSavesWallsRoomsAndAreas() {
        // CleanArea 1250 shows as 12.5㎡ and CleanTime 300 as 5min.
        assertTrue(phone.act("texts").contains("tv_state: Auto cleaning\ntv_area: 12.5㎡\n-: Cleaned area\ntv_time: 5min\n"));
        View map = ((ViewGroup) phone.views("rl_map").get(0)).getChildAt(0);
        Bitmap shown = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(shown));
        String[] robot = Robot801.canvasAt(-3, 1).split(" ");
        // The robot is drawn at (-3, 1), the last point given to Robot801.live.
        assertEquals("the robot, yellow", 0xFFFFFF00, shown.getPixel(Integer.parseInt(robot[0]), Integer.parseInt(robot[1])));

        phone.act("tap image_pause");
        phone.act("tap image_menu");
        phone.act("tap rl_vir_fbd");
        phone.act("tap rl_vir_fbd");
        phone.act("back");
        // A drag from (-8, 3) to (-8, -3) on the edit layer draws one wall.
        phone.act("drag rl_editmap " + Robot801.canvasAt(-8, 3) + " " + Robot801.canvasAt(-8, -3));
        assertEquals("toast: Virtual walls saved\n> MapActivity801\n", phone.act("tap iv_edit_save"));
        // Decoding the saved VirtualWallData must give back exactly that one wall.
        List<VirTualInfo> walls = DataUtils.decodeVirtualWallData800((String) Robot801.property("VirtualWallData"), 6);
        assertEquals(1, walls.size());

        // Room 1 is given with (-5, 0) and room 2 with (4, 0), sent with WorkMode 16 before the
        // room editor opens.
        ByteArrayOutputStream rooms = new ByteArrayOutputStream();
        Robot801.u32(rooms, 1);
        Robot801.s16(rooms, -5, 0);
        Robot801.u32(rooms, 2);
        Robot801.s16(rooms, 4, 0);
        phone.act("report r801 {\"WorkMode\":16,\"PartitionData\":\"" + Robot801.b64(rooms) + "\"}");
        phone.act("tap image_menu");
        phone.act("tap rl_patition");
        // Tapping (4, 0) picks room 2; one tap on iv_count brings CleanLoop to 2.
        phone.act("drag rl_editmap " + Robot801.canvasAt(4, 0) + " " + Robot801.canvasAt(4, 0));
        phone.act("tap iv_count");
        phone.act("tap iv_edit_save");
        JSONObject clean = Robot801.object("CleanPartitionData");
        assertEquals("2 2", clean.getIntValue("PartitionData") + " " + clean.getIntValue("CleanLoop"));

        phone.act("tap image_menu");
        phone.act("tap rl_wherego");
        phone.act("tap rl_whg");
        // A drag from (2, 3) to (7, -2) marks one area.
        phone.act("drag rl_editmap " + Robot801.canvasAt(2, 3) + " " + Robot801.canvasAt(7, -2));
        assertEquals("> MapActivity801\n", phone.act("tap iv_edit_save"));
        clean = Robot801.object("CleanAreaData");
        assertEquals(1, DataUtils.decodeSelectAreaData800(clean.getString("AreaData"), 6).size());
        // The area clean is switched on with one pass.
        assertEquals("1 1", clean.getIntValue("Enable") + " " + clean.getIntValue("CleanLoop"));
    }

    @Test
    public void mapsRebuiltFromTheHistoryAreUsedAndDeleted() {
        phone.act("report r801 {\"WorkMode\":2}");
        phone.act("tap image_menu");
        phone.act("tap rl_manage");
        // Both the current map and the saved one must be listed.
        String shown = phone.act("texts");
        assertTrue(shown, shown.contains("map_title: Current map\n") && shown.contains("map_title: Saved map\n"));
        phone.act("tap use_btn");
        phone.act("tap tv_confirm");
        // Using the saved map makes MAP2 the robot's selected map.
        assertEquals(Robot801.MAP2, Robot801.object("SaveMap").getLongValue("SelectedMapId"));
        // Waits of 1200 ms let the list reload before the next tap.
        phone.act("wait 1200");
        phone.act("tap del_btn 1");
        phone.act("tap tv_confirm");
        // Deleting row 1 leaves only MAP2 in the robot's saved map ids.
        assertEquals(Arrays.asList(Robot801.MAP2), DataUtils.decodeSaveMap(Robot801.object("SaveMap").getString("SaveMapId")));
        phone.act("wait 1200");
        assertEquals(1, phone.views("del_btn").size());
    }

    @Test
    public void aLongNarrowMapFromTheHistoryIsZoomedAndCentredToShowItWhole() {
        // The hall's id, 86400 after MAP2, differs from both history maps.
        long hall = Robot801.MAP2 + 86400;
        // a hall 10 cells wide and 20 long from (-5, 20), all floor: one run of 200 cells
        ByteArrayOutputStream grid = new ByteArrayOutputStream();
        grid.write(1);
        Robot801.s16(grid, -5, 20, 10);
        grid.write(new byte[]{0, 1, (byte) 200}, 0, 3);
        standin.aliyun.Cloud.report("r801", "{\"CleanHistoryStartTime\":" + hall + "}");
        standin.aliyun.Cloud.report("r801", "{\"CleanHistory\":{\"PackId\":1,\"PackNum\":1,\"StartTime\":" + hall
                + ",\"CleanMapData\":\"" + Robot801.b64(grid) + "\",\"CleanTotalTime\":600,\"CleanTotalArea\":2}}");
        ByteArrayOutputStream maps = new ByteArrayOutputStream();
        Robot801.u32(maps, hall);
        // The hall becomes the only saved map and the selected one.
        phone.act("report r801 {\"WorkMode\":2,\"SaveMap\":{\"SaveMapId\":\"" + Robot801.b64(maps) + "\",\"SelectedMapId\":" + hall + "}}");
        // the map has been drawn once, so its size is known; the hall is shown when the screen opens again
        View map = ((ViewGroup) phone.views("rl_map").get(0)).getChildAt(0);
        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
        phone.act("back");
        phone.act("open MapActivity801");
        // its 20 rows of 6 units fill three quarters of the map's height, around the hall's middle (0, 10)
        assertEquals(CanvasView801.height * 3f / 4, 20 * 6 * CanvasView801.curScale, 0.01f);
        // From 20 × 6 × curScale = 0.75 × height, curScale is height / 160, 5 for a height of 800;
        // the centre's y is -(10 × 6) = -60 and its x stays 0.
        assertEquals("0.0 -60.0", CanvasView801.mcenterP.x + " " + CanvasView801.mcenterP.y);
    }
}
