/*
 * Crops a 400×200 red PNG to a 120×120 square with CropImageActivity, then uploads the result to a
 * StubServer and reads it back. post logs bob in to get the session key that UploadTask needs. The
 * upload's callback is awaited by turning the main looper, and the bytes served at the returned
 * path must equal the cropped file.
 */
package com.branoro.common.crop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import com.branoro.core.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

/** The avatar flow: a picture cropped to a square, then uploaded to the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageActivityTest {

    /**
     * Gives a fresh folder for each test and deletes it afterwards, so the source picture never
     * outlives the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;
    private String base;

    @Before
    public void start() throws Exception {
        server = new StubServer(new File("stubs/server/data"));
        // base is the stub server's address, used both for login and to fetch the uploaded file.
        base = "http://127.0.0.1:" + server.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void croppedPictureIsUploaded() throws Exception {
        File picture = folder.newFile("user_temp.png");
        // A 2:1 picture, so a square crop has to change both its shape and its size.
        Bitmap source = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        OutputStream out = new FileOutputStream(picture);
        source.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        // Equal aspect values ask for a square, and outputX and outputY set its size to 120 pixels
        // a side.
        Intent intent = new Intent().putExtra("image-path", picture.getPath())
                .putExtra("aspectX", 2).putExtra("aspectY", 2)
                .putExtra("outputX", 120).putExtra("outputY", 120).putExtra("scale", true);
        ActivityController<CropImageActivity> controller =
                Robolectric.buildActivity(CropImageActivity.class, intent).setup();
        CropImageActivity activity = controller.get();
        // Clicking save should finish the activity with RESULT_OK and the cropped file's path in
        // the result intent.
        activity.findViewById(R.id.crop_save).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String cropped = shadow.getResultIntent().getStringExtra("image-path");
        Bitmap result = BitmapFactory.decodeByteArray(Files.readAllBytes(new File(cropped).toPath()), 0, (int) new File(cropped).length());
        assertEquals(120, result.getWidth());
        assertEquals(120, result.getHeight());

        // Uploading needs the session key, which this login returns under content.sessionKey.
        String session = post("/mapservice/user/login",
                "{\"username\":\"bob\",\"password\":\"bob123\",\"appKey\":\"map-android\",\"appVersion\":\"1.0\"}")
                .getAsJsonObject("content").get("sessionKey").getAsString();
        final AtomicReference<String> uploaded = new AtomicReference<String>();
        // onSuccess keeps the path the server gives for the stored file, so the test can tell the
        // upload has finished.
        new UploadTask(activity, base + "/mapservice/custom/upload", "bob", session, cropped) {
            @Override
            public void onSuccess(String path) {
                uploaded.set(path);
            }
        }.execute();
        // Waits up to 100 × 50 ms, that is 5 seconds, and idles the main looper each turn so a
        // callback posted there can run.
        for (int i = 0; i < 100 && uploaded.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(uploaded.get() != null);
        // The returned path is relative to base, and the bytes served there must match the cropped
        // file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(cropped).toPath()), read(new URL(base + uploaded.get())));
    }

    /**
     * setDoOutput makes the request a POST, and reading the response sends it and gives back its
     * body as JSON.
     */
    private JsonObject post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(json.getBytes("UTF-8"));
        return new JsonParser().parse(new String(read(c), "UTF-8")).getAsJsonObject();
    }

    private static byte[] read(URL url) throws Exception {
        return read((HttpURLConnection) url.openConnection());
    }

    /**
     * Reads in 4096-byte chunks until read returns -1, then closes the stream.
     */
    private static byte[] read(HttpURLConnection c) throws Exception {
        InputStream in = c.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            body.write(buffer, 0, n);
        }
        in.close();
        return body.toByteArray();
    }
}
