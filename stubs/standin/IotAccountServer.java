/*
 * Handles each route by reading the JSON body, checking the in-memory account map and replying
 * through answer. Sign-up stores an unverified account and issues a six-digit code, verify clears
 * that code and marks the account verified, and only verified accounts can log in. The refresh
 * route runs the login handler, so it needs a username and password and opens a new session;
 * refresh tokens are not kept. Logout takes the Bearer token from the Authorization header and
 * removes that session.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the IoT account server (a sign-in service, not rebuilt here). Accounts live in
 * memory. Every request is a JSON POST; every answer is {"code", "message"} with code "0" when
 * done, and login and refresh add "result": {"accessToken", "refreshToken"}. A verification code it
 * issues is printed and can be read with codeFor.
 */
public class IotAccountServer extends StandInServer {

    private static class Account {
        String password;
        String code;
        boolean verified;
    }

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();

    /**
     * Access tokens in use, each with its account's username.
     */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    private final SecureRandom random = new SecureRandom();

    public IotAccountServer() throws IOException {
        server.createContext("/iot/signup", this::signUp);
        server.createContext("/iot/code", this::requestCode);
        server.createContext("/iot/verify", this::verify);
        server.createContext("/iot/login", this::login);
        server.createContext("/iot/refresh", this::login);
        server.createContext("/iot/logout", this::logout);
    }

    /**
     * The address that the app's IOTAccountService is to use.
     */
    public String url() {
        return "http://" + address() + "/iot";
    }

    /**
     * The verification code last issued for the account, null when none is pending.
     */
    public String codeFor(String username) {
        Account account = accounts.get(username);
        return account == null ? null : account.code;
    }

    /**
     * An account whose sign-up is already verified.
     */
    public void addAccount(String username, String password) {
        Account account = new Account();
        account.password = password;
        account.verified = true;
        accounts.put(username, account);
    }

    /**
     * Starts a session: its access token, or null for a wrong username or password.
     */
    public String login(String username, String password) {
        Account account = accounts.get(username);
        if (account == null || !account.verified || !account.password.equals(password)) {
            return null;
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, username);
        return token;
    }

    private void issueCode(String username, Account account) {
        account.code = String.format("%06d", random.nextInt(1000000));
        System.out.println("IoT account stand-in: verification code for " + username + ": " + account.code);
    }

    private void answer(HttpExchange exchange, String code, String message, Object result) throws IOException {
        Map<String, Object> answer = new HashMap<>();
        answer.put("code", code);
        answer.put("message", message);
        answer.put("result", result);
        reply(exchange, 200, answer);
    }

    private void signUp(HttpExchange exchange) throws IOException {
        Map<String, String> in = readJson(exchange);
        String username = in.get("username");
        Account account = accounts.get(username);
        if (username == null || username.isEmpty() || in.get("password") == null || in.get("password").isEmpty()) {
            answer(exchange, "1", "Enter a username and a password.", null);
        } else if (account != null && account.verified) {
            answer(exchange, "2", "This account already exists.", null);
        } else {
            account = new Account();
            account.password = in.get("password");
            accounts.put(username, account);
            issueCode(username, account);
            answer(exchange, "0", "A verification code has been sent.", null);
        }
    }

    private void requestCode(HttpExchange exchange) throws IOException {
        String username = readJson(exchange).get("username");
        Account account = username == null ? null : accounts.get(username);
        if (account == null) {
            answer(exchange, "3", "There is no account with this username.", null);
        } else {
            issueCode(username, account);
            answer(exchange, "0", "A verification code has been sent.", null);
        }
    }

    private void verify(HttpExchange exchange) throws IOException {
        Map<String, String> in = readJson(exchange);
        Account account = in.get("username") == null ? null : accounts.get(in.get("username"));
        if (account == null || account.code == null || !account.code.equals(in.get("code"))) {
            answer(exchange, "4", "The verification code is wrong or has expired.", null);
        } else {
            account.code = null;
            account.verified = true;
            answer(exchange, "0", "Verified.", null);
        }
    }

    private void login(HttpExchange exchange) throws IOException {
        Map<String, String> in = readJson(exchange);
        String token = in.get("username") == null || in.get("password") == null
                ? null : login(in.get("username"), in.get("password"));
        if (token == null) {
            answer(exchange, "5", "Wrong username or password.", null);
        } else {
            Map<String, String> result = new HashMap<>();
            result.put("accessToken", token);
            result.put("refreshToken", UUID.randomUUID().toString());
            answer(exchange, "0", "Signed in.", result);
        }
    }

    private void logout(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String token = authorization == null ? "" : authorization.replaceFirst("^Bearer ", "");
        readJson(exchange);
        if (sessions.remove(token) == null) {
            answer(exchange, "6", "Not signed in.", null);
        } else {
            answer(exchange, "0", "Signed out.", null);
        }
    }
}
