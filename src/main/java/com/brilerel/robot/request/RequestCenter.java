/*
 * Static entry points that turn device operations into IoT API requests for one device iotId. Each
 * method picks an API path and version and fills a parameter map. It then hands a MyRequest to
 * SendRequest.send, which reports to the given RequestCallback. Most methods build that request
 * with MyRequestBuilder; getRealTimeMap uses a TimeLineRequestImpl. getSelectMap chains two calls:
 * it reads clean start times first and asks for clean history only after that answer arrives. No
 * state is kept between calls.
 */
package com.brilerel.robot.request;

import com.brilerel.robot.entity.CleanStartTime;
import com.brilerel.robot.request.request.MyRequestBuilder;
import com.brilerel.robot.request.request.TimeLineRequestImpl;
import com.brilerel.robot.request.response.HistoryStartTimeCallback;
import com.brilerel.robot.request.response.RequestCallback;
import com.brilerel.robot.utils.Constants_;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 网络请求中心
 */

public class RequestCenter {

    /**
     * Parameter keys and sort values shared by the timeline queries below; start and end carry
     * millisecond bounds, and order takes desc or asc.
     */
    private static final String KEY_START = "start";
    private static final String KEY_END = "end";
    private static final String LIMIT = "limit";
    private static final String KEY_ORDER = "order";
    private static final String DESC = "desc";
    private static final String ASC = "asc";
    public static final String TAG = RequestCenter.class.getSimpleName();

    //openapi
    private static final String PAGE_SIZE = "pageSize";
    private static final String PAGE_NO = "pageNo";

    /**
     * 批量获取属性值
     *
     * @param iotId           Aliyun 的云平台中将每个设备定义的一个全局唯一标识符
     * @param requestCallback 获得属性值
     */
    public static void getProperties(String iotId, RequestCallback requestCallback) {
        String KEY_API_VERSION = Constants_.API_VERSION_1_0_2;
        String KEY_PATH = Constants_.PATH_GET_PROPERTIES;
        SendRequest.send(
                new MyRequestBuilder()
                        .addIotId(iotId)
                        .addPath(KEY_PATH)
                        .addIPAVersion(KEY_API_VERSION).build()
                , requestCallback);
    }

    /**
     * 获取事件
     *
     * @param iotId           Aliyun 的云平台中将每个设备定义的一个全局唯一标识符
     * @param requestCallback 获取事件
     */
    public static void getEvent(String iotId, RequestCallback requestCallback) {
        String KEY_API_VERSION = Constants_.API_VERSION_1_0_2;
        String KEY_PATH = Constants_.PATH_GET_EVENT;
        SendRequest.send(new MyRequestBuilder()
                        .addIotId(iotId)
                        .addPath(KEY_PATH)
                        .addIPAVersion(KEY_API_VERSION)
                        .build()
                , requestCallback);
    }

    /**
     * 获取开始清扫时间
     *
     * @param iotId           Aliyun 的云平台中将每个设备定义的一个全局唯一标识符
     * @param time1           起始时间
     * @param time2           终止时间
     * @param requestCallback 获取事件
     */
    public static void getHistoryStartTime(String iotId, long time1, long time2, int pageSize, RequestCallback requestCallback) {
        String KEY_API_VERSION = Constants_.API_VERSION_1_0_2;
        String KEY_PATH = Constants_.PATH_GET_PROPERTY_TIMELINE;
        Map<String, Object> items = new HashMap<>();
        // Reads the CleanHistoryStartTime property timeline between time1 and time2, with at most
        // pageSize entries; getSelectMap relies on the entries it decodes, each pairing a stored
        // value with its timestamp.
        items.put(Constants_.KEY_IDENTIFIER, "CleanHistoryStartTime");
        items.put(KEY_START, time1);
        items.put(KEY_END, time2);
        items.put(PAGE_SIZE, pageSize);
        items.put("ordered", true);

        SendRequest.send(new MyRequestBuilder()
                .addIotId(iotId)
                .addPath(KEY_PATH)
                .addItems(items)
                .addIPAVersion(KEY_API_VERSION)
                .build(), requestCallback);
    }

    /**
     * Reads the CleanHistory timeline between historyStartTime and time, newest first, with at
     * most limit records.
     */
    public static void getCleanHistory(String iotId, long historyStartTime, long time, int limit, RequestCallback requestCallback) {
        String KEY_API_VERSION = Constants_.API_VERSION_1_0_0;
        String KEY_PATH = Constants_.PATH_TIMELINE_GET;
        Map<String, Object> items = new HashMap<>();
        items.put(Constants_.KEY_IDENTIFIER, "CleanHistory");
        items.put(KEY_START, historyStartTime);
        items.put(KEY_END, time);
        items.put(LIMIT, limit);
        items.put(KEY_ORDER, DESC);
        SendRequest.send(
                new MyRequestBuilder()
                        .addIotId(iotId)
                        .addPath(KEY_PATH)
                        .addIPAVersion(KEY_API_VERSION)
                        .addItems(items)
                        .build()
                , requestCallback);
    }

    /**
     * Shorthand for the overload below with limit 20, which sends a limit of 40 after the doubling
     * there.
     */
    public static void getSaveMap(String iotId, String identifier, long mapId, RequestCallback requestCallback) {
        getSaveMap(iotId, identifier, mapId, 20, requestCallback);
    }

    /**
     * 获取当前保存用于恢复的地图数量
     *
     * @param iotId       Aliyun 的云平台中将每个设备定义的一个全局唯一标识符
     * @param tag         mapId
     * @param limit       limit
     * @param extra       identifier
     */
    public static void getSaveMap(String iotId, String extra, long tag, int limit, RequestCallback requestCallback) {
        // The same string goes in both identifier and extra, and the tag is sent as a request
        // parameter. SendRequest.response copies extra and tag from the request params into the
        // MyResponseImpl, so the callback can tell which map and which query a reply belongs to.
        String KEY_API_VERSION = Constants_.API_VERSION_1_0_0;
        String KEY_PATH = Constants_.PATH_TIMELINE_GET;
        Map<String, Object> items = new HashMap<>();
        items.put(Constants_.KEY_IDENTIFIER, extra);
        items.put(Constants_.KEY_EXTRA, extra);
        // The window runs from 0 to the current time, so every stored entry up to now is a
        // candidate.
        items.put(KEY_START, 0);
        items.put(KEY_END, System.currentTimeMillis());
        items.put(Constants_.KEY_TAG, tag);
        // The requested limit is widened before sending: any limit under 6 becomes 10, otherwise
        // it is doubled; for example 3 gives 10, 6 gives 12 and 20 gives 40.
        items.put(LIMIT, limit < 6 ? 10 : limit * 2);
        items.put(KEY_ORDER, DESC);
        SendRequest.send(
                new MyRequestBuilder()
                        .addIotId(iotId)
                        .addPath(KEY_PATH)
                        .addIPAVersion(KEY_API_VERSION)
                        .addItems(items)
                        .build()
                , requestCallback);
    }

    /**
     * 用于恢复地图的物模型下发
     *
     * @param iotId  Aliyun 的云平台中将每个设备定义的一个全局唯一标识符
     * @param mapId  mapId
     * @param callBack callBack
     */
    public static void getSelectMap(final String iotId, final long mapId, final RequestCallback callBack) {
        // First step: fetch up to 50 clean start times from mapId multiplied by 1000 to now. The
        // clean history query starts only inside the success callback, so both requests run one
        // after the other.
        getHistoryStartTime(iotId, mapId * 1000, System.currentTimeMillis(), 50, new HistoryStartTimeCallback() {
            @Override
            public void onDecodeSuccess(List<CleanStartTime> datas) {
                // Keeps only the timestamps whose stored value equals mapId; each match marks a
                // cleaning run that used this map.
                List<Long> timeList = new ArrayList<>();
                for (int i = 0; i < datas.size(); i++) {
                    if (mapId == datas.get(i).getData()) {
                        timeList.add(datas.get(i).getTimestamp());
                    }
                }
                // Sorting puts the earliest matching timestamp first and the latest last, so the
                // window below spans all of them.
                Collections.sort(timeList);
                // The window is widened by one on each side so both end timestamps fall inside it;
                // for example [5000, 3000] sorts to [3000, 5000] and asks for 2999 to 5001, and a
                // single 4000 asks for 3999 to 4001.
                if (timeList.size() > 1) {
                    getCleanHistory(iotId, timeList.get(0) - 1, timeList.get(timeList.size() - 1) + 1, 200, callBack);
                } else if (timeList.size() == 1) {
                    getCleanHistory(iotId, timeList.get(0) - 1, timeList.get(0) + 1, 200, callBack);
                } else {
                    // No matching start time means no history window can be built, so the caller
                    // gets a failure whose exception has no message.
                    callBack.onFailure(new Exception());
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A failed start-time query is passed straight to the caller, and the clean
                // history request is never sent.
                callBack.onFailure(e);
            }
        });
    }

    /**
     * 获取实时地图
     *
     * @param iotId       Aliyun 的云平台中将每个设备定义的一个全局唯一标识符
     * @param time1       起始时间
     * @param time2       结束时间
     * @param size        size
     * @param callbackRef callbackRef
     */
    public static void getRealTimeMap(String iotId, long time1, long time2, int size, RequestCallback callbackRef) {
        // Builds the request through TimeLineRequestImpl setters instead of MyRequestBuilder,
        // asking for up to size real-time map entries between time1 and time2 in ascending time
        // order.
        TimeLineRequestImpl build = new TimeLineRequestImpl();
        build.setIotId(iotId);
        build.setPath(Constants_.PATH_TIMELINE_GET);
        build.setApiVersion(Constants_.API_VERSION_1_0_0);
        build.setEndTime(time2);
        build.setStartTime(time1);
        build.setIdentifier(Constants_.KEY_REALTIMEMAP);
        build.setSize(size);
        build.setOrder(ASC);
        SendRequest.send(build, callbackRef);
    }

    public static void getSavedMapInfo(String iotId, String mapId, long time1, long time2, final RequestCallback requestCallback) {
        // Uses mapId as the timeline identifier and reuses requestSavedMapData unchanged.
        requestSavedMapData(iotId, mapId, time1, time2, requestCallback);
    }

    /**
     * 获取时间线数据
     *
     * @param identifier identifier
     */
    public static void requestSavedMapData(String iotId, String identifier, long time1, long time2, RequestCallback callbackRef) {
        Map<String, Object> items = new HashMap<>();
        items.put("identifier", identifier);
        items.put(KEY_START, time1);
        items.put(KEY_END, time2);
        // The limit is fixed at 15 entries, oldest first, whatever span time1 to time2 covers.
        items.put(LIMIT, 15);
        items.put(KEY_ORDER, ASC);
        SendRequest.send(
                new MyRequestBuilder()
                        .addIotId(iotId)
                        .addPath(Constants_.PATH_TIMELINE_GET).addIPAVersion(
                        Constants_.API_VERSION_1_0_0)
                        .addItems(items)
                        .build()
                , callbackRef);
    }

    /**
     * 设置属性
     * @param iotId
     * @param items
     * @param requestCallback
     */
    public static void setProperties(String iotId, Map items, RequestCallback requestCallback) {
        setProperties(iotId, items, null, requestCallback);
    }

    /**
     * 设置属性
     *@param iotId Aliyun 的云平台中将每个设备定义的一个全局唯一标识符
     *@param items 当前属性传值
     *@param tag 标识符
     *@param requestCallback 回调设置的属性值
     */
    public static void setProperties(String iotId, Map items, Object tag, RequestCallback requestCallback) {
        // The caller's property map is nested under the items key rather than merged, so the
        // request carries items plus, optionally, tag.
        Map<String, Object> params = new HashMap<>();
        params.put(Constants_.KEY_ITEMS, items);
        // The tag is added only when given; SendRequest.response then puts it on the success
        // response so the caller can match the reply to this call.
        if (tag != null) {
            params.put(Constants_.KEY_TAG, tag);
        }
        String KEY_API_VERSION = Constants_.API_VERSION_1_0_2;
        String KEY_PATH = Constants_.PATH_SET_PROPERTIES;
        SendRequest.send(
                new MyRequestBuilder()
                        .addIotId(iotId)
                        .addPath(KEY_PATH)
                        .addIPAVersion(KEY_API_VERSION)
                        .addItems(params)
                        .build()
                , requestCallback);
    }

    /**
     * Sends the new nickname as the only parameter besides the iotId that SendRequest.send adds.
     */
    public static void setDeviceName(String iotId, String deviceName, RequestCallback callbackRef) {
        HashMap<String, Object> items = new HashMap<>();
        items.put(Constants_.KEY_DEV_NICKNAME, deviceName);
        String KEY_PATH = Constants_.PATH_SET_DEV_NICK_NAME;
        String KEY_API_VERSION = Constants_.API_VERSION_1_0_2;
        SendRequest.send(new MyRequestBuilder().addIotId(iotId)
                .addPath(KEY_PATH)
                .addIPAVersion(KEY_API_VERSION)
                .addItems(items)
                .build()
                , callbackRef);
    }

    /**
     * 发送设备重置信号
     * @param iotId iotId
     * @param callbackRef callbackRef
     */
    public static void setDeviceReset(String iotId, RequestCallback callbackRef) {
        // Carries no parameters beyond the iotId that SendRequest.send adds.
        String KEY_PATH = Constants_.PATH_DEVICE_RESET;
        String KEY_API_VERSION = Constants_.API_VERSION_1_0_0;
        SendRequest.send(new MyRequestBuilder().addIotId(iotId)
                .addPath(KEY_PATH)
                .addIPAVersion(KEY_API_VERSION)
                .build()
                , callbackRef);
    }

    public static void setTimeZone(String iotId) {
        TimeZone timeZone = TimeZone.getDefault();
        Map<String, Object> items = new HashMap<>();
        // Integer division truncates the raw offset to whole hours: UTC+8 gives 28800000 / 3600000
        // = 8, while UTC+5:30 gives 19800000 / 3600000 = 5, dropping the half hour.
        items.put("TimeZone", timeZone.getRawOffset() / (60 * 60 * 1000));
        // getDSTSavings returns milliseconds, for example 3600000 in a zone with a one-hour
        // daylight shift and 0 in a zone without one.
        items.put("SummerTime", timeZone.getDSTSavings());
        Map<String, Object> items2 = new HashMap<>();
        items2.put("TimeZone", items);
        // Both values are nested under a TimeZone property and sent with a null callback, so the
        // result is dropped; SendRequest checks the callback for null before using it.
        setProperties(iotId, items2, null);
    }

}
