/*
 * Reports 203 one-pack records to r801, one every hour after MAP1, then opens the history list and
 * pages through it. The list holds 200 at first, gains the record added later on a pull-down
 * refresh and the rest on a pull-up at the bottom, ending at 204. The oldest record, the only one
 * with start and stop reasons, is opened last.
 */
package com.brilerel.robot.activity.x801;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.brilerel.robot.AppDriver;
import com.brilerel.robot.ui.map.graph.Graph;
import com.brilerel.robot.ui.map.graph.SaveMapGraph;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The cleaning history: pages of 200 records, refresh, load more, and one record's map and reasons. */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivity801Test {

    /**
     * Every record is one pack of the same Robot801.flat map with 600 of cleaning time, shown as
     * 10 min.
     */
    private static void clean(long start, int area, String reasons) {
        standin.aliyun.Cloud.report("r801", "{\"CleanHistory\":{\"PackId\":1,\"PackNum\":1,\"StartTime\":" + start + ",\"CleanMapData\":\""
                + Robot801.flat() + "\",\"CleanTotalTime\":600,\"CleanTotalArea\":" + area + reasons + "}}");
    }

    @Test
    public void recordsAreListedRefreshedAndLoadedAndOneShowsItsMap() {
        AppDriver phone = Robot801.phone("\"WorkMode\":2,\"BatteryState\":80", 1);
        clean(Robot801.MAP1, 7, ",\"StartCleanReason\":2,\"StopCleanReason\":3");
        for (int i = 1; i <= 202; i++) clean(Robot801.MAP1 + i * 3600, 8, "");
        phone.act("wait 100");
        phone.act("open NewMapActivity801");
        phone.act("tap image_setting");
        phone.act("tap rl_history");
        RecyclerView list = (RecyclerView) phone.views("recyclerView").get(0);
        assertEquals(200, list.getAdapter().getItemCount());
        assertTrue(phone.act("texts").contains("tv_duration: 10 min\n"));

        clean(Robot801.MAP2 * 2, 99, "");
        // A pull down refreshes; the new 99 record appears first, so the list runs newest first.
        phone.act("drag refreshLayout 100 20 100 300");
        assertEquals("99 m²", phone.text("tv_area"));
        list.scrollToPosition(199);
        phone.act("wait 100");
        phone.act("drag refreshLayout 100 300 100 20");
        assertEquals(204, list.getAdapter().getItemCount());

        list.scrollToPosition(203);
        phone.act("wait 100");
        // The last row is the MAP1 record: reason 2 shows as Schedule and 3 as Button on the
        // robot.
        phone.act("tap rl_content " + (phone.views("rl_content").size() - 1));
        assertTrue(phone.act("texts").contains("tv_start_reason_text: Schedule\n-: Stopped by: \ntv_stop_reason_text: Button on the robot\n"));
        for (Graph g : Robot801.map(phone).getGraphs()) {
            assertTrue(g instanceof SaveMapGraph && g.getWidth() == 20 && g.getHeight() == 10);
        }
    }
}
