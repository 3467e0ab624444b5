/*
 * Stand-in for the app's server (see StubServer): the service-account (服务号) endpoints under
 * /mxp/service/ (root URL.MXP), on the "services" and "subscriptions" of the data file.
 */
package stubserver;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * service/all, search, detail, menu, keyword, subscribe, unsubscribe, message (what the user has
 * not fetched yet) and history. Each service in the data file has its menus, keyword replies
 * (type text, news or mult) and its messages (id ascending); a subscription records up to which
 * message id the user has fetched.
 */
final class ServiceHandlers {

    private static final String PATH = "/mxp/service/";

    private static final int PAGE_SIZE = 20;

    /** uid -> (sid -> id of the last message fetched), in subscription order. */
    private final Map<String, Map<String, Long>> subscriptions = new HashMap<String, Map<String, Long>>();

    private final Store store;

    private ServiceHandlers(Store store) {
        this.store = store;
        JsonArray subs = store.data.getAsJsonArray("subscriptions");
        if (subs != null) {
            for (JsonElement e : subs) {
                JsonObject o = e.getAsJsonObject();
                of(Store.str(o, "uid")).put(Store.str(o, "sid"), o.has("fetched") ? o.get("fetched").getAsLong() : 0L);
            }
        }
    }

    static void register(StubServer server) {
        final ServiceHandlers h = new ServiceHandlers(server.store);
        final Store store = server.store;

        server.route(PATH + "all", call -> {
            AppHandlers.checkApp(store, call.param("appKey"));
            synchronized (store) {
                String uid = h.user(call, call.required("uid"));
                List<JsonObject> list = new ArrayList<JsonObject>();
                String type = call.param("type");
                if ("1".equals(type)) {
                    for (String sid : h.of(uid).keySet()) {
                        list.add(h.service(sid));
                    }
                } else if ("2".equals(type)) {
                    list.addAll(h.services());
                } else {
                    throw Store.fail("bad_request", "Unknown type: " + type);
                }
                int page = Integer.parseInt(call.param("pageNo").isEmpty() ? "-1" : call.param("pageNo"));
                if (page > 0) {
                    list = list.subList(Math.min(list.size(), (page - 1) * PAGE_SIZE), Math.min(list.size(), page * PAGE_SIZE));
                }
                return publicServices(list);
            }
        });

        server.route(PATH + "search", call -> {
            AppHandlers.checkApp(store, call.param("appKey"));
            synchronized (store) {
                h.user(call, "");
                String name = call.param("name").trim().toLowerCase(Locale.ROOT);
                List<JsonObject> list = new ArrayList<JsonObject>();
                for (JsonObject s : h.services()) {
                    if (!name.isEmpty() && Store.str(s, "serviceName").toLowerCase(Locale.ROOT).contains(name)) {
                        list.add(s);
                    }
                }
                return publicServices(list);
            }
        });

        server.route(PATH + "detail", call -> {
            AppHandlers.checkApp(store, call.param("appKey"));
            synchronized (store) {
                h.user(call, "");
                return publicService(h.service(call.required("sid")));
            }
        });

        server.route(PATH + "menu", call -> {
            synchronized (store) {
                h.user(call, "");
                JsonElement menus = h.service(call.required("sid")).get("menus");
                return menus == null ? new JsonArray() : menus;
            }
        });

        server.route(PATH + "keyword", call -> {
            synchronized (store) {
                h.user(call, "");
                JsonObject service = h.service(call.required("sid"));
                String keyword = call.param("keyword").trim();
                JsonArray replies = service.getAsJsonArray("keywords");
                if (replies != null) {
                    for (JsonElement e : replies) {
                        JsonObject reply = e.getAsJsonObject();
                        if (Store.str(reply, "keyword").equalsIgnoreCase(keyword)) {
                            JsonObject content = new JsonObject();
                            content.add("type", reply.get("type"));
                            content.add("result", reply.get("result"));
                            return content;
                        }
                    }
                }
                // No reply for the keyword: a text reply whose text is null (written out, which
                // the envelope's Gson would drop).
                JsonObject content = new JsonObject();
                content.addProperty("type", "text");
                content.add("result", new JsonObject());
                JsonObject envelope = JsonParser.parseString(StubServer.envelope(true, null, "success", content))
                        .getAsJsonObject();
                envelope.getAsJsonObject("content").getAsJsonObject("result").add("text", JsonNull.INSTANCE);
                call.sendJson(200, new GsonBuilder().serializeNulls().create().toJson(envelope));
                return null;
            }
        });

        server.route(PATH + "subscribe", call -> {
            synchronized (store) {
                String uid = h.user(call, call.required("uid"));
                String sid = call.required("sid");
                List<JsonObject> messages = h.messages(h.service(sid));
                if (!h.of(uid).containsKey(sid)) {
                    // Messages sent before the subscription are history, not new.
                    h.of(uid).put(sid, messages.isEmpty() ? 0L : id(messages.get(messages.size() - 1)));
                }
                return null;
            }
        });

        server.route(PATH + "unsubscribe", call -> {
            synchronized (store) {
                String uid = h.user(call, call.required("uid"));
                h.of(uid).remove(h.subscribed(uid, call.required("sid")));
                return null;
            }
        });

        server.route(PATH + "message", call -> {
            synchronized (store) {
                String uid = h.user(call, call.required("uid"));
                String sid = h.subscribed(uid, call.required("sid"));
                long fetched = h.of(uid).get(sid);
                JsonArray list = new JsonArray();
                for (JsonObject m : h.messages(h.service(sid))) {
                    if (id(m) > fetched) {
                        list.add(publicMessage(m));
                        fetched = id(m);
                    }
                }
                h.of(uid).put(sid, fetched);
                return list;
            }
        });

        server.route(PATH + "history", call -> {
            synchronized (store) {
                h.user(call, "");
                List<JsonObject> messages = h.messages(h.service(call.required("sid")));
                int page = Integer.parseInt(call.required("pageNo"));
                int size = Integer.parseInt(call.required("pageSize"));
                if (page < 1 || size < 1) {
                    throw Store.fail("bad_request", "pageNo and pageSize start at 1");
                }
                JsonArray list = new JsonArray();
                // Newest first.
                for (int i = messages.size() - 1 - (page - 1) * size; i >= 0 && list.size() < size; i--) {
                    list.add(publicMessage(messages.get(i)));
                }
                return list;
            }
        });
    }

    /** The session's user; a given uid must be the session's. */
    private String user(Call call, String uid) {
        return store.session(call.param("sessionKey"), uid).uid;
    }

    private Map<String, Long> of(String uid) {
        Map<String, Long> subs = subscriptions.get(uid);
        if (subs == null) {
            subscriptions.put(uid, subs = new LinkedHashMap<String, Long>());
        }
        return subs;
    }

    private String subscribed(String uid, String sid) {
        if (!of(uid).containsKey(sid)) {
            throw Store.fail("not_subscribed", "Not subscribed to " + sid);
        }
        return sid;
    }

    private List<JsonObject> services() {
        List<JsonObject> list = new ArrayList<JsonObject>();
        JsonArray all = store.data.getAsJsonArray("services");
        if (all != null) {
            for (JsonElement e : all) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private JsonObject service(String sid) {
        for (JsonObject s : services()) {
            if (Store.str(s, "serviceId").equals(sid)) {
                return s;
            }
        }
        throw Store.fail("service_not_found", "No such service: " + sid);
    }

    private List<JsonObject> messages(JsonObject service) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        JsonArray all = service.getAsJsonArray("messages");
        if (all != null) {
            for (JsonElement e : all) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private static long id(JsonObject message) {
        return message.get("id").getAsLong();
    }

    /** A service as the app reads it: id, name, summary, icon (download path) and letter. */
    private static JsonObject publicService(JsonObject s) {
        JsonObject o = new JsonObject();
        for (String name : new String[]{"serviceId", "serviceName", "summary", "letter"}) {
            o.add(name, s.get(name));
        }
        o.addProperty("icon", FileHandlers.filePath(Store.str(s, "icon")));
        return o;
    }

    private static JsonArray publicServices(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject s : list) {
            a.add(publicService(s));
        }
        return a;
    }

    /** A message without its server id: type (0 text, 1 news, 2 several news), content, createTime, richTexts. */
    private static JsonObject publicMessage(JsonObject m) {
        JsonObject o = m.deepCopy();
        o.remove("id");
        return o;
    }
}
