/*
 * Signs alice in, opens the feedback screen by its action string and waits for the three quick
 * options to load. An empty submit must be refused with a toast and the button enabled again. A
 * checked option plus typed text must thank the user, finish the screen and leave exactly one
 * comment on the test server, whose private list is read by reflection.
 */
package com.branoro.map.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.branoro.common.constans.IntentConstants;
import com.branoro.map.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

/** Feedback from the screen the plugin's action opens, to the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private StartScreens screens;

    @Before
    public void start() throws Exception {
        screens = new StartScreens(0);
    }

    @After
    public void stop() {
        screens.stop();
    }

    @Test
    public void quickOptionAndTextReachTheServerThenTheScreenCloses() throws Exception {
        screens.signIn(screens.open(new Intent(IntentConstants.INTENT_ACTION_LoginActivity)), "alice", "alice123");
        screens.nextStarted();
        FeedbackActiviy feedback = screens.open(new Intent("com.branoro.map.FeedbackActiviy"));
        RadioGroup options = (RadioGroup) feedback.findViewById(R.id.selected_list);
        assertTrue(screens.idleUntil(() -> options.getChildCount() == 3));
        assertEquals("A module does not open", ((RadioButton) options.getChildAt(1)).getText().toString());
        feedback.findViewById(R.id.commit).performClick(); // nothing picked or typed: refused, the button comes back
        assertTrue(screens.toastShown("The feedback is empty"));
        // Polled rather than checked once, since the button is enabled again only after the
        // refusal is handled.
        assertTrue(screens.idleUntil(() -> feedback.findViewById(R.id.commit).isEnabled()));

        ((RadioButton) options.getChildAt(1)).setChecked(true);
        ((EditText) feedback.findViewById(R.id.input_feedback)).setText("Orders hangs");
        assertEquals("128", ((TextView) feedback.findViewById(R.id.word_count)).getText().toString());
        feedback.findViewById(R.id.commit).performClick();
        assertTrue(screens.toastShown(feedback.getString(R.string.thank_feedback)));
        assertTrue(feedback.isFinishing());

        List<JsonObject> comments = comments();
        assertEquals(1, comments.size());
        JsonObject sent = comments.get(0);
        assertEquals("alice", sent.get("userName").getAsString());
        // Checking the child at index 1 is sent as quickId "2" here.
        assertEquals("2", sent.get("quickId").getAsString());
        assertEquals("Orders hangs", sent.get("content").getAsString());
    }

    @SuppressWarnings("unchecked")
    private List<JsonObject> comments() throws Exception {
        // The store keeps its comments in a private field named comments, so reflection reads it;
        // getDeclaredField finds it only if the store's own class declares that field.
        Field field = screens.server.store.getClass().getDeclaredField("comments");
        field.setAccessible(true);
        // Taken under the store's lock, so the read is ordered with any code that locks on the
        // same store object; the lock covers only getting the list reference.
        synchronized (screens.server.store) {
            return (List<JsonObject>) field.get(screens.server.store);
        }
    }
}
