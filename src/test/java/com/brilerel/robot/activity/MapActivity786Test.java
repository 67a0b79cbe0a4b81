/*
 * Drives the control screen opened from Robot420's robot list and checks what each button and
 * touch sends. robot.reported lists every value sent for a property, in order, and report or event
 * lines feed the robot's answers back. touch dispatches a raw MotionEvent on an arrow so that
 * held, released and cancelled presses can be tested between phone.settle calls. drawn counts
 * non-transparent map pixels so a test can see the map grow, and one test reads the activity's
 * decoded points and bounds directly.
 */
package com.brilerel.robot.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.brilerel.robot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The registered robot's control screen, opened from the robot list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapActivity786Test {
    /**
     * Standby with battery 80 and MaxMode off, which shows the battery4 icon.
     */
    private static final String STANDBY = "{\"WorkMode\":2,\"BatteryState\":80,\"MaxMode\":0}";

    @Test
    public void eachModeButtonSendsItsWorkModeAndTheStateFollowsTheRobot() {
        Robot420 robot = new Robot420(STANDBY, true).openMap();
        assertEquals("Standby", robot.phone.text("tv_state"));
        ImageView battery = (ImageView) robot.phone.views("image_battery").get(0);
        assertEquals(R.drawable.map_aty_battery4, shadowOf(battery.getDrawable()).getCreatedFromResId());
        // The max tap sends MaxMode 1 once. The buttons below, in array order, send 6, 3, 4, 5, 8
        // and 2.
        robot.phone.act("tap image_max");
        assertTrue(robot.phone.views("image_max").get(0).isSelected());
        for (String button : new String[]{"image_nav", "image_random", "image_alongwall", "image_keypoint", "image_recharge", "image_standby"}) {
            robot.phone.act("tap " + button);
        }
        assertEquals(Arrays.asList(1), robot.reported("MaxMode"));
        assertEquals(Arrays.asList(6, 3, 4, 5, 8, 2), robot.reported("WorkMode"));
        robot.phone.act("report r1 {\"WorkMode\":5}");
        assertEquals("Spot cleaning", robot.phone.text("tv_state"));
        // While spot cleaning (5) is running, the max button is refused with a toast and sends
        // nothing.
        assertTrue(robot.phone.act("tap image_max").contains("toast: This cannot be changed in the current mode"));
        robot.phone.act("report r1 {\"WorkMode\":9}");
        // WorkMode 9 with battery 100 reads Charging and switches to the full-charge icon.
        robot.phone.act("report r1 {\"BatteryState\":100}");
        assertEquals("Charging", robot.phone.text("tv_state"));
        assertEquals(R.drawable.map_aty_charge_full, shadowOf(battery.getDrawable()).getCreatedFromResId());
    }

    /**
     * Down time and event time are both now, at (10, 10) inside the view with no meta state. The
     * event goes straight to the view's dispatchTouchEvent.
     */
    private static void touch(Robot420 robot, String arrow, int action) {
        View v = robot.phone.views(arrow).get(0);
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    @Test
    public void theRemoteControlDrivesWhileAnArrowIsHeldAndStopsOnRelease() {
        Robot420 robot = new Robot420(STANDBY, true).openMap();
        robot.phone.act("tap image_control");
        touch(robot, "image_forward", MotionEvent.ACTION_DOWN);
        robot.phone.settle(4300);
        // Holding forward for 4300 ms yields two sends of 1, so the command repeats while held.
        assertEquals(Arrays.asList(1, 1), robot.reported("CleanDirection"));
        touch(robot, "image_forward", MotionEvent.ACTION_UP);
        // Releasing forward sent 5; left then sends 3, and its release sends 5 again.
        touch(robot, "image_left", MotionEvent.ACTION_DOWN);
        robot.phone.settle(500);
        touch(robot, "image_left", MotionEvent.ACTION_UP);
        robot.phone.settle(500);
        assertEquals(Arrays.asList(1, 1, 5, 3, 5), robot.reported("CleanDirection"));
        robot.phone.act("tap image_control");
        // A second tap on image_control hides the remote, so its arrows are gone.
        assertTrue(robot.phone.views("image_forward").isEmpty());
    }

    @Test
    public void aCancelledTouchOnAnArrowStopsTheRobot() {
        Robot420 robot = new Robot420(STANDBY, true).openMap();
        robot.phone.act("tap image_control");
        touch(robot, "image_forward", MotionEvent.ACTION_DOWN);
        robot.phone.settle(500);
        touch(robot, "image_forward", MotionEvent.ACTION_CANCEL);
        robot.phone.settle(4300);
        // A cancel acts like a release: one 1, then 5, and no further forward sends during the
        // next 4300 ms.
        assertEquals(Arrays.asList(1, 5), robot.reported("CleanDirection"));
    }

    /**
     * Counts pixels whose value is not 0, that is, not fully transparent black.
     */
    private static int drawn(Robot420 robot) {
        Bitmap map = ((BitmapDrawable) ((ImageView) robot.phone.views("image_map").get(0)).getDrawable()).getBitmap();
        int n = 0;
        for (int x = 0; x < map.getWidth(); x++) {
            for (int y = 0; y < map.getHeight(); y++) if (map.getPixel(x, y) != 0) n++;
        }
        return n;
    }

    @Test
    public void theLiveMapDrawsThePathAreaAndTimeOfEachReport() {
        Robot420 robot = new Robot420("{\"WorkMode\":6,\"BatteryState\":80}", true).openMap();
        // A start marker before the first map packet clears any earlier points.
        robot.phone.act("report r1 {\"RealTimeMapStart\":1}");
        // points (x, y, kind) of 5 bytes: (0,0) (1,0) (2,0) path; then (2,1) path, (3,1) obstacle, (2,2) path
        robot.phone.act("report r1 {\"RealTimeMap\":{\"MapData\":\"AAAAAAEAAQAAAQACAAAB\",\"CleanArea\":150,\"CleanTime\":60,\"CurrentPiont\":2}}");
        // CleanArea 150 / 100 gives 1.5㎡, and CleanTime 60 s gives 1min; the next packet gives 325
        // to 3.25㎡ and 180 s to 3min.
        assertEquals("1.5㎡ 1min", robot.phone.text("tv_area") + " " + robot.phone.text("tv_time"));
        int first = drawn(robot);
        robot.phone.act("report r1 {\"RealTimeMap\":{\"MapData\":\"AAIAAQEAAwABAgACAAIB\",\"CleanArea\":325,\"CleanTime\":180,\"CurrentPiont\":131074}}");
        assertEquals("3.25㎡ 3min", robot.phone.text("tv_area") + " " + robot.phone.text("tv_time"));
        // The second packet adds points, so more pixels are drawn than after the first.
        assertTrue(first > 0 && drawn(robot) > first);
    }

    @Test
    public void theMapDecoderReadsSignedFiveByteRecordsUntilANewStartClearsThem() {
        Robot420 robot = new Robot420("{\"WorkMode\":6}", true).openMap();
        MapActivity_786 map = (MapActivity_786) robot.phone.frontActivity();
        // (-3, 2) path, (5, -1) kind 0x81, then 2 bytes short of a record
        robot.phone.act("report r1 {\"RealTimeMap\":{\"MapData\":\"//0AAgEABf//gQAH\"}}");
        // Each five-byte record adds x, y and kind to the flat list. The kind byte is read signed,
        // so it comes out as -127, and the two trailing bytes add nothing.
        assertEquals(Arrays.asList(-3, 2, 1, 5, -1, -127), map.realPointList);
        // The bounds follow the records: x from -3 to 5, y from -1 to 2.
        assertEquals("-3 5 -1 2", map.xMin + " " + map.xMax + " " + map.yMin + " " + map.yMax);
        robot.phone.act("report r1 {\"RealTimeMapStart\":1}");
        // A new start empties the list and sets the bounds back to 0.
        assertTrue(map.realPointList.isEmpty() && map.xMin == 0 && map.yMax == 0);
    }

    @Test
    public void anErrorTheRobotReportsShowsItsTextUntilDismissed() {
        Robot420 robot = new Robot420(STANDBY, true).openMap();
        // This error arrives as an event with ErrorCode, not as a property report.
        robot.phone.act("event r1 {\"ErrorCode\":17}");
        assertTrue(robot.phone.act("texts").contains("tv_error: Obstacle sensor error, please clean the sensors\n"));
        robot.phone.act("tap image_delete");
        assertTrue(robot.phone.views("tv_error").isEmpty());
        // Dismissing the popup leaves the map screen in front.
        assertEquals("MapActivity_786", robot.phone.front());
    }
}
