/*
 * Walks the X901 map manager through three steps: saving the current map into a free slot,
 * deleting a saved map and applying one, then deleting from slot 2 while slot 1 is empty. Each
 * test seeds the phone with a SaveMap record whose SaveMapId lists three slot ids built by
 * X901.ids, with 0 in a free slot. It reads SaveMap back after each confirmed action.
 */
package com.brilerel.robot.activity;

import com.alibaba.fastjson.JSONObject;
import com.brilerel.robot.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The X901 map manager from the map screen's menu: the current map and the saved ones (slots 1..3). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MapManageActivity901Test {

    @Test
    public void savesTheCurrentMapInAFreeSlotDeletesOneAndUsesOne() {
        // The current map's id is 600 above the saved map's, and its live data is updated 60 after
        // that, so the current map is not yet saved.
        long now = X901.MAP_ID + 600;
        String pack = X901.pack(5, 5, 10, 13, 100);
        AppDriver phone = X901.phone(2, ",'SaveMap':{'SelectedMapId':" + now + ",'SaveMapId':'" + X901.ids(X901.MAP_ID, 0, 0) + "'},"
                + "'SaveMapDataX9_1':{'MapId':" + X901.MAP_ID + ",'MapData1':'" + X901.rooms() + "'},"
                + "'RealMapData_1':{'UpdateTime':" + (now + 60) + ",'PackId':65537,'MapData1':'" + pack + "'}",
                "open MapActivity_901", "tap rl_menu", "tap rl_manage");
        assertTrue(phone.act("texts").contains("map_title: Current map\nuse_btn: Save\nmap_title: Saved map\n"));
        // The current map lands in slot 2, the first free slot after slot 1.
        assertTrue(X901.act(phone, "tap use_btn 0", "tap tv_confirm").startsWith("toast: Map saved"));
        JSONObject saveMap = (JSONObject) X901.prop("SaveMap");
        assertEquals(X901.ids(X901.MAP_ID, now, 0), saveMap.getString("SaveMapId"));
        assertEquals(3, phone.views("map_title").size());
        // del_btn 2 removes the map that was just saved, and SaveMapId returns to its starting
        // value.
        assertTrue(X901.act(phone, "tap del_btn 2", "tap tv_confirm").startsWith("toast: Map deleted"));
        assertEquals(X901.ids(X901.MAP_ID, 0, 0), ((JSONObject) X901.prop("SaveMap")).getString("SaveMapId"));
        assertEquals(2, phone.views("map_title").size());
        X901.act(phone, "tap use_btn 0", "tap tv_confirm");
        // The applied toast and the return to the map screen only come after a wait of 4000.
        assertEquals("toast: Map applied\n> MapActivity_901\n", phone.act("wait 4000"));
        assertEquals(X901.MAP_ID, ((JSONObject) X901.prop("SaveMap")).getLongValue("SelectedMapId"));
    }

    @Test
    public void deletingTheMapInSlot2ClearsSlot2WhenSlot1IsFree() {
        AppDriver phone = X901.phone(2, ",'SaveMap':{'SelectedMapId':0,'SaveMapId':'" + X901.ids(0, X901.MAP_ID, 0) + "'},"
                + "'SaveMapDataX9_2':{'MapId':" + X901.MAP_ID + ",'MapData1':'" + X901.rooms() + "'}",
                "open MapActivity_901", "tap rl_menu", "tap rl_manage");
        // Deleting the map in slot 2 leaves all three slots free.
        assertTrue(X901.act(phone, "tap del_btn 1", "tap tv_confirm").startsWith("toast: Map deleted"));
        assertEquals(X901.ids(0, 0, 0), ((JSONObject) X901.prop("SaveMap")).getString("SaveMapId"));
    }
}
