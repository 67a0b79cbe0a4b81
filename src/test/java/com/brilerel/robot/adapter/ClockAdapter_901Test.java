/*
 * Checks ClockAdapter_901 in a RecyclerView that Rows hosts in a plain Activity. Two schedules are
 * shown first in 12-hour mode. The static data mode is then switched to 24 and the rows are
 * rebound. The listener records taps on a row, on its status switch and on its delete button as
 * text.
 */
package com.brilerel.robot.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brilerel.robot.R;
import com.brilerel.robot.entity.NewClockInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

/** The 901 schedule rows: time in the 12 or 24 hour mode, days, switch; a row's, switch's and delete's taps go to the listener. */
@RunWith(RobolectricTestRunner.class)
public class ClockAdapter_901Test {

    @Test
    public void showsEachScheduleAndPassesTheTapsOn() {
        ArrayList<NewClockInfo> clocks = new ArrayList<>();
        clocks.add(clock(18, 40, 1, "Mon, Fri"));
        clocks.add(clock(9, 5, 0, "Sun"));
        Activity host = Rows.host();
        ClockAdapter_901 adapter = new ClockAdapter_901(host, clocks);
        // taps records each callback with its position, in call order.
        StringBuilder taps = new StringBuilder();
        adapter.setListener(new ClockAdapter_901.OnItemClickListener() {
            public void onItemClick(int position) {
                taps.append("open ").append(position);
            }

            public void onSwitchClick(int position) {
                taps.append(" switch ").append(position);
            }

            public void onDeleteClick(int position) {
                taps.append(" delete ").append(position);
            }
        });
        // setDataMode is static and is read when rows bind, so it is set before show binds them.
        ClockAdapter_901.setDataMode("12");
        RecyclerView list = Rows.show(host, adapter);
        int[] ids = {R.id.tv_time, R.id.tv_apm, R.id.tv_week, R.id.tv_type, R.id.image_status};
        // 18:40 shows as 06:40 PM and 9:05 as 09:05 AM; tv_type reads Whole house; image_status is
        // + for open 1 and - for open 0.
        assertEquals("06:40 PM Mon, Fri Whole house +\n09:05 AM Sun Whole house -\n", Rows.texts(list, ids));

        list.getChildAt(1).performClick();
        list.getChildAt(0).findViewById(R.id.image_status).performClick();
        list.getChildAt(1).findViewById(R.id.item_delete).performClick();
        // Row 1's body, row 0's switch and row 1's delete each reach the listener with their row
        // position.
        assertEquals("open 1 switch 0 delete 1", taps.toString());

        ClockAdapter_901.setDataMode("24");
        // The mode change shows only after a rebind and a run of the main looper.
        adapter.notifyDataSetChanged();
        Rows.idle();
        assertEquals("18:40", Rows.texts(list, R.id.tv_time).substring(0, 5));
        // In 24-hour mode, tv_apm is GONE.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.tv_apm).getVisibility());
    }

    /**
     * Builds a schedule; hour, minute and the on/off value are stored as bytes.
     */
    private static NewClockInfo clock(int hour, int minute, int open, String week) {
        NewClockInfo c = new NewClockInfo();
        c.setHour((byte) hour);
        c.setMinute((byte) minute);
        c.setOpen((byte) open);
        c.setWeek(week);
        return c;
    }
}
