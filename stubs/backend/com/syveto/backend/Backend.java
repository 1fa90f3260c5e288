// Backend stand-in for tests (not part of the app): HTTPS on 127.0.0.1:443 for the app's API paths, from in-memory state
// seeded from seed.json. Start: Backend.start(); Backend.reset(); (key, trust store and hosts file come from certs.sh)
package com.syveto.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend implements HttpHandler, Runnable, IntSupplier {
    private static final String KEY = "com.syveto.backend", IMG = "/administrator/ControlPanel/imagespage/";
    private static final String[] LEVELS = {"", "New", "Driver confirmed", "Accepted", "Rejected", "Returned", "Return accepted"};
    private static final String[][] PRODUCT = {{"title", "Title"}, {"title_en", "Title_en"}, {"details", "Details"},
            {"details_en", "Details_en"}, {"price", "Price"}, {"oldprice", "Price2"}, {"size", "size"}, {"color", "color"}};
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final AtomicInteger open = new AtomicInteger();
    private JsonObject db;
    private String host;
    private int status, seq;

    /** Starts the one server of the JVM; it is kept in the system properties, shared by all Robolectric sandboxes. */
    public static void start() throws Exception {
        Properties p = System.getProperties();
        synchronized (p) {
            if (p.get(KEY) != null) return;
            char[] pw = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(new File(new File(System.getProperty("javax.net.ssl.trustStore")).getParentFile(), "server.p12"))) {
                ks.load(in, pw);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(ks, pw);
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            Backend b = new Backend();
            b.run();
            s.createContext("/", b);
            s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; }));
            s.start();
            p.put(KEY, b);
        }
    }

    /** Reseeds the running server's state. */
    public static void reset() {
        ((Runnable) System.getProperties().get(KEY)).run();
    }

    /** The running server's requests that have arrived and are not yet answered. */
    public static IntSupplier requests() {
        return (IntSupplier) System.getProperties().get(KEY);
    }

    @Override
    public int getAsInt() {
        return open.get();
    }

    @Override
    public synchronized void run() {
        db = JsonParser.parseReader(new InputStreamReader(Backend.class.getResourceAsStream("seed.json"), UTF_8)).getAsJsonObject();
        tokens.clear();
        files.clear();
        for (JsonElement m : db.getAsJsonArray("merchants")) tokens.put(s(m, "Token"), s(m, "No"));
        seedImages(db);
    }

    private void seedImages(JsonElement e) {
        if (e.isJsonObject()) for (Map.Entry<String, JsonElement> c : e.getAsJsonObject().entrySet()) seedImages(c.getValue());
        else if (e.isJsonArray()) for (JsonElement c : e.getAsJsonArray()) seedImages(c);
        else if (e.getAsString().endsWith(".png")) files.put(e.getAsString(), Media.tile(e.getAsString().hashCode()));
    }

    @Override
    public void handle(HttpExchange ex) {
        open.incrementAndGet();
        try {
            answer(ex);
        } finally {
            open.decrementAndGet();
        }
    }

    private synchronized void answer(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath(), rq = ex.getRequestMethod() + " " + path, ct = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> f = params(ex.getRequestURI().getRawQuery());
            List<String[]> up = new ArrayList<>();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (ct != null && ct.startsWith("multipart/")) multipart(new String(body, ISO_8859_1), ct.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), f, up);
            else f.putAll(params(new String(body, ISO_8859_1)));
            host = "https://" + ex.getRequestHeaders().getFirst("Host");
            Matcher m;
            if (path.startsWith(IMG)) {
                byte[] b = files.get(path.substring(IMG.length()));
                String type = URLConnection.guessContentTypeFromName(path);
                send(ex, b == null ? 404 : 200, type == null ? "application/octet-stream" : type, b);
            } else if (path.equals("/v1/create-qr-code/")) {
                String[] wh = f.get("size").split("x");
                send(ex, 200, "image/png", Media.qr(f.get("data"), Integer.parseInt(wh[0]), Integer.parseInt(wh[1])));
            } else if ((m = match("GET /receipts/(\\w+)\\.pdf", rq)) != null) {
                JsonObject o = find("orders", "OrderCode", m.group(1)), c = find("members", "No", s(o, "UserID"));
                send(ex, o == null ? 404 : 200, "application/pdf", o == null ? null : Media.pdf("Receipt", "Order: " + m.group(1),
                        "Customer: " + s(c, "FirstName") + " " + s(c, "LastName") + ", " + s(c, "Phone"), "Details: " + s(o, "OrderDetails"),
                        "Amount: " + s(o, "TotalAmount") + " IQD", "Delivery: " + s(o, "DeliveryAmount") + " IQD", "Status: " + level(o)));
            } else {
                status = 200;
                JsonObject r = api(rq, f, up, auth(ex.getRequestHeaders().getFirst("Authorization")));
                send(ex, status, "application/json", r.toString().getBytes(UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try { send(ex, 500, "text/plain", e.toString().getBytes(UTF_8)); } catch (Exception ignored) { }
        }
    }

    private JsonObject api(String rq, Map<String, String> f, List<String[]> up, JsonObject me) {
        switch (rq) {
            case "POST /auth/merchant/register": return register(f);
            case "POST /auth/merchant/login":
                String u = f.getOrDefault("username", "");
                for (JsonElement e : arr("merchants"))
                    if ((u.equals(s(e, "UserName")) || u.equalsIgnoreCase(s(e, "Email"))) && s(e, "Password").equals(f.get("password"))) {
                        String t = UUID.randomUUID().toString();
                        tokens.put(t, s(e, "No"));
                        return ok("token", t);
                    }
                return fail(401, "Wrong user name or password.");
            case "GET /categories":
            case "GET /client/index":
                JsonArray c = arr("categories").deepCopy();
                for (JsonElement e : c) e.getAsJsonObject().addProperty("MainPicture", img(s(e, "MainPicture")));
                return ok("categories", c);
        }
        if (!rq.contains(" /merchant/")) return notFound();
        if (me == null) return fail(401, "Unauthenticated.");
        String no = s(me, "No");
        Matcher m;
        switch (rq) {
            case "GET /merchant/profile":
                JsonObject p = me.deepCopy();
                p.remove("Password");
                p.remove("Token");
                return ok("profile", p);
            case "POST /merchant/profile":
                for (String k : new String[]{"CompanyName", "Email", "Address", "Phone", "Latitude", "Longitude", "Password"})
                    if (f.containsKey(k)) me.addProperty(k, f.get(k));
                return ok();
            case "GET /merchant/index":
                JsonArray all = orders(no, "all"), recent = new JsonArray();
                for (int i = Math.max(0, all.size() - 3); i < all.size(); i++) recent.add(all.get(i));
                return ok("counts", obj("CallCounts", list(obj("calls", me.get("Calls"))), "OrdersCounts", list(obj("orders", all.size())),
                        "ProductsCounts", list(obj("products", mine("products", no).size()))),
                        "Notifications", list(mine("notifications", no).toArray()), "RecentOrders", recent);
            case "GET /merchant/prod":
                JsonArray l = new JsonArray();
                for (JsonObject o : mine("products", no))
                    l.add(obj("No", o.get("No"), "Title", o.get("Title"), "Title_en", o.get("Title_en"), "Price", o.get("Price"),
                            "oldPrice", o.get("Price2"), "Status", o.get("Status"), "MainPicture", img(s(o, "MainPicture"))));
                return ok("products", l);
            case "POST /merchant/prod":
            case "POST /merchant/prod/":
                JsonObject np = obj("No", next("products"), "MerchantID", me.get("No"), "Status", "Active", "QTY", 0, "MainPicture", "",
                        "BrandLogo", "", "images", new JsonArray());
                arr("products").add(np);
                return ok("product", product(save(np, f, up)));
            case "GET /merchant/order/search":
                JsonObject c = f.containsKey("id") ? find("members", "No", f.get("id")) : find("members", "Phone", f.getOrDefault("phone", "").trim());
                return c == null ? fail(404, "Customer not found") : ok("member", c);
            case "POST /merchant/order/newOrder": return newOrder(no, f);
        }
        if ((m = match("GET /merchant/order/(all|new|driver|returned)", rq)) != null) return ok("orders", orders(no, m.group(1)));
        if ((m = match("GET /merchant/order/([nr])/(\\w+)/(accept|reject)", rq)) != null) {
            JsonObject o = find("orders", "No", m.group(2));
            boolean n = m.group(1).equals("n");
            if (o == null || !no.equals(s(o, "MerchantID")) || !s(o, "Level").equals(n ? "1" : "5") || !n && m.group(3).equals("reject"))
                return fail(404, "Order not found");
            o.addProperty("Level", !n ? "6" : m.group(3).equals("accept") ? "3" : "4");
            return ok();
        }
        if ((m = match("(GET|POST|DELETE) /merchant/prod/(\\d+)(/images/(\\d+)/delete)?", rq)) != null) {
            JsonObject o = find("products", "No", m.group(2));
            if (o == null || !no.equals(s(o, "MerchantID")) || m.group(3) != null && !m.group(1).equals("GET")) return fail(404, "Product not found");
            if (m.group(1).equals("DELETE")) arr("products").remove(o);
            else if (m.group(1).equals("POST")) save(o, f, up);
            else if (m.group(3) != null) {
                JsonObject i = null;
                for (JsonElement e : o.getAsJsonArray("images")) if (s(e, "No").equals(m.group(4))) i = e.getAsJsonObject();
                if (i == null) return fail(404, "Image not found");
                o.getAsJsonArray("images").remove(i);
                files.remove(s(i, "Image"));
            } else return ok("product", product(o));
            return ok();
        }
        return notFound();
    }

    private JsonObject register(Map<String, String> f) {
        String u = f.getOrDefault("username", "").trim();
        if (u.isEmpty() || f.getOrDefault("password", "").isEmpty()) return fail(422, "The username and password fields are required.");
        if (find("merchants", "UserName", u) != null) return fail(422, "The username has already been taken.");
        arr("merchants").add(obj("No", next("merchants"), "UserName", u, "Email", f.get("email"), "Password", f.get("password"),
                "CompanyName", f.get("comp_name"), "Phone", f.get("phone"), "Address", f.get("address"), "Latitude", f.get("Latitude"),
                "Longitude", f.get("Logitude"), "CategoryID", f.get("category_id"), "SubCategoryID", f.get("subcategory_id"), "Calls", 0));
        return ok();
    }

    private JsonObject newOrder(String no, Map<String, String> f) {
        for (String k : new String[]{"FirstName", "LastName", "phone", "address", "product_title", "product_price", "DeliveryAmount"})
            if (f.getOrDefault(k, "").trim().isEmpty()) {
                status = 422;
                return fail(422, "The " + k + " field is required.");
            }
        JsonObject c = find("members", "Phone", f.get("phone").trim());
        if (c == null) {
            String n = String.valueOf(next("members"));
            arr("members").add(c = obj("No", n, "ClientID", "C" + n, "FirstName", f.get("FirstName"), "LastName", f.get("LastName"),
                    "Email", f.get("email"), "Phone", f.get("phone").trim(), "Address", f.get("address"), "Latitude", f.get("Latitude"),
                    "Longitude", f.get("Longitude"), "HashCode", hash()));
        }
        int n = next("orders");
        String code = "ORD" + (1000 + n), details = f.getOrDefault("product_details", "");
        arr("orders").add(obj("No", String.valueOf(n), "MerchantID", Integer.parseInt(no), "OrderCode", code, "UserID", c.get("No"),
                "OrderDetails", f.get("product_title") + (details.isEmpty() ? "" : " - " + details), "TotalAmount", f.get("product_price"),
                "DeliveryAmount", f.get("DeliveryAmount"), "LocationAmount", f.get("DeliveryAmount"), "LocationID", "1", "Level", "1",
                "DriverName", "", "HashCode", hash()));
        return ok("orderCode", code);
    }

    private JsonArray orders(String no, String list) {
        String levels = list.equals("all") ? "123456" : list.equals("new") ? "1" : list.equals("driver") ? "23" : "56";
        JsonArray l = new JsonArray();
        for (JsonObject o : mine("orders", no)) {
            if (!levels.contains(s(o, "Level"))) continue;
            JsonObject c = find("members", "No", s(o, "UserID")), r = o.deepCopy();
            for (String k : new String[]{"FirstName", "LastName", "Phone", "Address", "Latitude", "Longitude"}) r.addProperty(k, s(c, k));
            for (String k : new String[]{"FirstName", "LastName", "Phone", "Address"}) r.addProperty("Customer" + k, s(c, k));
            r.addProperty("ClientName", s(c, "FirstName") + " " + s(c, "LastName"));
            r.addProperty("Level_en", level(o));
            r.addProperty("OrderPDF", host + "/receipts/" + s(o, "OrderCode") + ".pdf");
            r.addProperty("qrCode", host + "/msframework/qr_secure_actions.php?init=1&SecureCode=" + s(o, "HashCode"));
            if (s(o, "Level").equals("5")) r.add("actions", obj("accept", host + "/merchant/order/r/" + s(o, "No") + "/accept"));
            l.add(r);
        }
        return l;
    }

    private JsonObject product(JsonObject o) {
        JsonObject d = o.deepCopy();
        d.addProperty("MainPicture", img(s(o, "MainPicture")));
        for (JsonElement e : d.getAsJsonArray("images")) {
            e.getAsJsonObject().addProperty("URL", img(s(e, "Image")));
            e.getAsJsonObject().addProperty("delete", host + "/merchant/prod/" + s(o, "No") + "/images/" + s(e, "No") + "/delete");
        }
        return d;
    }

    private JsonObject save(JsonObject o, Map<String, String> f, List<String[]> up) {
        for (String[] k : PRODUCT) if (f.containsKey(k[0]) || !o.has(k[1])) o.addProperty(k[1], f.getOrDefault(k[0], ""));
        if (f.containsKey("qty")) o.addProperty("QTY", Integer.parseInt("0" + f.get("qty").trim().replaceAll("\\D.*", "")));
        JsonArray images = o.getAsJsonArray("images");
        for (String[] u : up)
            if (u[0].equals("mainPic")) o.addProperty("MainPicture", u[1]);
            else if (u[0].equals("logo")) o.addProperty("BrandLogo", u[1]);
            else images.add(obj("No", next(images), "Image", u[1]));
        return o;
    }

    private void multipart(String body, String boundary, Map<String, String> f, List<String[]> up) {
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher n = Pattern.compile("(?<!file)name=\"([^\"]*)\"").matcher(part), fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(part);
            if (h < 0 || !n.find() || n.start() > h) continue;
            String value = part.substring(h + 4, Math.max(h + 4, part.length() - 2));
            if (!fn.find() || fn.start() > h) f.put(n.group(1), new String(value.getBytes(ISO_8859_1), UTF_8));
            else if (!value.isEmpty()) {
                String name = "u" + ++seq + "_" + fn.group(1).replaceAll("[^\\w.-]", "_");
                files.put(name, value.getBytes(ISO_8859_1));
                up.add(new String[]{n.group(1), name});
            }
        }
    }

    private JsonObject auth(String a) {
        String no = a == null ? null : tokens.get(a.replaceFirst("^Bearer ", "").trim());
        return no == null ? null : find("merchants", "No", no);
    }

    private JsonArray arr(String name) {
        return db.getAsJsonArray(name);
    }

    private List<JsonObject> mine(String name, String no) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : arr(name)) if (s(e, "MerchantID").equals(no)) l.add(e.getAsJsonObject());
        return l;
    }

    private JsonObject find(String name, String key, String value) {
        for (JsonElement e : arr(name)) if (s(e, key).equals(value)) return e.getAsJsonObject();
        return null;
    }

    private int next(String name) {
        return next(arr(name));
    }

    private static int next(JsonArray a) {
        int n = 0;
        for (JsonElement e : a) n = Math.max(n, e.getAsJsonObject().get("No").getAsInt());
        return n + 1;
    }

    private String img(String name) {
        return host + IMG + name;
    }

    private static String level(JsonObject o) {
        return LEVELS[Integer.parseInt(s(o, "Level"))];
    }

    private static String hash() {
        return UUID.randomUUID().toString().substring(0, 8);
    }

    private static String s(JsonElement o, String k) {
        JsonElement e = o == null ? null : o.getAsJsonObject().get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else o.addProperty((String) kv[i], v == null ? "" : v.toString());
        }
        return o;
    }

    private static JsonArray list(Object... items) {
        JsonArray a = new JsonArray();
        for (Object i : items) a.add((JsonElement) i);
        return a;
    }

    private static JsonObject ok(Object... kv) {
        JsonObject o = obj(kv);
        o.addProperty("isSuccess", true);
        return o;
    }

    private static JsonObject fail(int errno, String message) {
        return obj("isSuccess", false, "errors", obj("errorno", errno, "message", message));
    }

    private JsonObject notFound() {
        status = 404;
        return fail(404, "Not found");
    }

    private static Matcher match(String regex, String s) {
        Matcher m = Pattern.compile(regex).matcher(s);
        return m.matches() ? m : null;
    }

    private static Map<String, String> params(String s) throws Exception {
        Map<String, String> m = new HashMap<>();
        if (s != null) for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b == null ? -1 : b.length);
        if (b != null) ex.getResponseBody().write(b);
        ex.close();
    }
}
