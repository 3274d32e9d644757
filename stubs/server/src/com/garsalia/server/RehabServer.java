/*
 * Stand-in for the app's backend: the HTTP API that HttpHelper calls (…/xxx/yyy.action), the
 * upload servlet and the files it serves. A small working server on 127.0.0.1 that keeps its data
 * in memory, seeded from data.json beside it; nothing leaves this machine (SMS codes are printed,
 * payments answer unpaid). The app reaches it through the JVM proxy setting
 * (http.proxyHost=127.0.0.1, http.proxyPort=<port>), so requests carry absolute URLs and are routed
 * by path, whichever host they name.
 */
package com.garsalia.server;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class RehabServer {

    public static final String EXPIRED = "登录信息过期，请重新登录";

    interface Action {
        Object run(Map<String, String> p) throws Fail;
    }

    static class Fail extends Exception {
        private static final long serialVersionUID = 1L;

        Fail(String msg) {
            super(msg);
        }
    }

    private final HttpServer http;
    private final Path dir;
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, Action> actions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> regionNames = new HashMap<>();
    private final Map<String, String> regionParents = new HashMap<>();
    private final Random random = new Random();
    private int nextId = 5000;
    private boolean loginsExpired;
    private final List<String> failing = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        RehabServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Backend stand-in listening on 127.0.0.1:" + server.getPort());
    }

    /** Starts a server with a fresh store from stubs/server/data.json; port 0 takes a free port. */
    public static RehabServer start(int port) throws IOException {
        return new RehabServer(port, Paths.get(System.getProperty("server.dir", "stubs/server")));
    }

    RehabServer(int port, Path dir) throws IOException {
        this.dir = dir;
        JsonObject data = JsonParser.parseString(Files.readString(dir.resolve("data.json"))).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : data.entrySet()) {
            if (e.getValue().isJsonArray()) {
                List<JsonObject> rows = new ArrayList<>();
                e.getValue().getAsJsonArray().forEach(r -> rows.add(r.getAsJsonObject()));
                tables.put(e.getKey(), rows);
            }
        }
        readRegions(Paths.get("src/main/assets/region.xml"));
        registerActions();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /* ---------------------------------- for the tests ---------------------------------- */

    /** Copies of the rows of a table whose field has the value (all rows when field is null). */
    public synchronized List<JsonObject> rows(String table, String field, String value) {
        return table(table).stream().filter(r -> field == null || value.equals(str(r, field)))
                .map(JsonObject::deepCopy).collect(Collectors.toList());
    }

    public synchronized JsonObject patientByPhone(String phone) {
        JsonObject row = find("patients", "phone", phone);
        return row == null ? null : row.deepCopy();
    }

    /** Adds a row to a table, e.g. a newer app version or another appointment. */
    public synchronized void insert(String table, JsonObject row) {
        table(table).add(row.deepCopy());
    }

    /** The last SMS code sent to the phone, or null. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** The bytes of an uploaded file by the name the upload answered, or null. */
    public synchronized byte[] file(String name) {
        return files.get(name);
    }

    /** Sets one field of the row whose idField has the id, as a back office would. */
    public synchronized void update(String table, String idField, String id, String field, String value) {
        find(table, idField, id).addProperty(field, value);
    }

    /** From now on the action, e.g. "patient/login", answers HTTP 500 as a failing back end does. */
    public synchronized void fail(String action) {
        failing.add(action);
    }

    /** Every session ends: requests answer "login expired" until the next successful login. */
    public synchronized void expireLogins() {
        loginsExpired = true;
    }

    /* ---------------------------------- the store ---------------------------------- */

    private List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    private JsonObject find(String table, String field, String value) {
        for (JsonObject r : table(table)) {
            if (value != null && value.equals(str(r, field))) return r;
        }
        return null;
    }

    private JsonObject must(String table, String field, Map<String, String> p) throws Fail {
        JsonObject r = find(table, field, need(p, field));
        if (r == null) throw new Fail("没有找到 " + field + "=" + p.get(field));
        return r;
    }

    private JsonObject newRow(String table, String idField) {
        JsonObject r = new JsonObject();
        r.addProperty(idField, String.valueOf(nextId++));
        r.addProperty("createTime", now());
        table(table).add(r);
        return r;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String need(Map<String, String> p, String k) throws Fail {
        String v = p.get(k);
        if (v == null || v.isEmpty()) throw new Fail("缺少参数 " + k);
        return v;
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** The rows whose fields equal each of the given parameters that the request holds. */
    private static List<JsonObject> filter(List<JsonObject> rows, Map<String, String> p, String... keys) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rows) {
            boolean ok = true;
            for (String k : keys) {
                String v = p.get(k);
                if (v != null && !v.isEmpty() && !v.equals(str(r, k))) ok = false;
            }
            if (ok) out.add(r);
        }
        return out;
    }

    /** Newest first, then page (from 1) and limit (default: all), without passwords. */
    private static JsonArray page(List<JsonObject> rows, Map<String, String> p) {
        List<JsonObject> sorted = new ArrayList<>(rows);
        sorted.sort(Comparator.comparing((JsonObject r) -> String.valueOf(str(r, "createTime"))).reversed());
        int limit = p.containsKey("limit") ? Integer.parseInt(p.get("limit")) : Integer.MAX_VALUE;
        int page = p.containsKey("page") ? Integer.parseInt(p.get("page")) : 1;
        JsonArray out = new JsonArray();
        sorted.stream().skip((long) (page - 1) * limit).limit(limit).forEach(r -> {
            JsonObject c = r.deepCopy();
            c.remove("password");
            out.add(c);
        });
        return out;
    }

    /** A copy of the row with its doctor's name, icon and phone. */
    private JsonObject withDoctor(JsonObject row) {
        JsonObject c = row.deepCopy();
        JsonObject doctor = find("doctors", "doctorId", str(row, "doctorId"));
        c.addProperty("doctorUserName", str(doctor, "userName"));
        c.addProperty("doctorIcon", str(doctor, "icon"));
        c.addProperty("doctorPhone", str(doctor, "phone"));
        return c;
    }

    /** An appointment as the lists read it: its doctor and its drug proposal, if any. */
    private JsonObject appointment(JsonObject a) {
        JsonObject c = withDoctor(a);
        JsonObject proposal = find("drugProposals", "treatmentAppointmentId", str(a, "treatmentAppointmentId"));
        if (proposal != null) c.addProperty("drugProposalId", str(proposal, "drugProposalId"));
        return c;
    }

    private void readRegions(Path xml) {
        try {
            Matcher m = Pattern.compile("region_id=\"(\\d+)\"\\s+region_name=\"([^\"]+)\"\\s+parent_id=\"(\\d+)\"")
                    .matcher(Files.readString(xml));
            while (m.find()) {
                regionNames.put(m.group(1), m.group(2));
                regionParents.put(m.group(1), m.group(3));
            }
        } catch (IOException e) {
            System.out.println("No region table (" + xml + "): liveCity stays as it was");
        }
    }

    /** "广东省 佛山市 南海区" for a district id, or null when the id is unknown. */
    private String regionPath(String id) {
        String path = null;
        for (String r = id; regionNames.containsKey(r); r = regionParents.get(r)) {
            path = path == null ? regionNames.get(r) : regionNames.get(r) + " " + path;
        }
        return path;
    }

    /* ---------------------------------- the API ---------------------------------- */

    private void registerActions() {
        actions.put("phone/sendCodeMsg", p -> {
            String phone = need(p, "phone");
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(phone, code);
            System.out.println("SMS to " + phone + ": " + code);
            return "sms" + nextId++;
        });
        actions.put("phone/checkPhoneCode", p -> String.valueOf(need(p, "code").equals(codes.get(need(p, "phone")))));

        actions.put("patient/addPatient", p -> {
            String phone = need(p, "phone");
            String password = need(p, "password");
            if (find("patients", "phone", phone) != null) return "hasRegist";
            if (!need(p, "code").equals(codes.get(phone))) return "codeError";
            JsonObject u = newRow("patients", "patientId");
            u.addProperty("phone", phone);
            u.addProperty("password", password);
            u.addProperty("registStage", "1");
            u.addProperty("easemobId", str(u, "patientId"));
            return str(u, "patientId");
        });
        actions.put("patient/login", p -> {
            String phone = need(p, "phone");
            JsonObject user;
            String idField;
            // Only the user side (loginType 1) is served: patients, and family members, who also send
            // their patient's phone.
            if (!"1".equals(need(p, "loginType"))) {
                user = null;
                idField = null;
            } else if (p.get("patientPhone") == null) {
                user = find("patients", "phone", phone);
                idField = "patientId";
            } else {
                JsonObject patient = find("patients", "phone", p.get("patientPhone"));
                user = find("families", "phone", phone);
                if (patient == null || user == null || !str(patient, "patientId").equals(str(user, "patientId"))) user = null;
                idField = "patientFamilyId";
            }
            JsonObject result = new JsonObject();
            if (user == null || !need(p, "password").equals(str(user, "password"))) {
                result.addProperty("result", "phoneOrPasswdError");
            } else {
                loginsExpired = false;
                result.addProperty("result", str(user, idField));
                result.addProperty("appLoginToken", UUID.randomUUID().toString());
            }
            return result;
        });
        actions.put("patient/findPatient", p -> {
            List<JsonObject> rows = filter(table("patients"), p, "patientId", "phone");
            if (p.containsKey("doctorId")) {
                rows.removeIf(u -> table("appointments").stream().noneMatch(a -> p.get("doctorId").equals(str(a, "doctorId"))
                        && str(u, "patientId").equals(str(a, "patientId"))));
            }
            return page(rows, p);
        });
        actions.put("patient/updatePatient", p -> {
            JsonObject u = must("patients", "patientId", p);
            for (String k : new String[]{"userName", "password", "icon", "sex", "liveCityCode", "birthDate",
                    "idNumber", "email", "contactAddress"}) {
                if (p.containsKey(k)) u.addProperty(k, p.get(k));
            }
            String city = regionPath(p.get("liveCityCode"));
            if (city != null) u.addProperty("liveCity", city);
            if (p.containsKey("userName") && "1".equals(str(u, "registStage"))) u.addProperty("registStage", "2");
            return str(u, "patientId");
        });
        actions.put("patient/addPatientFamily", p -> {
            JsonObject patient = must("patients", "patientId", p);
            String phone = need(p, "phone");
            if (find("families", "phone", phone) != null || find("patients", "phone", phone) != null) {
                return "hasRegist";
            }
            JsonObject f = newRow("families", "patientFamilyId");
            f.addProperty("patientId", str(patient, "patientId"));
            f.addProperty("userName", p.getOrDefault("userName", ""));
            f.addProperty("phone", phone);
            f.addProperty("patientRel", p.getOrDefault("patientRel", ""));
            f.addProperty("password", md5(phone.substring(Math.max(0, phone.length() - 6))));
            f.addProperty("easemobId", str(f, "patientFamilyId"));
            patient.addProperty("registStage", "3");
            return str(f, "patientFamilyId");
        });
        actions.put("patient/findPatientFamily", p -> page(filter(table("families"), p, "patientFamilyId", "patientId"), p));

        actions.put("doctor/findDoctor", p -> page(filter(table("doctors"), p, "doctorId", "phone"), p));
        actions.put("treatmentAppointment/findTreatmentAppointment", p -> page(
                filter(table("appointments"), p, "patientId", "consultType", "treatmentAppointmentId", "isEnd")
                        .stream().map(this::appointment).collect(Collectors.toList()), p));
        actions.put("treatmentAppointment/findConsultEvaluate", p -> page(table("comments"), p));

        actions.put("patientMsg/addPatientMsg", p -> {
            JsonObject a = must("appointments", "treatmentAppointmentId", p);
            must("patients", "patientId", p);
            JsonObject m = newRow("patientMsgs", "patientMsgId");
            m.addProperty("treatmentAppointmentId", str(a, "treatmentAppointmentId"));
            m.addProperty("patientId", p.get("patientId"));
            m.addProperty("word", need(p, "word"));
            m.addProperty("pics", p.getOrDefault("pics", ""));
            m.addProperty("voice", p.getOrDefault("voice", ""));
            return str(m, "patientMsgId");
        });
        actions.put("patientMsg/findPatientMsg", p -> {
            // A question as the lists read it: the appointment's type and state and the answering
            // doctor (userName, icon, hospital).
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : table("patientMsgs")) {
                JsonObject a = find("appointments", "treatmentAppointmentId", str(m, "treatmentAppointmentId"));
                JsonObject d = a == null ? null : find("doctors", "doctorId", str(a, "doctorId"));
                JsonObject c = m.deepCopy();
                for (String k : new String[]{"consultType", "isTake", "doctorId"}) c.addProperty(k, str(a, k));
                for (String k : new String[]{"userName", "icon", "hospital"}) c.addProperty(k, str(d, k));
                rows.add(c);
            }
            return page(filter(rows, p, "patientId", "consultType", "isTake"), p);
        });

        actions.put("drugProposal/findDrugProposal", p -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject r : filter(table("drugProposals"), p, "patientId", "drugProposalId", "treatmentAppointmentId")) {
                JsonObject c = r.deepCopy();
                JsonObject d = find("doctors", "doctorId", str(r, "doctorId"));
                for (String k : new String[]{"userName", "icon", "department"}) c.addProperty(k, str(d, k));
                rows.add(c);
            }
            return page(rows, p);
        });
        actions.put("drugProposal/treatmentMedicineAddShoppingCart", p -> {
            String patientId = must("patients", "patientId", p).get("patientId").getAsString();
            JsonObject proposal = find("drugProposals", "drugProposalId", need(p, "drugProposalId"));
            if (proposal == null) return "";
            List<String> ids = new ArrayList<>();
            for (JsonElement e : proposal.getAsJsonArray("treatmentMedicineList")) {
                JsonObject cart = newRow("shoppingCarts", "shoppingCartId");
                cart.addProperty("patientId", patientId);
                cart.addProperty("commodityId", str(e.getAsJsonObject(), "commodityId"));
                cart.addProperty("commodityNum", str(e.getAsJsonObject(), "commodityNum"));
                ids.add(str(cart, "shoppingCartId"));
            }
            return String.join(",", ids);
        });

        actions.put("consultOrder/findConsultOrder", p -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject o : filter(table("consultOrders"), p, "consultOrderId", "patientId")) {
                JsonObject a = find("appointments", "treatmentAppointmentId", str(o, "treatmentAppointmentId"));
                JsonObject c = withDoctor(a == null ? o : a);
                JsonObject patient = find("patients", "patientId", str(a, "patientId"));
                c = merge(c, o);
                c.addProperty("patientUserName", str(patient, "userName"));
                c.addProperty("patientIcon", str(patient, "icon"));
                c.addProperty("patientPhone", str(patient, "phone"));
                rows.add(c);
            }
            return page(rows, p);
        });
        actions.put("pay/weChatUnifiedOrder", p -> {
            JsonObject order = payable(p);
            JsonObject r = new JsonObject();
            r.addProperty("retcode", "-1");
            r.addProperty("retmsg", "2".equals(str(order, "status")) ? "订单已支付" : "未开通微信支付");
            return r;
        });
        actions.put("pay/alipayUnifiedOrder", p -> {
            JsonObject order = payable(p);
            return "app_id=local&method=alipay.trade.app.pay&out_trade_no=" + str(order, "consultOrderId")
                    + "&total_amount=" + str(order, "sumMoney") + "&subject=咨询订单";
        });

        actions.put("systemPic/findSystemPic", p -> page(filter(table("systemPics"), p, "type"), p));
        actions.put("advert/findAdvert", p -> {
            List<JsonObject> rows = filter(table("adverts"), p, "place");
            rows.sort(Comparator.comparingInt(r -> Integer.parseInt(str(r, "sortNum"))));
            JsonArray out = new JsonArray();
            rows.forEach(out::add);
            return out;
        });
        actions.put("appVersion/findAppNewestVersion", p -> filter(table("appVersions"), p, "appKind", "appType")
                .stream().max(Comparator.comparingInt(v -> Integer.parseInt(str(v, "versionCode"))))
                .orElseThrow(() -> new Fail("没有版本信息")));

        actions.put("commodityOrder/findCommodityOrderNum", p -> count("commodityOrders", p));
        actions.put("coupon/findCouponNum", p -> count("coupons", p));
        actions.put("collectDoctor/findCollectDoctorNum", p -> count("collectDoctors", p));
    }

    private String count(String table, Map<String, String> p) throws Fail {
        return String.valueOf(filter(table(table), Map.of("patientId", str(must("patients", "patientId", p), "patientId")), "patientId").size());
    }

    private JsonObject payable(Map<String, String> p) throws Fail {
        need(p, "payType");
        JsonObject order = find("consultOrders", "consultOrderId", need(p, "objectId"));
        if (order == null) throw new Fail("没有找到订单 " + p.get("objectId"));
        return order;
    }

    private static JsonObject merge(JsonObject base, JsonObject over) {
        over.entrySet().forEach(e -> base.add(e.getKey(), e.getValue().deepCopy()));
        return base;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /* ---------------------------------- HTTP ---------------------------------- */

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        try {
            if (path.endsWith("/UploadFileServlet")) {
                upload(ex, body);
            } else if (path.endsWith(".action")) {
                String[] parts = path.substring(0, path.length() - ".action".length()).split("/");
                String key = parts.length < 2 ? "" : parts[parts.length - 2] + "/" + parts[parts.length - 1];
                if (failing.contains(key)) {
                    send(ex, 500, "text/plain", "failing".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Map<String, String> p = new HashMap<>();
                parseForm(ex.getRequestURI().getRawQuery(), p);
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                    parseForm(new String(body, StandardCharsets.UTF_8), p);
                }
                answer(key, p, ex);
            } else {
                String name = path.substring(path.lastIndexOf('/') + 1);
                byte[] data = files.get(name);
                if (data == null && !name.isEmpty() && Files.isRegularFile(dir.resolve(name))) {
                    data = Files.readAllBytes(dir.resolve(name));
                }
                if (data == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, name.endsWith(".png") ? "image/png" : "application/octet-stream", data);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void answer(String key, Map<String, String> p, HttpExchange ex) throws IOException {
        JsonObject r = new JsonObject();
        Action action = actions.get(key);
        boolean signIn = key.startsWith("phone/") || key.equals("patient/login") || key.equals("patient/addPatient");
        try {
            if (action == null) throw new Fail("没有这个接口 " + key);
            if (loginsExpired && !signIn) throw new Fail(EXPIRED);
            Object data = action.run(p);
            r.addProperty("resultCode", "0");
            r.addProperty("resultMsg", "成功");
            if (data instanceof JsonElement) r.add("resultData", (JsonElement) data);
            else r.addProperty("resultData", String.valueOf(data));
        } catch (Fail f) {
            r.addProperty("resultCode", "1");
            r.addProperty("resultMsg", f.getMessage());
            r.addProperty("resultData", "");
        }
        send(ex, action == null ? 404 : 200, "application/json;charset=UTF-8", new GsonBuilder().disableHtmlEscaping().create().toJson(r).getBytes(StandardCharsets.UTF_8));
    }

    /** Keeps the multipart part "file" under a new name and answers that name in double quotes. */
    private void upload(HttpExchange ex, byte[] body) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = b < 0 ? null : "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String name = null;
        for (int start = delimiter == null ? -1 : text.indexOf(delimiter); start >= 0; ) {
            int next = text.indexOf("\r\n" + delimiter, start + delimiter.length());
            int head = text.indexOf("\r\n\r\n", start);
            if (next < 0 || head < 0 || head > next) break;
            String headers = text.substring(start, head);
            Matcher m = Pattern.compile("name=\"file\"(?:;\\s*filename=\"([^\"]*)\")?").matcher(headers);
            if (m.find()) {
                String original = m.group(1) == null ? "" : m.group(1);
                int dot = original.lastIndexOf('.');
                name = "upload" + nextId++ + (dot < 0 ? "" : original.substring(dot));
                byte[] data = new byte[next - head - 4];
                System.arraycopy(body, head + 4, data, 0, data.length);
                files.put(name, data);
                break;
            }
            start = next + 2;
        }
        String answer = name == null ? "\"\"" : "\"" + name + "\"";
        send(ex, name == null ? 400 : 200, "application/json;charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
