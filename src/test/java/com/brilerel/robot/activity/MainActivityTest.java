/*
 * Checks that the main screen's add button opens the Wi-Fi prompt while no Wi-Fi is connected, and
 * the product picker once it is. A signed-in session and DeviceFragmentTest's robot list are
 * seeded.
 */
package com.brilerel.robot.activity;

import com.brilerel.robot.AppDriver;
import com.brilerel.robot.fragment.DeviceFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertTrue;

/** The main screen's add button. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final AppDriver phone = new AppDriver(new PrintStream(OutputStream.nullOutputStream()));

    @Test
    public void addAsksForWifiWhenItIsOffElseOpensTheProductPicker() {
        AppDriver.seed("{\"aliyun\":{" + DeviceFragmentTest.ROBOTS + ",\"session\":\"anna@example.com\"}}");
        phone.launch();
        phone.act("back");
        // Without Wi-Fi, the tap lands on WifiActivity, which shows a tip text.
        assertTrue(phone.act("tap image_add").endsWith("> WifiActivity\n"));
        assertTrue(phone.act("texts").contains("tv_wifi_tip: "));
        phone.act("back");
        // Connects the phone to a Wi-Fi named Home before the second tap.
        phone.act("wifi Home");
        assertTrue(phone.act("tap image_add").endsWith("> SelectActivity_\n"));
    }
}
