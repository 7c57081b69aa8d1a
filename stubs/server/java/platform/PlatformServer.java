/*
 * Stand-in for the SDK's platform server, which can't be had: the account/config/update/online
 * hosts (account. and play.sdk-platform.example: both the isHW 0 ".php" paths and the /v2 paths of
 * com.pridanix.constant.ApiUrls), the pay host (pay.sdk-platform.example), the gift page host
 * (h5.gamesdk.example) and the tracking host (track.sdk-platform.example).
 *
 * HTTPS on 127.0.0.1:443 (system property "platform.port") with stubs/sdk-platform.p12; the JVM
 * reaches it by host name through the settings in BUILD.md (jdk.net.hosts.file=stubs/hosts,
 * javax.net.ssl.trustStore=stubs/sdk-platform.p12), so no URL in the code changes. It does the real
 * work in memory: the sign check exactly as SdkUtils.getSign builds it, accounts, guests, tokens,
 * real names (a minor is told by the ID's birth date), play time from heartbeats, orders,
 * logout-behaviour reports and tracking events. Products and the newest SDK version come from
 * stubs/server/products.json (system property "platform.data" overrides the path).
 *
 * Tests: PlatformServer.start() once per JVM (later calls return the running instance); stop() and
 * start() again make it unreachable for a while and keep its state. Command line (README):
 *   java -cp <test-classes>:<android-all jar> platform.PlatformServer
 */
package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.*;
import java.lang.management.ManagementFactory;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.*;
import java.util.concurrent.*;
import java.util.zip.*;

import javax.management.*;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PlatformServer {

    public static final String ACCOUNT_HOST = "account.sdk-platform.example";
    public static final String PLAY_HOST = "play.sdk-platform.example";
    public static final String PAY_HOST = "pay.sdk-platform.example";
    public static final String GIFT_HOST = "h5.gamesdk.example";
    public static final String TRACK_HOST = "track.sdk-platform.example";

    /** The init config fields Sdk.requestInitConfig reads, copied from the product. */
    private static final List<String> INIT_FIELDS = Arrays.asList("enable_charge", "enable_register",
            "real_name_auth", "enable_agreement", "customer_service", "cashback_status", "show_gift",
            "show_customer_service", "assistive_touch_position", "assistive_touch_offset",
            "lang_gametime_full", "guest_gametime_limit", "pay_channels", "heartbeat");

    /** Paths of both ApiUrls sets (hw 0 and /v2), served on the account and the play host. */
    private static final Map<String, String> API = new HashMap<>();

    static {
        String[] routes = {"/appInit.php", "init", "/v2/app/init", "init", "/v2/version/checkSdkUpdate", "update",
                "/v2/logout/behavior", "behavior", "/login.php", "login", "/v2/login", "login",
                "/register.php", "register", "/v2/register", "register", "/v2/order", "order",
                "/rename.php", "rename", "/v2/account/rename", "rename",
                "/userProfile.php", "profile", "/v2/account/profile", "profile",
                "/password/change.php", "password", "/v2/account/password", "password",
                "/logout.php", "logout", "/v2/token/logout", "logout", "/v2/online", "online"};
        for (int i = 0; i < routes.length; i += 2) API.put(routes[i], routes[i + 1]);
    }

    private static PlatformServer instance;

    // State, guarded by this; kept across stop()/start(), cleared by reset().
    private JSONObject update;
    private final Set<String> failing = new HashSet<>();
    private final Map<String, JSONObject> products = new LinkedHashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>(); // uid -> account
    private final Map<String, String> tokens = new LinkedHashMap<>(); // token -> uid
    private final List<Order> orders = new ArrayList<>();
    private final List<JSONObject> events = new ArrayList<>();
    private final List<JSONObject> reports = new ArrayList<>();
    private final List<String> requestLog = new ArrayList<>();
    private int nextUid = 100001;
    private int orderSeq;
    private byte[] apk;
    private final SecureRandom random = new SecureRandom();

    private final String ownerId = UUID.randomUUID().toString();
    private HttpsServer server;
    private ExecutorService executor;

    private PlatformServer() { }

    // ================================ test-side API ================================

    /** Starts the server once per JVM and returns it; later calls return the running instance. */
    public static synchronized PlatformServer start() {
        if (instance == null) {
            PlatformServer s = new PlatformServer();
            s.load();
            instance = s;
        }
        instance.bind();
        return instance;
    }

    /** Makes the server unreachable (true) or reachable again (false); its state is kept. */
    public static synchronized void setDown(boolean down) {
        if (!down) start();
        else if (instance != null) instance.stop();
    }

    /** Closes the port; start() opens it again with the same state. */
    public synchronized void stop() { closeServer(); }

    public synchronized boolean isRunning() { return server != null; }

    /** Forgets accounts, tokens, orders, events, reports, the request log and fail(); reloads the data file. */
    public synchronized void reset() {
        accounts.clear();
        tokens.clear();
        orders.clear();
        events.clear();
        reports.clear();
        requestLog.clear();
        failing.clear();
        load();
    }

    /** Answers the given operation (e.g. "update") with HTTP 500 until reset(). */
    public synchronized void fail(String op) { failing.add(op); }

    /** Sets one product field in memory, e.g. ("demo001", "real_name_auth", 5) or ("demo001", "heartbeat", 1). */
    public synchronized void patchProduct(String productCode, String field, Object value) {
        JSONObject p = products.get(productCode);
        if (p == null) throw new IllegalArgumentException("unknown product " + productCode);
        put(p, field, value);
    }

    /** Sets the newest SDK version and its force level (0 none, 1 optional, 2 forced). */
    public synchronized void setUpdate(String newestVersion, int force) {
        put(update, "version", newestVersion);
        put(update, "force", force);
    }

    /** A copy of a product's settings, or null. */
    public synchronized JSONObject product(String productCode) {
        JSONObject p = products.get(productCode);
        return p == null ? null : copy(p);
    }

    /** Test setup: a (non-guest) account; realname and identity may be null. Returns its uid. */
    public synchronized String createAccount(String openId, String plainPassword, String realname, String identity) {
        if (find(openId) != null) throw new IllegalStateException("account exists: " + openId);
        Account a = newAccount(openId, md5(plainPassword), false);
        a.realname = realname == null ? "" : realname;
        a.identity = identity == null ? "" : identity;
        return a.uid;
    }

    /** A snapshot of the account with this open_id (a guest's open_id is its generated name), or null. */
    public synchronized Account account(String openId) {
        Account a = find(openId);
        return a == null ? null : a.snapshot();
    }

    public synchronized Account accountByUid(String uid) {
        Account a = accounts.get(uid);
        return a == null ? null : a.snapshot();
    }

    public synchronized List<Account> accounts() {
        List<Account> out = new ArrayList<>();
        for (Account a : accounts.values()) out.add(a.snapshot());
        return out;
    }

    public synchronized boolean isTokenValid(String token) { return token != null && tokens.containsKey(token); }

    /** The valid tokens of an account, oldest first. */
    public synchronized List<String> tokens(String uid) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, String> e : tokens.entrySet()) if (e.getValue().equals(uid)) out.add(e.getKey());
        return out;
    }

    /** Heartbeats taken from this account (all days). */
    public synchronized int heartbeats(String uid) {
        Account a = accounts.get(uid);
        return a == null ? 0 : a.heartbeats;
    }

    /** Today's play time in seconds (the sum of heartbeat intervals). */
    public synchronized long playSeconds(String uid) {
        Account a = accounts.get(uid);
        return a == null ? 0 : a.snapshot().playSeconds;
    }

    /** Test setup: today's play time of an account. */
    public synchronized void setPlaySeconds(String openId, long seconds) {
        Account a = find(openId);
        if (a == null) throw new IllegalArgumentException("unknown account " + openId);
        rollDay(a);
        a.playSeconds = seconds;
    }

    public synchronized List<Order> orders() { return new ArrayList<>(orders); }

    public synchronized Order order(String orderNum) {
        for (Order o : orders) if (o.orderNum.equals(orderNum)) return o;
        return null;
    }

    /** Tracking events as posted (copies), in arrival order; the name is in field "event". */
    public synchronized List<JSONObject> events() {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : events) out.add(copy(e));
        return out;
    }

    public synchronized List<String> eventNames() {
        List<String> out = new ArrayList<>();
        for (JSONObject e : events) out.add(e.optString("event"));
        return out;
    }

    /** Logout-behaviour reports: the posted fields but sign, with "data" parsed into a JSON array. */
    public synchronized List<JSONObject> logoutReports() {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : reports) out.add(copy(r));
        return out;
    }

    /** Every request seen, as "METHOD host/path", in order. */
    public synchronized List<String> requestLog() { return new ArrayList<>(requestLog); }

    /** How many requests had a host/path ending with the text (e.g. "/v2/online", ".apk", "/gift/"). */
    public synchronized int requestCount(String pathSuffix) {
        int n = 0;
        for (String r : requestLog) if (r.endsWith(pathSuffix)) n++;
        return n;
    }

    /** An account; the accessors hand out snapshots. */
    public static final class Account implements Cloneable {
        public String uid, openId, nickname, passwordMd5, source, realname = "", identity = "";
        public boolean guest, minor;
        public long playSeconds;
        public int heartbeats;
        LocalDate playDay = LocalDate.now();

        Account snapshot() {
            rollDay(this);
            try {
                Account copy = (Account) clone();
                copy.minor = isMinor(this);
                return copy;
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** An order as stored: amount in cents, the fields the SDK sent, status "unpaid" until the pay page confirms it. */
    public static final class Order {
        public final String orderNum, uid, productCode, payChannel, paymentMethod, startUrl;
        public final long amount;
        public final boolean overMinorLimit;
        public final Map<String, String> params;
        public volatile String status = "unpaid";

        Order(String orderNum, String uid, String productCode, long amount, String payChannel, String paymentMethod,
              Map<String, String> params, String startUrl, boolean overMinorLimit) {
            this.orderNum = orderNum;
            this.uid = uid;
            this.productCode = productCode;
            this.amount = amount;
            this.payChannel = payChannel;
            this.paymentMethod = paymentMethod;
            this.params = Collections.unmodifiableMap(new TreeMap<>(params));
            this.startUrl = startUrl;
            this.overMinorLimit = overMinorLimit;
        }
    }

    /** Runs the server from the command line and blocks. */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("platform server stand-in on 127.0.0.1:" + port() + " for " + ACCOUNT_HOST + ", "
                + PLAY_HOST + ", " + PAY_HOST + ", " + GIFT_HOST + ", " + TRACK_HOST);
        new CountDownLatch(1).await();
    }

    // ================================ transport ================================

    /**
     * JMX handle: Robolectric may load this class again in another sandbox class loader; that copy
     * takes the port over from the one holding it (static state can't be shared across loaders).
     */
    public interface Owner {
        String getId();

        void release();
    }

    private static int port() { return Integer.getInteger("platform.port", 443); }

    /** Where the hosts file puts the code's hosts; loopback when run without it (the README's command). */
    private static InetAddress address() {
        try {
            return InetAddress.getByName(ACCOUNT_HOST);
        } catch (UnknownHostException e) {
            return InetAddress.getLoopbackAddress();
        }
    }

    private synchronized void bind() {
        try {
            MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
            ObjectName name = new ObjectName("platform:type=PlatformServer");
            String holder = mbs.isRegistered(name) ? (String) mbs.getAttribute(name, "Id") : null;
            if (server != null && ownerId.equals(holder)) return;
            if (holder != null && !ownerId.equals(holder)) mbs.invoke(name, "release", null, null);
            if (mbs.isRegistered(name)) mbs.unregisterMBean(name);
            closeServer();
            HttpsServer s = null;
            for (int attempt = 0; s == null; attempt++) {
                try {
                    s = HttpsServer.create(new InetSocketAddress(address(), port()), 50);
                } catch (BindException e) {
                    if (attempt >= 60) throw new IllegalStateException("port " + port() + " is taken", e);
                    Thread.sleep(50);
                }
            }
            SSLContext ssl = sslContext();
            // The JDK's TLS sets its curves up once, through the first security provider; with
            // Robolectric's Conscrypt first that fails, so it is done once with Conscrypt aside.
            // Only a provider from the class path is set aside: the JDK's own first one (SUN, outside
            // Robolectric) is what that set-up needs.
            java.security.Provider first = java.security.Security.getProviders()[0];
            boolean aside = !first.getClass().getModule().isNamed();
            if (aside) java.security.Security.removeProvider(first.getName());
            try {
                ssl.createSSLEngine();
            } finally {
                if (aside) java.security.Security.insertProviderAt(first, 1);
            }
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "platform-server");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(executor);
            s.createContext("/", this::handle);
            s.start();
            server = s;
            mbs.registerMBean(new StandardMBean(new Owner() {
                public String getId() { return ownerId; }

                public void release() { closeServer(); }
            }, Owner.class), name);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("platform server failed to start", e);
        }
    }

    private synchronized void closeServer() {
        if (server != null) {
            server.stop(0);
            server = null;
            executor.shutdownNow();
            executor = null;
        }
        try {
            MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
            ObjectName name = new ObjectName("platform:type=PlatformServer");
            if (mbs.isRegistered(name) && ownerId.equals(mbs.getAttribute(name, "Id"))) mbs.unregisterMBean(name);
        } catch (Exception ignored) {
            // already gone
        }
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("platform.keystore", "stubs/sdk-platform.p12");
        char[] pass = System.getProperty("platform.keystorePassword", "changeit").toCharArray();
        KeyStore ks;
        KeyManagerFactory kmf;
        SSLContext ctx;
        try { // the JDK's own TLS for the server, whichever provider Robolectric puts first
            ks = KeyStore.getInstance("PKCS12", "SUN");
            kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            ctx = SSLContext.getInstance("TLS", "SunJSSE");
        } catch (Exception e) {
            ks = KeyStore.getInstance("PKCS12");
            kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            ctx = SSLContext.getInstance("TLS");
        }
        try (InputStream in = Files.newInputStream(Paths.get(path))) {
            ks.load(in, pass);
        }
        kmf.init(ks, pass);
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private void handle(HttpExchange ex) {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).toLowerCase().replaceAll(":\\d+$", "");
            String path = ex.getRequestURI().getRawPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            if (body.startsWith("{")) parseJson(body, params);
            else parseForm(body, params);
            synchronized (this) { requestLog.add(ex.getRequestMethod() + " " + host + path); }
            boolean apiHost = host.equals(ACCOUNT_HOST) || host.equals(PLAY_HOST);
            if (apiHost && API.containsKey(path)) json(ex, api(API.get(path), params, host));
            else if (host.equals(PAY_HOST) && path.equals("/order.php")) json(ex, api("order", params, host));
            else if (apiHost && path.startsWith("/download/")) download(ex, path.substring("/download/".length()));
            else if (apiHost && (path.equals("/agreement.php") || path.equals("/game/privacy"))) privacyPage(ex, params.get("product_code"));
            else if (host.equals(PAY_HOST) && (path.equals("/h5pay") || path.equals("/h5pay/confirm"))) payPage(ex, params.get("order_num"), path.endsWith("/confirm"));
            else if (host.equals(GIFT_HOST) && path.startsWith("/gift")) giftPage(ex, params);
            else if (host.equals(TRACK_HOST) && path.equals("/v1/event")) track(ex, body);
            else send(ex, 404, "application/json; charset=utf-8", reply(404, "not found: " + host + path, new JSONObject()).toString());
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, 500, "text/plain; charset=utf-8", "server error: " + t);
            } catch (IOException ignored) {
                // client gone
            }
        } finally {
            ex.close();
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** A JSON body's fields as text, as the client's sign saw them (a null value is "null"). */
    private static void parseJson(String text, Map<String, String> into) {
        try {
            JSONObject o = new JSONObject(text);
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                into.put(k, String.valueOf(o.opt(k)));
            }
        } catch (JSONException e) {
            // not JSON after all: the operation finds its fields missing
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static void json(HttpExchange ex, JSONObject reply) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", reply.toString());
    }

    // ================================ platform rules ================================

    private synchronized JSONObject api(String op, Map<String, String> p, String host) throws JSONException {
        if (failing.contains(op)) throw new IllegalStateException("set to fail: " + op);
        if (op.equals("update")) return checkUpdate(p, host); // the SDK sends it unsigned, without product
        String code = p.get("product_code");
        JSONObject prod = code == null ? null : products.get(code);
        if (prod == null) return error(1002, "产品不存在: " + code);
        String given = p.get("sign");
        if (given == null || !given.equalsIgnoreCase(sign(p, prod.getString("key")))) return error(1001, "签名错误");
        switch (op) {
            case "init": {
                JSONObject data = j("product_code", code);
                for (String f : INIT_FIELDS) data.put(f, prod.get(f));
                return ok(data);
            }
            case "login": return login(prod, p);
            case "register": return register(prod, p);
            case "rename": return rename(prod, p);
            case "profile": return profile(prod, p);
            case "password": return password(prod, p);
            case "logout": {
                String token = p.get("token");
                if (token == null || tokens.remove(token) == null) return error(1005, "登录已失效，请重新登录");
                return ok(new JSONObject());
            }
            case "order": return order(code, prod, p);
            case "online": return online(prod, p);
            default: return behavior(p);
        }
    }

    /** As SdkUtils.getSign: every field but sign, sorted by key, "k=v&" joined, then the product key; MD5 hex. */
    static String sign(Map<String, String> params, String productKey) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!e.getKey().equals("sign")) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        return md5(sb.append(productKey).toString());
    }

    private JSONObject checkUpdate(Map<String, String> p, String host) throws JSONException {
        String newest = update.getString("version");
        int force = compareVersions(newest, p.getOrDefault("version", "0")) > 0 ? update.optInt("force") : 0;
        return ok(j("version", newest, "force", force, "desc", update.optString("desc"),
                "download", "https://" + host + "/download/" + update.getString("download")));
    }

    private JSONObject login(JSONObject prod, Map<String, String> p) throws JSONException {
        boolean guestLogin = "GUEST".equals(p.get("source"));
        String openId = p.get("open_id");
        String pwd = p.get("password");
        if (empty(pwd)) return error(1009, "缺少参数: password");
        if (guestLogin && empty(openId)) { // a new guest: one generated name is nickname and open_id
            String name;
            do {
                name = "guest" + String.format("%06d", random.nextInt(1000000));
            } while (find(name) != null);
            Account guest = newAccount(name, pwd, true);
            return answer(prod, guest, issueToken(guest), "register");
        }
        if (empty(openId)) return error(1009, "缺少参数: open_id");
        Account a = find(openId);
        if (a == null || !a.passwordMd5.equalsIgnoreCase(pwd) || (guestLogin && !a.guest)) {
            return error(1003, "账号或密码错误");
        }
        return answer(prod, a, issueToken(a), "login");
    }

    private JSONObject register(JSONObject prod, Map<String, String> p) throws JSONException {
        if (prod.optInt("enable_register", 1) == 0) return error(1013, "暂未开放注册");
        String openId = p.get("open_id");
        String pwd = p.get("password");
        if (empty(openId) || empty(pwd)) return error(1009, "缺少参数: open_id/password");
        if (find(openId) != null) return error(1004, "该账号已被注册");
        String realname = p.getOrDefault("realname", "");
        String identity = p.getOrDefault("identity", "");
        JSONObject bad = realname.isEmpty() && identity.isEmpty() ? null : checkRealName(realname, identity);
        if (bad != null) return bad;
        Account a = newAccount(openId, pwd, false);
        a.realname = realname;
        a.identity = identity;
        return answer(prod, a, issueToken(a), "register");
    }

    /** Binds a guest to an account name and password (and a real name where given); the token stays. */
    private JSONObject rename(JSONObject prod, Map<String, String> p) throws JSONException {
        String token = p.get("token");
        Account a = byToken(token);
        if (a == null) return error(1005, "登录已失效，请重新登录");
        if (!a.guest) return error(1006, "该账号不是游客账号，无需绑定");
        String openId = p.get("open_id");
        String pwd = p.get("password");
        if (empty(openId) || empty(pwd)) return error(1009, "缺少参数: open_id/password");
        if (p.containsKey("re_password") && !pwd.equalsIgnoreCase(p.get("re_password"))) {
            return error(1007, "两次输入的密码不一致");
        }
        Account other = find(openId);
        if (other != null && other != a) return error(1004, "该账号已被注册");
        String realname = p.getOrDefault("realname", "");
        String identity = p.getOrDefault("identity", "");
        if (!realname.isEmpty() || !identity.isEmpty()) {
            JSONObject bad = checkRealName(realname, identity);
            if (bad != null) return bad;
            a.realname = realname;
            a.identity = identity;
        }
        a.openId = openId;
        a.nickname = openId;
        a.passwordMd5 = pwd;
        a.guest = false;
        a.source = "DEFAULT";
        return ok(userData(prod, a, token, "rename"));
    }

    private JSONObject profile(JSONObject prod, Map<String, String> p) throws JSONException {
        String token = p.get("token");
        Account a = byToken(token);
        if (a == null) return error(1005, "登录已失效，请重新登录");
        JSONObject bad = checkRealName(p.getOrDefault("realname", ""), p.getOrDefault("identity", ""));
        if (bad != null) return bad;
        a.realname = p.get("realname");
        a.identity = p.get("identity");
        JSONObject data = userData(prod, a, token, "profile");
        return timeUp(prod, a) ? reply(5200, timeUpMessage(prod), data) : ok(data);
    }

    /** Old password must match; the token used ends and a new one is issued. */
    private JSONObject password(JSONObject prod, Map<String, String> p) throws JSONException {
        String token = p.get("token");
        Account a = byToken(token);
        if (a == null) return error(1005, "登录已失效，请重新登录");
        if (!a.passwordMd5.equalsIgnoreCase(p.getOrDefault("password", ""))) return error(1010, "原密码错误");
        String next = p.get("new_password");
        if (empty(next)) return error(1009, "缺少参数: new_password");
        if (p.containsKey("re_password") && !next.equalsIgnoreCase(p.get("re_password"))) {
            return error(1007, "两次输入的密码不一致");
        }
        a.passwordMd5 = next;
        tokens.remove(token);
        return ok(userData(prod, a, issueToken(a), "password"));
    }

    private JSONObject order(String code, JSONObject prod, Map<String, String> p) throws JSONException {
        Account a = byToken(p.get("token"));
        if (a == null) return error(-55, "登录已失效，请重新登录后充值");
        if (prod.optInt("real_name_auth") == 5 && !identified(a)) return error(5004, "根据国家规定，充值前需要完成实名认证");
        long amount; // cents; the SDK sends a double's text, e.g. "600.0"
        try {
            amount = Math.round(Double.parseDouble(p.getOrDefault("money", "")));
        } catch (NumberFormatException e) {
            amount = -1;
        }
        if (amount <= 0) return error(1011, "充值金额不正确");
        JSONObject channel = null;
        JSONArray channels = prod.getJSONArray("pay_channels");
        for (int i = 0; i < channels.length(); i++) {
            if (channels.getJSONObject(i).getString("pay_channel").equals(p.get("pay_channel"))) channel = channels.getJSONObject(i);
        }
        if (channel == null) return error(1011, "不支持的支付方式: " + p.get("pay_channel"));
        String method = channel.getString("payment_method");
        String orderNum = "SO" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                + String.format("%04d", ++orderSeq);
        String startUrl = method.equals("alipay") ? alipayOrderString(orderNum, amount, p.get("product_name"))
                : "https://" + PAY_HOST + "/h5pay?order_num=" + orderNum;
        long limit = prod.optLong("minor_single_order_limit", Long.MAX_VALUE);
        boolean over = isMinor(a) && amount > limit;
        Order o = new Order(orderNum, a.uid, code, amount, channel.getString("pay_channel"), method, p, startUrl, over);
        orders.add(o);
        JSONObject data = j("order_num", orderNum, "start_url", startUrl, "money", amount,
                "pay_channel", o.payChannel, "payment_method", method);
        return over ? reply(5100, "根据国家规定，未成年人单笔充值不能超过" + (limit / 100) + "元", data) : ok(data);
    }

    /** An Alipay app-pay order string (not a URL, so the SDK hands it to PayTask). */
    private static String alipayOrderString(String orderNum, long cents, String subject) {
        JSONObject biz = j("out_trade_no", orderNum, "total_amount", yuan(cents),
                "subject", subject == null ? "" : subject, "product_code", "QUICK_MSECURITY_PAY");
        String unsigned = "app_id=2021000000000000&biz_content=" + URLEncoder.encode(biz.toString(), StandardCharsets.UTF_8)
                + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&version=1.0";
        // The sign here is an MD5 hex of the unsigned string, unlike Alipay, where an order string
        // marked sign_type=RSA2 carries an RSA signature made with the merchant's private key.
        return unsigned + "&sign=" + md5(unsigned);
    }

    /** A heartbeat adds the product's interval to today's play time. */
    private JSONObject online(JSONObject prod, Map<String, String> p) throws JSONException {
        Account a = byToken(p.get("token"));
        if (a == null) return error(1005, "登录已失效，请重新登录");
        rollDay(a);
        a.playSeconds += prod.optInt("heartbeat", 60);
        a.heartbeats++;
        return ok(j("uid", a.uid, "heartbeats", a.heartbeats, "play_seconds", a.playSeconds,
                "time_up", timeUp(prod, a) ? 1 : 0, "youngster", youngster(prod, a)));
    }

    private JSONObject behavior(Map<String, String> p) throws JSONException {
        JSONObject r = new JSONObject();
        for (Map.Entry<String, String> e : p.entrySet()) if (!e.getKey().equals("sign")) r.put(e.getKey(), e.getValue());
        try {
            r.put("data", new JSONArray(p.getOrDefault("data", "[]")));
        } catch (JSONException e) {
            return error(1012, "data 格式不正确");
        }
        reports.add(r);
        return ok(new JSONObject());
    }

    private void track(HttpExchange ex, String body) throws IOException, JSONException {
        JSONObject event;
        try {
            event = new JSONObject(body);
        } catch (JSONException e) {
            json(ex, reply(1012, "请求格式不正确", ""));
            return;
        }
        synchronized (this) { events.add(event); }
        json(ex, reply(1, "ok", "")); // code 1: taken (TrackingEntry, ExitConfirmDialog)
    }

    /** Login/register answer, always with the full data: 5002 real name required, 5200 a minor's time is up, else 0. */
    private JSONObject answer(JSONObject prod, Account a, String token, String action) throws JSONException {
        JSONObject data = userData(prod, a, token, action);
        if (prod.optInt("real_name_auth") == 5 && !identified(a)) {
            return reply(5002, "根据国家规定，游戏账号需要完成实名认证", data);
        }
        return timeUp(prod, a) ? reply(5200, timeUpMessage(prod), data) : ok(data);
    }

    private JSONObject userData(JSONObject prod, Account a, String token, String action) {
        return j("uid", a.uid, "token", token, "nickname", a.nickname, "open_id", a.openId,
                "identity", a.identity, "source", a.source, "realname", a.realname, "is_guest", a.guest ? 1 : 0,
                "action", action, "youngster", youngster(prod, a), "is_realname_registration", identified(a) ? 1 : 0);
    }

    /** gametime: seconds a minor may play today; device_gametime: seconds played today. */
    private JSONObject youngster(JSONObject prod, Account a) {
        rollDay(a);
        boolean minor = isMinor(a);
        long allowed = prod.optLong("minor_minutes", 90) * 60;
        return j("is_youngster", minor ? 1 : 0, "gametime", minor ? allowed : 0, "device_gametime", a.playSeconds,
                "lang_login_tips", minor ? "您是未成年人，今日还可游戏" + Math.max(0, (allowed - a.playSeconds) / 60) + "分钟" : "");
    }

    private static boolean timeUp(JSONObject prod, Account a) {
        rollDay(a);
        return isMinor(a) && a.playSeconds >= prod.optLong("minor_minutes", 90) * 60;
    }

    private static String timeUpMessage(JSONObject prod) {
        return "您是未成年人，今日" + prod.optLong("minor_minutes", 90) + "分钟游戏时间已用完，请注意休息";
    }

    private static JSONObject checkRealName(String realname, String identity) throws JSONException {
        if (empty(realname)) return error(1008, "请填写真实姓名");
        if (birthDate(identity) == null) return error(1008, "身份证号码格式不正确");
        return null;
    }

    /** The birth date of an 18-character ID (digits 7-14, yyyyMMdd), or null when the ID is malformed. */
    static LocalDate birthDate(String identity) {
        if (identity == null || !identity.matches("\\d{17}[\\dXx]")) return null;
        try {
            LocalDate d = LocalDate.parse(identity.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return d.isAfter(LocalDate.now()) ? null : d;
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static boolean identified(Account a) { return !empty(a.realname) && birthDate(a.identity) != null; }

    private static boolean isMinor(Account a) {
        LocalDate birth = identified(a) ? birthDate(a.identity) : null;
        return birth != null && birth.plusYears(18).isAfter(LocalDate.now());
    }

    /** Play time counts per day. */
    private static void rollDay(Account a) {
        LocalDate today = LocalDate.now();
        if (!today.equals(a.playDay)) {
            a.playDay = today;
            a.playSeconds = 0;
        }
    }

    private Account newAccount(String openId, String pwdMd5, boolean guest) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.openId = openId;
        a.nickname = openId;
        a.passwordMd5 = pwdMd5;
        a.guest = guest;
        a.source = guest ? "GUEST" : "DEFAULT";
        accounts.put(a.uid, a);
        return a;
    }

    private Account find(String openId) {
        for (Account a : accounts.values()) if (a.openId.equals(openId)) return a;
        return null;
    }

    private Account byToken(String token) {
        String uid = token == null ? null : tokens.get(token);
        return uid == null ? null : accounts.get(uid);
    }

    private String issueToken(Account a) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        tokens.put(sb.toString(), a.uid);
        return sb.toString();
    }

    // ================================ data file and pages ================================

    private synchronized void load() {
        String path = System.getProperty("platform.data", "stubs/server/products.json");
        try {
            JSONObject root = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            update = root.getJSONObject("update");
            products.clear();
            JSONObject list = root.getJSONObject("products");
            for (Iterator<String> it = list.keys(); it.hasNext(); ) {
                String code = it.next();
                products.put(code, list.getJSONObject(code));
            }
            // the update file: a small zip with a manifest stand-in naming the version
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.write(("<manifest versionName=\"" + update.getString("version") + "\"/>\n").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            apk = bytes.toByteArray();
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("platform data file " + Paths.get(path).toAbsolutePath() + ": " + e, e);
        }
    }

    private void download(HttpExchange ex, String file) throws IOException {
        byte[] bytes;
        synchronized (this) { bytes = file.equals(update.optString("download")) ? apk : null; }
        if (bytes == null) send(ex, 404, "text/plain; charset=utf-8", "no such file: " + file);
        else send(ex, 200, "application/vnd.android.package-archive", bytes);
    }

    private void privacyPage(HttpExchange ex, String productCode) throws IOException {
        JSONObject p = productCode == null ? null : product(productCode);
        String name = p == null ? "本游戏" : p.optString("name", productCode);
        html(ex, 200, "用户协议与隐私政策", "<h1>用户协议与隐私政策</h1><p>" + esc(name)
                + "在您使用游戏服务时收集设备信息与账号信息，仅用于账号登录、防沉迷与支付。</p>");
    }

    /** The web pay page of an order; /h5pay/confirm marks it paid. */
    private void payPage(HttpExchange ex, String orderNum, boolean confirm) throws IOException {
        Order o = orderNum == null ? null : order(orderNum);
        if (o == null) {
            html(ex, 404, "订单不存在", "<h1>订单不存在</h1>");
            return;
        }
        if (confirm) o.status = "paid";
        html(ex, 200, "支付", "<h1>订单 " + esc(o.orderNum) + "</h1><p>" + esc(o.params.getOrDefault("product_name", "")) + " ￥" + yuan(o.amount)
                + "</p><p id=\"status\">" + o.status + "</p>" + (o.status.equals("paid") ? ""
                : "<a id=\"pay\" href=\"/h5pay/confirm?order_num=" + esc(o.orderNum) + "\">确认支付</a>"));
    }

    private void giftPage(HttpExchange ex, Map<String, String> p) throws IOException {
        html(ex, 200, "礼包中心", "<h1>礼包中心</h1><p>" + esc(p.getOrDefault("uid", "")) + " / "
                + esc(p.getOrDefault("openid", "")) + " / " + esc(p.getOrDefault("pdCode", ""))
                + "</p><ul><li>新手礼包</li><li>每日礼包</li></ul>"
                + "<button id=\"back\" onclick=\"PridaNix.returnGame()\">返回游戏</button>");
    }

    private static void html(HttpExchange ex, int status, String title, String body) throws IOException {
        send(ex, status, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + esc(title) + "</title></head><body>" + body + "</body></html>");
    }

    // ================================ helpers ================================

    /** A JSON object from key, value pairs. */
    private static JSONObject j(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    private static void put(JSONObject o, String k, Object v) {
        try {
            o.put(k, v);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONObject reply(int code, String msg, Object data) {
        return j("code", code, "msg", msg, "data", data);
    }

    private static JSONObject ok(JSONObject data) { return reply(0, "success", data); }

    private static JSONObject error(int code, String msg) { return reply(code, msg, new JSONObject()); }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? parseInt(x[i], 0) : 0, i < y.length ? parseInt(y[i], 0) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String yuan(long cents) { return String.format("%d.%02d", cents / 100, cents % 100); }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean empty(String s) { return s == null || s.isEmpty(); }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
