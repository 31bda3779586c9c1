package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * A stand-in for the app's API server, which can't be had. It answers every endpoint the app
 * calls (DCApiAdapter.ReapService) on a loopback port, from the data file beside it
 * (stubs/apiserver/data.json, or the path in the system property "apiserver.data") and from what
 * it keeps in memory: users, OTPs, API keys, call logs and posted feedback.
 * <p>
 * Every reply is JSON with "status": "ok" and "data", or "status": "error" and "msg". Lists come
 * in pages of PAGE_SIZE, counted from page 0; a page past the end is empty. An OTP is printed on
 * the console, as the SMS it stands in for, and can be read with lastOtp.
 * <p>
 * Standalone: {@code mvn -q compile exec:java -Dexec.mainClass=apiserver.ApiServer} prints its
 * address (a free port; java's own command line may give a port as the first argument).
 */
public class ApiServer {

    /** Items per page of every list. */
    public static final int PAGE_SIZE = 10;
    /** System property naming the data file; defaults to DEFAULT_DATA, relative to the project. */
    public static final String DATA_PROPERTY = "apiserver.data";
    public static final String DEFAULT_DATA = "stubs/apiserver/data.json";

    private static final String[] USER_KEYS = {"name", "email", "store-name", "store-pincode",
            "drug-license-number", "mobile-number", "created-at", "state", "referral-code"};
    private static final String[] DRUG_KEYS = {"drug-id", "name", "manufacturer", "manufacturer-id",
            "brand-name", "schemes", "mrp", "pack-form", "rx-type", "product-type", "is-dummy"};
    private static final String[] INFO_KEYS = {"contents", "name", "brand-name", "manufacturer",
            "manufacturer-id", "mrp", "pack-form", "rx-type", "product-type", "division", "is-dummy"};
    private static final String[] DISTRIBUTOR_KEYS = {"distributor-id", "company-name",
            "contact-name", "phone", "short-address", "long-address", "email"};

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final HttpServer server;
    private final JsonObject data;
    /** Users by mobile number. */
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** Mobile number by API key. */
    private final Map<String, String> apiKeys = new HashMap<>();
    /** The last OTP issued, by mobile number. */
    private final Map<String, String> otps = new HashMap<>();
    /** Saved calls, oldest first: the posted fields plus "user" and "timestamp". */
    private final List<Map<String, String>> calls = new ArrayList<>();
    /** Posted feedback, oldest first: the posted fields plus "kind" (new-product, general...). */
    private final List<Map<String, String>> feedback = new ArrayList<>();

    private ApiServer(int port) throws IOException {
        try (Reader reader = Files.newBufferedReader(
                Paths.get(System.getProperty(DATA_PROPERTY, DEFAULT_DATA)), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
        for (JsonElement e : data.getAsJsonArray("users")) {
            // a copy, since users change in memory
            JsonObject user = new JsonParser().parse(e.toString()).getAsJsonObject();
            String number = user.get("mobile-number").getAsString();
            JsonElement keys = user.remove("api-keys");
            if (keys != null) {
                for (JsonElement key : keys.getAsJsonArray()) {
                    apiKeys.put(key.getAsString(), number);
                }
            }
            users.put(number, user);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts a server on a free loopback port.
     */
    public static ApiServer start() throws IOException {
        return start(0);
    }

    /**
     * Starts a server on the given loopback port; 0 picks a free one.
     */
    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    /**
     * The base URL to give Retrofit, ending in '/'.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The latest app version that getVersion reports.
     */
    public String latestVersion() {
        return data.getAsJsonObject("version").get("version").getAsString();
    }

    /**
     * The last OTP issued for the number and not yet used, or null.
     */
    public synchronized String lastOtp(String number) {
        return otps.get(number);
    }

    /**
     * Feedback posted so far of one kind (the path's last part: new-product, new-distributor,
     * general, no-distributor, search-failures), oldest first.
     */
    public synchronized List<Map<String, String>> feedback(String kind) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> entry : feedback) {
            if (entry.get("kind").equals(kind)) {
                list.add(new LinkedHashMap<>(entry));
            }
        }
        return list;
    }

    /**
     * Calls saved so far, oldest first.
     */
    public synchronized List<Map<String, String>> calls() {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> entry : calls) {
            list.add(new LinkedHashMap<>(entry));
        }
        return list;
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("API server at " + server.url() + " (Ctrl-C stops it)");
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        JsonObject reply;
        try {
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            String method = exchange.getRequestMethod();
            if (method.equals("POST")) {
                params.putAll(parseForm(readBody(exchange.getRequestBody())));
            }
            String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            synchronized (this) {
                reply = route(method, path.split("/"), params);
            }
            if (reply == null) {
                code = 404;
                reply = error("not-found");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            reply = error("server-error");
        }
        byte[] body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Returns the reply, or null for a path the app never calls.
     */
    private JsonObject route(String method, String[] p, Map<String, String> params) {
        boolean get = method.equals("GET");
        boolean post = method.equals("POST");
        if (p.length == 1 && p[0].equals("version") && get) {
            return ok(data.get("version"));
        }
        if (p.length < 2 || !p[0].equals("v5")) {
            return null;
        }
        if (p.length == 3 && p[1].equals("vc")) {
            if (get) {
                return getOtp(p[2]);
            }
            return post ? verifyOtp(p[2], params.get("verification-code")) : null;
        }
        if (p.length == 2 && p[1].equals("users")) {
            if (get) {
                return validateReferralCode(params.get("referral-code"));
            }
            return post ? register(params) : null;
        }
        if (p.length < 3) {
            return null;
        }
        String number = apiKeys.get(p[1]);
        if (number == null) {
            return error("invalid-api-key");
        }
        int page = Math.max(0, parseInt(params.get("page")));
        String resource = p[2];
        if (resource.equals("drugs") && get && p.length == 3) {
            return drugs(params.get("key"), page);
        }
        if (resource.equals("drugs") && get && p.length == 4) {
            if (params.containsKey("substitute-id")) {
                return substitutes(p[3], parseInt(params.get("substitute-id")));
            }
            return drugInfo(p[3]);
        }
        if (resource.equals("distributors") && get && p.length == 3) {
            if (params.containsKey("drug-id")) {
                JsonObject drug = find("drugs", "drug-id", params.get("drug-id"));
                if (drug == null) {
                    return error("invalid-drug-id");
                }
                return distributors(drug.get("manufacturer-id").getAsString(), null, page);
            }
            return distributors(null, params.get("key"), page);
        }
        if (resource.equals("companies") && get && p.length == 4) {
            if (find("companies", "company-id", p[3]) == null) {
                return error("invalid-company-id");
            }
            return distributors(p[3], null, page);
        }
        if (resource.equals("calls") && p.length == 3) {
            if (get) {
                return callLog(number, page);
            }
            return post ? saveCall(number, params) : null;
        }
        if (resource.equals("feedback") && post && p.length == 4) {
            Map<String, String> entry = new LinkedHashMap<>(params);
            entry.put("kind", p[3]);
            feedback.add(entry);
            return ok(gson.toJsonTree(entry));
        }
        if (resource.equals("agreement") && get && p.length == 4) {
            JsonElement text = data.getAsJsonObject("agreements").get(p[3]);
            return text == null ? null : ok(text);
        }
        return null;
    }

    /** GET v5/vc/{number}: issues an OTP for a known number; data is the user. */
    private JsonObject getOtp(String number) {
        JsonObject user = users.get(number);
        if (user == null) {
            return error("invalid-number");
        }
        issueOtp(number);
        return ok(userReply(user));
    }

    /** POST v5/vc/{number}: only the last OTP issued passes; data is a new API key and state. */
    private JsonObject verifyOtp(String number, String otp) {
        JsonObject user = users.get(number);
        if (user == null) {
            return error("invalid-number");
        }
        if (otp == null || !otp.equals(otps.get(number))) {
            return error("invalid-otp");
        }
        otps.remove(number);
        String key = UUID.randomUUID().toString().replace("-", "");
        apiKeys.put(key, number);
        user.addProperty("state", "verified");
        JsonObject reply = new JsonObject();
        reply.addProperty("api-key", key);
        reply.addProperty("state", "verified");
        return ok(reply);
    }

    /** GET v5/users?referral-code=: ok when a user holds the code. */
    private JsonObject validateReferralCode(String code) {
        for (JsonObject user : users.values()) {
            if (user.get("referral-code").getAsString().equals(code)) {
                JsonObject reply = new JsonObject();
                reply.addProperty("referral-code", code);
                return ok(reply);
            }
        }
        return error("invalid-referral-code");
    }

    /**
     * POST v5/users: creates the user, or updates a known number's profile (ProfileActivity sends
     * its edits here), and issues an OTP; data is the user.
     */
    private JsonObject register(Map<String, String> params) {
        String number = params.get("phone");
        if (number == null || !number.matches("\\d{10}")) {
            return error("invalid-number");
        }
        JsonObject user = users.get(number);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("mobile-number", number);
            user.addProperty("created-at", now());
            user.addProperty("state", "registered");
            user.addProperty("referral-code", String.format(Locale.ROOT, "RC%08d", random.nextInt(100000000)));
            user.addProperty("drug-license-number", "");
            users.put(number, user);
        }
        for (String key : new String[]{"name", "email", "store-name", "store-pincode", "drug-license-number"}) {
            if (params.get(key) != null) {
                user.addProperty(key, params.get(key));
            }
        }
        issueOtp(number);
        return ok(userReply(user));
    }

    /** GET v5/{key}/drugs: all drugs, or those whose name or brand holds the key, by page. */
    private JsonObject drugs(String key, int page) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("drugs")) {
            JsonObject drug = e.getAsJsonObject();
            if (key == null || contains(drug, "name", key) || contains(drug, "brand-name", key)) {
                list.add(pick(drug, DRUG_KEYS));
            }
        }
        JsonObject reply = ok(page(list, page));
        if (key != null) {
            JsonObject meta = new JsonObject();
            meta.addProperty("key", key);
            reply.add("meta-data", meta);
        }
        return reply;
    }

    /** GET v5/{key}/drugs/{id}: data {id: details}. */
    private JsonObject drugInfo(String id) {
        JsonObject drug = find("drugs", "drug-id", id);
        if (drug == null) {
            return error("invalid-drug-id");
        }
        JsonObject info = pick(drug, INFO_KEYS);
        // every real drug gets the substitutes tab, even one with none (that shows the email offer)
        info.addProperty("show-substitutes", drug.get("is-dummy").getAsBoolean() ? "false" : "true");
        JsonObject reply = new JsonObject();
        reply.add(id, info);
        return ok(reply);
    }

    /**
     * GET v5/{key}/drugs/{id}?substitute-id=N: data {id: {substitutes {subId: ...}}}, one page of
     * the substitutes whose serial is above N, by serial.
     */
    private JsonObject substitutes(String id, int after) {
        JsonObject drug = find("drugs", "drug-id", id);
        if (drug == null) {
            return error("invalid-drug-id");
        }
        List<Map.Entry<String, JsonElement>> entries = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : drug.getAsJsonObject("substitutes").entrySet()) {
            if (e.getValue().getAsInt() > after) {
                entries.add(e);
            }
        }
        Collections.sort(entries, (a, b) -> a.getValue().getAsInt() - b.getValue().getAsInt());
        JsonObject subs = new JsonObject();
        for (Map.Entry<String, JsonElement> e : entries.subList(0, Math.min(PAGE_SIZE, entries.size()))) {
            JsonObject sub = find("drugs", "drug-id", e.getKey());
            JsonObject s = new JsonObject();
            for (String key : new String[]{"name", "manufacturer", "brand", "mrp", "rx-type", "product-type", "pack-form"}) {
                s.add("substitute-" + key, sub.get(key.equals("brand") ? "brand-name" : key));
            }
            s.addProperty("substitute-diff", diff(drug.get("mrp").getAsString(), sub.get("mrp").getAsString()));
            s.addProperty("is-fav", "false");
            s.addProperty("serial", e.getValue().getAsInt());
            subs.add(e.getKey(), s);
        }
        JsonObject inner = new JsonObject();
        inner.add("substitutes", subs);
        JsonObject reply = new JsonObject();
        reply.add(id, inner);
        return ok(reply);
    }

    /**
     * Distributors of one company, or whose name holds the key, or all, by page.
     */
    private JsonObject distributors(String companyId, String key, int page) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("distributors")) {
            JsonObject d = e.getAsJsonObject();
            boolean carries = false;
            for (JsonElement c : d.getAsJsonArray("companies")) {
                carries |= c.getAsString().equals(companyId);
            }
            if ((companyId == null || carries) && (key == null || contains(d, "company-name", key))) {
                list.add(distributorReply(d));
            }
        }
        return ok(page(list, page));
    }

    /** GET v5/{key}/calls: the user's calls, newest first, by page. */
    private JsonObject callLog(String number, int page) {
        List<JsonObject> list = new ArrayList<>();
        for (int i = calls.size() - 1; i >= 0; i--) {
            Map<String, String> call = calls.get(i);
            if (call.get("user").equals(number)) {
                JsonObject d = distributorReply(find("distributors", "distributor-id", call.get("distributor-id")));
                d.addProperty("timestamp", call.get("timestamp"));
                list.add(d);
            }
        }
        return ok(page(list, page));
    }

    /** POST v5/{key}/calls: records a call to a known distributor. */
    private JsonObject saveCall(String number, Map<String, String> params) {
        if (find("distributors", "distributor-id", params.get("distributor-id")) == null) {
            return error("invalid-distributor-id");
        }
        Map<String, String> call = new LinkedHashMap<>(params);
        call.put("user", number);
        call.put("timestamp", now());
        calls.add(call);
        return ok(gson.toJsonTree(call));
    }

    private void issueOtp(String number) {
        String otp = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        otps.put(number, otp);
        System.out.println("[api server] OTP for " + number + ": " + otp);
    }

    private JsonObject userReply(JsonObject user) {
        JsonObject reply = new JsonObject();
        for (String key : USER_KEYS) {
            reply.add(key, user.has(key) ? user.get(key) : gson.toJsonTree(""));
        }
        return reply;
    }

    private JsonObject distributorReply(JsonObject d) {
        JsonObject reply = pick(d, DISTRIBUTOR_KEYS);
        reply.addProperty("is-fav", "false");
        return reply;
    }

    /**
     * The substitute's price against the drug's, in percent with one decimal; "100000" (shown as
     * "--") when either price is missing.
     */
    private static String diff(String mrp, String subMrp) {
        if (mrp.isEmpty() || subMrp.isEmpty() || Double.parseDouble(mrp) == 0) {
            return "100000";
        }
        double base = Double.parseDouble(mrp);
        return String.format(Locale.ROOT, "%.1f", (Double.parseDouble(subMrp) - base) * 100 / base);
    }

    private JsonObject find(String list, String idKey, String id) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get(idKey).getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject pick(JsonObject from, String[] keys) {
        JsonObject to = new JsonObject();
        for (String key : keys) {
            to.add(key, from.get(key));
        }
        return to;
    }

    private static boolean contains(JsonObject o, String field, String key) {
        return o.get(field).getAsString().toLowerCase(Locale.ROOT).contains(key.toLowerCase(Locale.ROOT));
    }

    private static JsonArray page(List<JsonObject> list, int page) {
        JsonArray array = new JsonArray();
        for (int i = page * PAGE_SIZE; i < Math.min(list.size(), (page + 1) * PAGE_SIZE); i++) {
            array.add(list.get(i));
        }
        return array;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "ok");
        reply.add("data", data);
        return reply;
    }

    private static JsonObject error(String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "error");
        reply.addProperty("msg", msg);
        return reply;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String raw) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }
}
