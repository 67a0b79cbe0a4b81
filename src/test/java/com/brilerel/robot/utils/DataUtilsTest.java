/*
 * Checks three DataUtils decoders built on big-endian Base64 buffers. decodeSaveMapData takes an
 * array of chunk strings and optional flags and fills a SaveMapData with grid runs, bounds, doors,
 * rooms, road and charger. decodeRealTime first builds a RealMapData and then appends further
 * records into that same object. encodeSaveMap, decodeSaveMap and isSaved work on lists of 4-byte
 * map ids.
 */
package com.brilerel.robot.utils;

import android.util.Base64;

import com.brilerel.robot.entity.SaveMapData;
import com.brilerel.robot.entity.map.RealMapData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The X801 saved-map chunks, live-map records and saved-map id list. */
@RunWith(RobolectricTestRunner.class)
public class DataUtilsTest {

    private static String b64(int... bytes) {
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < b.length; i++) b[i] = (byte) bytes[i];
        return Base64.encodeToString(b, Base64.NO_WRAP);
    }

    @Test
    public void savedMapChunksGiveGridDoorsRoomsRoadAndCharger() {
        String grid = b64(1, 0xFF, 0xF6, 0, 5, 0, 4, 0, 2, 200, 0, 1, 0x2C); // from (-10, 5), 4 wide: 200 barrier, 300 % 256 clean
        String empty = b64(1, 0, 0, 0, 0, 0, 0, 0, 1, 4);                    // a header with no width: only its runs count
        String doors = b64(9, 1, 1, 0, 0, 0, 1, 0, 0, 0xFF, 0xFF);             // one door (0, 1)-(0, -1)
        String rooms = b64(4, 0, 0, 0, 2, 0, 4, 0, 0);                        // room 2 at (4, 0)
        String road = b64(2, 0, 1, 0, 2, 0xFF, 0xFF, 0, 0);                   // (1, 2), (-1, 0)
        String charger = b64(5, 0, 0, 0xFF, 0xFC);
        // With both flags true the road and charger chunks are read; the two-argument call below,
        // with false, leaves both null.
        SaveMapData map = DataUtils.decodeSaveMapData(new String[]{empty, grid, doors, rooms, road, charger}, true, true);
        assertEquals("-10 5 4", map.getStartX() + " " + map.getStartY() + " " + map.getWidth());
        assertEquals(Arrays.asList(1, 4, 2, 200, 1, 44), map.getMapData());
        assertEquals("(200 + 44 + 4) / 4 rounded up", 62, map.getHeight());
        // The door (0, 1) to (0, -1) prints as [0,-6] to [0,6], which matches x times 6 and y
        // times -6.
        assertEquals("startPoint: [0,-6]  endPoint: [0,6]", map.getDoorData().get(0).toString());
        assertEquals("2 4", map.getCheckPoints().get(0).getId() + " " + map.getCheckPoints().get(0).getX());
        // Road points and the charger are not scaled: (1, 2) stays as it is, and the charger's
        // 0xFFFC reads as y -4.
        assertEquals("[Point(1, 2), Point(-1, 0)]", map.getRoadData().toString());
        assertEquals(-4, map.getChargePoint().getY());

        SaveMapData plain = DataUtils.decodeSaveMapData(new String[]{grid, road, charger, b64(9, 0x80)}, false);
        assertNull(plain.getRoadData());
        assertNull(plain.getChargePoint());
        assertEquals("a count of 0x80 reads negative: no doors", 0, plain.getDoorData().size());
        assertNull(DataUtils.decodeSaveMapData(new String[0]));
    }

    @Test
    public void liveRecordsKeepWallsRoadAndDoorsAndWidenTheBounds() {
        // Each record is 5 bytes: a signed 16-bit x, a signed 16-bit y and a type byte. The
        // dropped record at y -256 does not widen the bounds, so minY stays 0.
        RealMapData live = DataUtils.decodeRealTime(b64(0, 1, 0, 2, 4, 0, 9, 0, 9, 0, 0xFF, 0xF0, 0, 0, 1, 0, 3, 0xFF, 0, 2, 0, 4, 0, 4, 3));
        // (1, 2) road; (9, 9) unknown, bounds only; (-16, 0) cleaned, bounds only; y = -256 dropped; (4, 4) door
        assertEquals("1 1 -16 9 0 9", live.getPoints().size() + " " + live.getDoorPoints().size() + " "
                + live.getMinX() + " " + live.getMaxX() + " " + live.getMinY() + " " + live.getMaxY());
        // Appending into the same object adds the wall (5, 5) to the points and the door (6, 6) to
        // the doors.
        DataUtils.decodeRealTime(live, b64(0, 5, 0, 5, 2, 0, 6, 0, 6, 3));
        assertEquals("doors stay unless the first record is one", "2 2", live.getPoints().size() + " " + live.getDoorPoints().size());
        // This time the first record is a door, so the old doors are replaced and only (7, 7) is
        // left.
        DataUtils.decodeRealTime(live, b64(0, 7, 0, 7, 3));
        assertEquals(1, live.getDoorPoints().size());
    }

    @Test
    public void savedMapIdsAreFourByteEntries() {
        String ids = DataUtils.encodeSaveMap(Arrays.asList(1714557600L, 0L, 3000000000L));
        // 3000000000 does not fit a signed 32-bit int, so it reads back as 3000000000 - 2^32 =
        // -1294967296.
        assertEquals(Arrays.asList(1714557600L, 0L, 3000000000L - (1L << 32)), DataUtils.decodeSaveMap(ids));
        assertEquals("a trailing partial id is left out", 1, DataUtils.decodeSaveMap(b64(0, 0, 0, 7, 1, 2)).size());
        ids = DataUtils.encodeSaveMap(Arrays.asList(0L, 1714557600L));
        // The id sits in the second 4-byte entry, so isSaved gives 2; an id that is not there
        // gives -1.
        assertEquals(2, DataUtils.isSaved(ids, 1714557600));
        assertEquals(-1, DataUtils.isSaved(ids, 7));
        assertEquals("", DataUtils.encodeSaveMap(null));
    }
}
