/*
 * Stand-in for the app's server (see StubServer): app version, ad and feedback endpoints.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * app/checkUpdate, ad/home, comment/quickFeedback and comment/add.
 */
final class AppHandlers {

    private AppHandlers() {
    }

    /** Refuses an app key other than the data file's. */
    static void checkApp(Store store, String appKey) {
        if (!Store.str(store.data, "appKey").equals(appKey)) {
            throw Store.fail("app_not_found", "Unknown app key: " + appKey);
        }
    }

    static void register(StubServer server) {
        final Store store = server.store;

        server.route("/mapservice/app/checkUpdate", call -> {
            checkApp(store, call.param("appKey"));
            synchronized (store) {
                Store.Session s = store.session(call.param("sessionKey"), call.param("username"));
                JsonObject app = store.data.getAsJsonObject("app");
                JsonObject content = new JsonObject();
                content.add("version", app.get("version"));
                content.add("releaseNote", app.get("releaseNote"));
                content.addProperty("bundle", FileHandlers.filePath(Store.str(app, "file")));
                content.add("forceUpdate", app.get("forceUpdate"));
                content.addProperty("hasNew",
                        Store.compareVersions(Store.str(app, "version"), s.clientVersion) > 0);
                return content;
            }
        });

        server.route("/mapservice/ad/home", call -> {
            checkApp(store, call.param("appKey"));
            String image = Store.str(store.data.getAsJsonObject("ad"), call.param("platform"));
            return image.isEmpty() ? "" : FileHandlers.filePath(image);
        });

        server.route("/mapservice/comment/quickFeedback", call -> {
            synchronized (store) {
                store.session(call.param("sessionKey"), "");
            }
            return store.data.get("quickFeedback");
        });

        server.route("/mapservice/comment/add", call -> {
            checkApp(store, call.field("appKey"));
            synchronized (store) {
                Store.Session s = store.session(call.param("sessionKey"), call.field("userName"));
                String quickId = call.field("quickId");
                boolean known = false;
                for (JsonElement q : store.data.getAsJsonArray("quickFeedback")) {
                    known |= Store.str(q.getAsJsonObject(), "id").equals(quickId);
                }
                if (!quickId.isEmpty() && !known) {
                    throw Store.fail("bad_request", "Unknown quick feedback: " + quickId);
                }
                if (quickId.isEmpty() && call.field("content").isEmpty()) {
                    throw Store.fail("bad_request", "The feedback is empty");
                }
                JsonObject comment = call.json().deepCopy();
                comment.addProperty("userName", s.uid);
                comment.addProperty("time", System.currentTimeMillis());
                store.comments.add(comment);
                System.out.println("comment: " + comment);
                return null;
            }
        });
    }
}
