/*
 * Builds a feedback topic and its customer-service answer directly in the cloud, then opens the
 * topic from the records and sends a reply. The order of messages on screen is checked: the user's
 * topic on the right, the answer on the left, and the reply on the right after the answer.
 */
package com.brilerel.robot.activity;

import com.alibaba.fastjson.JSONObject;
import com.brilerel.robot.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A feedback conversation: customer service's answer and the user's reply. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackDetailActivityTest {
    private final AppDriver phone = new AppDriver(new PrintStream(OutputStream.nullOutputStream()));

    @Test
    public void aReplyShowsInTheConversation() {
        AppDriver.seed(FeedBackActivityTest.START);
        Map<String, Object> feedback = new HashMap<>();
        feedback.put("content", "The brush stopped");
        feedback.put("type", 1);
        // A one-element array, since the lambda below cannot assign a local; it stays 0 if the
        // callback has not run when call returns.
        long[] topic = new long[1];
        standin.aliyun.Cloud.call("/feedback/add", feedback, r -> { });
        standin.aliyun.Cloud.call("/feedbacklist/querybyuid", null,
                r -> topic[0] = JSONObject.parseObject(r.data.toString()).getJSONArray("data").getJSONObject(0).getLongValue("id"));
        standin.aliyun.Cloud.replyFeedback(topic[0], "Please clean the brush");
        phone.launch();
        phone.act("open FeedbackRecordActivity");
        phone.act("wait 300"); // the records load behind a loading dialog
        assertEquals("> FeedbackDetailActivity\n", phone.act("tap rootView 0"));
        phone.act("type et_content Done, it works");
        phone.act("tap bt_send");
        String shown = phone.act("texts");
        // The whole transcript is the failure message, so a failed check shows what was on screen.
        assertTrue(shown, shown.contains("tv_msg_right: The brush stopped\n"));
        int answer = shown.indexOf("tv_msg_left: Please clean the brush\n");
        assertTrue(shown, answer > 0 && shown.indexOf("tv_msg_right: Done, it works\n") > answer);
        // Sending empties the input field.
        assertTrue(shown.contains("et_content: \n"));
    }
}
