/*
 * Replacement for the app's backend server (the one ApiConfig.getHost() names): an in-memory HTTP
 * server on 127.0.0.1, built on the JDK's com.sun.net.httpserver and Gson. It takes the app's
 * form-encoded POST (or GET query) parameters and answers every call with the app's JSON envelope
 * {code, msg, errparam, data} (200 = success), computed from the users and sessions kept here.
 * The endpoints are registered per area: UserApi, FinanceApi, ShellApi, ProfileApi (which also
 * serves the uploaded files under /files/), TradeApi, FuturesApi (which also runs the futures
 * quote feed), CouponApi, CommodityApi (which fills at the feed's prices), FoundApi, PromoterApi.
 */
package server;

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
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class BackendServer {

    public static final int CODE_SUCCESS = 200;
    /** Missing, unknown or replaced token: the app asks the user to log in again. */
    public static final int CODE_RELOGIN = 41022;

    /** One endpoint: returns the data of a successful answer, or throws ApiError. */
    interface Endpoint {
        Object handle(Call call) throws ApiError;
    }

    /** A failed answer: its code, msg, and the errparam and data the app reads with some codes. */
    static class ApiError extends Exception {
        final int code;
        final String errparam;
        final Object data;

        ApiError(int code, String msg) {
            this(code, msg, null, null);
        }

        ApiError(int code, String msg, String errparam, Object data) {
            super(msg);
            this.code = code;
            this.errparam = errparam;
            this.data = data;
        }
    }

    /** One request: its parameters, query and form body together, and the raw body (multipart). */
    class Call {
        private final Map<String, String> params;
        final byte[] body;
        final String contentType;

        Call(Map<String, String> params, byte[] body, String contentType) {
            this.params = params;
            this.body = body;
            this.contentType = contentType;
        }

        String param(String name) {
            return params.get(name);
        }

        /** The user logged in under the "token" parameter. */
        User user() throws ApiError {
            User user = sessions.get(param("token"));
            if (user == null) {
                throw new ApiError(CODE_RELOGIN, "登录已失效，请重新登录");
            }
            return user;
        }
    }

    /** A successful answer whose msg is the endpoint's own, not "success". */
    static class Answer {
        final Object data;
        final String msg;

        Answer(Object data, String msg) {
            this.data = data;
            this.msg = msg;
        }
    }

    /** The SMS codes the app's user would receive: a test or a run reads them here. */
    public final SmsGateway smsGateway = new SmsGateway();

    private final ShellApi shellApi;
    private final TradeApi tradeApi;
    private final FoundApi foundApi;
    /** The stock area's state: catalogue, orders, favourites. */
    public final StockApi stockApi;
    private final FuturesApi futuresApi;
    private final CouponApi couponApi;
    private final CommodityApi commodityApi;

    private final Gson gson = new Gson();
    private final HttpServer httpServer;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> sessions = new HashMap<>();

    /**
     * Binds 127.0.0.1 at once; port 0 takes a free port (see getPort).
     */
    public BackendServer(int port) throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        httpServer.createContext("/", this::serve);
        UserApi.register(this);
        FinanceApi.register(this);
        shellApi = ShellApi.register(this);
        httpServer.createContext(ProfileApi.FILES, ProfileApi.register(this)::serveFile);
        tradeApi = TradeApi.register(this);
        foundApi = FoundApi.register(this);
        PromoterApi.register(this);
        httpServer.createContext(StockApi.HOT_STOCKS, (stockApi = StockApi.register(this))::serveHotStocks);
        futuresApi = FuturesApi.register(this, httpServer);
        couponApi = CouponApi.register(this);
        commodityApi = CommodityApi.register(this, futuresApi.getFeed());
    }

    public void start() {
        httpServer.start();
    }

    public void stop() {
        httpServer.stop(0);
        futuresApi.stop();
    }

    /** The shell area's state: versions, feedback, articles. */
    public ShellApi getShellApi() {
        return shellApi;
    }

    /** The score and trade records area's state. */
    public TradeApi getTradeApi() {
        return tradeApi;
    }

    /** The found tab's messages: system messages and trade reminders. */
    public FoundApi getFoundApi() {
        return foundApi;
    }

    /** The futures area's state, and the quote feed it hands out. */
    public FuturesApi getFuturesApi() {
        return futuresApi;
    }

    /** The coupons area's state: the users' coupons and the codes to exchange. */
    public CouponApi getCouponApi() {
        return couponApi;
    }

    /** The cash-commodity exchange's state: trader accounts, orders, positions. */
    public CommodityApi getCommodityApi() {
        return commodityApi;
    }

    public int getPort() {
        return httpServer.getAddress().getPort();
    }

    /**
     * Registers a user, as a test or the start command sets the state up.
     *
     * @param password as the app sends it: Util.MD5 of what the user types
     */
    public synchronized User addUser(String tele, String password) {
        User user = new User(tele, password);
        users.put(tele, user);
        return user;
    }

    public synchronized User getUser(String tele) {
        return tele == null ? null : users.get(tele);
    }

    void route(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    Endpoint endpoint(String path) {
        return endpoints.get(path);
    }

    /**
     * Opens a session for the user under a new token; the previous one stops working, as a login
     * elsewhere ends this one.
     */
    String newSession(User user) {
        sessions.remove(user.token);
        user.token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(user.token, user);
        return user.token;
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        Map<String, Object> envelope = new LinkedHashMap<>();
        int status = 200;
        Endpoint endpoint = endpoints.get(exchange.getRequestURI().getPath());
        if (endpoint == null) {
            status = 404;
            envelope.put("code", 404);
            envelope.put("msg", "no such path: " + exchange.getRequestURI().getPath());
        } else {
            try {
                Object data = endpoint.handle(readCall(exchange));
                envelope.put("code", CODE_SUCCESS);
                envelope.put("msg", data instanceof Answer ? ((Answer) data).msg : "success");
                envelope.put("data", data instanceof Answer ? ((Answer) data).data : data);
            } catch (ApiError e) {
                envelope.put("code", e.code);
                envelope.put("msg", e.getMessage());
                envelope.put("errparam", e.errparam);
                envelope.put("data", e.data);
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                envelope.put("code", 500);
                envelope.put("msg", String.valueOf(e));
            }
        }
        byte[] body = gson.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Call readCall(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (contentType == null || contentType.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        return new Call(params, body, contentType);
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
