/*
 * Checks ReDevListAdapter with the devices the Cloud class lists for the signed-in account of a
 * seeded AbleCloud setup.
 */
package com.brilerel.robot.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.accloud.service.ACException;
import com.brilerel.robot.AppDriver;
import com.brilerel.robot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ablecloud.Cloud;

import static org.junit.Assert.assertEquals;

/** The AbleCloud robots of the account, a row each: name (else physical id) and online status. */
@RunWith(RobolectricTestRunner.class)
public class ReDevListAdapterTest {

    @Test
    public void listsTheAccountsRobotsWithNameOrIdAndStatus() throws ACException {
        // Three robots are seeded. aa07 is named and has no online field, yet shows as online;
        // aa08 is unnamed and offline; aa09 belongs to another account and is not listed.
        AppDriver.seed("{\"ablecloud\":{\"users\":[{\"email\":\"anna@example.com\",\"password\":\"p\"}],\"session\":\"anna@example.com\","
                + "\"robots\":[{\"physicalDeviceId\":\"aa07\",\"name\":\"Robo\",\"owner\":\"anna@example.com\"},{\"physicalDeviceId\":"
                + "\"aa08\",\"owner\":\"anna@example.com\",\"online\":false},{\"physicalDeviceId\":\"aa09\",\"owner\":\"ben@example.com\"}]}}");
        Activity host = Rows.host();
        RecyclerView list = Rows.show(host, new ReDevListAdapter(host, Cloud.get().listDevices()));
        // aa08 has no name, so its row shows the physical id.
        assertEquals("Robo Online (cloud)\naa08 Offline\n", Rows.texts(list, R.id.tv_name, R.id.tv_status));
    }
}
