/*
 * Tests the feedback form. submit fills content and contact on one FeedbackActivity, kept in a
 * field and built on first use, then taps submit. The success test checks the signed post the
 * server received and that the screen closes. The other test walks through the blank, offline,
 * too-long and server-failure cases, checks each tip, and checks that the screen stays open.
 */
package com.jalmeren.funny.activity;

import android.widget.EditText;

import com.jalmeren.funny.JobTest;
import com.jalmeren.funny.R;
import com.jalmeren.funny.utils.DeviceUtil;
import com.jalmeren.funny.utils.MD5;
import com.jalmeren.funny.utils.OkHttp3Utils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FeedbackActivityTest extends JobTest {

    private FeedbackActivity feedback;

    @Test
    public void submitPostsSignedFeedbackThenThanksAndCloses() throws Exception {
        submit(" 很好看 ", "qq 123");
        waitFor("success tip", () -> app.getString(R.string.advice_submit_success).equals(lastTip()));
        assertTrue(feedback.isFinishing());
        Map<String, String> sent = server.feedback().get(server.feedback().size() - 1);
        String fduid = DeviceUtil.getUniqueId(app);
        assertEquals(" 很好看 ", sent.get("content"));
        assertEquals("qq 123", sent.get("contact"));
        assertEquals(fduid, sent.get("fduid"));
        // xcode hashes "feedback", the raw content, the contact, the device info, the device id
        // and the salt string, joined with no separator. Here "feedback" + " 很好看 " + "qq 123"
        // gives "feedback 很好看 qq 123".
        assertEquals(MD5.md5("feedback 很好看 qq 123" + DeviceUtil.getDeviceInfo(app) + fduid + "YOUR_FEEDBACK_SALT"), sent.get("xcode"));
    }

    @Test
    public void refusedOrFailedSubmitShowsItsTipAndKeepsTheScreen() throws Exception {
        int posts = server.feedback().size();
        // Content of spaces only gets the empty tip.
        submit("  ", "");
        assertEquals(app.getString(R.string.advice_content_empty_tip), lastTip());
        // With network(-1) the submit fails with the fail tip, and nothing is posted.
        network(-1);
        submit("a", "");
        assertEquals(app.getString(R.string.advice_submit_fail), lastTip());
        network(android.net.ConnectivityManager.TYPE_MOBILE);
        // 301 characters get the content-too-long tip. 300 pass that check, and the 21-character
        // contact then gets the contact tip.
        submit(new String(new char[301]).replace('\0', 'a'), "");
        assertEquals(app.getString(R.string.advice_content_too_long_tip), lastTip());
        submit(new String(new char[300]).replace('\0', 'a'), "123456789012345678901");
        assertEquals(app.getString(R.string.advice_contant_too_long_tip), lastTip());
        // None of the rejected submits reached the server.
        assertEquals(posts, server.feedback().size());
        // a server answering 404 (the request goes to a path it does not serve)
        Field base = OkHttp3Utils.class.getDeclaredField("baseUrl");
        base.setAccessible(true);
        // Appending "none/" to baseUrl sends the post to a path the server does not serve.
        base.set(OkHttp3Utils.getInstance(app), base.get(OkHttp3Utils.getInstance(app)) + "none/");
        submit("a", "");
        waitFor("fail tip", () -> app.getString(R.string.advice_submit_fail).equals(lastTip()));
        assertFalse(feedback.isFinishing());
    }

    /** Types into the form of the open (or a new) feedback screen and taps submit. */
    private void submit(String content, String contact) {
        // The screen is built once, so repeated submits in a test reuse the same form and its
        // tips.
        if (feedback == null) {
            feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        }
        ((EditText) feedback.findViewById(R.id.et_content)).setText(content);
        ((EditText) feedback.findViewById(R.id.et_contact)).setText(contact);
        click(feedback.findViewById(R.id.btn_submit));
    }
}
