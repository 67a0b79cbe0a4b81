/*
 * Runs the add-a-robot flows on a phone seeded from START: the Wi-Fi page's checks, hotspot
 * pairing with its notification, a pairing that times out followed by a retry, smart-link binding
 * and naming, the socket exchange with the robot's hotspot, a refused connection, and the
 * bind-failure help page. Before each test onHomeWifi clears the foreground service flag, seeds
 * the data, launches the app and joins the home network. toWifiPage and idle are shared steps, and
 * idle moves the main looper's clock before letting the app's other threads settle.
 */
package com.brilerel.robot.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.brilerel.robot.AppDriver;
import com.brilerel.robot.service.ForegroundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;

import standin.ablecloud.Robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a robot: product picker, Wi-Fi page, pairing through the hotspot or smart-link, naming. */
@RunWith(RobolectricTestRunner.class)
public class PairingTest {
    /**
     * One signed-in account on both clouds; one waiting device on the first; on the second, a
     * robot set to link by smart-link and a robot reachable by hotspot at BSSID AA:BB:CC:DD:EE:03.
     */
    static final String START = "{\"aliyun\":{\"accounts\":[{\"email\":\"anna@example.com\",\"password\":\"secret1\"}],"
            + "\"session\":\"anna@example.com\",\"waiting\":[{\"productKey\":\"a2XE4xa4otm\",\"deviceName\":\"dnNew\",\"id\":\"18:FE:34:A1:B2:C3\"}]},"
            + "\"ablecloud\":{\"users\":[{\"email\":\"anna@example.com\",\"password\":\"secret1\",\"id\":1001}],\"session\":\"anna@example.com\","
            + "\"robots\":[{\"subdomain\":\"ilifex790\",\"physicalDeviceId\":\"aabbccddee02\",\"online\":false,\"linking\":true},"
            + "{\"subdomain\":\"ilifex790\",\"physicalDeviceId\":\"aabbccddee03\",\"online\":false,\"hotspot\":\"AA:BB:CC:DD:EE:03\"}]}}";
    private final AppDriver phone = new AppDriver(new PrintStream(OutputStream.nullOutputStream()));

    @Before
    public void onHomeWifi() {
        // The flag is static, so any value left by an earlier test is cleared before the app
        // starts.
        ForegroundService.serviceIsLive = false;
        AppDriver.seed(START);
        phone.launch();
        phone.act("back"); // the first-visit guide
        // Every test starts on the home network; the Wi-Fi page later refuses the robot's own
        // network instead.
        phone.act("wifi HomeNet 11:22:33:44:55:66");
    }

    private String toWifiPage() {
        phone.act("tap image_add");
        phone.act("tap tv_product");
        // Returns what the tap on bt_next printed, which ends with the screen in front.
        return phone.act("tap bt_next");
    }

    /** The main looper's clock moves on by that many seconds. */
    private void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        // Posted work runs on the looper's clock, but work on other threads needs real time, which
        // is given here as 100.
        phone.settle(100);
    }

    @Test
    public void theWifiPageRefusesAnEmptyPasswordAndTheRobotHotspot() {
        assertTrue(toWifiPage().endsWith("> FirstApActivity\n"));
        assertEquals("toast: Please enter the Wi-Fi password\n> FirstApActivity\n", phone.act("tap bt_next"));
        phone.act("back");
        // A network named after the waiting device, with that device's id as BSSID, is refused as
        // the home Wi-Fi.
        phone.act("wifi adh_a2XE4xa4otm_A1B2C3 18:FE:34:A1:B2:C3");
        phone.act("tap bt_next");
        phone.act("type et_pass secret99");
        assertEquals("toast: Please select your home Wi-Fi network\n> FirstApActivity\n", phone.act("tap bt_next"));
    }

    @Test
    public void aRobotPairedThroughItsHotspotIsNamedAndListed() {
        toWifiPage();
        phone.act("type et_pass secret99");
        String pairing = phone.act("tap bt_next");
        // Pairing posts a notification titled Robot, and it shows up in the transcript.
        assertTrue(pairing, pairing.endsWith("notification: Robot\n> ThirdApActivity\n"));
        Notification shown = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The notification's content intent targets the pairing screen, so tapping it reopens that
        // screen.
        assertEquals(ThirdApActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        idle(5);
        assertEquals("FourthApActivity", phone.front());
        phone.act("type edt_name Bedroom");
        // By the naming step the foreground service is no longer live.
        assertFalse(ForegroundService.serviceIsLive);
        assertTrue(phone.act("tap bt_done").endsWith("> MainActivity\n"));
        assertTrue(phone.act("texts").contains("tv_name: Bedroom\ntv_status: Online\n"));
    }

    @Test
    public void aPairingTheRobotNeverAnswersTimesOutAndARetryPairsIt() {
        // The pairing cloud stays silent, so the 120 s wait reaches the time-out.
        standin.aliyun.Cloud.setPairingSilent(true);
        toWifiPage();
        phone.act("type et_pass secret99");
        phone.act("tap bt_next");
        idle(120);
        String failed = phone.act("texts");
        assertTrue(failed, failed.contains("toast: Binding failed\n") && failed.contains("tv_ap_title: Binding failed\n")
                && failed.contains("btn_retry: "));
        // The cloud answers again before the retry, so the second pairing reaches the naming
        // screen.
        standin.aliyun.Cloud.setPairingSilent(false);
        assertTrue(phone.act("tap btn_retry").endsWith("> FirstApActivity\n"));
        phone.act("type et_pass secret99");
        phone.act("tap bt_next");
        idle(5);
        assertEquals("FourthApActivity", phone.front());
    }

    @Test
    public void smartLinkBindsTheRobotAndNamesIt() {
        phone.act("open AddActivity subdomain=ilifex790");
        phone.act("type et_pass secret99");
        phone.act("tap bt_connect");
        idle(4);
        phone.act("type et_name Upstairs");
        assertTrue(phone.act("tap tv_confirm").contains("toast: Device renamed\n"));
        // The robot set to link in START is the one that gets bound, named and owned by user 1001.
        Robot robot = standin.ablecloud.Cloud.get().robot("aabbccddee02");
        assertEquals("Upstairs", robot.getName());
        assertEquals(1001, robot.getOwner());
    }

    @Test
    public void theRobotHotspotExchangeBindsTheRobot() {
        // The phone joins the robot's hotspot, whose BSSID matches robot aabbccddee03 in START.
        phone.act("wifi Robot-EE03 AA:BB:CC:DD:EE:03");
        phone.act("open SecondApActivity EXTRA_SSID=HomeNet EXTRA_PASS=secret99");
        phone.act("tap tv_cancel"); // the tips dialog the screen opens with: the phone is on the hotspot already
        assertTrue(phone.act("tap bt_next").endsWith("> ThirdApActivity_\n"));
        // the exchange runs on the app's socket threads in real time, the bind on the main looper's clock
        for (int i = 0; i < 40 && !phone.front().equals("FourthApActivity"); i++) {
            // The loop runs at most 40 rounds, each giving 250 of real time and 16 s of looper
            // time, which bounds the wait.
            phone.settle(250);
            idle(16);
        }
        assertEquals("FourthApActivity", phone.front());
        // The exchange ends with the hotspot robot owned by user 1001.
        assertEquals(1001, standin.ablecloud.Cloud.get().robot("aabbccddee03").getOwner());
    }

    @Test
    public void aRobotHotspotThatRefusesTheConnectionShowsTheFailure() throws Exception {
        String port = System.getProperty("robot.ap.port");
        // Binding to port 0 picks a free port, and closing the socket leaves that port with
        // nothing listening, so the app's connection to it is refused.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            System.setProperty("robot.ap.port", String.valueOf(closed.getLocalPort()));
        }
        try {
            phone.act("wifi Robot-EE03 AA:BB:CC:DD:EE:03");
            phone.act("open SecondApActivity EXTRA_SSID=HomeNet EXTRA_PASS=secret99");
            phone.act("tap tv_cancel");
            // The toast and the failure title must appear within the tap plus a further 1000 of
            // waiting.
            String failed = phone.act("tap bt_next") + phone.act("wait 1000") + phone.act("texts");
            assertTrue(failed, failed.contains("toast: Binding failed\n") && failed.contains("tv_ap_title: Binding failed\n"));
        } finally {
            // The saved port is restored so that later tests reach the robot's hotspot again.
            System.setProperty("robot.ap.port", port);
        }
    }

    @Test
    public void theBindFailureHelpOpensFromTheCommonProblems() {
        phone.act("open CommonProblemActivity");
        assertTrue(phone.act("tap bt_faq").endsWith("> BindFailActivity\n"));
        assertTrue(phone.act("texts").contains("Adding failed"));
    }
}
