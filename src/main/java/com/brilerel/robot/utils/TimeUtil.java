package com.brilerel.robot.utils;

import android.content.Context;
import android.widget.TextView;
import android.widget.TimePicker;

import com.brilerel.robot.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Times and week masks of the robots' schedules. A week mask has bit 0 for Monday up to bit 6 for
 * Sunday; bit 7 (0x80, -128 as a byte) marks a one-time run.
 */
public class TimeUtil {
    /** Day names as used by the older clock screens (ClockingActivity). */
    static final int[][] DAY_NAMES = {
            {R.string.clock_aty_time_mon, R.string.clock_aty_time_tues, R.string.clock_aty_time_wed,
                    R.string.clock_aty_time_thur, R.string.clock_aty_time_fri, R.string.clock_aty_time_sta,
                    R.string.clock_aty_time_sun},
            // the same days when they follow another day in the list
            {R.string.clock_aty_time_mon, R.string.clock_aty_time_tues_, R.string.clock_aty_time_wed_,
                    R.string.clock_aty_time_thur_, R.string.clock_aty_time_fri_, R.string.clock_aty_time_sta_,
                    R.string.clock_aty_time_sun_}};
    /** Day names of the repeating schedules ("every Monday"). */
    static final int[][] EVERY_DAY_NAMES = {
            {R.string.clock_aty_time_every_mon, R.string.clock_aty_time_every_tues, R.string.clock_aty_time_every_wed,
                    R.string.clock_aty_time_every_thur, R.string.clock_aty_time_every_fri,
                    R.string.clock_aty_time_every_sta, R.string.clock_aty_time_every_sun},
            {R.string.clock_aty_time_every_mon, R.string.clock_aty_time_every_tues_, R.string.clock_aty_time_every_wed_,
                    R.string.clock_aty_time_every_thur_, R.string.clock_aty_time_every_fri_,
                    R.string.clock_aty_time_every_sta_, R.string.clock_aty_time_every_sun_}};

    /** "HH:mm", e.g. 7 and 5 give "07:05". */
    public static String getShowTime(int hour, int minute) {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    /** The "HH:mm" key of a clock slot's time, used to find clocks with the same time. */
    public static String genExistTime_(byte hour, byte minute) {
        return getShowTime(hour, minute);
    }

    /** Content of the time-adjust message (0x4C): today's week bit, the hour and the minute. */
    public static byte[] getTimeBytes() {
        Calendar c = Calendar.getInstance();
        byte weekBit = (byte) (1 << (getWeekOfDate() - 1));
        return new byte[]{weekBit, (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE)};
    }

    /** Days of the mask for the older clock screens; a one-time clock reads "once". */
    public static String getWeek(Context context, byte week) {
        return weekText(context, week & 0xff, DAY_NAMES, R.string.clock_aty_once);
    }

    /** Days of the mask for the 780 family ("every Monday, ..."); a one-time clock reads "once". */
    public static String getWeek_780(Context context, byte week) {
        return weekText(context, week & 0xff, EVERY_DAY_NAMES, R.string.clock_aty_time_once);
    }

    static String weekText(Context context, int week, int[][] names) {
        return weekText(context, week, names, 0);
    }

    /** Days in order Monday to Sunday; if none is set, the once text when bit 7 is set, else "". */
    private static String weekText(Context context, int week, int[][] names, int onceText) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            if ((week & (1 << i)) != 0) {
                builder.append(context.getString(names[builder.length() == 0 ? 0 : 1][i]));
            }
        }
        if (builder.length() == 0 && onceText != 0 && (week & 0x80) != 0) {
            return context.getString(onceText);
        }
        return builder.toString();
    }

    /** 1-based slot numbers of the days in the mask: Monday is slot 1, Sunday slot 7. */
    public static ArrayList<Byte> getNumByWeek(byte week) {
        ArrayList<Byte> numbers = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            if ((week & (1 << i)) != 0) {
                numbers.add((byte) (i + 1));
            }
        }
        return numbers;
    }

    /** Adds the day bits of the mask (0x01 .. 0x40) that the list lacks. */
    public static void getExitWeekList(ArrayList<Byte> list, byte week) {
        for (int i = 0; i < 7; i++) {
            byte bit = (byte) (1 << i);
            if ((week & bit) != 0 && !list.contains(bit)) {
                list.add(bit);
            }
        }
    }

    /** Room ids of a room mask: bit 0 is room 11, bit 7 room 18. */
    public static ArrayList<Integer> getClockRoomID(byte rooms) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            if ((rooms & (1 << i)) != 0) {
                ids.add(11 + i);
            }
        }
        return ids;
    }

    /**
     * Sets the picker to the phone's format ("24" or "12") and keeps the time and AM/PM labels
     * following it: in 12-hour mode 15:30 shows "03:30" and PM.
     */
    public static void setTimePickerTime(final Context context, TimePicker timePicker, final String mode,
                                         final TextView tvTime, final TextView tvPm) {
        timePicker.setIs24HourView("24".equals(mode));
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                boolean pm = hourOfDay >= 12;
                int shown = "12".equals(mode) && hourOfDay > 12 ? hourOfDay - 12 : "12".equals(mode) && hourOfDay == 0 ? 12 : hourOfDay;
                tvTime.setText(getShowTime(shown, minute));
                tvPm.setText(context.getString(pm ? R.string.clock_aty_pm : R.string.clock_aty_am));
            }
        });
    }

    public static int getCurrentHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    public static int getCurrentMinute() {
        return Calendar.getInstance().get(Calendar.MINUTE);
    }

    /** Today as 1 (Monday) to 7 (Sunday). */
    public static int getWeekOfDate() {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        return day == Calendar.SUNDAY ? 7 : day - 1;
    }

    /**
     * The wall time "HH:mm" of zone from, as the wall time of zone to, on today's date. The result's
     * getHours()/getMinutes() give that time. Null if the text is not "HH:mm".
     */
    public static Date changeTimeZone(String time, TimeZone from, TimeZone to) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        day.setTimeZone(from);
        SimpleDateFormat inFrom = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        inFrom.setTimeZone(from);
        SimpleDateFormat inTo = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        inTo.setTimeZone(to);
        SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        try {
            Date instant = inFrom.parse(day.format(new Date()) + " " + time);
            return local.parse(inTo.format(instant));
        } catch (ParseException e) {
            MyLog.e("TimeUtil", "changeTimeZone " + time + ": " + e);
            return null;
        }
    }

    /** Minutes since midnight. */
    public static int getLocalTime(int hour, int minute) {
        return hour * 60 + minute;
    }

    /** How many minutes the phone's zone is ahead of GMT now (negative when behind). */
    public static int getDifferMinutes() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
    }
}
