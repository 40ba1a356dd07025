/*
 * Stands in for the courier service's backend, which this project does not have. It serves the
 * addresses named in utils.HttpContents on 127.0.0.1:18631, keeps its state in memory, seeded
 * from data.json beside it, and computes every answer from that state and the request. Tests and
 * the start run it in-process. SMS codes are printed to the log instead of being texted.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
    public static final int PORT = 18631;
    private static final int PAGE = 10;

    // Robolectric loads test classes again in each sandbox's class loader. Every such copy hands
    // its calls to the copy held by the JVM's own class loader, so all share one server and state.
    private static final Class<?> REAL = realClass();

    private static HttpServer server;
    private static int newestVersion;
    private static List<JSONObject> couriers, orders, messages;
    private static final List<String> feedback = new ArrayList<String>();
    private static final Map<String, String> smsCodes = new HashMap<String, String>();
    private static final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private static final Random random = new Random();
    private static int uploadCount;

    private StubServer() {
    }

    /** Seeds the state and listens on 127.0.0.1:18631; later calls do nothing. */
    public static synchronized void start() {
        if (REAL != StubServer.class) {
            forward("start");
            return;
        }
        if (server != null) {
            return;
        }
        reset();
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException e) {
            System.out.println("StubServer: port " + PORT + " is already bound, using that server");
            return;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", StubServer::handle);
        server.start();
    }

    /** Drops every change and reloads the seed from data.json. */
    public static synchronized void reset() {
        if (REAL != StubServer.class) {
            forward("reset");
            return;
        }
        JSONObject seed = JSON.parseObject(new String(resource("/data.json"), StandardCharsets.UTF_8));
        newestVersion = seed.getIntValue("newest_version");
        couriers = seed.getJSONArray("couriers").toJavaList(JSONObject.class);
        orders = seed.getJSONArray("orders").toJavaList(JSONObject.class);
        messages = seed.getJSONArray("messages").toJavaList(JSONObject.class);
        feedback.clear();
        smsCodes.clear();
        uploads.clear();
    }

    /** The last SMS code sent to tel, or null. */
    public static synchronized String smsCode(String tel) {
        if (REAL != StubServer.class) {
            return (String) forward("smsCode", tel);
        }
        return smsCodes.get(tel);
    }

    public static synchronized void setNewestVersion(int version) {
        if (REAL != StubServer.class) {
            forward("setNewestVersion", version);
            return;
        }
        newestVersion = version;
    }

    /** The feedback received, oldest first, each as "tel username: content". */
    @SuppressWarnings("unchecked")
    public static synchronized List<String> feedback() {
        if (REAL != StubServer.class) {
            return (List<String>) forward("feedback");
        }
        return new ArrayList<String>(feedback);
    }

    /** The last position the courier uploaded as {lng, lat}, or null. */
    public static synchronized double[] position(String cid) {
        if (REAL != StubServer.class) {
            return (double[]) forward("position", cid);
        }
        JSONObject courier = find(couriers, "cid", cid);
        return courier == null || !courier.containsKey("lng") ? null
                : new double[]{courier.getDoubleValue("lng"), courier.getDoubleValue("lat")};
    }

    /** "waiting", "doing" or "delivered", or null for an unknown order id. */
    public static synchronized String orderState(String id) {
        if (REAL != StubServer.class) {
            return (String) forward("orderState", id);
        }
        JSONObject order = find(orders, "id", id);
        return order == null ? null : order.getString("state");
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/images/")) {
                String name = path.substring("/images/".length());
                byte[] image;
                synchronized (StubServer.class) {
                    image = uploads.containsKey(name) ? uploads.get(name) : resource("/images/" + name);
                }
                send(ex, image == null ? 404 : 200, name.endsWith(".png") ? "image/png" : "image/jpeg", image);
            } else if (path.equals("/download/courier.apk")) {
                // Answers a fixed short text under the package MIME type, so a download here gets
                // no installable package, unlike a real release file.
                byte[] apk = "placeholder apk from the stand-in backend".getBytes(StandardCharsets.UTF_8);
                send(ex, 200, "application/vnd.android.package-archive", apk);
            } else {
                Map<String, String> q = new HashMap<String, String>();
                Map<String, byte[]> parts = null;
                parseQuery(ex.getRequestURI().getRawQuery(), q);
                byte[] body = readAll(ex.getRequestBody());
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("multipart/form-data")) {
                    parts = multipart(body, type.replaceAll(".*boundary=\"?([^\";]*)\"?.*", "$1"));
                } else {
                    parseQuery(new String(body, StandardCharsets.UTF_8), q);
                }
                JSONObject answer;
                synchronized (StubServer.class) {
                    try {
                        answer = answer(path, q, parts);
                    } catch (RuntimeException e) {
                        // Missing or malformed parameters fail like any refused request.
                        System.out.println("StubServer: " + path + " " + q + ": " + e);
                        answer = code(0);
                    }
                }
                if (answer == null) {
                    send(ex, 404, "text/plain", null);
                } else {
                    send(ex, 200, "application/json; charset=utf-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
                }
            }
        } finally {
            ex.close();
        }
    }

    private static JSONObject answer(String path, Map<String, String> q, Map<String, byte[]> parts) {
        switch (path) {
            case "/api/login": {
                JSONObject c = find(couriers, "tel", q.get("tel"));
                if (c == null || c.getBooleanValue("disabled") || !c.getString("password").equals(q.get("password"))) {
                    return code(0);
                }
                return code(1).fluentPut("cid", c.get("cid")).fluentPut("username", c.get("username")).fluentPut("tel", c.get("tel"));
            }
            case "/api/version":
                return code(newestVersion > Integer.parseInt(q.get("version_num")) ? 2 : 1);
            case "/api/feedback": {
                String content = q.get("content");
                if (content == null || content.trim().isEmpty()) {
                    return code("0");
                }
                feedback.add(q.get("tel") + " " + q.get("username") + ": " + content);
                return code("1");
            }
            case "/api/wait": {
                double lng = Double.parseDouble(q.get("lng2")), lat = Double.parseDouble(q.get("lat2"));
                List<JSONObject> doing = new ArrayList<JSONObject>(), wait = new ArrayList<JSONObject>();
                for (JSONObject o : orders) {
                    if (!o.getString("cid").equals(q.get("cid"))) {
                        continue;
                    }
                    JSONObject row = pick(o, "id", "order_id", "order_num", "title", "zzw", "cover")
                            .fluentPut("distance", metres(lng, lat, o.getDoubleValue("lng"), o.getDoubleValue("lat")));
                    if ("doing".equals(o.getString("state"))) {
                        doing.add(row);
                    } else if ("waiting".equals(o.getString("state"))) {
                        wait.add(row);
                    }
                }
                Comparator<JSONObject> nearest = Comparator.comparingDouble(r -> r.getDoubleValue("distance"));
                doing.sort(nearest);
                wait.sort(nearest);
                return code(1).fluentPut("list", new JSONObject().fluentPut("doing", doing).fluentPut("wait", wait));
            }
            case "/api/place": {
                JSONObject c = find(couriers, "cid", q.get("cid"));
                if (c == null) {
                    return code(0);
                }
                c.put("lng", Double.parseDouble(q.get("lng")));
                c.put("lat", Double.parseDouble(q.get("lat")));
                return code(1);
            }
            case "/api/take": {
                JSONObject o = find(orders, "id", q.get("id"));
                if (o == null || !"waiting".equals(o.getString("state"))) {
                    return code(0);
                }
                for (JSONObject other : orders) {
                    if (other.getString("cid").equals(o.getString("cid")) && "doing".equals(other.getString("state"))) {
                        return code(0);
                    }
                }
                o.put("state", "doing");
                return code(1);
            }
            case "/api/arrive": {
                JSONObject o = find(orders, "id", q.get("id"));
                if (o == null || !"doing".equals(o.getString("state")) || isEmpty(q.get("box_num")) || isEmpty(q.get("box_pwd"))) {
                    return code(0);
                }
                o.put("state", "delivered");
                o.put("arrive_time", String.valueOf(System.currentTimeMillis() / 1000));
                o.put("box_num", q.get("box_num"));
                o.put("box_pwd", q.get("box_pwd"));
                return code(1);
            }
            case "/api/detail": {
                JSONObject o = find(orders, "id", q.get("id"));
                return o == null ? code(0) : code(1).fluentPut("list",
                        pick(o, "day", "zzw", "title", "price", "order_num", "tel", "people", "address", "cover"));
            }
            case "/api/arrived_detail": {
                JSONObject o = find(orders, "id", q.get("id"));
                return o == null || !"delivered".equals(o.getString("state")) ? code(0) : code(1).fluentPut("list",
                        pick(o, "title", "order_num", "arrive_time", "tel", "people", "address", "box_num", "box_pwd", "cover"));
            }
            case "/api/arrived": {
                JSONArray list = new JSONArray();
                for (JSONObject o : delivered(q.get("cid"))) {
                    list.add(pick(o, "id", "order_num", "title", "cover", "arrive_time"));
                }
                return code(1).fluentPut("list", list);
            }
            case "/api/record": {
                JSONArray list = new JSONArray();
                for (JSONObject o : page(delivered(q.get("cid")), q.get("p"))) {
                    list.add(pick(o, "order_id", "order_num", "time", "goods"));
                }
                return code(1).fluentPut("list", list);
            }
            case "/api/profile": {
                JSONObject c = find(couriers, "cid", q.get("cid"));
                return c == null ? code(0) : code(1).fluentPut("list", pick(c, "username", "sex", "age", "pic").fluentPut("phone", c.get("tel")));
            }
            case "/api/edit": {
                JSONObject c = find(couriers, "cid", parts == null ? q.get("cid") : text(parts.get("cid")));
                if (c == null) {
                    return code(0);
                }
                if (c.getBooleanValue("disabled")) {
                    return code(2);
                }
                if (parts != null) {
                    byte[] image = parts.get("head_image");
                    if (image == null) {
                        return code(0);
                    }
                    String name = "upload" + (++uploadCount) + (image.length > 0 && image[0] == (byte) 0x89 ? ".png" : ".jpg");
                    uploads.put(name, image);
                    c.put("pic", name);
                    return code(1);
                }
                JSONObject owner = find(couriers, "tel", q.get("phone"));
                if (owner != null && owner != c) {
                    return code(0);
                }
                int sex = Integer.parseInt(q.get("sex")), age = Integer.parseInt(q.get("age"));
                c.fluentPut("tel", q.get("phone")).fluentPut("username", q.get("username")).fluentPut("sex", sex).fluentPut("age", age);
                return code(1);
            }
            case "/api/sms": {
                String tel = q.get("tel");
                if (find(couriers, "tel", tel) == null) {
                    return code(0);
                }
                String sms = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(tel, sms);
                System.out.println("StubServer SMS to " + tel + ": 验证码 " + sms);
                return code(1);
            }
            case "/api/reset": {
                JSONObject c = find(couriers, "tel", q.get("tel"));
                if (c == null) {
                    return code(2);
                }
                if (isEmpty(q.get("auth_code")) || !q.get("auth_code").equals(smsCodes.get(q.get("tel")))) {
                    return code(0);
                }
                c.put("password", q.get("new_pwd"));
                smsCodes.remove(q.get("tel"));
                return code(1);
            }
            case "/api/messages": {
                List<JSONObject> mine = new ArrayList<JSONObject>();
                for (JSONObject m : messages) {
                    if (m.getString("cid").equals(q.get("cid"))) {
                        mine.add(m);
                    }
                }
                mine.sort(Comparator.comparingLong((JSONObject m) -> m.getLongValue("time"))
                        .thenComparingLong(m -> m.getLongValue("id")).reversed());
                JSONArray list = new JSONArray();
                for (JSONObject m : page(mine, q.get("p"))) {
                    list.add(pick(m, "id", "content", "time"));
                }
                return code("1").fluentPut("list", list);
            }
            case "/api/delete_msg":
                return code(messages.remove(find(messages, "id", q.get("id"))) ? "1" : "0");
            default:
                return null;
        }
    }

    /** The courier's delivered orders, newest arrival first. */
    private static List<JSONObject> delivered(String cid) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject o : orders) {
            if (o.getString("cid").equals(cid) && "delivered".equals(o.getString("state"))) {
                list.add(o);
            }
        }
        list.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue("arrive_time")).reversed());
        return list;
    }

    private static List<JSONObject> page(List<JSONObject> list, String p) {
        int from = Math.min(list.size(), Integer.parseInt(p) * PAGE);
        return list.subList(from, Math.min(list.size(), from + PAGE));
    }

    /** Great-circle distance in whole metres. */
    private static double metres(double lng1, double lat1, double lng2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)));
    }

    private static JSONObject find(List<JSONObject> list, String key, String value) {
        for (JSONObject o : list) {
            if (o.getString(key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    private static JSONObject pick(JSONObject o, String... keys) {
        JSONObject copy = new JSONObject(true);
        for (String key : keys) {
            copy.put(key, o.get(key));
        }
        return copy;
    }

    private static JSONObject code(Object code) {
        return new JSONObject(true).fluentPut("code", code);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String text(byte[] b) {
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }

    private static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        try {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The parts of a multipart/form-data body by field name: file bytes, or a text value's UTF-8 bytes. */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("\\bname=\"([^\"]*)\"");
        int at = indexOf(data, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            int headEnd = indexOf(data, blank, start);
            int next = headEnd < 0 ? -1 : indexOf(data, delimiter, headEnd + blank.length);
            if (next < 0) {
                break;
            }
            Matcher m = name.matcher(new String(data, start, headEnd - start, StandardCharsets.UTF_8));
            if (m.find()) {
                parts.put(m.group(1), Arrays.copyOfRange(data, headEnd + blank.length, next));
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        byte[] bytes = body != null ? body : "not found".getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static byte[] resource(String name) {
        InputStream in = StubServer.class.getResourceAsStream(name);
        if (in == null) {
            return null;
        }
        try {
            return readAll(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static Class<?> realClass() {
        try {
            return Class.forName(StubServer.class.getName(), true, ClassLoader.getSystemClassLoader());
        } catch (ClassNotFoundException e) {
            return StubServer.class;
        }
    }

    private static Object forward(String name, Object... args) {
        try {
            for (Method method : REAL.getMethods()) {
                if (method.getName().equals(name)) {
                    return method.invoke(null, args);
                }
            }
            throw new NoSuchMethodException(name);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
