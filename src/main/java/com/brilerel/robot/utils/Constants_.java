/*
 * Holds the string and number constants the robot app shares: product keys per model, request
 * paths and API version strings, JSON field names, device property identifiers and numeric command
 * codes. The product keys are fixed once, when the class is first loaded, from
 * BuildConfig.isChina. Every other value is a plain literal. Most fields are public static but not
 * final, so any code can reassign them, and every later reader in the process then sees the new
 * value. The class has no methods, so callers read the fields directly and build requests or parse
 * replies with them.
 */
package com.brilerel.robot.utils;

import com.brilerel.robot.BuildConfig;

/**
 * Has only static fields and no methods, so it is used through the class name; it still has the
 * implicit public constructor, so it can be instantiated, though an instance adds nothing.
 */
public class Constants_ {
    /**
     * Evaluated once during class initialization: BuildConfig.isChina picks the first literal when
     * true and the second when false. Because the field is final, the choice cannot be changed
     * later in the run.
     */
    public static final String PRODUCT_KEY_320 = BuildConfig.isChina?"a1r76ksgLTV":"a2vKvyGOEd4";
    /**
     * Unlike its neighbours this key ignores BuildConfig.isChina, so every build gets the same
     * literal.
     */
    public static final String PRODUCT_KEY_420_AUTO = "a2XE4xa4otm" ;
    /**
     * Both branches hold the same literal, so the flag has no effect here; the same is true for
     * the V500, 610, 786, 782, 650, 787 and 790 keys, while 320, 500, X800, X801, 781, 450 and 901
     * differ by flag.
     */
    public static final String PRODUCT_KEY_420_CLASSIC = BuildConfig.isChina?"a27POS9jZFE":"a27POS9jZFE" ;
    public static final String PRODUCT_KEY_V500 = BuildConfig.isChina?"a23mPc8hiRv":"a23mPc8hiRv" ;
    public static final String PRODUCT_KEY_500 = BuildConfig.isChina?"a18RytxqHnt":"a2YU5h4o8sh" ;
    public static final String PRODUCT_KEY_X800 = BuildConfig.isChina?"a1nIeZXrVFg":"a2N5l6U3gnt" ;
    public static final String PRODUCT_KEY_X801 = BuildConfig.isChina?"a1EBXRXFnvx":"a2n0QiJDnzc" ;
    public static final String PRODUCT_KEY_610 = BuildConfig.isChina?"a2oCnUJapsR":"a2oCnUJapsR" ;
    public static final String PRODUCT_KEY_786 = BuildConfig.isChina?"a2RAbPcmCJI":"a2RAbPcmCJI" ;
    public static final String PRODUCT_KEY_781 = BuildConfig.isChina?"a1ogWJdRVNo":"a22A2TORtH7" ;
    public static final String PRODUCT_KEY_782 = BuildConfig.isChina?"a2k5AQz5iDy":"a2k5AQz5iDy" ;
    public static final String PRODUCT_KEY_450 = BuildConfig.isChina?"a1S2gELuH2v":"a2dnJAlNvv0" ;
    public static final String PRODUCT_KEY_650 = BuildConfig.isChina?"a2wfMlyNfC1":"a2wfMlyNfC1" ;
    public static final String PRODUCT_KEY_787 = BuildConfig.isChina?"a1wBeDmFnJu":"a1wBeDmFnJu" ;
    public static final String PRODUCT_KEY_790 = BuildConfig.isChina?"a1b94vEn5iZ":"a1b94vEn5iZ" ;
    public static final String PRODUCT_KEY_901 = BuildConfig.isChina?"a1YvZft991f":"a2fDT8WeQYS" ;
    /**
     * Not final, so code elsewhere may overwrite it; whatever it holds at the moment a caller
     * reads it is the value that gets used.
     */
    public static String APP_KEY = "YOUR_APP_KEY";
    public static String PATH_GET_PROPERTIES = "/thing/properties/get";
    /**
     * Holds the same string as PATH_GET_PROPERTY_TIMELINE further down, so either name produces
     * the same request path.
     */
    public static String PATH_TIMELINE_GET = "/living/device/property/timeline/get";
    public static String PATH_GET_EVENT = "/thing/events/get";
    public static String PATH_SET_PROPERTIES = "/thing/properties/set";
    public static String PATH_SET_DEV_NICK_NAME = "/uc/setDeviceNickName";
    public static String PATH_MODIFY_ACCOUNT = "/iotx/account/modifyAccount";
    public static String PATH_GENE_SHARE_CODE = "/uc/generateShareQrCode";
    public static String PATH_BIND_BY_SHARECODE = "/uc/scanBindByShareQrCode";
    public static String PATH_UNREGISTER_ACCOUNT = "account/unregister";
    public static String PATH_LIST_BINDING = "/uc/listBindingByAccount";
    public static String PAHT_UNBIND_DEV = "/uc/unbindAccountAndDev";
    public static String PATH_ADD_FEEDBACK = "/feedback/add";
    public static String PATH_QUERY_ACCOUNT = "/iotx/account/queryIdentityList";
    public static String PATH_DEVICE_RESET = "/living/device/reset";
    public static String PATH_BIND_DEVICE = "/awss/token/user/bind"; // 绑定 设备
    public static String PATH_GET_PROPERTY_TIMELINE = "/living/device/property/timeline/get";
    public static String PATH_GET_PROPERTY_TIMELINE_OLD = "/thing/property/timeline/get";  // 查询 设备event/setting 属性值 （timeline）

    // OTA 接口
    public static String PATH_GET_BY_TOPICID = "/feedback/getbytopicId";  // 根据 topicId 查询回复列表
    public static String PATH_OTA_PROGRESS = "/thing/ota/progress/getByUser"; // 查询固件升级请求状态
    public static String PATH_OTA_INFO = "/thing/ota/info/queryByUser";    // 查询OTA升级信息
    public static String PATH_OTA_UPGRADE = "/thing/ota/batchUpgradeByUser";  // 批量操作用户的OTA升级包

    /*************** 客服  *****************/
    public static String PATH_FEEDBACK_LIST = "/feedbacklist/querybyuid";   // 根据 uid 查询反馈列表
    public static String PATH_FEEDBACK_ADD = "/feedback/reply/add"; // 回复反馈
    /**
     * No field here ties a path to a version string, so the pairing of a path with its API version
     * is decided by the caller, not by this class.
     */
    public static String API_VERSION_1_0_0 = "1.0.0";
    public static String API_VERSION_1_0_2 = "1.0.2";
    public static String API_VERSION_1_0_4 = "1.0.4";
    public static String API_VERSION_1_0_5 = "1.0.5";
    public static String API_VERSION_1_0_6 = "1.0.6";

    public static String TOPIC = "path/of/topic";

    /**
     * Keys are matched as exact strings, so case matters: "iotId" and "IotId" would be two
     * different keys.
     */
    public static String KEY_IOT_ID = "iotId";
    public static String KEY_ITEMS = "items";
    public static String KEY_DATA = "data";
    public static String KEY_ACCOUNT_META = "accountMetaV2";
    public static String KEY_TAG = "tag";

    /**
     * The string value, not the constant name, is what gets matched. Renaming a constant is
     * harmless, but editing its value changes the identifier that is sent or looked up.
     */
    public static String KEY_POWER_SWITCH = "PowerSwitch";
    public static String KEY_WORK_MODE = "WorkMode";
    public static String KEY_CHARGE_POINT = "ChargerPoint";
    public static String KEY_POINT = "Piont";
    public static String KEY_DISPLAY_SWITCH = "DisplaySwitch";
    public static String KEY_BATTERY_STATE = "BatteryState";
    public static String KEY_MAX_MODE = "MaxMode";
    /**
     * Holds the same string as KEY_VirtualWallEN below, so a lookup with either constant finds the
     * same property.
     */
    public static String KEY_VIRTUAL_EN = "VirtualWallEN";
    public static String KEY_VOICE_OPNE = "VOICE_OPEN";
    public static String KEY_WATER_TANK_CONTROL = "WaterTankContrl";
    public static String KEY_SCHEDULE = "Schedule";
    public static String KEY_BEEP_TYPE = "BeepType";
    public static String KEY_CARPET_CONTROL = "CarpetControl";
    public static String KEY_FAN_POWER = "FanPower";
    public static String KEY_SIDE_BRUSH_POWER = "SideBrushPower";
    public static String KEY_BEEP_VOLUME = "BeepVolume";
    public static String KEY_BEEP_NO_DISTURB = "BeepNoDisturb";
    /**
     * These two are bare words; the BEEP grouping exists only in the constant names, not in the
     * values, so the values may match other fields named "Switch" or "Time".
     */
    public static String KEY_BEEP_SWITCH = "Switch";
    public static String KEY_BEEP_TIME = "Time";
    public static String KEY_SCHEDULE_ENABLE = "ScheduleEnable";
    public static String KEY_SCHEDULE_HOUR = "ScheduleHour";
    public static String KEY_SCHEDULE_MINUTES = "ScheduleMinutes";
    public static String KEY_SCHEDULE_WEEK = "ScheduleWeek";
    public static String KEY_SCHEDULE_LOOP = "ScheduleLoop";
    public static String KEY_SCHEDULE_MODE = "ScheduleMode";
    public static String KEY_SCHEDULE_END = "ScheduleEnd";
    public static String KEY_SCHEDULE_TYPE = "ScheduleType";
    public static String KEY_SCHEDULE_AREA = "ScheduleArea";
    public static String KEY_SCHEDULE_ROOM = "ScheduleRoom";

    /**
     * Because these ints are not final they are not compile-time constants, so they cannot be
     * switch case labels and must be compared with ==. The values also repeat: 7 is both
     * VALUE_GET_EVENT and VALUE_WATER_CONTROL, 8 both VALUE_SET_LANGUAGE and VALUE_WHEEL_SPEED,
     * and 9 both VALUE_SET_CARPET and VALUE_MAIN_BRUSH_POWER. A number alone therefore does not
     * say which constant it came from.
     */
    public static int VALUE_WORK_MODE = 1;
    public static int VALUE_GET_PROPERTY = 0;
    public static int VALUE_GET_EVENT = 7;
    public static int VALUE_SET_WATER = 2;
    /**
     * -1 lies outside the 0 to 10 range that all the other codes here fall in.
     */
    public static int VALUE_SET_MAX = -1;
    public static int VALUE_FIND_ROBOT = 4;
    public static int VALUE_FAC_RESET = 5;
    public static int VALUE_SET_PARTSTIME = 6;
    public static int VALUE_SET_LANGUAGE = 8;
    public static int VALUE_SET_CARPET = 9;
    public static int VALUE_WATER_CONTROL = 7;
    public static int VALUE_WHEEL_SPEED = 8;
    public static int VALUE_MAIN_BRUSH_POWER = 9;
    public static int VALUE_SET_FAN_POWER = 10;

    public static String KEY_VALUE = "value";

    // for ca
    public static String KEY_DEV_NICKNAME = "nickName";
    public static String KEY_IDENTITY_ID = "identityId";
    public static String KEY_EMAIL = "email";
    public static String KEY_PHONE = "phone";
    /**
     * Same string as KEY_DEV_NICKNAME, so both constants name the same "nickName" field.
     */
    public static String KEY_NICK_NAME = "nickName";
    public static String KEY_APP_KEY = "appKey";
    public static String KEY_REQUEST = "request";
    public static String KEY_IOT_ID_LIST = "iotIdList";
    public static String KEY_QR_KEY = "qrKey";
    public static String KEY_POSITION = "position";
    public static String KEY_OWNER = "owner";
    public static String KEY_EXTRA = "extra";

    // IoT
    public static String KEY_PARTS_STATUS = "PartsStatus";
    public static String KEY_FILTER_LIFE = "FilterLife";
    public static String KEY_SIDE_BRUSH_LIFE = "SideBrushLife";
    public static String KEY_MAIN_BRUSH_LIFE = "MainBrushLife";

    public static String KEY_PARAMS = "params";
    public static String KEY_ERRORCODE = "ErrorCode";
    public static String KEY_EVENTBODY = "eventBody";
    /**
     * This is a prefix of PATH_GET_PROPERTIES and PATH_SET_PROPERTIES. For example,
     * "/thing/properties/get".startsWith("/thing/properties") is true, so a prefix test on this
     * value also accepts those paths. METHOD_THING_EVENT relates to PATH_GET_EVENT the same way.
     */
    public static String METHOD_THING_PROP = "/thing/properties";
    public static String METHOD_THING_EVENT = "/thing/events";

    // IoT localServer
    public static String KEY_USER_NICK = "_userNick";
    /**
     * The escapes leave plain double quotes in the runtime string. It therefore holds one JSON
     * object with three string members: productKey, deviceName and token.
     */
    public static String bind = "{\"productKey\": \"xxx\",\"deviceName\": \"xxx\",\"token\":\"xxx\"}";
    public static String KEY_DEVICE_STR_LIST = "deviceStrList";
    public static String KEY_IS_FAC_RESET = "isFacReset";
    /**
     * This value and the one on the next line differ in both prefix and case, so they are separate
     * keys and cannot be used in place of each other.
     */
    public static String KEY_TOKEN_INVALID = "onIoTTokenInvalid";
    public static String KEY_IoTToken_Invalid = "iotTokenInvalid";
    //地图
    public static String KEY_REAL_TIME_MAP_START = "RealTimeMapStart";
    public static String KEY_IDENTIFIER = "identifier";
    public static String KEY_REALTIMEMAP = "RealTimeMap";
    public static String KEY_TIME = "time";
    public static String KEY_CLEAN_AREA = "CleanArea";
    public static String KEY_CLEAN_TIME = "CleanTime";
    public static String KEY_CUR_POSITION = "CurrentPiont";
    /**
     * Final String fields initialised with literals, like this one, are compile-time constants and
     * can be switch case labels. The non-final ones around them cannot.
     */
    public static final String KEY_CLEAN_HISTORY = "CleanHistory";
    public static final String KEY_HISTORY_START_TIME = "CleanHistoryStartTime";
    public static String KEY_VirtualWallData = "VirtualWallData";
    public static String KEY_VirtualWallEN = "VirtualWallEN";
    public static String KEY_ForbiddenAreaData = "ForbiddenAreaData";
    /**
     * The trailing underscore is part of the value here. The same holds for KEY_ForbiddenArea_,
     * KEY_RealMapData, KEY_SaveMapDataX9 and KEY_SaveMapDataInfoX9, so any text appended to them
     * comes after the underscore.
     */
    public static String KEY_VirtualWall_ = "VirtualWall_";
    public static String KEY_ForbiddenArea_ = "ForbiddenArea_";
    public static String KEY_PartitionData = "PartitionData";
    public static String KEY_CleanPartitionData = "CleanPartitionData";
    public static String KEY_CleanAreaData = "CleanAreaData";
    public static String KEY_Enable = "Enable";
    /**
     * Equal to KEY_CLEAN_LOOP further down. Likewise KEY_Enable equals KEY_ENABLE and
     * KEY_CleanPartitionData equals KEY_CLEAN_PARTITION_DATA. In each pair only the upper-case
     * field is final.
     */
    public static String KEY_CleanLoop = "CleanLoop";
    public static String KEY_DRY_LOOP = "DryLoop";
    public static String CURRENT_LOOP_CNT = "CurrentCleanCnt";
    public static String CLEAN_LOOP_CNT = "CleanLoopCnt";
    public static String CURRENT_DRY_CNT = "CurrentDryCnt";
    public static String DRY_LOOP_CNT = "DryLoopCnt";

    public static String KEY_AreaData = "AreaData";
    public static String KEY_RealMapData = "RealMapData_";
    public static String KEY_AREA_DATA_W450 = "CleanAreaDataW450";
    /**
     * KEY_MapData and KEY_SAVE_MAP_DATA name different strings even though both mention map data,
     * so each lookup must use the exact key the reply carries.
     */
    public static String KEY_MapData = "MapData";
    public static String KEY_DataType = "DataType";
    public static String KEY_RealMapRoadData = "RealMapRoadData";
    public static String KEY_SAVE_MAP = "SaveMap";
    public static String KEY_SELECTED_MAP_ID = "SelectedMapId";
    public static String KEY_SAVE_MAP_ID = "SaveMapId";
    public static String KEY_RoadData = "RoadData";
    public static String KEY_OTAInfo = "OTAInfo";

    // OTA 升级信息
    public static String KEY_UpdateState = "UpdateState";   // 更新状态
    public static String KEY_UpdateProgess = "UpdateProgess";  // 更新进度
    public static String KEY_CurrentVer = "CurrentVer";   //  当前版本
    public static String KEY_TargetVer = "TargetVer";    // 目标版本
    public static String KEY_UpdateTime = "UpdateTime";   // 更新时间

    // 清扫历史记录
    public static final String KEY_START_TIME = "StartTime";
    public static final String KEY_CLEAN_MAP_DATA = "CleanMapData";
    public static final String KEY_SAVE_MAP_DATA = "SaveMapData";
    public static final String KEY_SAVE_MAP_DATA1 = "SaveMapData1";
    public static final String KEY_SAVE_MAP_DATA_INFO = "SaveMapDataInfo";
    public static final String KEY_MAP_INFO = "MapInfo";
    /**
     * Lower-case "timestamp" differs from KEY_TimeStamp's "TimeStamp" and from KEY_TIME's "time".
     * String equality is case sensitive, so none of the three ever matches another.
     */
    public static final String KEY_TIEMSTAMP = "timestamp";
    public static String KEY_SaveMapDataX9 = "SaveMapDataX9_";
    public static String KEY_SaveMapDataInfoX9 = "SaveMapDataInfoX9_";

    public static final String KEY_PACK_ID = "PackId";
    public static final String KEY_CMD_ID = "CmdId";
    /**
     * Final twin of KEY_CleanLoop. Use this one where a constant expression is required, such as a
     * case label.
     */
    public static final String KEY_CLEAN_LOOP = "CleanLoop";
    public static final String KEY_CLEAN_PARTITION_DATA = "CleanPartitionData";
    public static final String KEY_MAP_ROOM_INFO = "MapRoomInfo";
    public static final String KEY_FIND_ROBOT = "FindRobot";
    public static final String KEY_RESET_FACTORY = "ResetFactory";
    public static final String KEY_CLEAN_DIRECTION = "CleanDirection";
    public static final String KEY_WATER_CONTROL = "WaterControl";
    public static final String KEY_WHEEL_SPEED = "WheelSpeed";
    public static final String KEY_MAIN_BRUSH_POWER = "MainBrushPower";
    /**
     * Final twin of KEY_Enable, holding the identical "Enable" string.
     */
    public static final String KEY_ENABLE = "Enable";
    public static final String KEY_MODIFY_RESULT = "ModifyResult";
    public static final String KEY_TIME_ZONE = "TimeZone";
    public static final String KEY_SUMMER_TIME = "SummerTime";
    public static final String KEY_PACK_NUM = "PackNum";
    public static final String KEY_APP_REMIND = "AppRemind";
    public static final String KEY_ADD_ROOM_DOOR = "AddRoomDoor";
    public static final String KEY_DELETE_ROOM_DOOR = "DeleteRoomDoor";
    public static final String KEY_MODIFY_INFO = "ModifyInfo";
    public static final String KEY_STOP_CLEAN_REASON = "StopCleanReason";
    public static final String KEY_START_CLEAN_REASON = "StartCleanReason";
    public static final String KEY_MAP_ID = "MapId";
    public static final String KEY_INIT_STATUS = "InitStatus";
    /**
     * CleanTotalTime and CleanTotalArea are distinct from KEY_CLEAN_TIME and KEY_CLEAN_AREA
     * ("CleanTime" and "CleanArea"), so totals and per-run values are read under separate keys.
     */
    public static final String KEY_TOTAL_TIME = "CleanTotalTime";
    public static final String KEY_TOTAL_AREA = "CleanTotalArea";
    /**
     * Not final, unlike the keys just above it, so it cannot be a switch case label and may be
     * reassigned at run time.
     */
    public static String KEY_TimeStamp = "TimeStamp";
}
