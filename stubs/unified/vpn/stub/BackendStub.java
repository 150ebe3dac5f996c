// Stand-in for the partner backend (a sign-in and VPN-credentials service): an HTTP server on a
// loopback port with its state in memory. A login issues a token per device; purchases are
// checked by a billing stand-in that answers unpaid until a test's own call marks a receipt paid.
package unified.vpn.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class BackendStub {
    private static final long TRAFFIC_LIMIT = 1L << 30;

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final List<String> locations;
    private final Map<String, String> userByDevice = new ConcurrentHashMap<>();
    private final Map<String, String> userByToken = new ConcurrentHashMap<>();
    private final Map<String, Map<Integer, String>> purchasesByUser = new ConcurrentHashMap<>();
    private final Set<String> paidReceipts = ConcurrentHashMap.newKeySet();
    private volatile String remoteConfig = "{}";
    private int nextPurchaseId = 1;

    public BackendStub(int port, List<String> locations) throws IOException {
        this.locations = locations;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void setRemoteConfig(String json) {
        remoteConfig = json;
    }

    /** The billing stand-in's only way to answer paid. */
    public void markPaid(String receipt) {
        paidReceipts.add(receipt);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/user/login")) {
            String device = query.getOrDefault("device_id", UUID.randomUUID().toString());
            String user = userByDevice.computeIfAbsent(device, d -> UUID.randomUUID().toString());
            String token = UUID.randomUUID().toString();
            userByToken.put(token, user);
            answer(exchange, 200, Map.of("id", user, "access_token", token));
            return;
        }
        String user = userByToken.get(query.getOrDefault("access_token", ""));
        if (user == null) {
            answer(exchange, 401, Map.of("error", "unknown token"));
            return;
        }
        Map<Integer, String> purchases = purchasesByUser.computeIfAbsent(user, u -> new ConcurrentHashMap<>());
        String location = query.getOrDefault("location", "");
        switch (exchange.getRequestMethod() + " " + path) {
            case "GET /user/current":
                answer(exchange, 200, Map.of("id", user));
                break;
            case "GET /user/remainingTraffic":
                // This stub always reports zero traffic used against a fixed limit, however much
                // traffic passed, whereas a real backend would report the traffic actually counted
                // for the user.
                answer(exchange, 200, Map.of("trafficUsed", 0, "trafficLimit", TRAFFIC_LIMIT));
                break;
            case "GET /user/locations":
                answer(exchange, 200, Map.of("locations", locations));
                break;
            case "POST /user/purchase":
                if (!paidReceipts.contains(query.get("json"))) {
                    answer(exchange, 402, Map.of("error", "not paid"));
                    break;
                }
                int id;
                synchronized (this) {
                    id = nextPurchaseId++;
                }
                purchases.put(id, query.get("json"));
                answer(exchange, 200, Map.of("id", id));
                break;
            case "DELETE /user/purchase":
                boolean removed = purchases.remove(Integer.parseInt(query.getOrDefault("purchase_id", "0"))) != null;
                answer(exchange, removed ? 200 : 404, Map.of());
                break;
            case "GET /user/credentials":
                if (!locations.contains(location)) {
                    answer(exchange, 400, Map.of("error", "unknown location"));
                    break;
                }
                long now = System.currentTimeMillis();
                answer(exchange, 200, Map.of("protocol", "stub", "username", user, "password", UUID.randomUUID().toString(),
                        "ipaddr", InetAddress.getLoopbackAddress().getHostAddress(), "userCountry", location,
                        "createTime", now, "expireTime", now + TimeUnit.HOURS.toMillis(1)));
                break;
            case "GET /user/remoteConfig":
                send(exchange, 200, remoteConfig);
                break;
            default:
                answer(exchange, 404, Map.of("error", "unknown path"));
        }
    }

    private void answer(HttpExchange exchange, int code, Object body) throws IOException {
        send(exchange, code, gson.toJson(body));
    }

    private void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
