/*
 * Stand-in for the app's server (see StubServer): its data and what users change in it.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The data file (users, categories with their modules, the latest app, the ad, quick-feedback
 * options, task counts) and the state kept while running: sessions, installed modules,
 * favourites in their order, monitor records, comments, uploads. Callers lock on the store.
 */
public class Store {

    /** A signed-in client. */
    public static class Session {
        public String uid;
        public String sessionKey;
        public String cookie;
        public String ssoToken;
        public String clientVersion;
    }

    public final File dir;
    public final JsonObject data;
    final Map<String, JsonObject> users = new HashMap<String, JsonObject>();
    final Map<String, Session> sessions = new HashMap<String, Session>();
    final Map<String, Set<String>> installed = new HashMap<String, Set<String>>();
    final Map<String, List<String>> favorites = new HashMap<String, List<String>>();
    final Map<String, Long> favTimes = new HashMap<String, Long>();
    final List<JsonObject> monitors = new ArrayList<JsonObject>();
    final List<JsonObject> comments = new ArrayList<JsonObject>();
    final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

    public Store(File dir) throws IOException {
        this.dir = dir;
        data = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "data.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement u : data.getAsJsonArray("users")) {
            users.put(u.getAsJsonObject().get("uid").getAsString(), u.getAsJsonObject());
        }
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static StubServer.Fail fail(String code, String message) {
        return new StubServer.Fail(code, message);
    }

    public JsonObject user(String uid) {
        JsonObject u = users.get(uid);
        if (u == null) {
            throw fail("user_not_found", "No such user: " + uid);
        }
        return u;
    }

    /** Opens a session for a user. */
    Session open(String uid, String clientVersion) {
        Session s = new Session();
        s.uid = uid;
        s.sessionKey = UUID.randomUUID().toString();
        s.clientVersion = clientVersion;
        renew(s);
        sessions.put(s.sessionKey, s);
        return s;
    }

    void renew(Session s) {
        s.cookie = UUID.randomUUID().toString();
        s.ssoToken = UUID.randomUUID().toString();
    }

    /** The session of the key; when a username is given it must be the session's user. */
    public Session session(String sessionKey, String username) {
        Session s = sessions.get(sessionKey);
        if (s == null) {
            throw fail("session_invalid", "The session has expired, please sign in again");
        }
        if (!username.isEmpty() && !username.equals(s.uid)) {
            throw fail("session_invalid", "The session belongs to another user");
        }
        return s;
    }

    public Session sessionByToken(String ssoToken) {
        for (Session s : sessions.values()) {
            if (s.ssoToken.equals(ssoToken)) {
                return s;
            }
        }
        throw fail("session_invalid", "The token has expired, please sign in again");
    }

    public List<String> roles(String uid) {
        List<String> roles = new ArrayList<String>();
        JsonArray a = user(uid).getAsJsonArray("roles");
        if (a != null) {
            for (JsonElement e : a) {
                roles.add(e.getAsString());
            }
        }
        return roles;
    }

    /** A module is for everybody, or for the users holding one of its roles. */
    public boolean visible(JsonObject module, String uid) {
        JsonArray need = module.getAsJsonArray("roles");
        if (need == null) {
            return true;
        }
        List<String> has = roles(uid);
        for (JsonElement r : need) {
            if (has.contains(r.getAsString())) {
                return true;
            }
        }
        return false;
    }

    public List<JsonObject> categories() {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement c : data.getAsJsonArray("categories")) {
            list.add(c.getAsJsonObject());
        }
        return list;
    }

    /** The module of the identifier with its category as "category", or null. */
    public JsonObject module(String identifier) {
        for (JsonObject c : categories()) {
            for (JsonElement m : c.getAsJsonArray("modules")) {
                if (str(m.getAsJsonObject(), "identifier").equals(identifier)) {
                    JsonObject found = m.getAsJsonObject().deepCopy();
                    found.add("category", c.get("id"));
                    found.addProperty("native", c.has("native") && c.get("native").getAsBoolean());
                    return found;
                }
            }
        }
        return null;
    }

    /** The module the user may see, or a refusal. */
    public JsonObject moduleFor(String identifier, String uid) {
        JsonObject m = module(identifier);
        if (m == null || !visible(m, uid)) {
            throw fail("module_not_found", "No such module: " + identifier);
        }
        return m;
    }

    public Set<String> installed(String uid) {
        Set<String> set = installed.get(uid);
        if (set == null) {
            installed.put(uid, set = new LinkedHashSet<String>());
        }
        return set;
    }

    public List<String> favorites(String uid) {
        List<String> list = favorites.get(uid);
        if (list == null) {
            favorites.put(uid, list = new ArrayList<String>());
        }
        return list;
    }

    /** A file the stand-in ships under data/files. */
    public File file(String name) {
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
            return null;
        }
        File f = new File(new File(dir, "files"), name);
        return f.isFile() ? f : null;
    }

    /** Compares dotted versions by their numbers: 1.10 is newer than 1.9. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\D+");
        String[] y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }
}
