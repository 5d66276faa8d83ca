// Stand-in for QQ's user-info server (a sign-in service, not rebuilt): answers
// user/get_simple_userinfo on loopback for the users it was given, and a non-zero ret for others.
package qq;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserInfoServer {
    private final HttpServer server;
    /** access token to openid, nickname and gender */
    private final Map<String, String[]> users = new ConcurrentHashMap<>();

    public UserInfoServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/user/get_simple_userinfo", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    public String getBaseUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/";
    }

    public void addUser(String accessToken, String openId, String nickname, String gender) {
        users.put(accessToken, new String[]{openId, nickname, gender});
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        String[] user = users.get(String.valueOf(query.get("access_token")));
        JSONObject body = new JSONObject();
        try {
            if (user != null && user[0].equals(query.get("openid"))) {
                body.put("ret", 0).put("msg", "").put("nickname", user[1]).put("gender", user[2]);
            } else {
                body.put("ret", 1).put("msg", "invalid access token or openid");
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = body.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
