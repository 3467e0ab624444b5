/*
 * Stand-in for the SN server (SnRestClient, root R.string.base_sn): its checkSN method.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * /sn/checkSN?sn=&employeeId=: whether the SN may be written. It may when data.json sn.allowed
 * lists it (answer result "1"); otherwise result "0" with the message sn.refused. The answer is
 * the SN server's own JSON, not the envelope of the app's server.
 */
final class SnHandlers {

    private SnHandlers() {
    }

    static void register(StubServer server) {
        final JsonObject sn = server.store.data.getAsJsonObject("sn");
        server.route("/sn/checkSN", call -> {
            boolean allowed;
            synchronized (server.store) {
                allowed = sn.getAsJsonArray("allowed").contains(new JsonPrimitive(call.param("sn")));
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("result", allowed ? "1" : "0");
            answer.addProperty("msg", allowed ? "success" : sn.get("refused").getAsString());
            call.sendJson(200, StubServer.GSON.toJson(answer));
            return null;
        });
    }
}
