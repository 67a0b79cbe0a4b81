/*
 * Fetches timeline records of map data for a device and rebuilds map byte arrays from them.
 * getRealMapData writes the start threshold, key and finish flag into static fields, then sends a
 * timeline request whose response reaches a DecodeDataCallBack. Its onSuccess selects related
 * records and decodes each record's Base64 chunks through decodeSlamByte. It joins the results,
 * stores them in slamByteHm under mapKey and calls decodeSuccess. A response with no items instead
 * calls getMapDone with everything collected so far, and all state is static and shared between
 * the request and its callback.
 */
package com.brilerel.robot.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brilerel.robot.request.SendRequest;
import com.brilerel.robot.request.request.MyRequestBuilder;
import com.brilerel.robot.request.response.MyResponse;
import com.brilerel.robot.request.response.RequestCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RealMapDataUtils {
    public static final String TAG = RealMapDataUtils.class.getSimpleName();
    /**
     * Assembled maps keyed by mapKey; entries accumulate across requests and nothing in this class
     * removes them, so a later result for the same key replaces the earlier one.
     */
    public static HashMap<String, byte[]> slamByteHm = new HashMap<>();
    public static String mapKey;
    public static long startTime;
    /**
     * Scratch list of decoded chunks; onSuccess clears it before each decodeSlamByte call because
     * that method only appends to it.
     */
    public static ArrayList<byte[]> realMaplist = new ArrayList<>();
    /**
     * Threshold compared with the reference record's update time; only responses newer than it are
     * decoded.
     */
    public static int intStart;
    /**
     * Reset to false when a request starts and set to true at the end of decodeSlamByte; onSuccess
     * calls decodeSuccess only when it is true.
     */
    public static boolean isfinish;

    /**
     * The statics are written before the request is sent because the callback reads intStart and
     * mapKey when the response arrives; the key is also sent as the request identifier.
     */
    public static void getRealMapData(String iotId, String key, long start, long end, int startInt, DecodeDataCallBack callback) {
        intStart = startInt;
        isfinish = false;
        mapKey = key;
        requestRealMapData(iotId, mapKey, start, end, callback);
    }


    public static void requestRealMapData(String iotId, String indefier, long start, long end, RequestCallback callback) {

        //封装请求数据
        Map<String, Object> params = new HashMap<>();
        params.put("identifier", indefier);
        params.put("start", start);
        params.put("end", end);
        // At most 200 records per request, in descending order; onSuccess takes record 0 as the
        // reference that the other records are matched against.
        params.put("limit", 200);
        params.put("order", "desc");

        //发送请求
        SendRequest.send(new MyRequestBuilder().addIotId(iotId).addPath(Constants_.PATH_TIMELINE_GET).addIPAVersion(Constants_.API_VERSION_1_0_0).addItems(params).build(), callback);
    }


    /**
     * Decodes the Base64 values stored under KEY_MapData with suffixes 1 to 8, appending each
     * non-empty one to maplist and summing their lengths in count. Missing or empty keys are
     * skipped; if none held data, maplist stays empty and null is returned.
     */
    public static byte[] decodeSlamByte(JSONObject jsonObject, ArrayList<byte[]> maplist) {
        byte[] sum = null;

        int count = 0;
        for (int i = 1; i < 9; i++) {
            String key = Constants_.KEY_MapData + i;
            if (jsonObject.containsKey(key)) {
                String data = jsonObject.getString(key);
                if (!TextUtils.isEmpty(data)) {
                    byte[] bytes = Base64.decode(data, Base64.DEFAULT);
                    count = count + bytes.length;
                    maplist.add(bytes);
                }
            }


            //整合数据
            if (i == 8 && maplist.size() > 0) {

                sum = new byte[count];
                int bytesNum = 0;
                int listsize = maplist.size();
                for (int j = 0; j < listsize; j++) {
                    byte[] entry1 = maplist.get(j);
                    if (j == 0) {
                        System.arraycopy(entry1, 0, sum, 0, entry1.length);
                    } else {
                        System.arraycopy(entry1, 0, sum, bytesNum, entry1.length);
                    }
                    bytesNum += entry1.length;
                }

                // Only arrays under 3000 bytes are logged byte by byte; larger ones are logged by
                // size only.
                if (sum.length < 3000) {
                    StringBuilder builder = new StringBuilder();
                    int sumsize = sum.length;
                    for (int j = 0; j < sumsize; j++) {
                        builder.append(sum[j]).append(",");
                    }
                    MyLog.e(TAG, "test map getSlamData sb===:" + sum.length + "," + builder.toString());
                }

                MyLog.e(TAG, "test map getSlamData String===:" + sum.length + "," + count + "," + maplist.size());
            }
        }

        // Set after every call, whether or not any chunk was found.
        isfinish = true;
        return sum;
    }

    /**
     * Callback for the timeline request: subclasses supply getMapDone and decodeSuccess, while
     * onSuccess does the selection, decoding and joining.
     */
    public static abstract class DecodeDataCallBack implements RequestCallback {

        @Override
        public void onSuccess(MyResponse response) {

            MyLog.e(TAG, "test map getRealMapData object===:" + response.getData().toString());
            JSONObject jsonObject = JSONObject.parseObject(response.getData().toString());
            if (jsonObject == null) {
                MyLog.e(TAG, "dsfadf data is null:");
                return;
            }

            // Records present: decode the reference set. Key absent or array empty: finish through
            // getMapDone in the else branch.
            if (jsonObject.containsKey(Constants_.KEY_ITEMS) && !jsonObject.getJSONArray(Constants_.KEY_ITEMS).isEmpty()) {
                JSONArray jsonArray = jsonObject.getJSONArray(Constants_.KEY_ITEMS);

                if (jsonArray.size() > 0) {

                    //第一次请求的数据
                    ArrayList<JSONObject> list = new ArrayList<>();
                    JSONObject dataObject = jsonArray.getJSONObject(0).getJSONObject(Constants_.KEY_DATA);
                    int updateTime = dataObject.getIntValue(Constants_.KEY_UpdateTime);
                    int Packid = dataObject.getIntValue("PackId");

                    // map_id is the high 16 bits of PackId and packId the low 16; 0x00030002 gives
                    // map_id 3 and packId 2. The shift is arithmetic, so a negative PackId gives a
                    // negative map_id.
                    int map_id = Packid >> 16;
                    short packId = (short) Packid;

                    MyLog.e(TAG, "test two map yuanshi shujv:" + updateTime + "," + intStart + "," + slamByteHm.size() + "," + Packid + "," + map_id + "," + packId + "," + mapKey);


                    // Records not newer than intStart are ignored entirely: neither decodeSuccess
                    // nor getMapDone is called.
                    if (updateTime > intStart) {

                        ArrayList<byte[]> mapList = new ArrayList<>();
                        list.add(dataObject);
                        int len = jsonArray.size();
                        // Adds each later record that has the reference's update time and whose
                        // map id differs from that of the record added last; with map ids 1, 1, 2,
                        // 1 the second record is skipped and the third and fourth are added.
                        for (int i = 1; i < len; i++) {
                            JSONObject dataObject1 = jsonArray.getJSONObject(i).getJSONObject(Constants_.KEY_DATA);

                            int updateTime1 = dataObject1.getIntValue(Constants_.KEY_UpdateTime);
                            int Packid1 = dataObject1.getIntValue("PackId");
                            int map_id1 = Packid1 >> 16;

                            if (updateTime1 == updateTime && packId == packId && map_id1 != map_id) {
                                list.add(dataObject1);
                                map_id = map_id1;
                            }
                        }


                        int lists = list.size();
                        // Records are decoded in reverse order of collection, so the last one
                        // collected comes first in mapList.
                        for (int i = lists - 1; i >= 0; i--) {
                            realMaplist.clear();
                            JSONObject obj = list.get(i);
                            byte[] slamData = decodeSlamByte(obj, realMaplist);
                            if (slamData != null) {
                                mapList.add(slamData);
                            }
                        }


                        if (mapList.size() > 0) {

                            // Joined size is the first piece in full plus every later piece minus
                            // its first 8 bytes; pieces of 1000, 600 and 600 bytes give 1000 + 592
                            // + 592 = 2184. Every later piece must therefore be at least 8 bytes
                            // long.
                            int nums = 0;
                            int lens = mapList.size();
                            for (int j = 0; j < lens; j++) {
                                byte[] entry1 = mapList.get(j);
                                if (j == 0) {
                                    nums += entry1.length;
                                } else {
                                    nums += (entry1.length - 8);
                                }
                            }

                            byte[] bs = new byte[nums];

                            int bytesNum = 0;
                            // Copies in the same order, skipping the leading 8 bytes of every
                            // piece after the first, so the offsets match the size computed above.
                            for (int j = 0; j < lens; j++) {
                                byte[] entry1 = mapList.get(j);

                                if (j == 0) {
                                    System.arraycopy(entry1, 0, bs, 0, entry1.length);
                                    bytesNum += entry1.length;
                                } else {
                                    System.arraycopy(entry1, 8, bs, bytesNum, entry1.length - 8);
                                    bytesNum += entry1.length - 8;
                                }
                            }

                            if (bs.length > 0) {
                                // Stored under the key captured when the request started,
                                // replacing any earlier map for it.
                                slamByteHm.put(mapKey, bs);
                                MyLog.e(TAG, "test two map slamByteHm slamByteHm:" + mapKey + "," + bs.length);
                            }
                        }

                        // The reference record is always in list, so decodeSlamByte has run at
                        // least once by here and isfinish is true.
                        if (isfinish) {
                            decodeSuccess();
                        }

                    }
                }
            } else {
                // A response without items ends the sequence, and every map collected so far is
                // handed over.
                getMapDone(slamByteHm);
                MyLog.e(TAG, "test two map getMapTimeLine getMapDone:" + slamByteHm.size());
            }
        }

        /**
         * Receives the shared slamByteHm itself, holding every map stored so far.
         */
        public abstract void getMapDone(HashMap<String, byte[]> slamBite);

        public abstract void decodeSuccess();


        @Override
        public void onFailure(Exception exception) {

        }
    }
}
