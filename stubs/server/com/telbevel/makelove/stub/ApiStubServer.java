// Stand-in for the app's API server, which can't be had here; written from the app's calls.
package com.telbevel.makelove.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telbevel.makelove.util.CipherUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * A stand-in for the app's API server, for tests and the start. It binds 127.0.0.1 on a free port
 * and keeps its state in memory, seeded from seed.json beside this class.
 *
 * Wire: POST /android/ with the form field {@code data} = the encrypted {"functionId", "params"};
 * the reply body is the encrypted {"status", "message", "beans"} (status "1" success, "0" a
 * refusal). HLW003 and HLW005 come as multipart/form-data with an encrypted userId. Seeded and
 * uploaded pictures, the banner page and the APK are served under /files/ (the APK with Range).
 * The cipher is the app's: AES/CBC/PKCS5Padding with CipherUtil.key and CipherUtil.iv, Base64.
 */
public final class ApiStubServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final List<String> FIELDS = List.of("userId", "phone", "password", "sex", "complete",
            "disabled", "authority", "nickname", "photo", "birthday", "address", "height", "education", "job",
            "income", "hunyin", "character", "hobby", "qq", "introduce", "expect", "beixuan", "identity",
            "education_pic");
    private static final List<String> PICTURES = List.of("photo", "identity", "education_pic");
    /** Screens (MineFrag, ReceiveInvitingFrag, SendInvitingFrag) that parse a refusal's message as the whole reply. */
    private static final Set<String> MESSAGE_IS_REPLY = Set.of("HLW004", "HLW008", "HLW009");
    private static final String[] SENT_WORDS = {"未处理", "已同意", "已拒绝"};

    private final HttpServer http;
    private final String base;
    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    /** "fromId>toId" to "0" pending, "1" agreed, "2" refused, in the order they were sent. */
    private final Map<String, String> invites = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();
    private final List<Map<String, String>> contacts = new ArrayList<>();
    private Map<String, String> banner;
    private JsonObject version;
    private int nextId;
    private int uploads;

    private record Part(String name, String filename, byte[] data) {
    }

    private interface Handler {
        void handle(HttpExchange ex) throws IOException;
    }

    private ApiStubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        seed();
        http.createContext("/android/", ex -> serve(ex, this::api));
        http.createContext("/files/", ex -> serve(ex, this::file));
    }

    public static ApiStubServer start() {
        try {
            ApiStubServer server = new ApiStubServer();
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The api base the app uses as api.url. */
    public String url() {
        return base + "android/";
    }

    public void stop() {
        http.stop(0);
    }

    /** A copy of the user's fields (password as MD5 hex, pictures as URLs), or null. */
    public synchronized Map<String, String> user(String userId) {
        Map<String, String> u = users.get(userId);
        return u == null ? null : new LinkedHashMap<>(u);
    }

    public synchronized Map<String, String> userByPhone(String phone) {
        Map<String, String> u = byPhone(phone);
        return u == null ? null : new LinkedHashMap<>(u);
    }

    /** The invitation's status ("0" pending, "1" agreed, "2" refused), or null if none was sent. */
    public synchronized String invitation(String fromId, String toId) {
        return invites.get(fromId + ">" + toId);
    }

    public synchronized List<String> feedback() {
        return new ArrayList<>(feedback);
    }

    // ---- seed -------------------------------------------------------------------------------

    private void seed() throws IOException {
        JsonObject s;
        try (InputStream in = resource("seed.json")) {
            s = JsonParser.parseReader(new InputStreamReader(in, UTF_8)).getAsJsonObject();
        }
        for (JsonElement f : s.getAsJsonArray("files")) {
            try (InputStream in = resource(f.getAsString())) {
                files.put(f.getAsString(), in.readAllBytes());
            }
        }
        for (JsonElement e : s.getAsJsonArray("users")) {
            Map<String, String> u = strings(e.getAsJsonObject());
            u.put("password", md5(u.get("password")));
            PICTURES.forEach(k -> u.computeIfPresent(k, (key, v) -> fileUrl(v)));
            add(u);
        }
        for (JsonElement e : s.getAsJsonArray("invitations")) {
            Map<String, String> i = strings(e.getAsJsonObject());
            invites.put(i.get("from") + ">" + i.get("to"), i.get("status"));
        }
        s.getAsJsonArray("contacts").forEach(e -> contacts.add(strings(e.getAsJsonObject())));
        banner = strings(s.getAsJsonObject("banner"));
        banner.put("imgurl", fileUrl(banner.get("imgurl")));
        banner.put("weburl", fileUrl(banner.get("weburl")));
        version = s.getAsJsonObject("version");
        nextId = users.keySet().stream().mapToInt(Integer::parseInt).max().orElse(10000) + 1;
    }

    private static InputStream resource(String name) throws IOException {
        InputStream in = ApiStubServer.class.getResourceAsStream(name);
        if (in == null) {
            throw new FileNotFoundException("stub data file missing: " + name);
        }
        return in;
    }

    private static Map<String, String> strings(JsonObject o) {
        Map<String, String> m = new LinkedHashMap<>();
        o.entrySet().forEach(e -> m.put(e.getKey(), e.getValue().isJsonNull() ? "" : e.getValue().getAsString()));
        return m;
    }

    private Map<String, String> add(Map<String, String> u) {
        FIELDS.forEach(k -> u.putIfAbsent(k, ""));
        u.put("complete", String.valueOf("true".equals(u.get("complete"))));
        u.put("disabled", String.valueOf("true".equals(u.get("disabled"))));
        if (u.get("authority").isEmpty()) {
            u.put("authority", "1");
        }
        users.put(u.get("userId"), u);
        return u;
    }

    private String fileUrl(String name) {
        return name == null || name.isEmpty() || name.startsWith("http") ? name : base + "files/" + name;
    }

    // ---- http -------------------------------------------------------------------------------

    private void serve(HttpExchange ex, Handler handler) {
        try {
            synchronized (this) {
                handler.handle(ex);
            }
        } catch (Exception e) {
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
            } catch (Exception ignored) {
                // headers already sent or the client went away
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        ex.getResponseBody().write(data);
    }

    private void api(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 405, "text/plain", new byte[0]);
            return;
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, Object> reply = type.startsWith("multipart/form-data") ? upload(type, body) : call(body);
        send(ex, 200, "text/plain;charset=UTF-8", encrypt(GSON.toJson(reply)).getBytes(UTF_8));
    }

    /** Files by name; honours "Range: bytes=N-" and "bytes=N-M" with 206 and Content-Range. */
    private void file(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        byte[] data = files.get(name);
        if (data == null) {
            send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
                : name.endsWith(".html") ? "text/html;charset=UTF-8"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range.trim());
        if (!m.matches()) {
            send(ex, 200, type, data);
            return;
        }
        long from = Long.parseLong(m.group(1));
        long to = m.group(2).isEmpty() ? data.length - 1 : Math.min(Long.parseLong(m.group(2)), data.length - 1);
        if (from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        send(ex, 206, type, Arrays.copyOfRange(data, (int) from, (int) to + 1));
    }

    // ---- JSON requests ----------------------------------------------------------------------

    private Map<String, Object> call(byte[] body) {
        String text = new String(body, UTF_8);
        String data = text;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && "data".equals(URLDecoder.decode(pair.substring(0, eq), UTF_8))) {
                data = URLDecoder.decode(pair.substring(eq + 1), UTF_8);
            }
        }
        String json = decrypt(data);
        String fid;
        Map<String, String> params;
        try {
            JsonObject req = JsonParser.parseString(json == null ? "" : json).getAsJsonObject();
            fid = req.has("functionId") ? req.get("functionId").getAsString() : "";
            params = req.has("params") ? strings(req.getAsJsonObject("params")) : new HashMap<>();
        } catch (RuntimeException e) {
            return refuse("请求无法解析", "");
        }
        return function(fid, params);
    }

    private Map<String, Object> function(String fid, Map<String, String> p) {
        Map<String, String> me = users.get(p.getOrDefault("userId", ""));
        Map<String, Object> refused = fid.matches("HLW00[46789]") ? account(fid, me) : null;
        if (refused != null) {
            return refused;
        }
        switch (fid) {
            case "HLW012": {
                Map<String, String> u = byPhone(p.get("phone"));
                return ok(Map.of("status", u == null ? "1" : is(u, "disabled") ? "2" : "3"));
            }
            case "HLW002":
                return register(p);
            case "HLW001": {
                Map<String, String> u = byPhone(p.get("name"));
                if (u == null || !u.get("password").equalsIgnoreCase(p.getOrDefault("password", ""))) {
                    return refuse("用户名或密码错误", "");
                }
                if (is(u, "disabled")) {
                    return refuse("帐号已禁用", "");
                }
                return ok(Map.of("userId", u.get("userId"), "authority", u.get("authority")));
            }
            case "HLW011":
                return me == null ? refuse("用户不存在，请重新登录", Map.of("hasUserId", "false"))
                        : ok(Map.of("IsComplete", me.get("complete")));
            case "HLW004":
                return ok(pick(me, "photo", "nickname", "sex", "height", "hobby", "introduce", "expect"));
            case "HLW006": {
                String other = "男".equals(me.get("sex")) ? "女" : "男";
                List<Object> list = new ArrayList<>();
                for (Map<String, String> u : users.values()) {
                    if (other.equals(u.get("sex")) && is(u, "complete") && !is(u, "disabled")) {
                        list.add(person(u, invites.containsKey(me.get("userId") + ">" + u.get("userId")) ? "1" : "0"));
                    }
                }
                return ok(page(list, p));
            }
            case "HLW007": {
                Map<String, String> to = users.get(p.getOrDefault("oppositeUserId", ""));
                if (to == null || to == me || !is(to, "complete") || is(to, "disabled")) {
                    return refuse("对方不存在", "");
                }
                invites.putIfAbsent(me.get("userId") + ">" + to.get("userId"), "0");
                return ok("");
            }
            case "HLW008":
            case "HLW009": {
                boolean received = fid.equals("HLW008");
                List<Object> list = new ArrayList<>();
                invites.forEach((key, status) -> {
                    String[] ids = key.split(">");
                    if (ids[received ? 1 : 0].equals(me.get("userId"))) {
                        Map<String, String> other = users.get(ids[received ? 0 : 1]);
                        list.add(0, person(other, received ? status : SENT_WORDS[Integer.parseInt(status)]));
                    }
                });
                return ok(page(list, p));
            }
            case "HLW010": {
                String key = p.getOrDefault("oppositeUserId", "") + ">" + p.getOrDefault("userId", "");
                if (me == null || !invites.containsKey(key)) {
                    return refuse("没有这条邀请", "");
                }
                invites.put(key, "true".equals(p.get("isAgree")) ? "1" : "2");
                return ok("");
            }
            case "HLW017": {
                Map<String, String> to = users.get(p.getOrDefault("tarId", ""));
                if (me == null) {
                    return refuse("用户不存在，请重新登录", Map.of("hasUserId", "false"));
                }
                if (to == null || !is(to, "complete")) {
                    return refuse("对方不存在", "");
                }
                String sent = invites.get(me.get("userId") + ">" + to.get("userId"));
                // ifagree: "0" not asked, "1" pending, "2" agreed (phone shown), "3" refused
                String ifagree = sent == null ? "0" : String.valueOf(Integer.parseInt(sent) + 1);
                Map<String, Object> d = pick(to, "photo", "nickname", "birth=birthday", "sex", "xueli=education",
                        "height", "beixuan", "job", "shouru=income", "hunyin", "address", "hobby",
                        "charactor=character", "introduce", "expect");
                d.put("ifagree", ifagree);
                if ("2".equals(ifagree)) {
                    d.put("phone", to.get("phone"));
                }
                return ok(d);
            }
            case "HLW018":
                return ok(banner);
            case "HLW019":
                return ok(contacts);
            case "HLW013": {
                int latest = version.get("versionCode").getAsInt();
                int sent;
                try {
                    sent = Integer.parseInt(p.getOrDefault("versionCode", "").trim());
                } catch (NumberFormatException e) {
                    sent = 0;
                }
                List<String> log = new ArrayList<>();
                version.getAsJsonArray("changeLog").forEach(e -> log.add(e.getAsString()));
                return ok(Map.of("needToUpdate", sent >= latest ? "0" : version.get("type").getAsString(),
                        "changeLog", String.join(";", log),
                        "downloadUrl", fileUrl(version.get("apk").getAsString()),
                        "versionName", version.get("versionName").getAsString()));
            }
            case "HLW014": {
                if (me == null) {
                    return refuse("用户不存在，请重新登录", Map.of("hasUserId", "false"));
                }
                String next = p.getOrDefault("newPass", "");
                if (!me.get("password").equalsIgnoreCase(p.getOrDefault("currentPass", ""))) {
                    return ok(Map.of("ifModSucc", "0", "failReason", "原密码错误"));
                }
                if (next.isEmpty()) {
                    return ok(Map.of("ifModSucc", "0", "failReason", "新密码不能为空"));
                }
                me.put("password", next.toLowerCase());
                return ok(Map.of("ifModSucc", "1"));
            }
            case "HLW015": {
                String content = p.getOrDefault("content", "").trim();
                if (content.isEmpty()) {
                    return refuse("反馈内容不能为空", "");
                }
                feedback.add(content);
                return ok("");
            }
            default:
                return refuse("不支持的功能: " + fid, "");
        }
    }

    private Map<String, Object> register(Map<String, String> p) {
        String phone = p.getOrDefault("phone", "").trim();
        String password = p.getOrDefault("password", "").toLowerCase();
        if (phone.isEmpty() || password.isEmpty()) {
            return refuse("手机号和密码不能为空", "");
        }
        Map<String, String> u = byPhone(phone);
        if ("1".equals(p.get("isForget"))) {
            if (u == null) {
                return refuse("该手机号未注册", "");
            }
            if (is(u, "disabled")) {
                return refuse("帐号已禁用", "");
            }
            u.put("password", password);
        } else {
            if (u != null) {
                return refuse("该手机号已注册", "");
            }
            Map<String, String> fresh = new LinkedHashMap<>();
            fresh.put("userId", String.valueOf(nextId++));
            fresh.put("phone", phone);
            fresh.put("password", password);
            u = add(fresh);
        }
        return ok(Map.of("userId", u.get("userId")));
    }

    /** Refuses an unknown or incomplete caller with the beans the screens read. */
    private Map<String, Object> account(String fid, Map<String, String> u) {
        Map<String, Object> r = u == null ? refuse("用户不存在，请重新登录", Map.of("hasUserId", "false"))
                : !is(u, "complete") ? refuse("请先完善个人资料", Map.of("hasComplete", "false")) : null;
        if (r != null && MESSAGE_IS_REPLY.contains(fid)) {
            r.put("message", GSON.toJson(r));
        }
        return r;
    }

    private static Map<String, Object> person(Map<String, String> u, String status) {
        Map<String, Object> m = pick(u, "userId", "photo", "nickname", "address", "education", "birthday",
                "expect", "introduce");
        m.put("status", status);
        return m;
    }

    /** The named fields of a user; "out=in" renames. */
    private static Map<String, Object> pick(Map<String, String> u, String... names) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String n : names) {
            String[] kv = n.split("=");
            m.put(kv[0], u.getOrDefault(kv[kv.length - 1], ""));
        }
        return m;
    }

    /** Page numbers start at 1, as the fragments send them. */
    private static List<Object> page(List<Object> all, Map<String, String> p) {
        int size = Math.max(1, number(p.get("pageSize"), 10));
        int from = (Math.max(1, number(p.get("page"), 1)) - 1) * size;
        return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + size));
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private Map<String, String> byPhone(String phone) {
        return users.values().stream().filter(u -> u.get("phone").equals(phone == null ? "" : phone.trim()))
                .findFirst().orElse(null);
    }

    private static boolean is(Map<String, String> u, String flag) {
        return "true".equals(u.get(flag));
    }

    private static Map<String, Object> ok(Object beans) {
        return reply("1", "成功", beans);
    }

    private static Map<String, Object> refuse(String message, Object beans) {
        return reply("0", message, beans);
    }

    private static Map<String, Object> reply(String status, String message, Object beans) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", status);
        r.put("message", message);
        r.put("beans", beans);
        return r;
    }

    // ---- uploads (HLW003, HLW005) -----------------------------------------------------------

    private Map<String, Object> upload(String type, byte[] body) {
        List<Part> parts = multipart(type, body);
        Map<String, String> f = new HashMap<>();
        parts.stream().filter(part -> part.filename() == null).forEach(part -> f.put(part.name(), new String(part.data(), UTF_8)));
        String fid = f.getOrDefault("functionId", "");
        String rawId = f.getOrDefault("userId", "").trim();
        String userId = decrypt(rawId);
        Map<String, String> me = users.get(userId == null ? rawId : userId.trim());
        boolean profile = fid.equals("HLW003");
        if (!profile && !fid.equals("HLW005")) {
            return refuse("不支持的功能: " + fid, "");
        }
        if (me == null) {
            return refuse("用户不存在，请重新登录", "");
        }
        boolean hasPic = parts.stream().anyMatch(part -> part.name().equals("pic") && part.data().length > 0);
        if (profile && (f.getOrDefault("nickname", "").isEmpty() || f.getOrDefault("sex", "").isEmpty() || !hasPic)) {
            return refuse("请填写完整资料并上传头像", "");
        }
        List<String> keys = profile ? List.of("nickname", "birthday", "sex", "address", "height", "education", "job",
                "income", "hunyin", "character", "hobby", "qq", "expect")
                : List.of("nickname", "sex", "height", "hobby", "introduce", "expect");
        keys.stream().filter(f::containsKey).forEach(k -> me.put(k, f.get(k)));
        if (profile && f.containsKey("intro")) {
            me.put("introduce", f.get("intro"));
        }
        for (Part part : parts) {
            String field = part.name().equals("pic") ? "photo" : part.name();
            if (part.filename() != null && part.data().length > 0 && PICTURES.contains(field)) {
                String ext = part.filename().contains(".") ? part.filename().substring(part.filename().lastIndexOf('.')) : ".jpg";
                String name = "u" + me.get("userId") + "-" + (++uploads) + "-" + part.name() + ext;
                files.put(name, part.data());
                me.put(field, fileUrl(name));
            }
        }
        if (profile) {
            me.put("complete", "true");
        }
        return reply("1", "保存成功", "");
    }

    private static List<Part> multipart(String type, byte[] body) {
        List<Part> parts = new ArrayList<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!b.find()) {
            return parts;
        }
        byte[] delimiter = ("--" + b.group(1)).getBytes(ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            int next = indexOf(body, delimiter, start);
            if (next < 0 || (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')) {
                break;
            }
            int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), start);
            if (headEnd >= 0 && headEnd + 4 <= end) {
                String head = new String(body, start, headEnd - start, UTF_8);
                String name = attribute(head, "name");
                if (name != null) {
                    parts.add(new Part(name, attribute(head, "filename"), Arrays.copyOfRange(body, headEnd + 4, end)));
                }
            }
            at = next;
        }
        return parts;
    }

    private static String attribute(String head, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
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

    // ---- cipher and digest ------------------------------------------------------------------

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(CipherUtil.key.getBytes(UTF_8), "AES"),
                new IvParameterSpec(CipherUtil.iv.getBytes(UTF_8)));
        return c;
    }

    static String encrypt(String text) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The plain text, or null when the text does not decrypt. */
    static String decrypt(String text) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(text)), UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    /** Lowercase MD5 hex, as the app's util/Digest gives it. */
    static String md5(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
