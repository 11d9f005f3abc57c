/*
 * Stand-in for the cloud's user API (a small working replacement written for this project, not the
 * vendor's server): accounts, passwords, SMS tokens and codes, WeChat binding and avatars, all kept
 * in memory. The "SMS" with a code is written to the log and kept for lastSms(phone).
 * Paths: /user/login, /user/register, /user/cktel, /user/gttk, /user/sdcode, /user/ckcode,
 * /user/rstpsw, /user/wxlogin, /user/wxbind, /user/images (multipart) and GET /user/avatar/<id>.jpg.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class UserApi {

    static class User {
        String name, tel, pwd, id, icon = "", wxid;
    }

    private static final Map<String, User> users = new ConcurrentHashMap<>();      // by phone
    private static final Set<String> smsTokens = ConcurrentHashMap.newKeySet();     // from gttk
    private static final Map<String, String[]> wxTokens = new ConcurrentHashMap<>(); // token -> {wxid, nick}
    private static final Map<String, String> codes = new ConcurrentHashMap<>();     // phone/st -> code
    private static final Map<String, String> checked = new ConcurrentHashMap<>();   // token -> phone (ckcode)
    private static final Map<String, String> sms = new ConcurrentHashMap<>();       // phone -> last SMS
    private static final Map<String, byte[]> avatars = new ConcurrentHashMap<>();   // user id -> image
    private static final AtomicInteger ids = new AtomicInteger(1000);
    private static final SecureRandom random = new SecureRandom();

    public static void register(CloudServer server) {
        server.route("/user/login", UserApi::login);
        server.route("/user/register", UserApi::register);
        server.route("/user/cktel", ex -> ok(ex, users.containsKey(param(ex, "ut")), "phone not registered"));
        server.route("/user/gttk", UserApi::gttk);
        server.route("/user/sdcode", UserApi::sdcode);
        server.route("/user/ckcode", UserApi::ckcode);
        server.route("/user/rstpsw", UserApi::rstpsw);
        server.route("/user/wxlogin", UserApi::wxlogin);
        server.route("/user/wxbind", UserApi::wxbind);
        server.route("/user/images", UserApi::images);
        server.route("/user/avatar/", UserApi::avatar);
    }

    /** The text of the last "SMS" sent to phone, or null. */
    public static String lastSms(String phone) {
        return sms.get(phone);
    }

    /** The avatar stored for the account of phone, or null. */
    public static byte[] avatar(String phone) {
        User user = users.get(phone);
        return user == null ? null : avatars.get(user.id);
    }

    /** The account of phone, or null. */
    static User byPhone(String phone) {
        return phone == null ? null : users.get(phone);
    }

    /** The account whose id (the "id" login answers) is id, or null. */
    static User byId(String id) {
        for (User user : users.values()) {
            if (user.id.equals(id)) {
                return user;
            }
        }
        return null;
    }

    private static void login(HttpExchange ex) throws IOException {
        Map<String, String> p = CloudServer.params(ex);
        User user = users.get(String.valueOf(p.get("ut")));
        String pw = String.valueOf(p.get("pw"));
        if (user == null) {
            fail(ex, "phone not registered");
        } else if ("dynamicpsw".equals(p.get("pt"))) {
            if (pw.equals(codes.remove(user.tel + "/dynamicpsw"))) {
                data(ex, user);
            } else {
                fail(ex, "wrong verification code");
            }
        } else if (pw.equals(user.pwd)) {
            data(ex, user);
        } else {
            fail(ex, "wrong password");
        }
    }

    private static void register(HttpExchange ex) throws IOException {
        Map<String, String> p = CloudServer.params(ex);
        String tel = p.get("ut");
        String pw = p.get("pw");
        if (!smsTokens.contains(String.valueOf(p.get("tk")))) {
            fail(ex, "token invalid");
        } else if (tel == null || p.get("cc") == null || !p.get("cc").equals(codes.get(tel + "/register"))) {
            fail(ex, "wrong verification code");
        } else if (pw == null || pw.isEmpty()) {
            fail(ex, "password empty");
        } else {
            User user = new User();
            user.tel = tel;
            user.name = tel;
            user.pwd = pw;
            user.id = String.valueOf(ids.incrementAndGet());
            if (users.putIfAbsent(tel, user) != null) {
                fail(ex, "phone already registered");
                return;
            }
            codes.remove(tel + "/register");
            data(ex, user);
        }
    }

    /** Token for sending codes; sign must be MD5("A" + yyyyMMdd + t), t in Unix seconds. */
    private static void gttk(HttpExchange ex) throws IOException {
        Map<String, String> p = CloudServer.params(ex);
        String t = String.valueOf(p.get("t"));
        String expected;
        try {
            expected = md5("A" + new SimpleDateFormat("yyyyMMdd").format(new Date(Long.parseLong(t) * 1000)) + t);
        } catch (NumberFormatException e) {
            expected = null;
        }
        if (expected != null && expected.equalsIgnoreCase(p.get("sign"))) {
            String token = newToken();
            smsTokens.add(token);
            CloudServer.json(ex, "{\"ok\":\"1\",\"token\":" + q(token) + "}");
        } else {
            fail(ex, "sign error");
        }
    }

    private static void sdcode(HttpExchange ex) throws IOException {
        Map<String, String> p = CloudServer.params(ex);
        String tel = p.get("ut");
        String st = String.valueOf(p.get("st"));
        String tk = String.valueOf(p.get("tk"));
        String refusal = null;
        if (tel == null || tel.isEmpty()) {
            refusal = "phone empty";
        } else if (st.equals("register")) {
            refusal = !smsTokens.contains(tk) ? "token invalid" : users.containsKey(tel) ? "phone already registered" : null;
        } else if (st.equals("resetpsw")) {
            refusal = !smsTokens.contains(tk) ? "token invalid" : !users.containsKey(tel) ? "phone not registered" : null;
        } else if (st.equals("dynamicpsw")) {
            refusal = !users.containsKey(tel) ? "phone not registered" : null;
        } else if (st.equals("code")) {
            refusal = !wxTokens.containsKey(tk) ? "token invalid" : null;
        } else {
            refusal = "unknown st";
        }
        if (refusal != null) {
            fail(ex, refusal);
            return;
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(tel + "/" + st, code);
        String text = "Your verification code is " + code;
        sms.put(tel, text);
        System.out.println("cloud stand-in SMS to " + tel + ": " + text);
        CloudServer.json(ex, "{\"ok\":\"1\"}");
    }

    private static void ckcode(HttpExchange ex) throws IOException {
        Map<String, String> p = CloudServer.params(ex);
        String tel = String.valueOf(p.get("ut"));
        String tk = String.valueOf(p.get("tk"));
        boolean good = smsTokens.contains(tk) && String.valueOf(p.get("cc")).equals(codes.get(tel + "/resetpsw"));
        if (good) {
            checked.put(tk, tel);
        }
        ok(ex, good, "wrong verification code");
    }

    private static void rstpsw(HttpExchange ex) throws IOException {
        Map<String, String> p = CloudServer.params(ex);
        String tel = checked.get(String.valueOf(p.get("tk")));
        String npw = p.get("npw");
        boolean good = tel != null && users.containsKey(tel) && npw != null && !npw.isEmpty()
                && String.valueOf(p.get("cc")).equals(codes.get(tel + "/resetpsw"));
        if (good) {
            users.get(tel).pwd = npw;
            codes.remove(tel + "/resetpsw");
            checked.remove(p.get("tk"));
        }
        ok(ex, good, "reset refused");
    }

    /** A bound WeChat id logs in; an unknown one gets a token for wxbind (ok "0"). */
    private static void wxlogin(HttpExchange ex) throws IOException {
        Map<String, String> p = CloudServer.params(ex);
        String wxid = String.valueOf(p.get("wxid"));
        for (User user : users.values()) {
            if (wxid.equals(user.wxid)) {
                data(ex, user);
                return;
            }
        }
        String token = newToken();
        wxTokens.put(token, new String[]{wxid, String.valueOf(p.get("wxnn"))});
        CloudServer.json(ex, "{\"ok\":\"0\",\"token\":" + q(token) + "}");
    }

    private static void wxbind(HttpExchange ex) throws IOException {
        Map<String, String> p = CloudServer.params(ex);
        String tel = p.get("ut");
        String[] wx = wxTokens.get(String.valueOf(p.get("tk")));
        if (wx == null || tel == null || !String.valueOf(p.get("cc")).equals(codes.get(tel + "/code"))) {
            fail(ex, "wrong verification code");
            return;
        }
        User fresh = new User();
        fresh.tel = tel;
        fresh.name = wx[1];
        fresh.id = String.valueOf(ids.incrementAndGet());
        User user = users.computeIfAbsent(tel, k -> fresh);
        user.wxid = wx[0];
        codes.remove(tel + "/code");
        wxTokens.remove(p.get("tk"));
        data(ex, user);
    }

    /** Multipart ut + img: stores the image as the user's avatar and points icon at it. */
    private static void images(HttpExchange ex) throws IOException {
        Map<String, byte[]> parts = multipart(ex);
        User user = parts.get("ut") == null ? null : users.get(new String(parts.get("ut"), StandardCharsets.UTF_8));
        if (user == null || parts.get("img") == null) {
            fail(ex, "upload refused");
            return;
        }
        avatars.put(user.id, parts.get("img"));
        System.out.println("cloud stand-in stored the avatar of " + user.tel + ": " + parts.get("img").length + " bytes");
        user.icon = "http://" + ex.getRequestHeaders().getFirst("Host") + "/user/avatar/" + user.id + ".jpg";
        CloudServer.json(ex, "{\"ok\":\"1\",\"data\":{\"icon\":" + q(user.icon) + "}}");
    }

    private static void avatar(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/user/avatar/".length());
        byte[] image = avatars.get(name.replace(".jpg", ""));
        if (image == null) {
            CloudServer.send(ex, 404, "text/plain", "no such avatar".getBytes(StandardCharsets.UTF_8));
        } else {
            CloudServer.send(ex, 200, "image/jpeg", image);
        }
    }

    /** The parts of a multipart/form-data body by name. */
    public static Map<String, byte[]> multipart(HttpExchange ex) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        // ISO-8859-1 maps every byte to one char and back, so file bytes survive the split.
        String body = new String(CloudServer.body(ex), StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + type.substring(at + 9).replace("\"", ""), -1)) {
            int headEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headEnd < 0 || nameAt < 0 || nameAt > headEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String content = part.substring(headEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            parts.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static String param(HttpExchange ex, String name) throws IOException {
        return String.valueOf(CloudServer.params(ex).get(name));
    }

    private static void data(HttpExchange ex, User user) throws IOException {
        CloudServer.json(ex, "{\"ok\":\"1\",\"data\":{\"name\":" + q(user.name) + ",\"tel\":" + q(user.tel)
                + ",\"icon\":" + q(user.icon) + ",\"id\":" + q(user.id) + "}}");
    }

    private static void ok(HttpExchange ex, boolean good, String refusal) throws IOException {
        if (good) {
            CloudServer.json(ex, "{\"ok\":\"1\"}");
        } else {
            fail(ex, refusal);
        }
    }

    private static void fail(HttpExchange ex, String msg) throws IOException {
        CloudServer.json(ex, "{\"ok\":\"0\",\"msg\":" + q(msg) + "}");
    }

    private static String newToken() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** A JSON string literal; non-ASCII characters are sent as \\uXXXX escapes. */
    static String q(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : String.valueOf(s).toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }
}
