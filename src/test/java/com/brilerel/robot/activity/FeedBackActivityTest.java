/*
 * Opens the feedback form from the user tab before each test, then checks a full submission, the
 * validation messages and photo attachments. A sent form is read back from the cloud's feedback
 * list for the signed-in user, so a case checks what reached the cloud and not only what the
 * screen shows. The seeded state signs one account in and gives it two robots, which fill the
 * robot picker.
 */
package com.brilerel.robot.activity;

import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.brilerel.robot.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The feedback form, reached from the user tab's help entry. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {
    /**
     * JSON that AppDriver.seed loads before launch; CommonProblemActivityTest and
     * FeedbackDetailActivityTest reuse it.
     */
    static final String START = "{\"aliyun\":{\"accounts\":[{\"email\":\"anna@example.com\",\"password\":\"secret1\",\"name\":\"Anna\"}],"
            + "\"session\":\"anna@example.com\",\"robots\":["
            + "{\"iotId\":\"r1\",\"productKey\":\"a2XE4xa4otm\",\"deviceName\":\"dn1\",\"nickName\":\"Kitchen\",\"owner\":\"anna@example.com\"},"
            + "{\"iotId\":\"r2\",\"productKey\":\"a2XE4xa4otm\",\"deviceName\":\"dn2\",\"nickName\":\"Hall\",\"owner\":\"anna@example.com\"}]}}";
    private final AppDriver phone = new AppDriver(new PrintStream(OutputStream.nullOutputStream()));

    @Before
    public void openTheForm() {
        AppDriver.seed(START);
        phone.launch();
        phone.act("back");
        phone.act("tap rl_personal");
        phone.act("tap rl_feedback");
        // rl_feedback is tapped twice: on the user tab it opens the help screen, and on the help
        // screen it opens the form.
        assertEquals("> FeedBackActivity\n", phone.act("tap rl_feedback"));
    }

    private List<JSONObject> topics() {
        List<JSONObject> found = new ArrayList<>();
        // The list holds only what the callback added before call returned.
        standin.aliyun.Cloud.call("/feedbacklist/querybyuid", null, r -> {
            for (Object t : JSONObject.parseObject(r.data.toString()).getJSONArray("data")) found.add((JSONObject) t);
        });
        return found;
    }

    @Test
    public void feedbackIsSentAndShowsInTheRecordsAndItsDetail() {
        phone.act("type et_email anna@example.com");
        phone.act("tap et_issue");
        phone.act("tap tv_network_issue");
        phone.act("tap et_nickName");
        // Picks the second robot, which the sent feedback must carry as r2.
        phone.act("tap simple_list_item_textView 1");
        phone.act("tap et_type");
        phone.act("tap recyclerView 0");
        phone.act("type et_content The brush stopped");
        // A sent form toasts and returns to the help screen, whose rl_feedback reopens the form to
        // reach its records button.
        assertEquals("toast: Feedback sent, thank you\n> FeedBackHelpActivity\n", phone.act("tap bt_commit"));
        JSONObject sent = topics().get(0);
        assertEquals("r2", sent.getString("iotId"));
        assertEquals(2, sent.getIntValue("type"));

        phone.act("tap rl_feedback");
        phone.act("tap image_feedback_record");
        phone.act("wait 300"); // the records load behind a loading dialog
        assertTrue(phone.act("texts").contains("tv_topic: The brush stopped\n"));
        phone.act("tap rootView 0");
        assertTrue(phone.act("texts").contains("tv_msg_right: The brush stopped\n"));
    }

    @Test
    public void aWrongFormShowsWhatIsWrong() {
        phone.act("type et_email anna@example");
        phone.act("tap et_issue");
        phone.act("tap tv_app_issue");
        phone.act("tap et_type");
        phone.act("tap recyclerView 0");
        phone.act("tap et_nickName");
        phone.act("tap recyclerView 0");
        // The email has no dot after the @ and is refused first, ahead of the empty description.
        assertTrue(phone.act("tap bt_commit").startsWith("toast: Please enter a valid email address\n"));
        phone.act("type et_email anna@example.com");
        assertTrue(phone.act("tap bt_commit").startsWith("toast: Please describe the problem\n"));
        // A string of 141 x's, over the field's limit: typing it toasts and the counter stops at 0
        // left.
        String tooLong = new String(new char[141]).replace('\0', 'x');
        assertTrue(phone.act("type et_content " + tooLong).startsWith("toast: The text is too long\n"));
        assertTrue(phone.act("texts").contains("tv_numbs: 0 characters left\n"));
        // None of the refused commits reached the cloud.
        assertTrue(topics().isEmpty());
    }

    /** The photo dialog's entry ENTRY, answered by the gallery or camera with a W x H picture; then its preview's drawable. */
    private ImageView attach(String entry, int w, int h) throws Exception {
        // The first grid cell opens the photo dialog while nothing is attached; after the answer,
        // the same cell opens the preview.
        phone.act("tap grideView 0");
        phone.act("tap " + entry);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        // The picture is an all-black PNG of the given size in the app's cache directory, which
        // answer hands back as the gallery's or camera's result.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", picture);
        phone.act("answer " + picture);
        assertEquals("> ImagePriviewActivity\n", phone.act("tap grideView 0"));
        // Gives the preview time to load the picture before its drawable is read.
        phone.settle(1000);
        ImageView preview = (ImageView) phone.views("iv_priview").get(0);
        assertNotNull(preview.getDrawable());
        return preview;
    }

    @Test
    public void aPhotoFromTheGalleryIsAttachedAndPreviewed() throws Exception {
        ImageView preview = attach("tv_localPic", 40, 10);
        // the picked picture, 4:1, scaled to the screen
        assertEquals(4 * preview.getDrawable().getIntrinsicHeight(), preview.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void aPhotoFromTheCameraIsAttachedAndPreviewed() throws Exception {
        ImageView preview = attach("tv_takePic", 40, 20);
        // Intrinsic sizes may be scaled, so only the 2:1 ratio of the 40 x 20 picture is checked,
        // and it must hold exactly in whole pixels.
        assertEquals(2 * preview.getDrawable().getIntrinsicHeight(), preview.getDrawable().getIntrinsicWidth());
    }
}
