/*
 * Signs in and walks the main screen through the AppDriver. Each test seeds a JSON store before
 * launching: the @Before seeds a signed-out account, and signedIn reseeds it with a session. The
 * test then sends text actions and checks the transcript each returns. In that transcript a toast
 * shows as "toast: ..." and the last line "> Name" gives the front activity, or "none" once the
 * app has closed.
 */
package com.brilerel.robot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The start: from the launcher through the sign-in to the main screen, its tabs, guide and exit. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * A JSON fragment rather than a whole object, so both seeders can splice it into the "aliyun"
     * object and signedIn can append the session key after a comma.
     */
    static final String ACCOUNT = "\"accounts\":[{\"email\":\"anna@example.com\",\"password\":\"secret1\",\"name\":\"Anna\"}]";
    /**
     * Whatever the driver prints goes to a null stream, so the tests rely only on the values that
     * act, launch, views and text return.
     */
    private final AppDriver phone = new AppDriver(new java.io.PrintStream(java.io.OutputStream.nullOutputStream()));

    @Before
    public void signedOut() {
        // Runs before each test, so every test starts signed out unless it calls signedIn to
        // reseed.
        AppDriver.seed("{\"aliyun\":{" + ACCOUNT + "}}");
    }

    private void signedIn() {
        AppDriver.seed("{\"aliyun\":{" + ACCOUNT + ",\"session\":\"anna@example.com\"}}");
    }

    @Test
    public void signInRefusesAWrongPasswordThenOpensTheRobotTab() {
        assertTrue(phone.launch().endsWith("> SignInActivity\n"));
        phone.act("type standin_email anna@example.com");
        phone.act("type standin_password secret2");
        // A wrong password gives exactly one toast and leaves the user on the sign-in screen.
        assertEquals("toast: Wrong password\n> SignInActivity\n", phone.act("tap standin_login"));
        phone.act("type standin_password secret1");
        assertTrue(phone.act("tap standin_login").endsWith("> MainActivity\n"));
        // The robot tab shows either the device list or the notice, so exactly one of the two must
        // be present.
        assertEquals(1, phone.views("recyclerView").size() + phone.views("tv_notice").size());
        assertTrue(phone.views("tv_version").isEmpty());
    }

    @Test
    public void aSignedInUserGoesStraightToTheMainScreen() {
        signedIn();
        assertTrue(phone.launch().endsWith("> MainActivity\n"));
        // Reopening the launcher screen with a session skips sign-in again.
        String again = phone.act("open FirstActivity");
        assertEquals("> MainActivity\n", again);
    }

    @Test
    public void theTabsSwitchAndTheUserTabShowsNameAndVersion() {
        signedIn();
        phone.launch();
        assertEquals("My devices", phone.text("tv_title")); // as the code sets it when the tab is chosen again
        // The two transcripts are joined so that the "id: text" lines from "texts" can be checked
        // after the tap.
        String me = phone.act("tap rl_personal") + phone.act("texts");
        assertTrue(me, me.contains("tv_name: Anna\n") && me.contains("tv_version: V4.0.17\n"));
        phone.act("tap rl_device");
        assertTrue(phone.views("tv_version").isEmpty());
        assertEquals(1, phone.views("refreshLayout").size() + phone.views("tv_notice").size());
    }

    @Test
    public void theMainPageGuideShowsOnlyOnTheFirstVisit() {
        signedIn();
        phone.launch();
        assertTrue(phone.act("texts").contains("Tap + to add your robot"));
        phone.act("back");
        // A single back closes the first-visit guide.
        assertFalse(phone.act("texts").contains("Tap + to add your robot"));
        phone.act("back");
        phone.act("back");
        // Two more backs leave the app, and reopening it shows no guide, so the first visit is
        // remembered across launches.
        assertEquals("> MainActivity\n", phone.act("open FirstActivity"));
        assertFalse(phone.act("texts").contains("Tap + to add your robot"));
    }

    @Test
    public void backTwiceOnTheMainScreenLeavesTheApp() {
        signedIn();
        phone.launch();
        phone.act("back");
        // The first back closes the first-visit guide, so the exit prompt comes on the second back
        // and the app closes on the third.
        assertTrue(phone.act("back").contains("toast: Press back again to exit\n> MainActivity"));
        assertEquals("> none\n", phone.act("back"));
    }
}
