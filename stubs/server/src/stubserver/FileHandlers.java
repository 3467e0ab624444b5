/*
 * Stand-in for the app's server (see StubServer): the avatar upload and the downloads.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * custom/upload (multipart: uid, sessionKey, file; the file becomes the user's headicon) and the
 * downloads: shipped files, web module bundles zipped at request time, uploaded files.
 */
final class FileHandlers {

    private static final String FILES = "/mapservice/download/files/";
    private static final String WIDGET = "/mapservice/download/widget/";
    private static final String UPLOAD = "/mapservice/download/upload/";

    private FileHandlers() {
    }

    /** Download path of a file the stand-in ships under data/files. */
    static String filePath(String name) {
        return name.isEmpty() ? "" : FILES + name;
    }

    /** Download path of a web module's bundle. */
    static String widgetPath(String identifier) {
        return WIDGET + identifier + ".zip";
    }

    static void register(StubServer server) {
        final Store store = server.store;

        server.route("/mapservice/custom/upload", call -> {
            Map<String, Call.Part> parts = call.parts();
            Call.Part file = parts.get("file");
            if (!parts.containsKey("uid") || !parts.containsKey("sessionKey") || file == null
                    || file.data.length == 0) {
                throw Store.fail("bad_request", "Expected the parts uid, sessionKey and file");
            }
            String name = file.fileName == null ? "" : new File(file.fileName).getName();
            name = name.replaceAll("[^A-Za-z0-9._-]", "_");
            synchronized (store) {
                Store.Session s = store.session(parts.get("sessionKey").text(), parts.get("uid").text());
                String path = UPLOAD + (store.uploads.size() + 1) + "/" + (name.isEmpty() ? "upload" : name);
                store.uploads.put(path, file.data);
                store.user(s.uid).addProperty("headicon", path);
                return path;
            }
        });

        server.routePrefix(FILES, call -> {
            File f = store.file(call.path().substring(FILES.length()));
            if (f == null) {
                return notFound(call);
            }
            call.send(200, type(f.getName()), Files.readAllBytes(f.toPath()));
            return null;
        });

        server.routePrefix(WIDGET, call -> {
            String name = call.path().substring(WIDGET.length());
            if (!name.endsWith(".zip")) {
                return notFound(call);
            }
            return zip(store, call, name.substring(0, name.length() - 4));
        });

        server.routePrefix(UPLOAD, call -> {
            byte[] data;
            synchronized (store) {
                data = store.uploads.get(call.path());
            }
            if (data == null) {
                return notFound(call);
            }
            call.send(200, type(call.path()), data);
            return null;
        });
    }

    /** Zips the web module's folder (with its index.html) as it is now. */
    private static Object zip(Store store, Call call, String identifier) throws IOException {
        JsonObject m = store.module(identifier);
        File folder = m == null || m.get("native").getAsBoolean() ? null : new File(new File(store.dir, "www"), Store.str(m, "www"));
        if (folder == null || !new File(folder, "index.html").isFile()) {
            return notFound(call);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        add(zip, folder, "");
        zip.close();
        call.send(200, "application/zip", bytes.toByteArray());
        return null;
    }

    private static void add(ZipOutputStream zip, File folder, String prefix) throws IOException {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                add(zip, f, prefix + f.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
    }

    private static String type(String name) {
        String type = URLConnection.guessContentTypeFromName(name);
        return type == null ? "application/octet-stream" : type;
    }

    private static Object notFound(Call call) throws IOException {
        call.sendJson(404, StubServer.envelope(false, "not_found", "No such file: " + call.path(), null));
        return null;
    }
}
