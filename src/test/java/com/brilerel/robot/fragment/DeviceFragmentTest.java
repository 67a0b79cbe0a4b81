/*
 * Tests the robot tab against a seeded cloud of two accounts and three robots, all owned by the
 * first account. r2 starts offline, and r3 carries a second product key that the list leaves out.
 * Each test seeds a signed-in session, launches, closes the guide and reads the views as "id:
 * text" lines. Cloud calls made straight from the test (report, call, invalidateToken) change
 * cloud state that the app sees only on its next request.
 */
package com.brilerel.robot.fragment;

import android.support.v4.widget.SwipeRefreshLayout;

import com.brilerel.robot.AppDriver;
import com.brilerel.robot.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.io.PrintStream;

import standin.aliyun.Cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The robot list: listing, pull to refresh, opening, unbinding, and an invalid IoT token. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFragmentTest {
    /**
     * JSON members without the enclosing braces, so callers splice them into an "aliyun" object
     * next to a session; PersonalFragmentTest reuses them. The second account owns no robot, which
     * gives the empty-list case.
     */
    public static final String ROBOTS = "\"accounts\":[{\"email\":\"anna@example.com\",\"password\":\"secret1\",\"name\":\"Anna\"},"
            + "{\"email\":\"ben@example.com\",\"password\":\"secret2\",\"name\":\"Ben\"}],"
            + "\"robots\":[{\"iotId\":\"r1\",\"productKey\":\"a2XE4xa4otm\",\"deviceName\":\"dn1\",\"nickName\":\"Kitchen\",\"owner\":\"anna@example.com\"},"
            + "{\"iotId\":\"r2\",\"productKey\":\"a2XE4xa4otm\",\"deviceName\":\"dn2\",\"nickName\":\"Hall\",\"owner\":\"anna@example.com\",\"online\":false},"
            + "{\"iotId\":\"r3\",\"productKey\":\"a2fDT8WeQYS\",\"deviceName\":\"dn3\",\"nickName\":\"Study\",\"owner\":\"anna@example.com\"}]";
    private final AppDriver phone = new AppDriver(new PrintStream(OutputStream.nullOutputStream()));

    @Before
    public void annaSignedIn() {
        // The session member names the signed-in account, so launch reaches the main screen
        // without the sign-in screen.
        AppDriver.seed("{\"aliyun\":{" + ROBOTS + ",\"session\":\"anna@example.com\"}}");
    }

    /** Launches to the robot tab and closes the first-visit guide. */
    private String robotTab() {
        phone.launch();
        // Back closes the first-visit guide and does not leave the app.
        phone.act("back");
        return phone.act("texts");
    }

    @Test
    public void listsTheRobotsOfRegisteredProductsOrAnEmptyNotice() {
        String list = robotTab();
        assertTrue(list, list.contains("tv_name: Kitchen\ntv_status: Online\n") && list.contains("tv_name: Hall\ntv_status: Offline\n"));
        // Study has the same owner but the other product key, and is not listed.
        assertFalse(list.contains("Study"));
        // Reseeding with the second account's session and reopening FirstActivity reloads the tab
        // for an account that owns nothing.
        AppDriver.seed("{\"aliyun\":{" + ROBOTS + ",\"session\":\"ben@example.com\"}}");
        String none = phone.act("open FirstActivity") + phone.act("texts");
        assertTrue(none, none.contains("tv_notice: No robots yet.") && !none.contains("tv_name: Kitchen"));
    }

    @Test
    public void pullToRefreshReloadsTheList() {
        robotTab();
        // Reporting a WorkMode for r2 brings it online in the cloud; the list shows this only
        // after the refresh below.
        Cloud.report("r2", "{\"WorkMode\":2}");
        // A drag down from y 20 to 400 at x 160 is the pull gesture; the wait lets the reload
        // finish.
        phone.act("drag refreshLayout 160 20 160 400");
        String list = phone.act("wait 500") + phone.act("texts");
        assertTrue(list, list.contains("tv_name: Hall\ntv_status: Online\n"));
        // The spinner must have stopped once the reload is done.
        assertFalse(((SwipeRefreshLayout) phone.views("refreshLayout").get(0)).isRefreshing());
    }

    @Test
    public void anOnlineRobotOpensItsControlScreenAnOfflineOneTheNotice() {
        robotTab();
        // The regex keeps only the last "> Name" line, dropping any toasts or screens shown on the
        // way.
        assertEquals("> MapActivity_786\n", phone.act("tap slidingMenu 0").replaceAll("(?s).*(> \\w+\n)$", "$1"));
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Opening a robot stores its iotId, nickname, owner flag and product key in shared
        // preferences for the control screen.
        assertEquals("r1", SpUtils.getSpString(app, "iotId"));
        assertEquals("Kitchen", SpUtils.getSpString(app, "DevNick"));
        assertEquals(1, SpUtils.getInt(app, "owner"));
        assertEquals("a2XE4xa4otm", SpUtils.getSpString(app, "ProductKeyBind"));
        phone.act("back");
        // An offline row opens a notice in place of the control screen.
        phone.act("tap slidingMenu 1");
        assertTrue(phone.act("texts").contains("Robot offline"));
        assertEquals("> MainActivity\n", phone.act("tap tv_ok"));
        // Tapping tv_ok removes the notice's views along with the notice.
        assertTrue(phone.views("tv_ok").isEmpty());
    }

    @Test
    public void unbindingRemovesTheRobotFromTheListAndTheCloud() {
        robotTab();
        // The first row's delete button, then the dialog's confirm.
        phone.act("tap item_delete 0");
        phone.act("tap tv_confirm");
        String list = phone.act("texts");
        assertTrue(list, !list.contains("Kitchen") && list.contains("tv_name: Hall"));
        // back on the tab, the list comes again from the cloud
        phone.act("tap rl_personal");
        phone.act("tap rl_device");
        list = phone.act("texts");
        assertTrue(list, !list.contains("Kitchen") && list.contains("tv_name: Hall"));
    }

    @Test
    public void anUnbindTheCloudRefusesKeepsTheRow() {
        robotTab();
        // Hall was unbound from another phone meanwhile
        Cloud.call("/uc/unbindAccountAndDev", java.util.Collections.singletonMap("iotId", "r2"), reply -> { });
        phone.act("tap item_delete 1");
        // The toast is the first line of output, and the row stays.
        assertTrue(phone.act("tap tv_confirm").startsWith("toast: Could not remove the device\n"));
        assertTrue(phone.act("texts").contains("tv_name: Hall"));
    }

    @Test
    public void anInvalidTokenLeadsToSigningInAgain() {
        robotTab();
        // From here on the cloud rejects the app's current token.
        Cloud.invalidateToken();
        phone.act("tap rl_personal");
        // The user tab falls back to its signed-out name.
        assertTrue(phone.act("texts").contains("tv_name: Log in / Register"));
        assertTrue(phone.act("tap rl_device").endsWith("> MainActivity\n"));
        // The robot tab then shows one notice and no list.
        assertTrue(phone.views("tv_notice").size() == 1 && phone.views("recyclerView").isEmpty());
        // Signed out, the add button leads to sign-in, and signing in again restores the list.
        assertTrue(phone.act("tap image_add").endsWith("> SignInActivity\n"));
        phone.act("type standin_email anna@example.com");
        phone.act("type standin_password secret1");
        assertTrue(phone.act("tap standin_login").endsWith("> MainActivity\n"));
        assertTrue(phone.act("texts").contains("tv_name: Kitchen"));
    }
}
