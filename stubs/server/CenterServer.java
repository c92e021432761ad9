/*
 * Stand-in for the game's center server and the channel's session-verify server (servers, not
 * rebuilt here). JDK only, listening on 127.0.0.1; it answers what the app reads and prints each
 * request with its answer. Start: java stubs/server/CenterServer.java PORT API_KEY
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CenterServer {

    private final HttpServer server;
    private final String apiKey;
    private final AtomicInteger orders = new AtomicInteger();
    private final Map<String, String> lastBodies = new ConcurrentHashMap<>();

    public CenterServer(int port, String apiKey) throws IOException {
        this.apiKey = apiKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        CenterServer server = new CenterServer(Integer.parseInt(args[0]), args[1]);
        server.start();
        System.out.println("listening on http://127.0.0.1:" + server.port());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The body of the last request to a path, or null. */
    public String lastBody(String path) {
        return lastBodies.get(path);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        lastBodies.put(path, body);
        String answer;
        int status = 200;
        if (path.equals("/playerAuth")) {
            answer = playerAuth(field(body, "accountId"));
        } else if (path.equals("/order/createOrder")) {
            answer = createOrder(field(body, "money"));
        } else if (path.equals("/notifyRolelog")) {
            answer = "{\"code\":0}";
        } else if (path.equals("/cp/account.verifySession")) {
            answer = verifySession(field(body, "sid"), field(body, "sign"));
        } else {
            status = 404;
            answer = "{\"code\":404,\"message\":\"not found\"}";
        }
        System.out.println(exchange.getRequestMethod() + " " + path + " " + body + "\n  -> " + answer);
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String playerAuth(String accountId) {
        if (accountId.isEmpty()) {
            return "{\"code\":1,\"message\":\"accountId is empty\"}";
        }
        return "{\"code\":0,\"data\":{\"serverInfo\":{\"version\":\"1\",\"servers\":["
                + "{\"id\":1,\"name\":\"S1\"},{\"id\":2,\"name\":\"S2\"}]},"
                + "\"player\":{\"loginKey\":\"" + md5("key" + accountId) + "\",\"token\":\"" + md5("token" + accountId)
                + "\",\"nickname\":\"Player_" + accountId + "\"}}}";
    }

    private String createOrder(String money) {
        if (money.isEmpty() || Long.parseLong(money) == 0) {
            return "{\"code\":1,\"message\":\"money is 0\"}";
        }
        String orderId = "ORDER" + System.currentTimeMillis() + "_" + orders.incrementAndGet();
        return "{\"code\":200,\"message\":\"" + orderId + "\",\"sign\":\"" + md5(orderId + money) + "\"}";
    }

    private String verifySession(String sid, String sign) {
        if (!md5("sid=" + sid + apiKey).equals(sign)) {
            return "{\"state\":{\"code\":10,\"msg\":\"sign error\"}}";
        }
        return "{\"state\":{\"code\":1,\"msg\":\"ok\"},\"data\":{\"accountId\":\"" + md5(sid).substring(0, 16) + "\"}}";
    }

    /** A string or number field of a JSON body, at any depth; "" where absent. */
    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))").matcher(json);
        return !m.find() ? "" : m.group(1) != null ? m.group(1) : m.group(2);
    }

    private static String md5(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
