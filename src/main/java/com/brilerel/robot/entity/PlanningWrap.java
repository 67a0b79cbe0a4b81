/*
 * Wraps a Planning and formats its time, AM/PM label, week, mode and loop count as display text.
 * Each format method reads from the wrapped instance, not from the fields this class inherits from
 * Planning, which stay at their defaults. The wrapped object must be non-null before any format
 * method is called.
 */
package com.brilerel.robot.entity;

import android.content.Context;

import com.brilerel.robot.R;
import com.brilerel.robot.utils.DisplayUtil;
import com.brilerel.robot.utils.TimeUtil;

public class PlanningWrap extends Planning {
    private Planning planning;

    public Planning getPlanning() {
        return planning;
    }

    public void setPlanning(Planning planning) {
        this.planning = planning;
    }

    /**
     * Runs Planning's no-argument constructor implicitly, so the inherited schedule fields stay 0
     * or null and only the wrapped object holds real values.
     */
    public PlanningWrap(Planning planning) {
        this.planning = planning;
    }

    public String getFormatDate(boolean is24) {
        // With is24 set, the hour is passed through unchanged, e.g. 13 and 5 go to
        // TimeUtil.getShowTime as given.
        if (is24) return TimeUtil.getShowTime(planning.getScheduleHour(), planning.getScheduleMinutes());
        // Only hours above 12 are shifted: 13 gives 1 and 23 gives 11, while 12 stays 12 and 0
        // gives 12.
        boolean b = planning.getScheduleHour() > 12;
        return TimeUtil.getShowTime(b ? planning.getScheduleHour() - 12 : (planning.getScheduleHour() == 0 ? 12 : planning.getScheduleHour()), planning.getScheduleMinutes());
    }

    public String getAmOrPm(Context context) {
        // Hours 12 to 23 give the PM string and 0 to 11 the AM string, so hour 12 shows as 12 PM
        // and hour 0 shows as 12 AM.
        return context.getString(planning.getScheduleHour() >= 12 ? R.string.clock_aty_pm : R.string.clock_aty_am);
    }

    @Override
    public String getFormatWeek(Context context) {
        // Overridden so the week comes from the wrapped planning; the inherited ScheduleWeek stays
        // 0 and would index -1.
        return context.getResources().getStringArray(R.array.array_week_901)[planning.getScheduleWeek() - 1];
    }

    public String getFormatMode(Context context) {
        return DisplayUtil.getMode(context, planning.getScheduleMode());
    }

    public String getFormatCount(Context context) {
        return DisplayUtil.getCount(context, planning.getScheduleLoop());
    }
}
