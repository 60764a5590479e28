/*
 * Stand-in shop server: a small working replacement for the app's back end, which is not served.
 * It answers every call the app makes from the request and its own in-memory state, on
 * http://127.0.0.1:8765/ (JDK HTTP server + Gson):
 *   - shop API under api/ (catalogue, promo total, orders, user info, SMS verification, PayPal
 *     checkout), replies {"stat":"200","result":...};
 *   - the photo gallery API ws.php and its password.php page (class Gallery);
 *   - the PayPal-style checkout page and its return addresses under paypal/ (billing: no payment is
 *     ever made here; only a test's call to payOrder marks an order paid);
 *   - new orders paid by ATM account, store pay code or store barcode get the numbers the payment
 *     service issues; shipOrder sends a parcel by post, or by ZTO for CNY orders;
 *   - placeholder pictures under img/ (class Placeholders) and uploaded photos under upload/.
 *   - the geocoding service's maps/api/geocode/json (class Geocoder), where the app's geocode_url points.
 * The catalogue is the data file stubs/server/catalogue.json.
 * Start: StubServer.start() from tests (one server per JVM), or main() standalone.
 * SMS: nothing is sent; the issued code is logged and readable through smsCode(mobile).
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.function.Function;

public class StubServer {

    public static final int PORT = 8765;
    public static final String BASE = "http://127.0.0.1:" + PORT + "/";
    /** JVM-wide key: Robolectric may load this class once per sandbox, but only one server listens. */
    private static final String HOOKS = "stubs.server.StubServer.hooks";
    private static final long SMS_VALID_MILLIS = 10 * 60 * 1000L;

    private static StubServer instance;

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private JsonObject catalogue;
    private final Map<Integer, JsonObject> products = new LinkedHashMap<Integer, JsonObject>();
    private Placeholders placeholders;
    private Gallery gallery;
    private final Map<String, String> devices = new HashMap<String, String>();
    private final Map<String, String[]> smsCodes = new HashMap<String, String[]>(); // mobile -> {code, expiry}
    private final Map<String, Map<String, Object>> userInfos = new LinkedHashMap<String, Map<String, Object>>();
    private final Map<String, Map<String, Object>> orders = new LinkedHashMap<String, Map<String, Object>>();
    private final Map<String, String> paypalTokens = new HashMap<String, String>(); // token -> order number
    private int orderSeq, postSeq;

    private StubServer() {
    }

    /** Starts the server once per JVM (later calls return the same instance) and returns it. */
    public static synchronized StubServer start() {
        if (instance != null) return instance;
        StubServer s = new StubServer();
        Properties props = System.getProperties();
        synchronized (props) {
            if (props.get(HOOKS) == null) {
                try {
                    s.listen();
                } catch (IOException e) {
                    throw new IllegalStateException("stub server cannot start on " + BASE, e);
                }
                props.put(HOOKS, s.hooks());
            }
        }
        instance = s;
        return instance;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join(); // the server's threads are daemons
    }

    // ---- what a test calls (works from any class loader in the JVM) ----

    /** The SMS code last issued to this mobile number and not yet used, or null. */
    public static String smsCode(String mobile) {
        return (String) hook("smsCode", mobile);
    }

    /** Marks an order paid (as the payment provider would); false if no such unpaid order. */
    public static boolean payOrder(String orderNumber) {
        return (Boolean) hook("payOrder", orderNumber);
    }

    /** Marks a paid order shipped, with a parcel of this post number (ZTO for CNY orders); false if not possible. */
    public static boolean shipOrder(String orderNumber, String postNumber) {
        return (Boolean) hook("shipOrder", orderNumber, postNumber);
    }

    /** Where the checkout page of this PayPal token sends the buyer: the SUCCESS or FAIL address. */
    public static String paypalRedirect(String token) {
        return (String) hook("paypalRedirect", token);
    }

    /** The push token last registered for this device id, or null. */
    public static String registeredToken(String deviceId) {
        return (String) hook("registeredToken", deviceId);
    }

    /** Publishes a new newest app version (as the shop does on a release): version number and enforce_update "1"/"0". */
    public static void publishVersion(String version, String enforceUpdate) {
        hook("publishVersion", version, enforceUpdate);
    }

    @SuppressWarnings("unchecked")
    private static Object hook(String name, Object... args) {
        Map<String, Function<Object[], Object>> hooks =
                (Map<String, Function<Object[], Object>>) System.getProperties().get(HOOKS);
        if (hooks == null) throw new IllegalStateException("stub server not started");
        return hooks.get(name).apply(args);
    }

    private Map<String, Function<Object[], Object>> hooks() {
        Map<String, Function<Object[], Object>> h = new HashMap<String, Function<Object[], Object>>();
        h.put("smsCode", new Function<Object[], Object>() {
            public Object apply(Object[] a) {
                synchronized (StubServer.this) {
                    String[] c = smsCodes.get((String) a[0]);
                    return c == null ? null : c[0];
                }
            }
        });
        h.put("payOrder", new Function<Object[], Object>() {
            public Object apply(Object[] a) {
                return pay((String) a[0]);
            }
        });
        h.put("shipOrder", new Function<Object[], Object>() {
            public Object apply(Object[] a) {
                return ship((String) a[0], (String) a[1]);
            }
        });
        h.put("paypalRedirect", new Function<Object[], Object>() {
            public Object apply(Object[] a) {
                return redirectFor((String) a[0]);
            }
        });
        h.put("registeredToken", new Function<Object[], Object>() {
            public Object apply(Object[] a) {
                synchronized (StubServer.this) {
                    return devices.get((String) a[0]);
                }
            }
        });
        h.put("publishVersion", new Function<Object[], Object>() {
            public Object apply(Object[] a) {
                synchronized (StubServer.this) {
                    catalogue.getAsJsonObject("newest_version").addProperty("version", (String) a[0]);
                    catalogue.getAsJsonObject("newest_version").addProperty("enforce_update", (String) a[1]);
                    return null;
                }
            }
        });
        return Collections.unmodifiableMap(h);
    }

    // ---- start-up ----

    private void listen() throws IOException {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        catalogue = JsonParser.parseString(new String(Files.readAllBytes(catalogueFile().toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        Set<String> images = new HashSet<String>();
        absolute(catalogue, images);
        List<String> names = new ArrayList<String>(images);
        Collections.sort(names);
        placeholders = new Placeholders(names);
        for (JsonElement p : catalogue.getAsJsonArray("products")) {
            products.put(p.getAsJsonObject().get("id").getAsInt(), p.getAsJsonObject());
        }
        JsonObject admin = catalogue.getAsJsonObject("gallery_admin");
        gallery = new Gallery(this, admin.get("username").getAsString(), admin.get("password").getAsString());
        final HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
        http.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        }));
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) {
                serve(ex);
            }
        });
        // started from a daemon thread so that the server's dispatcher thread is a daemon too
        Thread starter = new Thread(new Runnable() {
            public void run() {
                http.start();
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        log("listening on " + BASE + " (catalogue " + catalogueFile() + ")");
    }

    private static File catalogueFile() {
        String prop = System.getProperty("stubs.server.catalogue");
        if (prop != null) return new File(prop);
        File f = new File("stubs/server/catalogue.json");
        if (f.exists()) return f;
        try { // from target/test-classes (or another class folder) up to the project
            File dir = new File(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; dir != null; dir = dir.getParentFile()) {
                f = new File(dir, "stubs/server/catalogue.json");
                if (f.exists()) return f;
            }
        } catch (Exception ignored) {
            // fall through
        }
        return new File("stubs/server/catalogue.json");
    }

    /** Makes every "img/..." value of the data file a full URL and collects the picture names. */
    private static void absolute(JsonElement e, Set<String> images) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                JsonElement v = en.getValue();
                if (isImg(v)) {
                    images.add(v.getAsString().substring(4));
                    en.setValue(new JsonPrimitive(BASE + v.getAsString()));
                } else {
                    absolute(v, images);
                }
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                if (isImg(a.get(i))) {
                    images.add(a.get(i).getAsString().substring(4));
                    a.set(i, new JsonPrimitive(BASE + a.get(i).getAsString()));
                } else {
                    absolute(a.get(i), images);
                }
            }
        }
    }

    private static boolean isImg(JsonElement v) {
        return v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().startsWith("img/");
    }

    static void log(String s) {
        System.out.println("[stub-server] " + s);
    }

    // ---- dispatch ----

    private void serve(HttpExchange ex) {
        try {
            Req r = new Req(ex);
            log(r.method + " /" + r.path + " " + r.params.keySet());
            String path = r.path;
            if (path.startsWith("api/")) {
                JsonObject reply;
                synchronized (this) {
                    reply = shop(r, path.substring(4));
                }
                if (reply == null) r.send(404, "text/plain", "no such call".getBytes("UTF-8"));
                else r.json(gson.toJson(reply));
            } else if (path.equals("ws.php")) {
                synchronized (this) {
                    gallery.ws(r);
                }
            } else if (path.equals("password.php")) {
                synchronized (this) {
                    gallery.password(r);
                }
            } else if (path.startsWith("upload/")) {
                synchronized (this) {
                    gallery.file(r);
                }
            } else if (path.equals("maps/api/geocode/json")) {
                r.json(gson.toJson(Geocoder.answer(r.p("latlng"))));
            } else if (path.startsWith("img/")) {
                byte[] png = placeholders.png(path.substring(4));
                if (png == null) r.send(404, "text/plain", "no such picture".getBytes("UTF-8"));
                else r.send(200, "image/png", png);
            } else if (path.startsWith("paypal/")) {
                synchronized (this) {
                    paypalPage(r, path.substring(7));
                }
            } else if (path.equals("statement.html") || path.equals("policy.html") || path.equals("download.html")
                    || path.equals("index.php")) {
                r.html(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><h1>"
                        + path + "</h1><p>Stand-in page of the test shop.</p></body></html>");
            } else {
                r.send(404, "text/plain", "not found".getBytes("UTF-8"));
            }
        } catch (Throwable t) {
            log("error: " + t);
            t.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
                // headers already sent
            }
        } finally {
            ex.close();
        }
    }

    private static JsonObject reply(String stat, Object result) {
        JsonObject o = new JsonObject();
        o.addProperty("stat", stat);
        if (result instanceof String) o.addProperty("message", (String) result);
        else if (result != null) o.add("result", (JsonElement) result);
        return o;
    }

    private JsonObject ok(Object result) {
        return reply("200", result instanceof JsonElement ? result : gson.toJsonTree(result));
    }

    private static JsonObject smsFail(String message) {
        JsonObject o = reply("fail", message);
        o.addProperty("err", "409");
        return o;
    }

    private JsonObject shop(Req r, String call) {
        if (call.equals("product_types")) return ok(catalogue.get("product_types"));
        if (call.equals("all_products")) return ok(catalogue.get("products"));
        if (call.equals("online_non_printing_products")) {
            JsonArray a = new JsonArray();
            for (JsonObject p : products.values()) {
                if (p.get("is_printing_product").getAsInt() == 0 && p.get("is_online").getAsInt() == 1) a.add(p);
            }
            return ok(a);
        }
        if (call.equals("all_frames")) return ok(catalogue.get("frames"));
        if (call.equals("print_frames")) return ok(frames("PRINTING"));
        if (call.equals("head_frames")) return ok(frames("HEAD"));
        if (call.equals("types")) return ok(catalogue.get("types"));
        if (call.equals("newest_version")) {
            JsonObject v = catalogue.getAsJsonObject("newest_version").deepCopy();
            v.addProperty("install_URL", BASE + v.get("install_URL").getAsString());
            return ok(v);
        }
        if (call.equals("register")) {
            if (r.s("device_id").isEmpty()) return reply("400", "device_id is required");
            devices.put(r.s("device_id"), r.p("android_fcm_token"));
            log("device " + r.s("device_id") + " registered, token " + r.p("android_fcm_token"));
            return ok(new JsonPrimitive(true));
        }
        if (call.equals("suggest_products")) {
            Set<String> inCart = new HashSet<String>();
            for (String id : r.s("order_products").split(",")) inCart.add(id.trim());
            JsonArray a = new JsonArray();
            for (JsonObject p : products.values()) {
                if (p.get("is_printing_product").getAsInt() == 0 && p.get("is_online").getAsInt() == 1
                        && !inCart.contains(p.get("id").getAsString())) a.add(p);
            }
            return ok(a);
        }
        if (call.equals("calculate_promo_total_amt")) return promoTotal(r);
        if (call.equals("create_order")) return createOrder(r);
        if (call.equals("users_all_orders_by_username")) {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> o : orders.values()) if (r.s("username").equals(o.get("username"))) list.add(0, o);
            return ok(list);
        }
        if (call.equals("user_info_add")) return userInfoAdd(r);
        if (call.equals("user_info_by_name")) {
            Map<String, Object> row = userInfos.get(r.s("username"));
            return row == null ? reply("200", null) : ok(Collections.singletonList(row));
        }
        if (call.equals("push_sms_verify")) {
            String mobile = r.s("mobile");
            if (mobile.isEmpty()) return smsFail("未填寫手機號碼！參數：mobile");
            if (!mobile.matches("\\+?[0-9]{8,15}")) return smsFail("請填寫正確的手機號碼");
            String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
            smsCodes.put(mobile, new String[]{code, String.valueOf(System.currentTimeMillis() + SMS_VALID_MILLIS)});
            log("SMS code for " + mobile + ": " + code + " (no SMS sent)");
            return reply("ok", new JsonPrimitive(true));
        }
        if (call.equals("verify_check")) {
            String mobile = r.s("mobile");
            if (mobile.isEmpty()) return smsFail("未填寫手機號碼！參數：mobile");
            if (r.s("verify").isEmpty()) return smsFail("未填寫手機驗證碼！參數：verify");
            if (!mobile.matches("\\+?[0-9]{8,15}")) return smsFail("請填寫正確的手機號碼");
            String[] c = smsCodes.get(mobile);
            if (c == null) return smsFail("查無手機對應驗證碼");
            if (System.currentTimeMillis() > Long.parseLong(c[1])) return smsFail("驗證碼已過期，請重新傳送驗證碼");
            if (!c[0].equals(r.s("verify"))) return smsFail("驗證碼錯誤");
            smsCodes.remove(mobile);
            return reply("ok", new JsonPrimitive(true));
        }
        if (call.equals("paypal_set_express_checkout")) return setExpressCheckout(r);
        return null;
    }

    private JsonArray frames(String type) {
        JsonArray a = new JsonArray();
        for (JsonElement f : catalogue.getAsJsonArray("frames")) {
            if (f.getAsJsonObject().get("type").getAsString().equals(type)) a.add(f);
        }
        return a;
    }

    private static double round(double d) {
        return Math.round(d * 100) / 100.0;
    }

    private static String amount(double d) {
        return String.format(Locale.ROOT, "%.2f", d);
    }

    /** Total of order_detail_summary [{prod_id, pcs}] from the catalogue's prices and the promo rules. */
    private JsonObject promoTotal(Req r) {
        JsonArray lines;
        try {
            lines = JsonParser.parseString(r.s("order_detail_summary")).getAsJsonArray();
        } catch (Exception e) {
            return reply("400", "order_detail_summary is not a JSON list");
        }
        double subtotal = 0, shipment = 0, discount = 0;
        StringBuilder html = new StringBuilder();
        for (JsonElement e : lines) {
            if (!e.isJsonObject()) continue;
            JsonObject line = e.getAsJsonObject();
            JsonObject p = products.get((int) parse(text(line, "prod_id")));
            int pcs = (int) parse(text(line, "pcs"));
            if (p == null || pcs <= 0) continue; // pcs is left out for lines the app does not count
            double price = p.get("price").getAsDouble(), special = p.get("special_price").getAsDouble();
            int limit = p.get("special_price_limit_qty").getAsInt();
            double sum = limit == 0 ? price * pcs
                    : limit == 9999999 ? special * pcs
                    : special * Math.min(pcs, limit) + price * Math.max(0, pcs - limit);
            subtotal += sum;
            shipment = Math.max(shipment, p.get("shipment_cost").getAsDouble());
            html.append(p.get("name").getAsString()).append(" x ").append(pcs).append(" = ").append(amount(sum)).append("<br/>");
        }
        JsonObject promo = catalogue.getAsJsonObject("promo");
        String code = r.s("promo_code");
        if (!code.isEmpty()) {
            JsonObject rule = null;
            for (JsonElement c : promo.getAsJsonArray("codes")) {
                if (c.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code)) rule = c.getAsJsonObject();
            }
            if (rule == null) {
                html.append("Promo code ").append(code).append(" is not valid<br/>");
            } else if (subtotal < rule.get("min_amt").getAsDouble()) {
                html.append("Promo code ").append(code).append(" needs a subtotal of ")
                        .append(amount(rule.get("min_amt").getAsDouble())).append("<br/>");
            } else {
                discount = rule.has("percent") ? round(subtotal * rule.get("percent").getAsDouble() / 100)
                        : Math.min(subtotal, rule.get("amount").getAsDouble());
            }
        }
        if (subtotal >= promo.get("free_shipping_min").getAsDouble()) shipment = 0;
        double total = round(subtotal - discount + shipment);
        html.append("Subtotal: ").append(amount(subtotal)).append("<br/>")
                .append("Discount: -").append(amount(discount)).append("<br/>")
                .append("Shipping: ").append(amount(shipment)).append("<br/>")
                .append("<b>Total: ").append(amount(total)).append("</b>");
        JsonObject o = new JsonObject();
        o.addProperty("total_amt", total);
        o.addProperty("subtotal_amt", round(subtotal));
        o.addProperty("discount_amt", discount);
        o.addProperty("shipment_amt", shipment);
        o.addProperty("promo_code", code);
        o.addProperty("descript_html", html.toString());
        return ok(o);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    private static final String[] ORDER_FIELDS = {"name", "tel", "discount_code", "discount_amt", "shipment_amt",
            "total_amt", "consignee", "consignee_tel", "zipcode", "address1", "address2", "delivery_address", "note",
            "note2", "payment_type", "last_4_card_no", "cat_id"};

    /** A new order, or (for a known order_number) the payment update of an order still NEW. */
    private JsonObject createOrder(Req r) {
        String user = r.s("username");
        if (user.isEmpty()) return reply("400", "username is required");
        String number = r.s("order_number");
        Map<String, Object> order = orders.get(number);
        if (order != null) {
            if (!user.equals(order.get("username"))) return reply("403", "order " + number + " belongs to another user");
            if (!"NEW".equals(order.get("status"))) return reply("409", "order " + number + " is not new");
            if (r.params.containsKey("payment_type")) order.put("payment_type", r.p("payment_type"));
            if (r.params.containsKey("last_4_card_no")) order.put("last_4_card_no", r.p("last_4_card_no"));
            order.put("update_at", now());
        } else {
            JsonArray details;
            try {
                details = JsonParser.parseString(r.s("order_detail_json")).getAsJsonArray();
            } catch (Exception e) {
                return reply("400", "order_detail_json is not a JSON list");
            }
            if (details.size() == 0) return reply("400", "order_detail_json is empty");
            order = new LinkedHashMap<String, Object>();
            int id = ++orderSeq;
            if (number.isEmpty()) number = "JP" + new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date()) + String.format(Locale.ROOT, "%04d", id);
            Gallery.User u = gallery.byName(user);
            order.put("id", String.valueOf(id));
            order.put("order_number", number);
            order.put("username", user);
            order.put("user_id", u == null ? null : String.valueOf(u.id));
            for (String f : ORDER_FIELDS) order.put(f, r.p(f));
            if (r.s("total_amt").isEmpty()) {
                double total = 0;
                for (JsonElement d : details) {
                    if (!d.isJsonObject()) continue;
                    JsonObject o = d.getAsJsonObject();
                    total += parse(text(o, "qty")) * parse(text(o, "unit_price"));
                }
                total += parse(r.s("shipment_amt")) - parse(r.s("discount_amt"));
                order.put("total_amt", amount(total));
            }
            String created = r.s("creation_date").isEmpty() ? now() : r.s("creation_date");
            order.put("creation_date", created);
            order.put("bill_date", created.length() >= 10 ? created.substring(0, 10) : created);
            order.put("due_date", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(System.currentTimeMillis() + 3 * 86400000L)));
            order.put("status", "NEW");
            order.put("currency_code", r.s("currency_code").isEmpty()
                    ? catalogue.get("currency_code").getAsString() : r.s("currency_code"));
            order.put("resp_code", null);
            issuePayment(order);
            order.put("update_at", now());
            order.put("order_details", details);
            order.put("post_items", new ArrayList<Object>());
            order.put("zto", null);
            orders.put(number, order);
        }
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("id", order.get("id"));
        result.put("order_number", order.get("order_number"));
        result.put("status", order.get("status"));
        result.put("payment_type", order.get("payment_type"));
        result.put("total_amt", order.get("total_amt"));
        return ok(result);
    }

    /** The numbers the ATM / convenience-store payment service issues for a new order of its types. */
    private void issuePayment(Map<String, Object> order) {
        String type = String.valueOf(order.get("payment_type"));
        String due = ((String) order.get("due_date")).replace("-", "");
        if (type.equals("atm_account")) {
            order.put("atm_bank_id", "812");
            order.put("atm_account", digits(14));
        } else if (type.equals("paycode")) {
            order.put("pay_code", "LLL" + digits(11));
        } else if (type.equals("barcode")) {
            order.put("barcodeA", due.substring(2) + "6JP");
            order.put("barcodeB", digits(16));
            order.put("barcodeC", due.substring(4) + "00" + String.format(Locale.ROOT, "%09d", Math.round(parse((String) order.get("total_amt")))));
        }
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    private static double parse(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static final String[] INFO_FIELDS = {"first_name", "last_name", "tel", "mobile", "country", "city",
            "county", "address", "address2", "dist1", "dist2", "dist3", "zipcode", "birthday", "type", "device_id",
            "last_4_card_no"};

    /** Saves the user's profile row, keyed by the gallery account of user_id (else the mobile number). */
    private JsonObject userInfoAdd(Req r) {
        Gallery.User u = gallery.byId(r.s("user_id"));
        String username = u != null ? u.username : r.s("mobile");
        if (username.isEmpty()) return reply("400", "user_id or mobile is required");
        Map<String, Object> row = userInfos.get(username);
        if (row == null) {
            row = new LinkedHashMap<String, Object>();
            userInfos.put(username, row);
        }
        row.put("user_id", u != null ? String.valueOf(u.id) : r.s("user_id"));
        row.put("username", username);
        for (String f : INFO_FIELDS) if (r.params.containsKey(f)) row.put(f, r.p(f));
        if (r.params.containsKey("email")) row.put("mail_address", r.p("email"));
        row.put("update_at", now());
        return ok(row);
    }

    private JsonObject setExpressCheckout(Req r) {
        String number = r.s("PAYMENTREQUEST_0_INVNUM");
        Map<String, Object> order = orders.get(number);
        JsonObject o = new JsonObject();
        String error = null, message = null;
        if (order == null) {
            error = "10004";
            message = "Invoice " + number + " not found.";
        } else if ("00".equals(order.get("resp_code"))) {
            error = "10412";
            message = "Payment has already been made for this InvoiceID.";
        } else if (parse(r.s("PAYMENTREQUEST_0_AMT")) <= 0) {
            error = "10401";
            message = "Order total is invalid.";
        }
        if (error != null) {
            o.addProperty("return_code", "FAILURE");
            o.addProperty("return_msg", "Failure");
            o.addProperty("L_ERRORCODE0", error);
            o.addProperty("L_SHORTMESSAGE0", "Transaction refused");
            o.addProperty("L_LONGMESSAGE0", message);
            o.addProperty("L_SEVERITYCODE0", "Error");
            return ok(o);
        }
        // PayPal's SetExpressCheckout requires RETURNURL and CANCELURL and sends the buyer back to
        // them. This stub neither checks nor uses them, and its pages only ever return to the
        // paypal/ addresses of this server.
        StringBuilder token = new StringBuilder("EC-");
        for (int i = 0; i < 17; i++) token.append("0123456789ABCDEFGHJKLMNPRSTUVWXYZ".charAt(random.nextInt(33)));
        paypalTokens.put(token.toString(), number);
        order.put("paypal_amt", r.s("PAYMENTREQUEST_0_AMT"));
        order.put("paypal_currency", r.s("currencyCodeType"));
        o.addProperty("return_code", "SUCCESS");
        o.addProperty("return_msg", "Success");
        o.addProperty("token", token.toString());
        return ok(o);
    }

    /** paypal/checkout?token=, paypal/pay?token=, and the return pages success, fail, cancel. */
    private void paypalPage(Req r, String page) throws IOException {
        String token = r.s("token");
        Map<String, Object> order = orders.get(paypalTokens.get(token));
        if (page.equals("checkout")) {
            if (order == null) {
                r.html(404, "<html><body><h1>This checkout session is not valid.</h1></body></html>");
                return;
            }
            r.html(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Checkout</title></head><body>"
                    + "<h1>Checkout</h1><p>Order " + order.get("order_number") + ": " + order.get("paypal_amt") + " "
                    + order.get("paypal_currency") + "</p>"
                    + "<p><a id=\"pay\" href=\"pay?token=" + token + "\">Pay</a></p>"
                    + "<p><a id=\"cancel\" href=\"cancel?token=" + token + "\">Cancel and return</a></p></body></html>");
        } else if (page.equals("pay")) {
            r.redirect(redirectFor(token));
        } else if (page.equals("success") || page.equals("fail") || page.equals("cancel")) {
            r.html(200, "<!DOCTYPE html><html><body><h1>Payment " + page + "</h1></body></html>");
        } else {
            r.send(404, "text/plain", "not found".getBytes("UTF-8"));
        }
    }

    private synchronized String redirectFor(String token) {
        String number = paypalTokens.get(token);
        Map<String, Object> order = number == null ? null : orders.get(number);
        if (order == null) return BASE + "paypal/fail?token=" + token + "&ACK=Failure&L_ERRORCODE0=10410";
        if ("00".equals(order.get("resp_code"))) {
            return BASE + "paypal/success?token=" + token + "&PayerID=P" + Math.abs(String.valueOf(order.get("username")).hashCode())
                    + "&PAYMENTREQUEST_0_INVNUM=" + number + "&ACK=Success";
        }
        return BASE + "paypal/fail?token=" + token + "&PAYMENTREQUEST_0_INVNUM=" + number
                + "&ACK=Failure&L_ERRORCODE0=10486";
    }

    private synchronized boolean pay(String number) {
        Map<String, Object> order = orders.get(number);
        if (order == null || "00".equals(order.get("resp_code"))) return false;
        order.put("resp_code", "00");
        order.put("status", "PROCESS");
        order.put("approve_code", String.format(Locale.ROOT, "%06d", random.nextInt(1000000)));
        order.put("update_at", now());
        log("order " + number + " marked paid");
        return true;
    }

    @SuppressWarnings("unchecked")
    private synchronized boolean ship(String number, String postNumber) {
        Map<String, Object> order = orders.get(number);
        if (order == null || !"00".equals(order.get("resp_code"))) return false;
        if ("CNY".equals(order.get("currency_code"))) { // parcels in China go by ZTO: no post item
            Map<String, Object> zto = new LinkedHashMap<String, Object>();
            zto.put("environment", "online");
            zto.put("bill_code", postNumber);
            zto.put("print_string", postNumber);
            zto.put("site_code", "021");
            zto.put("site_name", "Shanghai");
            order.put("zto", zto);
            order.put("status", "DELIVERY");
            order.put("update_at", now());
            return true;
        }
        Map<String, Object> post = new LinkedHashMap<String, Object>();
        post.put("id", String.valueOf(++postSeq));
        post.put("post_id", String.valueOf(postSeq));
        post.put("order_number", number);
        post.put("post_number", postNumber);
        post.put("order_consignee", order.get("consignee"));
        post.put("order_delivery_address", order.get("delivery_address"));
        post.put("note", "");
        post.put("order_original_status", order.get("status"));
        post.put("creation_at", now());
        post.put("deleted", "0");
        post.put("update_at", now());
        ((List<Object>) order.get("post_items")).add(post);
        order.put("status", "DELIVERY");
        order.put("update_at", now());
        return true;
    }
}
