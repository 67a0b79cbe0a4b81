/*
 * Checks the clean-history list and its detail map screens for a robot driven by Robot420.
 * CleanHistory reports are pushed into the phone, the list is opened through the map screen's
 * settings, and a record is tapped to open its detail screen. The colours helper collects every
 * colour drawn in that screen's map bitmap, so the tests can require both map colours to appear.
 * Two map encodings are covered: a packed two-bit grid split over several packs, and a run-length
 * form that is used once the bound product key selects the x450 detail screen.
 */
package com.brilerel.robot.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The registered robot's clean records (its CleanHistory timeline), opened from its settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryActivity_Test {

    /**
     * Builds one report line for robot r1 that carries a CleanHistory object. PackId and PackNum
     * let one record's map span several packs: ids 1 and 2 of num 2 belong together.
     */
    private static String pack(long start, int id, int num, String map, int seconds, int area) {
        return "report r1 {\"CleanHistory\":{\"StartTime\":" + start + ",\"PackId\":" + id + ",\"PackNum\":" + num
                + ",\"CleanMapData\":\"" + map + "\",\"CleanTotalTime\":" + seconds + ",\"CleanTotalArea\":" + area + "}}";
    }

    /** The colours drawn in the detail screen's map. */
    private static Set<Integer> colours(Robot420 robot) {
        // The detail screen's first image_map view must hold a BitmapDrawable, or the casts throw.
        Bitmap map = ((BitmapDrawable) ((ImageView) robot.phone.views("image_map").get(0)).getDrawable()).getBitmap();
        Set<Integer> found = new HashSet<>();
        // Reads every pixel, so the cost is width times height; the set keeps each colour once.
        for (int x = 0; x < map.getWidth(); x++) {
            for (int y = 0; y < map.getHeight(); y++) found.add(map.getPixel(x, y));
        }
        return found;
    }

    @Test
    public void theRecordsListJoinedByStartTimeAndOneOpensItsMap() {
        Robot420 robot = new Robot420("{\"WorkMode\":2}", true);
        // 2-byte header (its second byte: bytes per line), then 2-bit cells: 1 cleaned, 2 not cleaned
        robot.phone.act(pack(1700000000, 1, 2, "AAJVVVWlVlU=", 1200, 2550));
        // This pack has the same StartTime as the first one. The list still shows a single entry
        // with 25.5 m² and 20 min, so time and area are not added across packs.
        robot.phone.act(pack(1700000000, 2, 2, "AAJVVVlV", 1200, 2550));
        // A later StartTime with a single pack forms the second record.
        robot.phone.act(pack(1700100000, 1, 1, "AAJVVVlV", 600, 1000));
        // The history list is reached from the map screen's settings, then rl_history.
        robot.openMap().phone.act("tap image_setting");
        robot.phone.act("tap rl_history");
        String list = robot.phone.act("texts");
        SimpleDateFormat at = new SimpleDateFormat("MM/dd HH:mm");
        // The expected text uses the JVM's default time zone and the list's pattern. Epoch seconds
        // are multiplied by 1000 for Date. The space is replaced so that date and time fall on the
        // tv_date and tv_time lines.
        String newer = at.format(new Date(1700100000000L)).replace(" ", "\ntv_time: ");
        String older = at.format(new Date(1700000000000L)).replace(" ", "\ntv_time: ");
        // Newer record first: 1000 / 100 gives 10.0 m² and 600 s / 60 gives 10 min. Older record:
        // 2550 gives 25.5 m² and 1200 s gives 20 min.
        assertTrue(list, list.contains("tv_date: " + newer + "\ntv_area: 10.0 m²\ntv_duration: 10 min\n"
                + "tv_date: " + older + "\ntv_area: 25.5 m²\ntv_duration: 20 min\n"));
        // The second rl_content row is, in the order asserted above, the older record whose map
        // was split over two packs.
        assertEquals("> HistoryDetailActivity\n", robot.phone.act("tap rl_content 1"));
        Set<Integer> drawn = colours(robot);
        // Both colours must be present; a map drawn with only one kind of cell fails.
        assertTrue(drawn.contains(Color.parseColor("#00BDB5")) && drawn.contains(Color.parseColor("#9F5948")));
    }

    @Test
    public void aW450RecordOpensItsRunLengthMap() {
        Robot420 robot = new Robot420("{\"WorkMode\":2}", true);
        // type 1, origin (0, 0), rows of 4 cells, then (colour, count, -) runs: 6 cleaned, 2 obstacle, 4 cleaned
        robot.phone.act(pack(1700000000, 1, 1, "AQAAAAAABAABBgACAgABBAA=", 60, 100));
        // Binding this product key changes which detail screen a record opens. The history list is
        // then opened directly rather than through settings.
        robot.openMap().phone.act("pref ProductKeyBind a2dnJAlNvv0");
        robot.phone.act("open HistoryActivity_");
        // With a single record, the tap needs no row index.
        assertEquals("> HistoryDetailActivity_x450\n", robot.phone.act("tap rl_content"));
        Set<Integer> drawn = colours(robot);
        assertTrue(drawn.contains(Color.parseColor("#00BDB5")) && drawn.contains(Color.parseColor("#9F5948")));
    }
}
