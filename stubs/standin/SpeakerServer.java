/*
 * Stores the ssid and password sent to /connect, refusing an empty ssid or a password of 1 to 7
 * characters; /status then gives netstat 2 instead of 0.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the speaker (a device, not rebuilt here). POST /connect with {"ssid": the SSID in
 * hex, "password"} tells it the network to join; it refuses a password that no WPA network takes
 * (1 to 7 characters). GET /status answers {"netstat"}: 2 once it has a network, 0 before.
 */
public class SpeakerServer extends StandInServer {

    /**
     * The network it was told to join, and its password.
     */
    public volatile String ssid;
    public volatile String password;

    public SpeakerServer() throws IOException {
        server.createContext("/connect", this::connect);
        server.createContext("/status", this::status);
    }

    private void connect(HttpExchange exchange) throws IOException {
        Map<String, String> in = readJson(exchange);
        String pwd = in.get("password") == null ? "" : in.get("password");
        if (in.get("ssid") == null || in.get("ssid").isEmpty() || (pwd.length() > 0 && pwd.length() < 8)) {
            reply(exchange, 400, Collections.singletonMap("error", "invalid network or password"));
            return;
        }
        password = pwd;
        ssid = in.get("ssid");
        reply(exchange, 200, Collections.singletonMap("status", "OK"));
    }

    private void status(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().close();
        reply(exchange, 200, Collections.singletonMap("netstat", ssid == null ? 0 : 2));
    }
}
