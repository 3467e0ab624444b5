/*
 * Signs in through the sign-in screen, follows each started intent from home to my info, and
 * checks the four profile fields. It then drives the avatar change end to end: the choice dialog,
 * and the gallery pick answered with a PNG written to a temporary folder. Next comes the crop
 * screen, whose result is handed back by hand, and finally the upload. After that, both the info
 * screen's icon and the home tab's icon must show the loaded picture. The copy, crop and upload
 * finish after the clicks that start them, so each of these steps is awaited with idleUntil.
 */
package com.branoro.map.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.MapApplication_;
import com.branoro.common.constans.IntentConstants;
import com.branoro.map.R;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * My info from the "me" tab, against the server stand-in on the app's own address (base_ws, port
 * 18080: the avatar upload goes there).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyInfoTest {

    /**
     * A new folder per test holds the picked picture and is deleted after the test, so no file
     * carries across tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StartScreens screens;

    @Before
    public void signIn() throws Exception {
        screens = new StartScreens(18080);
        // The sign-in screen is opened from its action; the home intent it starts after signing in
        // is the next one the test takes.
        screens.signIn(screens.open(new Intent(IntentConstants.INTENT_ACTION_LoginActivity)), "alice", "alice123");
    }

    @After
    public void stop() {
        screens.stop();
    }

    @Test
    public void showsTheUserAndAPickedPictureBecomesTheAvatarAfterCropAndUpload() throws Exception {
        MainActivity home = screens.open(screens.nextStarted());
        home.findViewById(R.id.me_rbtn).performClick();
        home.findViewById(R.id.myinfo).performClick();
        MyInfoActivity info = screens.open(screens.nextStarted());
        assertEquals("Alice Chen", text(info, R.id.chinese_name));
        assertEquals("1001", text(info, R.id.number));
        assertEquals("Clerk", text(info, R.id.job_position));
        assertEquals("Administration", text(info, R.id.section));

        info.findViewById(R.id.icon).performClick();
        // The 200 ms idle lets the choice dialog appear before its views are searched; the gallery
        // entry is found by its label text, so the lookup follows the app's string resource.
        screens.idle(200);
        ArrayList<View> gallery = new ArrayList<View>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(gallery,
                info.getString(R.string.operation_gallery), View.FIND_VIEWS_WITH_TEXT);
        gallery.get(0).performClick();
        ShadowActivity shadow = shadowOf(info);
        // getNextStartedActivityForResult takes the pick off the shadow's list, so the later peeks
        // see only what the picker result starts.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The result carries a file URI to the generated PNG, as a gallery answer would.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));

        // The crop starts once the picture is copied; the screens started before stay on the list.
        assertTrue(screens.idleUntil(() -> shadow.peekNextStartedActivityForResult() != null
                && IntentConstants.INTENT_ACTION_CropImageActivity.equals(shadow.peekNextStartedActivityForResult().intent.getAction())));
        // The crop intent is taken off the list, and the crop screen is opened from it. Its own
        // result code and intent are then passed back through receiveResult, which plays the
        // return from the crop.
        Intent cropIntent = shadow.getNextStartedActivityForResult().intent;
        Activity crop = screens.open(cropIntent);
        // The save button's id comes from the core module's R, not the app's.
        crop.findViewById(com.branoro.core.R.id.crop_save).performClick();
        shadow.receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        // The stored avatar path contains "/upload/" only after the upload has answered, which
        // marks the new avatar as in place.
        assertTrue(screens.idleUntil(() -> MapApplication_.getInstance().getCurrentUser().getHeadicon().contains("/upload/")));
        ImageView meIcon = (ImageView) home.findViewById(R.id.icon);
        // The home tab's icon was taken from a screen opened before the change, so both checks
        // must pass for the new avatar to reach both screens.
        assertTrue(screens.idleUntil(() -> avatar((ImageView) info.findViewById(R.id.icon)) && avatar(meIcon)));
    }

    /** The loaded picture (rounded), not the placeholder. */
    private static boolean avatar(ImageView icon) {
        // The rounded displayer wraps a loaded picture in a RoundedDrawable, so any other drawable
        // means the placeholder is still shown.
        return icon.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable;
    }

    private File picture() throws Exception {
        // Any decodable image serves here; this one is 200 by 160 pixels, filled blue, and saved
        // as a PNG at quality 100.
        Bitmap bitmap = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = folder.newFile("picked.png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // The stream is closed before the file is returned, so the PNG is fully written when the
        // screen copies it.
        out.close();
        return file;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
