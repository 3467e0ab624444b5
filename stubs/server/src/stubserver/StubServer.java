/*
 * Stand-in for the app's server (the maker's REST server under /mapservice/, its downloads and
 * the avatar upload), which can't be had here. It does the work on a small data file it ships
 * (stubs/server/data). See README "Server stand-in".
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The HTTP server on 127.0.0.1. Each handler file registers its paths in {@link #StubServer};
 * a new group of endpoints is one more file with a static register(StubServer) and one more line
 * there.
 */
public class StubServer {

    public static final int DEFAULT_PORT = 18080;

    /** Answers one call: the returned object becomes the envelope's content. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** A refused request: answered as result false with this code and message. */
    public static class Fail extends RuntimeException {
        final String code;

        public Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final Gson GSON = new Gson();

    private final Map<String, Handler> routes = new LinkedHashMap<String, Handler>();
    private final Map<String, Handler> prefixRoutes = new LinkedHashMap<String, Handler>();
    public final Store store;
    private HttpServer server;
    private ExecutorService executor;

    public StubServer(File dataDir) throws IOException {
        store = new Store(dataDir);
        UserHandlers.register(this);
        ModuleHandlers.register(this);
        AppHandlers.register(this);
        FileHandlers.register(this);
        ServiceHandlers.register(this);
        EssHandlers.register(this);
        SnHandlers.register(this);
    }

    /** Answers the path exactly. */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** Answers every path under the prefix. */
    public void routePrefix(String prefix, Handler handler) {
        prefixRoutes.put(prefix, handler);
    }

    /** Starts listening on 127.0.0.1; port 0 takes a free one. Returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", exchange -> {
            Call call = new Call(exchange);
            try {
                answer(call);
            } catch (Exception e) {
                e.printStackTrace();
                if (!call.answered) {
                    call.sendJson(500, envelope(false, "server_error", String.valueOf(e), null));
                }
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    private void answer(Call call) throws Exception {
        String path = call.path();
        Handler handler = routes.get(path);
        if (handler == null) {
            for (Map.Entry<String, Handler> e : prefixRoutes.entrySet()) {
                if (path.startsWith(e.getKey())) {
                    handler = e.getValue();
                }
            }
        }
        if (handler == null) {
            call.sendJson(404, envelope(false, "not_found", "No such path: " + path, null));
            return;
        }
        Object content;
        try {
            content = handler.handle(call);
        } catch (Fail f) {
            call.sendJson(200, envelope(false, f.code, f.getMessage(), null));
            return;
        }
        if (!call.answered) {
            call.sendJson(200, envelope(true, null, "success", content));
        }
        System.out.println(call.method() + " " + path + " -> ok");
    }

    /** The envelope of BaseResult: result, message, msgCode, erorrCode and content. */
    static String envelope(boolean result, String code, String message, Object content) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("message", message);
        o.addProperty("msgCode", result ? "0" : code);
        if (!result) {
            o.addProperty("erorrCode", code);
        }
        JsonElement c = content instanceof JsonElement ? (JsonElement) content
                : content == null ? JsonNull.INSTANCE : GSON.toJsonTree(content);
        o.add("content", c);
        return GSON.toJson(o);
    }

    static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** Arguments: [port] [data folder]; defaults 18080 and stubs/server/data. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
        StubServer stub = new StubServer(data);
        System.out.println("Server stand-in on http://127.0.0.1:" + stub.start(port) + " (data " + data + ")");
        Thread.currentThread().join();
    }
}
