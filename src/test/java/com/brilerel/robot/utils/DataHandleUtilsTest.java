/*
 * Checks the Base64 codecs in DataHandleUtils by round trips and by decoding hand-built byte
 * records. rect and b64 build the inputs. Each test covers ordinary values and edges: numbers past
 * 16 bits, short or truncated data, null input and points at the origin.
 */
package com.brilerel.robot.utils;

import android.graphics.Point;
import android.util.Base64;

import com.brilerel.robot.entity.map.Line;
import com.brilerel.robot.entity.map.Rectangle;
import com.brilerel.robot.entity.map.SaveMapInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The X801 codecs of walls, zones, the cleaning area, the saved-map info and the room commands. */
@RunWith(RobolectricTestRunner.class)
public class DataHandleUtilsTest {

    /**
     * xy holds A, B, C and D as eight ints in x, y order; fewer than eight throws.
     */
    private static Rectangle rect(int type, int... xy) {
        Rectangle r = new Rectangle();
        r.setType(type);
        r.setPointA(new Point(xy[0], xy[1]));
        r.setPointB(new Point(xy[2], xy[3]));
        r.setPointC(new Point(xy[4], xy[5]));
        r.setPointD(new Point(xy[6], xy[7]));
        return r;
    }

    /**
     * Keeps the low 8 bits of each int, so 0xFF becomes byte -1; NO_WRAP keeps the text on one
     * line.
     */
    private static String b64(int... bytes) {
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < b.length; i++) b[i] = (byte) bytes[i];
        return Base64.encodeToString(b, Base64.NO_WRAP);
    }

    @Test
    public void wallsAndZonesSurviveARoundTripWithin16Bits() {
        // -300 fits a signed 16-bit value; 70000 does not, and comes back as 70000 - 65536 = 4464.
        String walls = DataHandleUtils.encodeVirtualWallData(Arrays.asList(
                new Line(new Point(-8, 3), new Point(-8, -300)), new Line(new Point(70000, 0), new Point(1, 2))));
        List<Line> back = DataHandleUtils.decodeVirtualWallData(walls);
        assertEquals("startPoint: [-8,3]  endPoint: [-8,-300]", back.get(0).toString());
        assertEquals("70000 keeps its low 16 bits", 4464, back.get(1).getStartPoint().x);
        assertEquals("", DataHandleUtils.encodeVirtualWallData(null));
        // a trailing partial record is left out
        byte[] more = Arrays.copyOf(Base64.decode(walls, Base64.DEFAULT), 30);
        assertEquals(2, DataHandleUtils.decodeVirtualWallData(Base64.encodeToString(more, Base64.NO_WRAP)).size());

        // The second zone's type 0x01020304 checks that the type keeps all four of its bytes.
        String zones = DataHandleUtils.encodeForbiddenData(Arrays.asList(rect(1, 2, 2, 7, 2, 7, -2, 2, -2), rect(0x01020304, 0, 0, 1, 0, 1, 1, 0, 1)));
        List<Rectangle> z = DataHandleUtils.decodeForbiddenData(zones);
        assertEquals("1 7 -2", z.get(0).getType() + " " + z.get(0).getPointC().x + " " + z.get(0).getPointC().y);
        assertEquals(0x01020304, z.get(1).getType());
        // Nineteen zero bytes are shorter than one zone record, so nothing is decoded.
        assertEquals(0, DataHandleUtils.decodeForbiddenData(b64(new int[19])).size());
    }

    @Test
    public void theCleaningAreaIsSixteenBytesAndEmptyAtTheOrigin() {
        // The area comes back with type 3 whatever type went in (0 here), and with its corners.
        Rectangle area = DataHandleUtils.decodeSelectArea(DataHandleUtils.encodeSelectArea(rect(0, 2, 2, 7, 2, 7, -2, 2, -2)));
        assertEquals("3 7 -2", area.getType() + " " + area.getPointC().x + " " + area.getPointC().y);
        // With A and D both at the origin, decoding gives null.
        assertNull("A and D at the origin", DataHandleUtils.decodeSelectArea(DataHandleUtils.encodeSelectArea(rect(0, 0, 0, 5, 5, 5, 5, 0, 0))));
        // Fifteen bytes, one short of sixteen, also decode to null.
        assertNull(DataHandleUtils.decodeSelectArea(b64(new int[15])));
        assertEquals("", DataHandleUtils.encodeSelectArea(null));
    }

    @Test
    public void mapInfoGivesChargerRoomsWallsAndDoorsAsFarAsItGoes() {
        // Charger x and y are signed 16-bit big-endian, so FF FE reads as -2; the next byte is the
        // room count.
        int[] info = {0, 1, 0xFF, 0xFE, 1, // charger (1, -2), one room
                0x80, 0, 0, 1, 0, 5, 0xFF, 0xFB, 0, 2, 0, 1, 0, 2, 0, 3, 0, 4, // room id, (5, -5), two wall points
                1, 9, 0, 0, 0, 1, 0, 0, 0xFF, 0xFF}; // door 9 from (0, 1) to (0, -1)
        // The data is split over three strings, one of them empty, and decodes as if joined.
        SaveMapInfo whole = DataHandleUtils.decodeSaveMapDataInfo(new String[]{b64(Arrays.copyOf(info, 12)), "", b64(Arrays.copyOfRange(info, 12, info.length))});
        assertEquals("1 -2", whole.getChargePoint().getX() + " " + whole.getChargePoint().getY());
        assertEquals(0x80000001, whole.getRooms().get(0).getId());
        assertEquals("5 -5", whole.getRooms().get(0).getX() + " " + whole.getRooms().get(0).getY());
        assertEquals("[Point(1, 2), Point(3, 4)]", whole.getWalls().get(0x80000001).toString());
        Line door = whole.getDoors().get(0);
        assertEquals("9 startPoint: [0,1]  endPoint: [0,-1]", door.getId() + " " + door);

        // Dropping the last byte cuts the door record short, so doors is null while the room is
        // kept.
        SaveMapInfo noDoors = DataHandleUtils.decodeSaveMapDataInfo(new String[]{b64(Arrays.copyOf(info, info.length - 1))});
        assertEquals(1, noDoors.getRooms().size());
        assertNull(noDoors.getDoors());
        // Twenty bytes stop inside the room's walls, so rooms is null but the charger is still
        // read.
        SaveMapInfo noRooms = DataHandleUtils.decodeSaveMapDataInfo(new String[]{b64(Arrays.copyOf(info, 20))});
        assertNull(noRooms.getRooms());
        assertEquals(-2, noRooms.getChargePoint().getY());
        // Two bytes with a null second string give no result at all.
        assertNull(DataHandleUtils.decodeSaveMapDataInfo(new String[]{b64(1, 2), null}));
    }

    @Test
    public void aDivideLineIsSentWithItsRoom() {
        Line cut = new Line(new Point(-5, -4), new Point(-5, 5));
        // Room 513 = 0x0201 is sent as four bytes 0 0 2 1, then the line's coordinates as signed
        // 16-bit big-endian, -5 becoming FF FB, printed as -1 -5.
        assertEquals(Arrays.toString(new byte[]{0, 0, 2, 1, -1, -5, -1, -4, -1, -5, 0, 5}),
                Arrays.toString(Base64.decode(DataHandleUtils.encodeAddRoom(513, cut), Base64.DEFAULT)));
        // Room 0 or a null point yields an empty string.
        assertEquals("", DataHandleUtils.encodeAddRoom(0, cut));
        assertEquals("", DataHandleUtils.encodeAddRoom(1, new Line(null, new Point(1, 1))));
    }
}
