/*
 * Exercises the user tab with the first seeded account signed in; setUp launches, closes the guide
 * and switches to the tab. shareKitchen opens the share dialog and decodes its QR bitmap with
 * ZXing, and the scan test types that decoded code into the scan screen as the second account.
 * Other tests check renaming against the cloud's user record, the policy and help screens, logout
 * and account deletion.
 */
package com.brilerel.robot.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brilerel.robot.AppDriver;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Collections;

import standin.aliyun.Cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The user tab: renaming, sharing and scanning robots, policy and help, logging out and deleting the account. */
@RunWith(RobolectricTestRunner.class)
public class PersonalFragmentTest {
    private final AppDriver phone = new AppDriver(new PrintStream(OutputStream.nullOutputStream()));

    @Before
    public void annaSignedIn() {
        // Reuses the robot tab's accounts and robots, so the rows here are the same robots.
        AppDriver.seed("{\"aliyun\":{" + DeviceFragmentTest.ROBOTS + ",\"session\":\"anna@example.com\"}}");
        phone.launch();
        phone.act("back");
        phone.act("tap rl_personal");
    }

    /**
     * Returns the login tap's output, which ends with the screen reached.
     */
    private String signIn(String email, String password) {
        phone.act("type standin_email " + email);
        phone.act("type standin_password " + password);
        return phone.act("tap standin_login");
    }

    /** Shares Kitchen from the user tab and reads the code back from the QR image the dialog shows. */
    private String shareKitchen() throws Exception {
        phone.act("tap rl_share");
        ViewGroup rows = (ViewGroup) phone.views("linear_device").get(0);
        // Index 1 of linear_device is the row clicked; the scan test later finds Kitchen bound, so
        // this row shares Kitchen.
        rows.getChildAt(1).performClick();
        // Settling lets the dialog get the share code and draw the QR before the image is read.
        phone.settle(200);
        Bitmap qr = ((BitmapDrawable) ((ImageView) phone.views("image_qr").get(0)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // Copies the ARGB pixels row by row, with the bitmap's width as the stride.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // RGBLuminanceSource turns the pixels into luminance, and HybridBinarizer turns that into
        // black and white for the reader.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        // PURE_BARCODE tells the reader the image holds only the code, with nothing around it.
        return new QRCodeReader().decode(image, Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText();
    }

    @Test
    public void renamingShowsTheNewNameOrTheRuleMessage() {
        phone.act("tap tv_name");
        phone.act("type et_username a#b");
        // A name with '#' is refused with a toast, and the old name is kept.
        assertTrue(phone.act("tap tv_confirm").startsWith("toast: The name contains characters that are not allowed\n"));
        phone.act("type et_username Annie");
        assertTrue(phone.act("tap tv_confirm").startsWith("toast: Name changed\n"));
        assertTrue(phone.act("texts").contains("tv_name: Annie\n"));
        // Cloud.user() returns an array holding the name at index 1, so the change reached the
        // cloud.
        assertEquals("Annie", Cloud.user()[1]);
    }

    @Test
    public void sharingAnOwnedRobotShowsTheCloudsShareCodeAsQr() throws Exception {
        String code = shareKitchen();
        // The decoded share code is lower-case hex digits only.
        assertTrue(code, code.matches("[0-9a-f]+"));
        assertTrue(phone.act("texts").contains("Scan to share the robot"));
    }

    @Test
    public void scanningASharedCodeBindsTheRobotToTheSignedInAccount() throws Exception {
        String code = shareKitchen();
        phone.act("back");
        // Logging out and signing in as the second account, which owns no robot, so Kitchen can
        // only appear through the scan.
        phone.act("tap rl_logout");
        phone.act("tap tv_logout_confirm");
        signIn("ben@example.com", "secret2");
        assertFalse(phone.act("texts").contains("Kitchen"));
        phone.act("tap rl_personal");
        assertTrue(phone.act("tap rl_scan").endsWith("> MyScanActivity\n"));
        // The scan screen here takes the code typed into standin_scan_code in place of a camera
        // read.
        phone.act("type standin_scan_code " + code);
        assertTrue(phone.act("tap standin_scan_ok").contains("toast: Device added\n> MainActivity\n"));
        phone.act("tap rl_device");
        String list = phone.act("texts");
        // Kitchen is listed and Hall is not, so only the shared robot was bound.
        assertTrue(list, list.contains("tv_name: Kitchen") && !list.contains("Hall"));
    }

    @Test
    public void scanningAnUnknownCodeSaysBindingFailed() {
        phone.act("tap rl_scan");
        // A code that no robot was shared under.
        phone.act("type standin_scan_code 0123abc");
        assertTrue(phone.act("tap standin_scan_ok").contains("toast: Binding failed\n> MainActivity\n"));
    }

    @Test
    public void theUserPolicyAndHelpOpen() {
        assertTrue(phone.act("tap rl_user_policy").endsWith("> UserPolicyActivity\n"));
        phone.act("back");
        assertTrue(phone.act("tap rl_feedback").endsWith("> FeedBackHelpActivity\n"));
    }

    @Test
    public void loggingOutReturnsToTheSignIn() {
        phone.act("tap rl_logout");
        assertTrue(phone.act("tap tv_logout_confirm").endsWith("> SignInActivity\n"));
        // Logout clears the cloud's signed-in user, so user() returns null.
        assertNull(Cloud.user());
        assertTrue(signIn("anna@example.com", "secret1").endsWith("> MainActivity\n"));
    }

    @Test
    public void aDeletedAccountCannotSignInAgain() {
        phone.act("tap rl_delete");
        assertTrue(phone.act("tap tv_confirm").endsWith("> SignInActivity\n"));
        // After deletion the cloud reports no such account, not a wrong password.
        assertEquals("toast: No account with this e-mail address\n> SignInActivity\n", signIn("anna@example.com", "secret1"));
    }
}
