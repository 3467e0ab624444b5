/*
 * Runs StubServer on loopback and walks one user's session over HttpURLConnection: a refused and
 * an accepted login, adding and reordering favourites, reading the widget list, downloading a
 * module bundle and uploading an avatar. Before each test, start builds base from the port that
 * start(0) returns, and after each test stop shuts the server down. Every request passes through
 * read, which fails the test on any status but 200. json parses a reply as a UTF-8 JSON object,
 * and the sessionKey from login is carried into later query strings and form fields.
 */
package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The server stand-in tried as a new user would, over real HTTP on a free loopback port.
 */
public class ServerStandInTest {

    private StubServer server;
    private String base;

    @Before
    public void start() throws Exception {
        // The data folder is resolved against the working directory, so the test must run from the
        // folder that holds stubs/server/data.
        server = new StubServer(new File("stubs/server/data"));
        base = "http://127.0.0.1:" + server.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void newUserSignsInFavouritesDownloadsAndUploads() throws Exception {
        // read asserts status 200, so a wrong password must come back as a normal reply with
        // result false, not as an HTTP error.
        JsonObject wrong = post("/mapservice/user/login", "{\"username\":\"bob\",\"password\":\"nope\"}");
        assertFalse(wrong.get("result").getAsBoolean());

        JsonObject login = post("/mapservice/user/login",
                "{\"username\":\"bob\",\"password\":\"bob123\",\"appKey\":\"map-android\",\"appVersion\":\"1.0\"}");
        assertTrue(login.get("result").getAsBoolean());
        String session = login.getAsJsonObject("content").get("sessionKey").getAsString();
        assertEquals("bob", login.getAsJsonObject("content").getAsJsonObject("user").get("uid").getAsString());

        String fav = "/mapservice/custom/favorite/%s?sessionKey=" + session;
        String body = "{\"username\":\"bob\",\"appKey\":\"map-android\",\"modules\":[%s]}";
        post(String.format(fav, "add"), String.format(body, "\"com.branoro.orders\",\"com.branoro.todo\""));
        assertTrue(post(String.format(fav, "update"), String.format(body, "\"com.branoro.todo\",\"com.branoro.orders\""))
                .get("result").getAsBoolean());

        // bob holds the sales role, so the list holds Orders; favourites come back in their new order.
        JsonObject widgets = json(get("/mapservice/app/widgets?username=bob&appKey=map-android&version=1.0"
                + "&platform=android&sessionKey=" + session));
        List<String> favourites = new ArrayList<String>(2);
        String todoBundle = null;
        for (JsonElement c : widgets.getAsJsonObject("content").getAsJsonArray("category")) {
            for (JsonElement e : c.getAsJsonObject().getAsJsonArray("modules")) {
                JsonObject m = e.getAsJsonObject();
                if (m.get("favorited").getAsBoolean()) {
                    favourites.add(m.get("favSortNum").getAsInt(), m.get("identifier").getAsString());
                }
                if (m.get("identifier").getAsString().equals("com.branoro.todo")) {
                    todoBundle = m.get("bundle").getAsString();
                }
            }
        }
        assertEquals("[com.branoro.todo, com.branoro.orders]", favourites.toString());

        // get prefixes base, so the bundle field must be a path on this server, and the archive's
        // first entry must be index.html.
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(get(todoBundle)));
        ZipEntry entry = zip.getNextEntry();
        assertEquals("index.html", entry.getName());

        byte[] avatar = {1, 2, 3, 4};
        HttpURLConnection upload = (HttpURLConnection) new URL(base + "/mapservice/custom/upload").openConnection();
        upload.setDoOutput(true);
        upload.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        OutputStream out = upload.getOutputStream();
        // The multipart body is written by hand with boundary XyZ. Each part starts with --XyZ,
        // its headers end with a blank line, and --XyZ-- closes the body.
        out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"uid\"\r\n\r\nbob\r\n"
                + "--XyZ\r\nContent-Disposition: form-data; name=\"sessionKey\"\r\n\r\n" + session + "\r\n"
                + "--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"head.jpg\"\r\n"
                + "Content-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(avatar);
        out.write("\r\n--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));
        String path = json(read(upload)).get("content").getAsString();
        // ISO-8859-1 maps each byte to exactly one char, so equal strings mean the file fetched
        // from the returned path holds the same four bytes.
        assertEquals(new String(avatar, StandardCharsets.ISO_8859_1), new String(get(path), StandardCharsets.ISO_8859_1));
    }

    private JsonObject post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        return json(read(c));
    }

    private byte[] get(String path) throws Exception {
        return read((HttpURLConnection) new URL(base + path).openConnection());
    }

    private static byte[] read(HttpURLConnection c) throws Exception {
        // getResponseCode sends the request if it is still pending. Checking it first makes the
        // test fail on the status itself, where getInputStream would throw an IOException on an
        // error status.
        assertEquals(200, c.getResponseCode());
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static JsonObject json(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
