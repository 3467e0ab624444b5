/*
 * Stand-in for the app's server (see StubServer): module lists, install state, favourites.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * app/widgets and app/plugins (the user's categories of web and native modules), app/widget/
 * install, uninstall, snapshot and taskCount, custom/favorite/add, del and update, monitor/H5/add.
 */
final class ModuleHandlers {

    /** Keys of the data file's modules that only the stand-in reads. */
    private static final String[] INTERNAL = {"roles", "www", "file", "snapshots", "native"};

    private ModuleHandlers() {
    }

    static void register(StubServer server) {
        final Store store = server.store;

        server.route("/mapservice/app/widgets", call -> list(store, call, false));
        server.route("/mapservice/app/plugins", call -> list(store, call, true));

        server.route("/mapservice/app/widget/install", call -> {
            synchronized (store) {
                String uid = userOf(store, call);
                store.installed(uid).add(Store.str(store.moduleFor(call.required("widgetInd"), uid), "identifier"));
                return null;
            }
        });

        server.route("/mapservice/app/widget/uninstall", call -> {
            synchronized (store) {
                String uid = userOf(store, call);
                store.installed(uid).remove(Store.str(store.moduleFor(call.required("widgetInd"), uid), "identifier"));
                return null;
            }
        });

        server.route("/mapservice/app/widget/snapshot", call -> {
            AppHandlers.checkApp(store, call.param("appKey"));
            JsonObject m = store.module(call.required("identifier"));
            if (m == null) {
                throw Store.fail("module_not_found", "No such module: " + call.param("identifier"));
            }
            JsonArray list = new JsonArray();
            JsonArray shots = m.getAsJsonArray("snapshots");
            if (shots != null) {
                for (JsonElement s : shots) {
                    JsonObject o = new JsonObject();
                    o.addProperty("snapshot", FileHandlers.filePath(s.getAsString()));
                    list.add(o);
                }
            }
            return list;
        });

        server.route("/mapservice/app/widget/taskCount", call -> {
            synchronized (store) {
                String uid = userOf(store, call);
                JsonArray list = new JsonArray();
                JsonObject tasks = store.data.getAsJsonObject("tasks");
                JsonObject mine = tasks == null ? null : tasks.getAsJsonObject(uid);
                if (mine != null) {
                    for (Map.Entry<String, JsonElement> e : mine.entrySet()) {
                        JsonObject m = store.module(e.getKey());
                        if (m != null && store.visible(m, uid)) {
                            JsonObject count = new JsonObject();
                            count.add(e.getKey(), e.getValue());
                            list.add(count);
                        }
                    }
                }
                return list;
            }
        });

        server.route("/mapservice/custom/favorite/add", call -> {
            synchronized (store) {
                String uid = favoriteUser(store, call);
                List<String> favs = store.favorites(uid);
                for (String id : modules(call)) {
                    store.moduleFor(id, uid);
                    if (!favs.contains(id)) {
                        favs.add(id);
                        store.favTimes.put(uid + "/" + id, System.currentTimeMillis());
                    }
                }
                return null;
            }
        });

        server.route("/mapservice/custom/favorite/del", call -> {
            synchronized (store) {
                String uid = favoriteUser(store, call);
                store.favorites(uid).removeAll(modules(call));
                return null;
            }
        });

        server.route("/mapservice/custom/favorite/update", call -> {
            synchronized (store) {
                String uid = favoriteUser(store, call);
                List<String> favs = store.favorites(uid);
                List<String> order = new ArrayList<String>();
                for (String id : modules(call)) {
                    if (favs.contains(id) && !order.contains(id)) {
                        order.add(id);
                    }
                }
                favs.removeAll(order);
                favs.addAll(0, order);
                return null;
            }
        });

        server.route("/mapservice/monitor/H5/add", call -> {
            synchronized (store) {
                Store.Session s = store.session(call.param("sessionKey"), call.field("username"));
                store.moduleFor(call.field("identifier"), s.uid);
                String action = call.field("action");
                if (!action.equals("login") && !action.equals("logout")) {
                    throw Store.fail("bad_request", "Unknown action: " + action);
                }
                JsonObject record = call.json().deepCopy();
                record.addProperty("username", s.uid);
                record.addProperty("time", System.currentTimeMillis());
                store.monitors.add(record);
                System.out.println("monitor: " + record);
                return null;
            }
        });
    }

    /** The user of the call's sessionKey and username parameters. */
    private static String userOf(Store store, Call call) {
        AppHandlers.checkApp(store, call.param("appKey"));
        return store.session(call.param("sessionKey"), call.param("username")).uid;
    }

    private static String favoriteUser(Store store, Call call) throws IOException {
        AppHandlers.checkApp(store, call.field("appKey"));
        return store.session(call.param("sessionKey"), call.field("username")).uid;
    }

    private static List<String> modules(Call call) throws IOException {
        List<String> ids = new ArrayList<String>();
        JsonElement a = call.json().get("modules");
        if (a == null || !a.isJsonArray()) {
            throw Store.fail("bad_request", "Missing modules");
        }
        for (JsonElement e : a.getAsJsonArray()) {
            ids.add(e.getAsString());
        }
        return ids;
    }

    /** The categories of web (or native) modules the user may see, with the user's state. */
    private static Object list(Store store, Call call, boolean nativeOnes) {
        synchronized (store) {
            AppHandlers.checkApp(store, call.param("appKey"));
            Store.Session s = store.session(call.param("sessionKey"), call.param("username"));
            String uid = s.uid;
            if (!call.param("version").isEmpty()) {
                s.clientVersion = call.param("version");
            }
            JsonArray categories = new JsonArray();
            for (JsonObject c : store.categories()) {
                boolean isNative = c.has("native") && c.get("native").getAsBoolean();
                if (isNative != nativeOnes) {
                    continue;
                }
                JsonArray modules = new JsonArray();
                for (JsonElement e : c.getAsJsonArray("modules")) {
                    JsonObject m = store.module(Store.str(e.getAsJsonObject(), "identifier"));
                    if (store.visible(m, uid)) {
                        modules.add(forUser(store, m, uid));
                    }
                }
                if (modules.size() > 0) {
                    JsonObject category = c.deepCopy();
                    category.remove("native");
                    category.addProperty("icon", FileHandlers.filePath(Store.str(c, "icon")));
                    category.addProperty("isNative", isNative);
                    category.add("modules", modules);
                    categories.add(category);
                }
            }
            JsonObject content = new JsonObject();
            content.add("category", categories);
            return content;
        }
    }

    /** A module as ModuleInfo reads it, with the user's install and favourite state. */
    private static JsonObject forUser(Store store, JsonObject m, String uid) {
        String id = Store.str(m, "identifier");
        boolean isNative = m.get("native").getAsBoolean();
        JsonObject o = m.deepCopy();
        for (String key : INTERNAL) {
            o.remove(key);
        }
        o.addProperty("icon", FileHandlers.filePath(Store.str(m, "icon")));
        o.addProperty("isNative", isNative);
        o.addProperty("platform", "android");
        long size = 0;
        if (isNative) {
            o.addProperty("bundle", FileHandlers.filePath(Store.str(m, "file")));
            File f = store.file(Store.str(m, "file"));
            size = f == null ? 0 : f.length();
        } else {
            o.addProperty("bundle", FileHandlers.widgetPath(id));
            File[] files = new File(new File(store.dir, "www"), Store.str(m, "www")).listFiles();
            for (File f : files == null ? new File[0] : files) {
                size += f.length();
            }
        }
        o.addProperty("size", size);
        o.addProperty("installed", store.installed(uid).contains(id));
        int index = store.favorites(uid).indexOf(id);
        o.addProperty("favorited", index >= 0);
        if (index >= 0) {
            o.addProperty("favSortNum", index);
            o.addProperty("favTime", store.favTimes.get(uid + "/" + id));
        }
        return o;
    }
}
