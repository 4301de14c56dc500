// Stand-in for the app's sign-in server, a host that can't be had here: a small HTTP server on this
// machine that checks the posted mobile and password against the users in stubs/users.json and
// answers in the JSON form that LoginManager reads. Any path but /login answers 404.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginServer {
    private final HttpServer server;
    private final JSONObject profile;
    private final JSONArray users;

    /** Starts the server on a free port of this machine, with the users of the given file. */
    public LoginServer(Path usersFile) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(usersFile), StandardCharsets.UTF_8));
        profile = data.getJSONObject("profile");
        users = data.getJSONArray("users");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address to sign in at. */
    public String loginUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/login";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String body;
        try {
            if (!exchange.getRequestURI().getPath().equals("/login")) {
                code = 404;
                body = "Not Found";
            } else {
                body = answer(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))).toString();
            }
        } catch (JSONException e) {
            code = 500;
            body = e.toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private JSONObject answer(Map<String, String> fields) throws JSONException {
        String mobile = fields.getOrDefault("mobile", "");
        JSONObject user = null;
        for (int i = 0; i < users.length() && user == null; i++) {
            if (users.getJSONObject(i).getString("mobile").equals(mobile)) {
                user = users.getJSONObject(i);
            }
        }
        JSONObject answer = new JSONObject();
        if (user == null || !user.getString("password").equals(fields.get("password"))) {
            return answer.put("statuscode", "FAILED")
                    .put("status", user == null ? "Mobile number " + mobile + " is not registered" : "Invalid password");
        }
        for (JSONObject source : new JSONObject[]{profile, user}) {
            for (Iterator<String> keys = source.keys(); keys.hasNext(); ) {
                String key = keys.next();
                answer.put(key, source.get(key));
            }
        }
        answer.remove("password");
        boolean otp = (Boolean) answer.remove("otp");
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        return answer.put("statuscode", otp ? "LOGINOTP" : "SUCCESS")
                .put("status", otp ? "OTP sent to " + mobile : "Welcome " + user.getString("firstname"))
                .put("otpstatus", String.valueOf(otp))
                .put("apiToken", UUID.randomUUID().toString())
                .put("lastlogin", now)
                .put("lastactivity", now);
    }
}
