/*
 * Runs under Robolectric so that android.util.Base64 does real work while fixtures are built from
 * raw byte values. The first test round-trips walls, zones and cleaning areas through DataUtils:
 * it encodes them to JSON, then decodes the Base64 strings back. The second decodes saved-map
 * headers, packed charger points and saved-map slots from fixed bytes and traces the expected
 * numbers. The third drives RealMapDataUtils through its static fields and a callback, so these
 * tests depend on that shared state and on the order of calls.
 */
package com.brilerel.robot.utils;

import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.brilerel.robot.entity.ForbiddenInfo;
import com.brilerel.robot.entity.HistoryInfo901;
import com.brilerel.robot.entity.VirTualInfo;
import com.brilerel.robot.request.response.MyResponseImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The X901 codecs: walls, zones and areas; saved maps and the charger; joining live map packs. */
@RunWith(RobolectricTestRunner.class)
public class DataUtils901Test {

    /**
     * Each int is cast to a byte, keeping its low 8 bits, so 255 and 0xFF both become -1. NO_WRAP
     * keeps the output on one line, which lets it sit inside the JSON literals built below.
     */
    private static String b64(int... bytes) {
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < b.length; i++) b[i] = (byte) bytes[i];
        return Base64.encodeToString(b, Base64.NO_WRAP);
    }

    @Test
    public void wallsZonesAndAreasRoundTripInMapCoordinates() {
        VirTualInfo wall = new VirTualInfo();
        wall.setVirData(new int[]{850, 550, 700, 900});
        String walls = DataUtils.encodeVirData(new ArrayList<>(Arrays.asList(wall))).getString("VirtualWallData");
        // One wall of four values encodes to 120 bytes.
        assertEquals(120, Base64.decode(walls, Base64.DEFAULT).length);
        assertArrayEquals(new int[]{850, 550, 700, 900}, DataUtils.decodeVirData(walls, false).get(0).getVirData());
        // Encoding null still gives a decodable string, and that string yields an empty list
        // rather than null.
        assertEquals(0, DataUtils.decodeVirData(DataUtils.encodeVirData(null).getString("VirtualWallData"), false).size());

        ForbiddenInfo zone = new ForbiddenInfo();
        zone.setFbdType(1);
        zone.setFbdData(new int[]{740, 760, 740, 700, 800, 700, 800, 760});
        String zones = DataUtils.encodeFbdData(new ArrayList<>(Arrays.asList(zone, zone))).getString("ForbiddenAreaData");
        // The same zone is encoded twice and the second one is read back, so the decoder must step
        // to the right offset rather than only parse the first record.
        ForbiddenInfo decoded = DataUtils.decodeFbdData(zones, false).get(1);
        assertEquals(1, decoded.getFbdType());
        assertArrayEquals(zone.getFbdData(), decoded.getFbdData());

        JSONObject area = DataUtils.encodeWhgData(new ArrayList<>(Arrays.asList(zone))).getJSONObject("CleanAreaData");
        assertArrayEquals(zone.getFbdData(), DataUtils.decodeWhgData(area.getString("AreaData"), false, 0).get(0).getFbdData());
        // An empty area list encodes to "", not to an empty buffer.
        assertEquals("", DataUtils.endcodeWhgDataString(new ArrayList<>()));
    }

    @Test
    public void savedMapsChargerAndSlotsDecode() {
        // The map bytes decode to maxX 850, maxY 950 and minY 900. The bytes 12, 3, 1, 255 become
        // the type list, with 255 read unsigned, and the last byte 7 is left out. The charger
        // bytes 0xFF9C, 0x0014 are x -100 and y 20, which give (650, 730).
        HistoryInfo901 map = DataUtils.decodeHistoty901(b64(1, 0, 0, 100, 0, 200, 0, 50, 12, 3, 1, 255, 7), b64(0xFF, 0x9C, 0, 20));
        assertEquals("850 950 900 [12, 3, 1, 255] 650 730", map.getMaxX() + " " + map.getMaxY() + " " + map.getMinY() + " "
                + map.getTypeList() + " " + map.getChargeP().x + " " + map.getChargeP().y);
        // With a leading 2 instead of 1 and an empty charger string, the type list is empty even
        // though bytes follow the header.
        assertEquals(0, DataUtils.decodeHistoty901(b64(2, 0, 0, 100, 0, 200, 0, 50, 12, 3), "").getTypeList().size());

        // x goes in the high 16 bits and y in the low 16 bits as two's complement. Here (-10, -20)
        // gives Point(740, 770); the earlier (-100, 20) gave (650, 730), so both match 750 + x and
        // 750 - y.
        JSONObject charger = JSONObject.parseObject("{\"ChargerPoint\":{\"value\":{\"DisplaySwitch\":1,\"Piont\":" + ((-10 << 16) | (-20 & 0xFFFF)) + "}}}");
        assertEquals(new com.brilerel.robot.entity.Point(740, 770), DataUtils.decodeChargePosition(charger));
        charger.getJSONObject("ChargerPoint").getJSONObject("value").put("Piont", 0);
        assertNull(DataUtils.decodeChargePosition(charger));
        // Both the value 0 and the point (1500, 0) decode to null.
        charger.getJSONObject("ChargerPoint").getJSONObject("value").put("Piont", 1500 << 16);
        assertNull(DataUtils.decodeChargePosition(charger));

        String slots = b64(0, 0, 0, 0, 0x6B, 0x23, 0x82, 0x84);
        // The slots are two big-endian 4-byte ids, 0 and 0x6B238284. A match in the second entry
        // gives 2, and no match gives -1.
        assertEquals(2, DataUtils.isSaved(slots, 0x6B238284));
        assertEquals(-1, DataUtils.isSaved(slots, 5));
    }

    @Test
    public void liveMapPacksJoinByUpdateTime() {
        JSONObject pack = JSONObject.parseObject("{\"MapData1\":\"" + b64(1, 2) + "\",\"MapData2\":\"\",\"MapData8\":\"" + b64(3) + "\"}");
        // The non-empty MapData parts are joined in key order, skipping the empty MapData2. With
        // no MapData key at all the result is null, not an empty array.
        assertArrayEquals(new byte[]{1, 2, 3}, RealMapDataUtils.decodeSlamByte(pack, new ArrayList<>()));
        assertNull(RealMapDataUtils.decodeSlamByte(new JSONObject(), new ArrayList<>()));

        HashMap<String, byte[]> done = new HashMap<>();
        RealMapDataUtils.DecodeDataCallBack callback = new RealMapDataUtils.DecodeDataCallBack() {
            @Override
            public void getMapDone(HashMap<String, byte[]> maps) {
                done.putAll(maps);
            }

            @Override
            public void decodeSuccess() {
            }
        };
        // slamByteHm, mapKey and intStart are static, so they are reset here so that the result
        // comes only from these packs.
        RealMapDataUtils.slamByteHm.clear();
        RealMapDataUtils.mapKey = "RealMapData_1";
        RealMapDataUtils.intStart = 100;
        MyResponseImpl response = new MyResponseImpl();
        String first = "{\"UpdateTime\":200,\"PackId\":65537,\"MapData1\":\"" + b64(1, 1, 1, 1, 1, 1, 1, 1, 9) + "\"}";
        String second = "{\"UpdateTime\":200,\"PackId\":131074,\"MapData1\":\"" + b64(2, 2, 2, 2, 2, 2, 2, 2, 8, 7) + "\"}";
        String older = "{\"UpdateTime\":150,\"PackId\":196609,\"MapData1\":\"" + b64(5) + "\"}";
        response.setData("{\"items\":[{\"data\":" + first + "},{\"data\":" + second + "},{\"data\":" + older + "}]}");
        callback.onSuccess(response);
        // Both packs at UpdateTime 200 are joined: the second pack's ten bytes come first, then
        // the first pack's last byte 9. The pack at UpdateTime 150 leaves no trace, since byte 5
        // is absent.
        assertArrayEquals(new byte[]{2, 2, 2, 2, 2, 2, 2, 2, 8, 7, 9}, RealMapDataUtils.slamByteHm.get("RealMapData_1"));
        RealMapDataUtils.intStart = 300;
        response.setData("{\"items\":[{\"data\":" + first + "}]}");
        callback.onSuccess(response);
        // Moving intStart to 300 and sending the first pack again still does not call getMapDone.
        assertEquals(0, done.size());
        response.setData("{\"items\":[]}");
        callback.onSuccess(response);
        // A response with no items is what makes getMapDone hand over the 11-byte entry under the
        // map key.
        assertEquals(11, done.get("RealMapData_1").length);
    }
}
