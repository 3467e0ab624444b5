/*
 * Stand-in for the app's server (see StubServer): the employee self-service (ess) endpoints.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * ess/legal/check and agree (who agreed to the legal notice, by ID card: data.json ess.legalAgreed),
 * ess/login/msg (the message at sign-in, answered in the self-service system's own form) and
 * ess/notice/count (the user's unread notices: ess.notices).
 */
final class EssHandlers {

    private static final String NOTICE = "com.branoro.ess.notice";

    private EssHandlers() {
    }

    static void register(StubServer server) {
        final Store store = server.store;
        final JsonObject ess = store.data.getAsJsonObject("ess");

        server.route("/ess/legal/check", call -> {
            synchronized (store) {
                Store.Session s = store.session(call.param("sessionKey"), "");
                JsonObject content = new JsonObject();
                content.addProperty("agreed", agreed(ess, idCard(call, s)));
                return content;
            }
        });

        server.route("/ess/legal/agree", call -> {
            synchronized (store) {
                Store.Session s = store.session(call.param("sessionKey"), "");
                String id = call.field("idCard").isEmpty() ? s.uid : call.field("idCard");
                if (!agreed(ess, id)) {
                    ess.getAsJsonArray("legalAgreed").add(id);
                }
                return null;
            }
        });

        server.route("/ess/login/msg", call -> {
            JsonObject answer;
            synchronized (store) {
                store.session(call.param("sessionKey"), "");
                answer = ess.getAsJsonObject("loginMsg").deepCopy();
            }
            answer.addProperty("success", true);
            call.sendJson(200, StubServer.GSON.toJson(answer));
            return null;
        });

        server.route("/ess/notice/count", call -> {
            synchronized (store) {
                Store.Session s = store.session(call.param("sessionKey"), "");
                JsonElement n = ess.getAsJsonObject("notices").get(idCard(call, s));
                JsonObject counts = new JsonObject();
                counts.addProperty(NOTICE, n == null ? 0 : n.getAsInt());
                JsonArray content = new JsonArray();
                content.add(counts);
                return content;
            }
        });
    }

    private static String idCard(Call call, Store.Session s) {
        return call.param("idCard").isEmpty() ? s.uid : call.param("idCard");
    }

    private static boolean agreed(JsonObject ess, String id) {
        return ess.getAsJsonArray("legalAgreed").contains(new JsonPrimitive(id));
    }
}
