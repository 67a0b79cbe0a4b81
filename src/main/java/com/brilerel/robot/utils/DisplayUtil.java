package com.brilerel.robot.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brilerel.robot.R;

import java.util.HashMap;

/**
 * Screen units, the paints of the map views, and the texts and icons shown for robot values
 * (modes, schedule fields, reasons, battery).
 */
public class DisplayUtil {
    /** Map cell types above 11 are rooms; a room's paint key is its type - 10 (1..ROOM_KEYS). */
    private static final int ROOM_KEYS = 24;
    /** Paint key of map cell type 4. */
    private static final int KEY_TYPE_4 = 25;

    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return ScreenUtil.getScreenWidth(context);
    }

    // ---- paints of the map views ----

    /** Fill paint for map cells and backgrounds; no anti-aliasing so cells keep exact colours. */
    public static Paint getMapPaint(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        return paint;
    }

    /** Line paint for routes and virtual walls; callers set the width for the current zoom. */
    public static Paint getRoadPaint(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(1);
        return paint;
    }

    /** Filled round marker for the robot's position. */
    public static Paint getHostPaint(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    /** Fill of a no-go zone (translucent red). */
    public static Paint getFbdPaint() {
        return getHostPaint(0x66FF0000);
    }

    /** Fill of a no-mop zone (translucent blue). */
    public static Paint getFbdPaints() {
        return getHostPaint(0x662196F3);
    }

    /** Fill of a zone picked for cleaning (translucent accent green). */
    public static Paint getWhgPaint() {
        return getHostPaint(0x6600BDB5);
    }

    /** Outline of a zone. */
    public static Paint getFbdStrokePaint(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        return paint;
    }

    /**
     * Room paints in their normal colours: keys 1..24 (room type - 10) and 25 (cell type 4). Every
     * colour is opaque and different, since the views find a touched room by its pixel colour.
     * Each call returns new paints, so a view may recolour its own copy.
     */
    public static HashMap<Integer, Paint> getdrPainthm(Context context) {
        return roomPaints(0.30f, 0.97f, 0xFFD7CCC8);
    }

    /** The same keys in the colours of a selected room (stronger, and unlike any normal colour). */
    public static HashMap<Integer, Paint> getPainthms(Context context) {
        return roomPaints(0.70f, 0.80f, 0xFF8D6E63);
    }

    private static HashMap<Integer, Paint> roomPaints(float saturation, float value, int type4Color) {
        HashMap<Integer, Paint> paints = new HashMap<>();
        for (int key = 1; key <= ROOM_KEYS; key++) {
            // Hues start at light blue and step by 7/24 of the circle, so neighbouring room
            // numbers get distant colours and all 24 differ.
            float hue = (200 + (key - 1) * 105) % 360;
            paints.put(key, getMapPaint(Color.HSVToColor(new float[]{hue, saturation, value})));
        }
        paints.put(KEY_TYPE_4, getMapPaint(type4Color));
        return paints;
    }

    // ---- texts ----

    /** Clean mode by WorkMode number. */
    public static String getMode(Context context, int mode) {
        switch (mode) {
            case WorkMode.STANDBY:
                return context.getString(R.string.map_aty_standby_mode);
            case WorkMode.RANDOM:
                return context.getString(R.string.map_aty_random);
            case WorkMode.EDGE:
                return context.getString(R.string.map_aty_alongwall);
            case WorkMode.SPOT_CLEANING:
                return context.getString(R.string.map_aty_keyPoint_mode);
            case WorkMode.NAV:
                return context.getString(R.string.map_aty_plan_mode);
            case WorkMode.RECHARGE:
                return context.getString(R.string.map_aty_recharge_mode);
            default:
                return "";
        }
    }

    /** Number of cleaning passes of a schedule (1 to 3). */
    public static String getCount(Context context, int count) {
        switch (count) {
            case 1:
                return context.getString(R.string.utils_count_1);
            case 2:
                return context.getString(R.string.utils_count_2);
            case 3:
                return context.getString(R.string.utils_count_3);
            default:
                return String.valueOf(count);
        }
    }

    /** What a schedule cleans (Planning's ScheduleType): 0 the whole map, 1 a drawn zone, 2 chosen rooms. */
    public static String getType(Context context, int type) {
        switch (type) {
            case 0:
                return context.getString(R.string.check_default);
            case 1:
                return context.getString(R.string.clean_whg);
            case 2:
                return context.getString(R.string.check_room);
            default:
                return "";
        }
    }

    /** Days of a week mask (bit 0 Monday .. bit 6 Sunday), e.g. 5 gives "Mon, Wed". */
    public static String getWeekStr(Context context, int week) {
        return TimeUtil.weekText(context, week, TimeUtil.EVERY_DAY_NAMES);
    }

    /** Voice language of the robot: 1 is the first entry of array_language. */
    public static String getLanguage(Context context, int language) {
        String[] languages = context.getResources().getStringArray(R.array.array_language);
        if (language < 1 || language > languages.length) {
            return "";
        }
        return languages[language - 1];
    }

    private static final int[] START_REASONS = {R.string.history_aty_start_reason1, R.string.history_aty_start_reason2,
            R.string.history_aty_start_reason3, R.string.history_aty_start_reason4,
            R.string.history_aty_start_reason5, R.string.history_aty_start_reason6};
    private static final int[] STOP_REASONS = {R.string.history_aty_stop_reason1, R.string.history_aty_stop_reason2,
            R.string.history_aty_stop_reason3, R.string.history_aty_stop_reason4,
            R.string.history_aty_stop_reason5, R.string.history_aty_stop_reason6};

    /** Why a cleaning run started (1..6); other values read as reason 1. */
    public static String getStartReason(Context context, int reason) {
        return context.getString(reasonText(START_REASONS, reason));
    }

    /** Why a cleaning run stopped (1..6); other values read as reason 1. */
    public static String getStopReason(Context context, int reason) {
        return context.getString(reasonText(STOP_REASONS, reason));
    }

    private static int reasonText(int[] texts, int reason) {
        return reason >= 1 && reason <= texts.length ? texts[reason - 1] : texts[0];
    }

    /** Water level of the X8 models: 0 low, 1 standard, 2 high. */
    public static String getWaterLevelX8(Context context, int level) {
        switch (level) {
            case 0:
                return context.getString(R.string.arrays_soft);
            case 1:
                return context.getString(R.string.arrays_standard);
            case 2:
                return context.getString(R.string.arrays_strong);
            default:
                return "";
        }
    }

    /** Answer of the robot to a room split: 1 success, any other code a failure with that code. */
    public static String getAddRoomModifyInfo(Context context, int result) {
        if (result == 1) {
            return context.getString(R.string.area_divide_success);
        }
        return context.getString(R.string.utils_divide_code, result);
    }

    // ---- icons ----

    /**
     * Battery icon: while charging on the base (mode 9) full from 98, else by level (6 or less,
     * under 35, under 75, the rest).
     */
    public static int getBatteryImage(int workMode, int battery) {
        if (workMode == WorkMode.BASE_CHARGING) {
            return battery >= 98 ? R.drawable.map_aty_charge_full : R.drawable.map_aty_charging;
        }
        if (battery <= 6) {
            return R.drawable.map_aty_battery1;
        } else if (battery < 35) {
            return R.drawable.map_aty_battery2;
        } else if (battery < 75) {
            return R.drawable.map_aty_battery3;
        }
        return R.drawable.map_aty_battery4;
    }

    /** Battery icon by level alone (the caller handles charging). */
    public static void setBatteryImage(int battery, ImageView imageView) {
        imageView.setImageResource(getBatteryImage(WorkMode.STANDBY, battery));
    }

    /** Shows an animated drawable (a GIF is played, a still image is shown as it is). */
    public static void setGifShow(Context context, int resId, ImageView imageView) {
        Glide.with(context).load(resId).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
    }

    /**
     * Adds a button on the right edge of the map area, below the one added there before, and
     * returns it.
     */
    public static ImageView initRightZoom(Context context, RelativeLayout layout, int id) {
        View above = null;
        for (int i = layout.getChildCount() - 1; i >= 0 && above == null; i--) {
            if (RIGHT_TAG.equals(layout.getChildAt(i).getTag())) {
                above = layout.getChildAt(i);
            }
        }
        ImageView imageView = zoomButton(context, id);
        imageView.setTag(RIGHT_TAG);
        RelativeLayout.LayoutParams params = zoomParams(context);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        if (above != null) {
            params.addRule(RelativeLayout.BELOW, above.getId());
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }
        layout.addView(imageView, params);
        return imageView;
    }

    /** Adds a button with the given image at the top left of the map area and returns it. */
    public static ImageView initLeftZoom(Context context, RelativeLayout layout, int id, int resId) {
        ImageView imageView = zoomButton(context, id);
        imageView.setImageResource(resId);
        RelativeLayout.LayoutParams params = zoomParams(context);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layout.addView(imageView, params);
        return imageView;
    }

    private static final String RIGHT_TAG = "right_zoom";

    private static ImageView zoomButton(Context context, int id) {
        ImageView imageView = new ImageView(context);
        imageView.setId(id);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return imageView;
    }

    private static RelativeLayout.LayoutParams zoomParams(Context context) {
        int size = dip2px(context, 40);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        int margin = dip2px(context, 12);
        params.setMargins(margin, margin, margin, 0);
        return params;
    }

    /** Adds the "page / pages" label at the bottom centre of the PDF area and returns it. */
    public static TextView setTextCount(Activity activity, RelativeLayout layout) {
        TextView textView = new TextView(activity);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(0x99000000);
        int pad = dip2px(activity, 6);
        textView.setPadding(pad * 2, pad, pad * 2, pad);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.bottomMargin = dip2px(activity, 20);
        layout.addView(textView, params);
        return textView;
    }
}
