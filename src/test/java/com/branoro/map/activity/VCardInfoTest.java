/*
 * Checks the screen that shows a parsed address-book card. Each test signs in, opens the card
 * screen with the intent IntentBuilder builds from a MideaAddressBookParsedResult, and reads the
 * shown fields from its text views. The save test then follows the button to the next started
 * intent.
 */
package com.branoro.map.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.branoro.common.constans.IntentConstants;
import com.branoro.helper.IntentBuilder;
import com.branoro.map.R;
import com.google.zxing.client.result.MideaAddressBookParsedResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The business card screen from IntentBuilder's intent, signed in against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VCardInfoTest {

    private StartScreens screens;

    @Before
    public void signIn() throws Exception {
        screens = new StartScreens(0);
        screens.signIn(screens.open(new Intent(IntentConstants.INTENT_ACTION_LoginActivity)), "alice", "alice123");
        // The intent started by signing in is taken here and ignored, so the nextStarted call
        // after save looks at the contact editor's intent.
        screens.nextStarted();
    }

    @After
    public void stop() {
        screens.stop();
    }

    @Test
    public void cardFieldsShowAndGoToTheContactEditor() throws Exception {
        // Numbers and types pair by index: "0757-1234" is WORK and "13800001111" is CELL, which is
        // why the CELL number lands in the mobile field and the WORK number in the phone field.
        MideaAddressBookParsedResult card = new MideaAddressBookParsedResult(new String[] {"Wang Li"},
                new String[] {"0757-1234", "13800001111"}, new String[] {"WORK", "CELL"},
                new String[] {"wang@example.com"}, "Branoro", "Buyer");
        VCardInfoActivity screen = screens.open(IntentBuilder.buildVCardInfo(card));
        assertEquals("Wang Li", text(screen, R.id.vcard_name));
        assertEquals("13800001111", text(screen, R.id.mobile));
        assertEquals("0757-1234", text(screen, R.id.phone));
        assertEquals("wang@example.com", text(screen, R.id.email));
        assertEquals("Branoro", text(screen, R.id.organization));
        assertEquals("Buyer", text(screen, R.id.job_position));

        screen.findViewById(R.id.save).performClick();
        // Save hands the card to the contact editor as an ACTION_INSERT intent. The mobile number
        // becomes the "phone" extra and the work number becomes "secondary_phone".
        Intent insert = screens.nextStarted();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("Wang Li", insert.getStringExtra("name"));
        assertEquals("13800001111", insert.getStringExtra("phone"));
        assertEquals("0757-1234", insert.getStringExtra("secondary_phone"));
        assertEquals("wang@example.com", insert.getStringExtra("email"));
        assertEquals("Branoro", insert.getStringExtra("company"));
    }

    @Test
    public void numbersWithoutTypesShowTheCard() throws Exception {
        // Two numbers but one type: the second number has no type entry, and the screen must still
        // open with the name and the WORK number.
        MideaAddressBookParsedResult card = new MideaAddressBookParsedResult(new String[] {"Wang Li"},
                new String[] {"0757-1234", "13800001111"}, new String[] {"WORK"}, null, null, null);
        VCardInfoActivity screen = screens.open(IntentBuilder.buildVCardInfo(card));
        assertEquals("Wang Li", text(screen, R.id.vcard_name));
        assertEquals("0757-1234", text(screen, R.id.phone));
        // Here the types array is null and there is a single number; the screen must still show
        // the name.
        card = new MideaAddressBookParsedResult(new String[] {"Wang Li"}, new String[] {"13800001111"}, null, null, null, null);
        assertEquals("Wang Li", text(screens.open(IntentBuilder.buildVCardInfo(card)), R.id.vcard_name));
    }

    @Test
    public void closesWithoutACard() throws Exception {
        // A null card makes the screen finish at once.
        assertTrue(screens.open(IntentBuilder.buildVCardInfo(null)).isFinishing());
    }

    /**
     * Reads a view's text by id; the cast holds only for ids of TextViews.
     */
    private static String text(VCardInfoActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
