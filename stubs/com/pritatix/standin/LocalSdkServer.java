/*
 * Stand-in for the SDK's config, account, pay and log-monitor servers: one small HTTP server on
 * 127.0.0.1 (JDK com.sun.net.httpserver) answering the paths and JSON shapes the SDK sends and
 * parses. Answers are computed from the request's own data: accounts (registered, guest, channel)
 * and orders are kept in memory; an unknown account or a wrong password is refused. Every request
 * is kept in requests() and printed as "[server] METHOD /path params".
 */
package com.pritatix.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.MD5Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class LocalSdkServer {
    /** One request as it reached the server. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;

        Request(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = params;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    private static class Account {
        String sid, username, userpwd, email, bind = "", idCard;
        boolean guest;
        Set<String> games = new HashSet<>();
        Set<String> tokens = new HashSet<>();
    }

    private static class Order {
        String pritatixNo, gameOrder, game, amount, productId, sid;
        boolean paid;
    }

    /** The activation codes issued, unless -Dpritatix.server.activationCodes lists others. */
    public static final String ACTIVATION_CODES = "ACT-77,ACT-78,ACT-79";

    private static final List<Request> REQUESTS = Collections.synchronizedList(new ArrayList<Request>());
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static LocalSdkServer sRunning;

    private final HttpServer mServer;
    private final Map<String, Account> mByName = new HashMap<>();
    private final Map<String, Account> mBySid = new HashMap<>();
    /** "channelType:id" -> account (channel sign-ins and bindings). */
    private final Map<String, Account> mByChannel = new HashMap<>();
    private final Map<String, Order> mOrders = new LinkedHashMap<>();
    private final Map<String, String> mUsedCodes = new HashMap<>();
    private long mNextSid = 10000001L;
    private long mNextOrder = 1;

    public static int defaultPort() {
        return Integer.parseInt(System.getProperty("pritatix.server.port", "18765"));
    }

    public static synchronized LocalSdkServer start(int port) {
        if (sRunning == null) {
            sRunning = new LocalSdkServer(port);
        }
        return sRunning;
    }

    public static List<Request> requests() {
        return REQUESTS;
    }

    private LocalSdkServer(int port) {
        try {
            mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (Exception e) {
            throw new RuntimeException("local sdk server cannot listen on " + port, e);
        }
        mServer.createContext("/", this::handle);
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.start();
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    // ------------------------------------------------------------------ plumbing

    private void handle(HttpExchange ex) {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            String body = readAll(ex.getRequestBody());
            Map<String, String> p = parse(query);
            p.putAll(parse(body));
            REQUESTS.add(new Request(method, path, p));
            System.out.println("[server] " + method + " " + path + " " + p);
            String answer;
            synchronized (this) {
                answer = answer(method, path, p);
            }
            byte[] out = answer == null ? "not found".getBytes(StandardCharsets.UTF_8)
                    : answer.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", answer != null && answer.startsWith("<")
                    ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
            ex.sendResponseHeaders(answer == null ? 404 : 200, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception closed) {
                // the answer had begun: closing it is all that is left
            }
            ex.close();
        }
    }

    private static String readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            bo.write(buf, 0, n);
        }
        return bo.toString("UTF-8");
    }

    /** Form (a=b&c=d), "params={json}", a JSON object, or an AES-encrypted JSON body. */
    @SuppressWarnings("unchecked")
    static Map<String, String> parse(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || (s = s.trim()).isEmpty()) {
            return m;
        }
        String json = s.startsWith("params=") ? s.substring(7) : s;
        if (json.startsWith("{")) {
            try {
                Map<String, Object> j = GSON.fromJson(json, Map.class);
                for (Map.Entry<String, Object> e : j.entrySet()) {
                    m.put(e.getKey(), str(e.getValue()));
                }
                return m;
            } catch (Exception e) {
                // not JSON after all: read it as a form below
            }
        }
        if (!s.contains("=")) {
            String plain = null;
            try {
                plain = AesUtil.decrypt(s);
            } catch (Exception e) {
                // not encrypted
            }
            if (plain != null && plain.startsWith("{")) {
                return parse(plain);
            }
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            m.put(decode(i < 0 ? pair : pair.substring(0, i)), decode(i < 0 ? "" : pair.substring(i + 1)));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String str(Object v) {
        if (v == null) {
            return null;
        }
        if (v instanceof Double && (Double) v == Math.rint((Double) v)) {
            return String.valueOf(((Double) v).longValue());
        }
        return v instanceof String ? (String) v : v instanceof Number || v instanceof Boolean
                ? String.valueOf(v) : GSON.toJson(v);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty() || "null".equals(s);
    }

    /** {"status":..,"type":..,"message":..}; message is a JSON text when given a map. */
    private static String reply(String status, String type, Object message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", status);
        if (type != null) {
            r.put("type", type);
        }
        r.put("message", message instanceof Map ? GSON.toJson(message) : message);
        return GSON.toJson(r);
    }

    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    // ------------------------------------------------------------------ routes

    private String answer(String method, String path, Map<String, String> p) throws Exception {
        switch (path) {
            case "/login/sdkLogin.do":
                return login(p);
            case "/login/sdkCheckLogin.do":
            case "/login/mobileCheckLogin.do":
                return checkLogin(p);
            case "/login/guestLogin.do":
                return guestLogin(p);
            case "/login/fastRegister.do":
                return fastRegister(p);
            case "/login/emailRegister.do":
                return register(p);
            case "/login/checkAccountExist.do": {
                Account a = mByName.get(p.get("username"));
                return reply("1", null, map("username", p.get("username"), "exist", a == null ? "0" : "1",
                        "email", a == null || a.email == null ? "" : a.email));
            }
            case "/login/resendActivateEmail.do":
            case "/login/sendFindPwdEmail.do":
                return mByName.containsKey(p.get("username")) ? reply("1", "1", "email sent")
                        : reply("10001", "2", "account does not exist");
            case "/login/activateGame.do":
                return activateGame(p);
            case "/login/upgradeAccount.do":
                return upgradeAccount(p);
            case "/login/checkChannelBindStatus.do":
                return reply("1", null, map("bindStatus",
                        mByChannel.containsKey(p.get("channelType") + ":" + p.get("cid")) ? "1" : "0"));
            case "/login/bindAccount.do":
                return bindAccount(p);
            case "/login/phoneLoginVerify/googleplayVerifySession.do":
                return channelVerify("1", p);
            case "/login/phoneLoginVerify/facebookVerifySession.do":
                return channelVerify("2", p);
            case "/login/phoneLoginVerify/twitterVerifySession.do":
                return channelVerify("4", p);
            case "/terrace/game_service/activateGame.do":
                return activateCode(p);
            case "/sdk/channel/bind_idcard": {
                Account a = mBySid.get(p.get("sid"));
                if (a == null || blank(p.get("realName")) || blank(p.get("idCard"))) {
                    return "{\"status\":1,\"message\":\"account, real name or id card missing\"}";
                }
                a.idCard = p.get("idCard");
                return "{\"status\":0,\"message\":\"ok\"}";
            }
            case "/terrace/notify_back!payRecord.action":
                return payOrder(p);
            case "/pay/googleplayNotifyBack.do":
                return payNotify(p);
            case "/pay/getPayOrderStatus.do":
                return orderStatus(p);
            default:
                break;
        }
        if (path.startsWith("/api/")) {
            // log monitor: activation log, gdpr agreement log, plugin check log, other reports
            return reply("success", null, "ok");
        }
        if ("GET".equals(method)) {
            String[] seg = path.replaceAll("^/+|/+$", "").split("/");
            if ("config".equals(seg[0])) {
                // /config/<game>/<version>: the one config kept, for its own game only
                String json = configJson();
                return seg.length == 3 && seg[1].equals(GSON.fromJson(json, Map.class).get("game")) ? config(json) : null;
            }
            return "<html><body>local sdk server</body></html>";
        }
        return null;
    }

    // ------------------------------------------------------------------ config

    /** sdkconfig.json beside this class, its "{base}" made this server's address. */
    private String configJson() throws Exception {
        try (InputStream in = LocalSdkServer.class.getResourceAsStream("sdkconfig.json")) {
            return readAll(in).replace("{base}", baseUrl());
        }
    }

    /** {"token": md5(blob + G_1), "SdkConfig": blob}, blob = DES of the config JSON. */
    private String config(String json) throws Exception {
        String blob = DesUtil.encrypt(json);
        Map<String, String> r = new LinkedHashMap<>();
        r.put("token", MD5Util.getMD5(blob + BaseConstantUtil.G_1));
        r.put("SdkConfig", blob);
        return GSON.toJson(r);
    }

    // ------------------------------------------------------------------ accounts

    private Account newAccount(String username, String userpwd, boolean guest) {
        Account a = new Account();
        a.sid = String.valueOf(mNextSid++);
        a.username = username == null ? "guest" + a.sid : username;
        a.userpwd = userpwd;
        a.guest = guest;
        mByName.put(a.username, a);
        mBySid.put(a.sid, a);
        return a;
    }

    /** The password as typed: the client sends it DES-encrypted with G_1, guests send ours back. */
    private static String plainPwd(String pwd) {
        if (pwd == null) {
            return "";
        }
        try {
            String plain = DesUtil.decrypt(pwd, BaseConstantUtil.G_1);
            if (plain != null && !plain.isEmpty()) {
                return plain;
            }
        } catch (Exception e) {
            // not encrypted
        }
        return pwd;
    }

    private static boolean pwdMatches(Account a, String pwd) {
        return plainPwd(a.userpwd).equals(plainPwd(pwd));
    }

    private String issueToken(Account a, String timestamp) {
        String token = MD5Util.getMD5(a.sid + a.username + timestamp + a.tokens.size());
        a.tokens.add(token);
        return token;
    }

    /** The login message the client reads: sid, token/cookie, timestamp, bind, priority, ... */
    private Map<String, String> session(Account a, String isRegister) {
        String ts = String.valueOf(System.currentTimeMillis());
        String token = issueToken(a, ts);
        return map("sid", a.sid, "userId", a.sid, "username", a.username, "token", token, "cookie", token,
                "timestamp", ts, "bind", a.bind, "warnEndDate", "", "priority", a.guest ? "0" : "1",
                "isRegister", isRegister);
    }

    private String login(Map<String, String> p) {
        Account a = mByName.get(p.get("username"));
        if (a == null) {
            return reply("10001", "2", "account does not exist");
        }
        if (!pwdMatches(a, p.get("userpwd"))) {
            return reply("10002", "2", "wrong password");
        }
        String game = p.get("game");
        if (!blank(game) && !a.games.isEmpty() && !a.games.contains(game)) {
            return reply("10018", "2", "account not activated for this game");
        }
        return reply("1", "1", session(a, "0"));
    }

    private String checkLogin(Map<String, String> p) {
        Account a = mBySid.get(p.get("sid"));
        if (a == null || (!blank(p.get("token")) && !a.tokens.contains(p.get("token")))) {
            return reply("10001", "2", "login expired");
        }
        if (!blank(p.get("userpwd")) && !pwdMatches(a, p.get("userpwd"))) {
            return reply("10002", "2", "wrong password");
        }
        return reply("1", "1", session(a, "0"));
    }

    private String guestPwd(String serial) {
        return MD5Util.getMD5(serial + mNextSid + System.nanoTime()).substring(0, 12).toLowerCase();
    }

    private void bindChannel(Account a, String channelType, String cid) {
        if (blank(channelType) || blank(cid) || "0".equals(channelType)) {
            return;
        }
        mByChannel.put(channelType + ":" + cid, a);
        if (!("," + a.bind + ",").contains("," + channelType + ",")) {
            a.bind = a.bind.isEmpty() ? channelType : a.bind + "," + channelType;
        }
    }

    private String guestLogin(Map<String, String> p) {
        Account a;
        String isRegister = "0";
        if (blank(p.get("username"))) {
            a = newAccount(null, guestPwd(p.get("serial")), true);
            isRegister = "1";
        } else {
            a = mByName.get(p.get("username"));
            if (a == null) {
                return reply("10001", "2", "account does not exist");
            }
            if (!pwdMatches(a, p.get("userpwd"))) {
                return reply("10002", "2", "wrong password");
            }
        }
        if (!blank(p.get("game"))) {
            a.games.add(p.get("game"));
        }
        bindChannel(a, p.get("channelType"), p.get("cid"));
        Map<String, String> s = session(a, isRegister);
        s.put("userpwd", a.userpwd);
        return reply("1", "1", s);
    }

    /** HttpReturnBean: the guest's fields inside message. */
    private String fastRegister(Map<String, String> p) {
        Account a = newAccount(null, guestPwd(p.get("serial")), true);
        if (!blank(p.get("game"))) {
            a.games.add(p.get("game"));
        }
        Map<String, String> s = session(a, "1");
        s.put("userpwd", a.userpwd);
        return reply("1", "1", s);
    }

    private String register(Map<String, String> p) {
        String name = p.get("username");
        if (blank(name) || blank(p.get("userpwd"))) {
            return reply("10007", "2", "account or password missing");
        }
        if (mByName.containsKey(name)) {
            return reply("10005", "2", "account already exists");
        }
        Account a = newAccount(name, p.get("userpwd"), false);
        a.email = blank(p.get("email")) ? (name.contains("@") ? name : null) : p.get("email");
        if (!blank(p.get("game"))) {
            a.games.add(p.get("game"));
        }
        return reply("1", "1", map("sid", a.sid, "username", a.username));
    }

    private String activateGame(Map<String, String> p) {
        Account a = mByName.get(p.get("username"));
        if (a == null) {
            return reply("10002", "2", "account does not exist");
        }
        if (!pwdMatches(a, p.get("userpwd"))) {
            return reply("10004", "2", "wrong password");
        }
        if (!blank(p.get("game"))) {
            a.games.add(p.get("game"));
        }
        return reply("1", "1", session(a, "1"));
    }

    /** Guest (sid) becomes the account username/userpwd, or is taken over by that existing account; message: cookie = login token, token = password. */
    private String upgradeAccount(Map<String, String> p) {
        Account a = mBySid.get(p.get("sid"));
        String name = p.get("username");
        if (a == null || !a.guest) {
            return reply("10002", "2", "guest account does not exist");
        }
        if (blank(name) || blank(p.get("userpwd"))) {
            return reply("10007", "2", "account or password missing");
        }
        Account target = mByName.get(name);
        if (target != null && target != a) {
            // an account not yet in this game (login answered 10018) takes the guest's game role (its sid) over
            if (!pwdMatches(target, p.get("userpwd"))) {
                return reply("10002", "2", "wrong password");
            }
            mByName.remove(a.username);
            mBySid.put(a.sid, target);
            target.games.addAll(a.games);
            if (!blank(p.get("game"))) {
                target.games.add(p.get("game"));
            }
            a = target;
        } else {
            mByName.remove(a.username);
            a.username = name;
            a.userpwd = p.get("userpwd");
            a.guest = false;
            mByName.put(name, a);
        }
        Map<String, String> s = session(a, "0");
        s.put("token", a.userpwd);
        return reply("1", "1", s);
    }

    private String bindAccount(Map<String, String> p) {
        Account a = mByName.get(p.get("username"));
        if (a == null) {
            return reply("10002", "2", "account does not exist");
        }
        Account other = mByChannel.get(p.get("channelType") + ":" + p.get("cid"));
        if (other != null && other != a) {
            return reply("10006", "2", "channel account already bound");
        }
        bindChannel(a, p.get("channelType"), p.get("cid"));
        return reply("1", "1", map("sid", a.sid, "bind", a.bind));
    }

    /** Channel sign-in: the account bound to the channel user its token names is found, or made. */
    private String channelVerify(String channelType, Map<String, String> p) {
        // Unlike a real sign-in check, which asks Google, Facebook or Twitter to validate the
        // token (its signature or issuer, app and expiry), this only decodes the user id that
        // ChannelToken put before the dot.
        String id = ChannelToken.userId(p.get("token"));
        if (blank(id)) {
            return reply("10010", "2", "channel token invalid");
        }
        Account a = mByChannel.get(channelType + ":" + id);
        String isRegister = "0";
        if (a == null) {
            a = newAccount("channel" + channelType + "_" + mNextSid, null, false);
            bindChannel(a, channelType, id);
            isRegister = "1";
        }
        if (!blank(p.get("game"))) {
            a.games.add(p.get("game"));
        }
        Map<String, String> s = session(a, isRegister);
        s.put("channelNo", p.get("channelNo"));
        // real-name policy (-Dpritatix.server.guideRealName: 0 none, 1 guide, other forced) for accounts without an ID card
        String guide = System.getProperty("pritatix.server.guideRealName", "0");
        if (a.idCard == null && !"0".equals(guide)) {
            s.put("guideRealName", guide);
        }
        return reply("success", "1", s);
    }

    /** Activation code (ActivateDialog): one of the codes issued, not used by another account; HttpReturnBean shape. */
    private String activateCode(Map<String, String> p) {
        List<String> issued = Arrays.asList(System.getProperty("pritatix.server.activationCodes", ACTIVATION_CODES).split(","));
        String code = p.get("key");
        String sid = p.get("sid");
        Map<String, String> r = new LinkedHashMap<>();
        if (blank(code)) {
            r.put("status", "2");
            r.put("message", "activation code missing");
        } else if (!issued.contains(code)) {
            r.put("status", "2");
            r.put("message", "activation code invalid");
        } else if (mUsedCodes.containsKey(code) && !mUsedCodes.get(code).equals(sid)) {
            r.put("status", "2");
            r.put("message", "activation code already used");
        } else {
            mUsedCodes.put(code, String.valueOf(sid));
            Account a = mBySid.get(sid);
            String ts = String.valueOf(System.currentTimeMillis());
            r.put("status", BaseConstantUtil.HTTP_RESULT_SUC);
            r.put("message", "activated");
            r.put("sid", sid);
            r.put("cookie", a != null ? issueToken(a, ts) : MD5Util.getMD5(sid + code + ts));
            r.put("timestamp", ts);
        }
        return GSON.toJson(r);
    }

    // ------------------------------------------------------------------ pay

    private String payOrder(Map<String, String> p) {
        if (blank(p.get("productId")) || blank(p.get("gameOrderNo"))) {
            return reply("20001", "0", "productId or gameOrderNo missing");
        }
        Order o = new Order();
        o.pritatixNo = "PX" + System.currentTimeMillis() + String.format("%04d", mNextOrder++);
        o.gameOrder = p.get("gameOrderNo");
        o.game = p.get("game");
        o.amount = p.get("amount");
        o.productId = p.get("productId");
        o.sid = p.get("sid");
        mOrders.put(o.pritatixNo, o);
        return reply("success", "1", map("pritatixNo", o.pritatixNo, "gameOrderNo", o.gameOrder,
                "amount", o.amount, "productId", o.productId));
    }

    /** Google Play notify: data (purchase JSON), sign, developerPayload (pritatixNo or game order), token. */
    private String payNotify(Map<String, String> p) throws Exception {
        String payload = p.get("developerPayload");
        String token = MD5Util.getMD5(payload + p.get("sign") + BaseConstantUtil.G_1);
        if (blank(payload) || token == null || !token.equalsIgnoreCase(p.get("token"))) {
            return reply("20002", "0", "notify sign error");
        }
        if (!signedByStore(p.get("data"), p.get("sign"))) {
            return reply("20003", "0", "purchase signature invalid");
        }
        Order o = mOrders.get(payload);
        if (o == null) {
            for (Order each : mOrders.values()) {
                if (payload.equals(each.gameOrder)) {
                    o = each;
                }
            }
        }
        if (o == null) {
            // out-of-app reward purchase: the game's order id comes as the payload
            o = new Order();
            o.pritatixNo = "PX" + System.currentTimeMillis() + String.format("%04d", mNextOrder++);
            o.gameOrder = payload;
            Map<String, String> data = parse(p.get("data"));
            o.productId = data.get("productId");
            mOrders.put(o.pritatixNo, o);
        }
        o.paid = true;
        Map<String, String> r = map(BaseConstantUtil.STATUS, "success", "message", "paid", "pritatixNo", o.pritatixNo);
        return GSON.toJson(r);
    }

    /** The store signs a purchase's JSON as the Purchase stand-in does: Base64(SHA-256(JSON)). */
    private static boolean signedByStore(String data, String sign) throws Exception {
        // Unlike Google Play, whose purchase signature is an RSA signature checked with the app's
        // public key, this stub compares an unkeyed SHA-256 digest of the purchase JSON.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(String.valueOf(data).getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(digest).equals(sign);
    }

    /** message = DES(G_1) of the order's sign when paid; "0" unpaid; "error" unknown order. */
    private String orderStatus(Map<String, String> p) throws Exception {
        String gameOrder = p.get("gameOrder");
        for (Order o : mOrders.values()) {
            if (gameOrder != null && gameOrder.equals(o.gameOrder)
                    && (blank(p.get("game")) || o.game == null || p.get("game").equals(o.game))) {
                if (!o.paid) {
                    return reply("0", null, "order not paid");
                }
                String sign = MD5Util.getMD5(o.pritatixNo + o.gameOrder + o.amount + BaseConstantUtil.G_1);
                return reply("1", null, DesUtil.encrypt(sign, BaseConstantUtil.G_1));
            }
        }
        return reply("error", null, "order does not exist");
    }
}
