/*
 * Drives the X901 map editor through the map screen's menu and checks what the robot stores: a
 * wall and a no-go zone, a chosen room, a drawn cleaning area, and a zone dragged while a second
 * finger touches. Each test builds a phone from X901.SAVED and opens the editor through editor().
 * It draws with swipes given in pixels from the view's centre, taps save, and decodes the stored
 * property with DataUtils. At scale 5 a swipe of 100 px spans 20 cells, which gives the spans in
 * the expected arrays.
 */
package com.brilerel.robot.activity;

import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.brilerel.robot.AppDriver;
import com.brilerel.robot.ui.MapEditView901;
import com.brilerel.robot.utils.DataUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The X901 map editor from the map screen's menu; the map fits at scale 5 (100 px are 20 cells). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapEditActivity901Test {

    /**
     * Opens the map screen, then its menu, then the given row, and checks that the editor is now
     * in front before returning its MapEditView901 for the swipes.
     */
    private static View editor(AppDriver phone, String menuRow) {
        assertTrue(X901.act(phone, "open MapActivity_901", "tap rl_menu", "tap " + menuRow).endsWith("> MapEditActivity901\n"));
        View map = X901.find(phone, MapEditView901.class);
        X901.colours(map);
        return map;
    }

    @Test
    public void savesAWallAndANoGoZoneButNotAWallOverTheCharger() {
        AppDriver phone = X901.phone(2, X901.SAVED);
        View map = editor(phone, "rl_vir_fbd");
        // With the wall and zone editor open, the robot's WorkMode property reads 7.
        assertEquals(7, X901.prop("WorkMode"));
        X901.act(phone, "tap bnt_know", "tap rl_vir_fbd", "back");
        // A wall from -100 to 100 px runs through the centre, and saving it is refused with the
        // too-close toast.
        X901.swipe(map, -100, 0, 100, 0);
        assertTrue(phone.act("tap iv_edit_save").startsWith("toast: Too close to the robot or the charging dock"));
        // The later save keeps only one wall, so the refused wall across the centre is not among
        // the stored walls.
        X901.swipe(map, -100, 0, -100, 0);
        // 200 px at 5 px a cell is 40 cells, the x span 730 to 770 in the stored wall; both ends
        // share one y because the swipe is level.
        X901.swipe(map, -100, -60, 100, -60);
        X901.act(phone, "tap rl_vir_fbd", "tap rl_ovafbd");
        // The zone's corners, 40..150 by 50..80 px, become 22 by 6 cells, hence x 758 to 780 and y
        // 759 to 765 in the four stored corners.
        X901.swipe(map, 40, 50, 150, 80);
        assertTrue(phone.act("tap iv_edit_save").startsWith("toast: Virtual walls saved"));
        assertEquals(1, DataUtils.decodeVirData((String) X901.prop("VirtualWallData"), false).size());
        assertEquals("[730, 737, 770, 737]", Arrays.toString(DataUtils.decodeVirData((String) X901.prop("VirtualWallData"), false).get(0).getVirData()));
        assertEquals("[758, 759, 758, 765, 780, 765, 780, 759]",
                Arrays.toString(DataUtils.decodeFbdData((String) X901.prop("ForbiddenAreaData"), false).get(0).getFbdData()));
    }

    @Test
    public void cleansTheChosenRoomThenTheDrawnArea() {
        AppDriver phone = X901.phone(2, X901.SAVED);
        // A tap 40 px right of the centre chooses a room, and the stored PartitionData is then 2.
        X901.swipe(editor(phone, "rl_patition"), 40, 0, 40, 0);
        assertTrue(phone.act("tap iv_edit_save").endsWith("> MapActivity_901\n"));
        assertEquals(2, ((JSONObject) X901.prop("CleanPartitionData")).getIntValue("PartitionData"));
        View map = editor(phone, "rl_wherego");
        phone.act("tap rl_whg");
        // A box of 120 by 60 px is 24 by 12 cells, which gives x 738 to 762 and y 743 to 755 in
        // the decoded area.
        X901.swipe(map, -60, -30, 60, 30);
        assertTrue(phone.act("tap iv_edit_save").endsWith("> MapActivity_901\n"));
        String area = ((JSONObject) X901.prop("CleanAreaData")).getString("AreaData");
        assertEquals("[738, 743, 738, 755, 762, 755, 762, 743]", Arrays.toString(DataUtils.decodeWhgData(area, false, 0).get(0).getFbdData()));
    }

    @Test
    public void aZoneDraggedWhileASecondFingerTouchesIsKept() {
        AppDriver phone = X901.phone(2, X901.SAVED);
        View map = editor(phone, "rl_vir_fbd");
        X901.act(phone, "tap bnt_know", "tap rl_vir_fbd", "tap rl_ovafbd");
        X901.swipe(map, 40, 50, 150, 80);
        // The zone spans 40..150 by 50..80 px, so a press at (90, 65) lands inside it and the move
        // drags it 10 px to the right.
        X901.touch(map, MotionEvent.ACTION_DOWN, 90, 65);
        X901.touch(map, MotionEvent.ACTION_MOVE, 100, 65);
        // The second finger goes down and up at (-150, -150), outside the zone, while the first is
        // still held; the save must still find exactly one zone.
        twoFingers(map, MotionEvent.ACTION_POINTER_DOWN);
        twoFingers(map, MotionEvent.ACTION_POINTER_UP);
        X901.touch(map, MotionEvent.ACTION_UP, 100, 65);
        assertTrue(phone.act("tap iv_edit_save").startsWith("toast: Virtual walls saved"));
        assertEquals(1, DataUtils.decodeFbdData((String) X901.prop("ForbiddenAreaData"), false).size());
    }

    /** The first finger at (100, 65) from the centre and a second at (-150, -150) going down or up. */
    private static void twoFingers(View v, int action) {
        // Pointer 0 is the finger already dragging and pointer 1 the extra one, with ids equal to
        // their indices.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = v.getWidth() / 2f + (i == 0 ? 100 : -150);
            at[i].y = v.getHeight() / 2f + (i == 0 ? 65 : -150);
        }
        // Shifting 1 by ACTION_POINTER_INDEX_SHIFT marks pointer index 1 as the one going down or
        // up; both times are 0 and both precisions are 1.
        MotionEvent e = MotionEvent.obtain(0, 0, action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
        v.dispatchTouchEvent(e);
        // The event goes back to MotionEvent's pool once the view has handled it.
        e.recycle();
    }
}
