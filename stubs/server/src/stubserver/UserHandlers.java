/*
 * Stand-in for the app's server (see StubServer): sign-in, session and password endpoints.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.security.SecureRandom;

/**
 * user/login, logout, updateToken, updatePwd, forgetPwd and detail.
 */
final class UserHandlers {

    private static final String[] SECRET = {"password", "cardno", "roles"};

    private UserHandlers() {
    }

    static void register(StubServer server) {
        final Store store = server.store;

        server.route("/mapservice/user/login", call -> {
            String uid = call.field("username");
            String appKey = call.field("appKey");
            synchronized (store) {
                JsonObject user = store.users.get(uid);
                if (user == null || !Store.str(user, "password").equals(call.field("password"))) {
                    throw Store.fail("login_failed", "Wrong user name or password");
                }
                if (!appKey.isEmpty()) {
                    AppHandlers.checkApp(store, appKey);
                }
                Store.Session s = store.open(uid, call.field("appVersion"));
                JsonObject content = new JsonObject();
                content.addProperty("sessionKey", s.sessionKey);
                content.addProperty("cookie", s.cookie);
                content.addProperty("ssoToken", s.ssoToken);
                content.add("user", publicUser(user));
                content.add("roles", StubServer.GSON.toJsonTree(store.roles(uid)));
                return content;
            }
        });

        server.route("/mapservice/user/logout", call -> {
            synchronized (store) {
                store.sessions.remove(call.param("sessionKey"));
            }
            return null;
        });

        server.route("/mapservice/user/updateToken", call -> {
            synchronized (store) {
                Store.Session s = store.session(call.param("sessionKey"), call.field("username"));
                store.renew(s);
                JsonObject content = new JsonObject();
                content.addProperty("cookie", s.cookie);
                content.addProperty("ssoToken", s.ssoToken);
                return content;
            }
        });

        server.route("/mapservice/user/updatePwd", call -> {
            synchronized (store) {
                Store.Session s = store.session(call.param("sessionKey"), call.field("username"));
                JsonObject user = store.user(s.uid);
                if (!Store.str(user, "password").equals(call.field("oldPwd"))) {
                    throw Store.fail("password_wrong", "The old password is wrong");
                }
                String pwd = call.field("newPwd");
                if (pwd.isEmpty() || !pwd.equals(call.field("confirmPwd"))) {
                    throw Store.fail("password_mismatch", "The new passwords are empty or differ");
                }
                user.addProperty("password", pwd);
                return null;
            }
        });

        server.route("/mapservice/user/forgetPwd", call -> {
            synchronized (store) {
                JsonObject user = store.users.get(call.field("username"));
                if (user == null || !Store.str(user, "cardno").equalsIgnoreCase(call.field("cardno"))
                        || !Store.str(user, "mobile").equals(call.field("mobile"))) {
                    throw Store.fail("user_mismatch", "User name, card number and mobile do not match");
                }
                String pwd = String.format("%06d", new SecureRandom().nextInt(1000000));
                user.addProperty("password", pwd);
                // Stands in for the text message to the user's mobile.
                System.out.println("forgetPwd: new password of " + call.field("username") + " is " + pwd);
                return null;
            }
        });

        server.route("/mapservice/user/detail", call -> {
            synchronized (store) {
                store.sessionByToken(call.required("ssoToken"));
                return publicUser(store.user(call.required("uid")));
            }
        });
    }

    /** The user's details without what only the server knows. */
    static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        for (String key : SECRET) {
            copy.remove(key);
        }
        return copy;
    }
}
