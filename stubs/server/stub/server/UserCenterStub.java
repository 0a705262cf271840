/*
 * Stand-in of the user centre (http://login.usercenter.example, com.zendevan.config.net.ApiConfig):
 * keeps users, SMS/e-mail codes, image captchas, PHPSESSID sessions and login cookies in memory and
 * answers {code, msg, data} from what it is sent. A login answers data.I, the login cookie
 * ("u=<id>&m=<300 no password | 200>&t=<time>&k=<random>", sent back as "Cookie: I=..."); the user
 * routes know the user by that cookie. There is no SMS or mail gateway: each code it issues is
 * printed and kept (lastSmsCode / lastEmailCode / lastCaptcha). Passwords come as AesCrypto's
 * cipher text (CryptoUtils.encode), decrypted here with the same key.
 */
package stub.server;

import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public final class UserCenterStub {

    static final String HOST = "login.usercenter.example";

    /** A phone needs an image captcha for its SMS codes once this many were sent to it. */
    static final int SMS_SENDS_WITHOUT_CAPTCHA = 2;
    /** An account needs an image captcha for password login after this many wrong passwords. */
    static final int PASSWORD_FAILURES_WITHOUT_CAPTCHA = 1;

    private static UserCenterStub current;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> logins = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Integer> smsSends = new HashMap<>();
    private final Map<String, String> emailCodes = new HashMap<>();
    private final Map<String, Integer> passwordFailures = new HashMap<>();
    private String lastCaptcha;
    private int nextId = 10001;

    static final class User {
        int id;
        String phone = "", username = "", email = "", name = "", password, pendingPhone;
        int emailStatus;
        byte[] avatar;
    }

    static void register(StubServer server) {
        final UserCenterStub stub = new UserCenterStub();
        current = stub;
        server.route(HOST, call -> {
            synchronized (stub) {
                call.setHeader("Content-Type", call.path.equals("/captcha/image") ? "image/png" : "application/json;charset=utf-8");
                return stub.handle(call);
            }
        });
    }

    /** The SMS code last issued for a phone (the stand-in has no SMS gateway). */
    public static synchronized String lastSmsCode(String phone) {
        return current == null ? null : current.smsCodes.get(phone);
    }

    public static synchronized String lastEmailCode(String email) {
        return current == null ? null : current.emailCodes.get(email);
    }

    /** The avatar last uploaded by the user of that phone (null: none). */
    public static synchronized byte[] avatarOf(String phone) {
        User user = current == null ? null : current.find(phone);
        return user == null ? null : user.avatar;
    }

    /** The id of the user logged in with that login cookie ("I=" + data.I, as the SDK keeps it), or null: the portal asks it. */
    static Integer userIdOf(String cookie) {
        UserCenterStub stub = current;
        synchronized (stub) {
            User user = cookie == null ? null : stub.logins.get(cookie.replaceFirst("^I=", ""));
            return user == null ? null : user.id;
        }
    }

    /** Logs the user of that phone in, registering it first, as an SMS login does: its login cookie as the SDK keeps it. */
    public static String login(String phone) {
        UserCenterStub stub = current;
        synchronized (stub) {
            User user = stub.find(phone);
            if (user == null) {
                user = stub.newUser(phone);
                user.phone = user.username = phone;
            }
            return "I=" + stub.issue(user);
        }
    }

    /** The text of the image captcha last served. */
    public static synchronized String lastCaptcha() {
        return current == null ? null : current.lastCaptcha;
    }

    private Object handle(StubServer.Call call) throws Exception {
        String path = call.path;
        String session = session(call);
        User user = logins.get(cookie(call, "I"));
        String phone = call.param("phone");
        switch (path) {
            case "/captcha/image":
                return captchaImage(session);
            case "/captcha/check":
                return captchaOk(call, session) ? reply(200, "验证通过", null) : reply(304, "图片验证码错误", null);
            case "/phone/status":
                return reply(200, "", data("status", find(phone) != null ? "1" : "0"));
            case "/phone/captchaCheck":
                return count(smsSends, phone) >= SMS_SENDS_WITHOUT_CAPTCHA
                        ? reply(200, "请输入图片验证码", null) : reply(201, "无需图片验证码", null);
            case "/sms/send/login":
            case "/sms/send/reg":
            case "/sms/send/common":
                if (count(smsSends, phone) >= SMS_SENDS_WITHOUT_CAPTCHA && !captchaOk(call, session)) {
                    return reply(304, "图片验证码错误", null);
                }
                sendSms(phone);
                return reply(200, "验证码已发送", null);
            case "/phone/login":
            case "/sms/login":
            case "/phone/reg":
            case "/sms/reg":
            case "/phone/regWithPassword":
                return smsLogin(call, path, phone);
            case "/password/login":
                return passwordLogin(call, session);
            case "/user/thirdParty":
                String key = "third:" + call.param("info") + ":" + call.param("name");
                User third = users.get(key);
                if (third == null) {
                    third = newUser(key);
                    third.username = third.name = call.param("name");
                }
                return login(third, "登录成功");
            case "/qr/login":
                User scanned = users.get("qr:" + call.param("code"));
                return scanned == null ? reply(301, "二维码已失效", null) : reply(200, "登录成功", data("I", issue(scanned)));
            default:
                break;
        }
        if (user == null) {
            return reply(401, "请重新登录", null);
        }
        switch (path) {
            case "/user/info":
            case "/user/account":
            case "/user/project":
                return reply(200, "", info(user));
            case "/user/logout":
                logins.remove(cookie(call, "I"));
                return reply(200, "已退出登录", new JSONObject());
            case "/user/avatar":
                byte[] avatar = call.files.get("file");
                if (avatar == null || avatar.length == 0) {
                    return reply(301, "头像文件为空", null);
                }
                user.avatar = avatar;
                return reply(200, "上传头像成功", null);
            case "/qr/info":
                String code = Long.toHexString(random.nextLong());
                users.put("qr:" + code, user);
                return reply(200, "", data("url", "http://" + HOST + "/qr/page?code=" + code));
            case "/password/set":
                user.password = call.param("password");
                return login(user, "密码设置成功");
            case "/password/change":
                if (user.password == null || !user.password.equals(call.param("old_password"))) {
                    return reply(301, "旧密码错误", null);
                }
                user.password = call.param("password");
                return login(user, "密码修改成功");
            case "/sms/verify":
                return codeOk(smsCodes, user.phone, call) ? reply(200, "验证通过", null) : reply(302, "短信验证码错误", null);
            case "/bind/phone/code":
                User owner = find(phone);
                if (owner != null && owner != user) {
                    return reply(303, "该手机号已被其他账号绑定", null);
                }
                user.pendingPhone = phone;
                sendSms(phone);
                return reply(200, "验证码已发送", null);
            case "/bind/phone/verify":
                if (user.pendingPhone == null || !codeOk(smsCodes, user.pendingPhone, call)) {
                    return reply(302, "短信验证码错误", null);
                }
                user.phone = user.pendingPhone;
                return reply(200, "绑定手机成功", info(user));
            case "/bind/phone/change":
            case "/bind/phone/unbind":
                if (!codeOk(smsCodes, phone, call)) {
                    return reply(302, "短信验证码错误", null);
                }
                if (path.endsWith("unbind")) {
                    if (!phone.equals(user.phone)) {
                        return reply(303, "该手机号未绑定当前账号", null);
                    }
                    user.phone = "";
                } else {
                    user.phone = phone;
                }
                return reply(200, "修改成功", info(user));
            case "/bind/email/phoneChange":
            case "/bind/email/phoneBind":
                return codeOk(smsCodes, phone, call) ? reply(200, "验证通过", null) : reply(302, "短信验证码错误", null);
            case "/bind/email/code":
                String email = call.param("email");
                String emailCode = String.format("%06d", random.nextInt(1000000));
                emailCodes.put(email, emailCode);
                System.out.println("[user centre] mail to " + email + ": " + emailCode);
                return reply(200, "验证码已发送到邮箱", null);
            case "/bind/email/check":
                return codeOk(emailCodes, call.param("email"), call) ? reply(200, "验证通过", null) : reply(302, "邮箱验证码错误", null);
            case "/bind/email/verify":
            case "/bind/email/change":
                if (!codeOk(emailCodes, call.param("email"), call)) {
                    return reply(302, "邮箱验证码错误", null);
                }
                user.email = call.param("email");
                user.emailStatus = 1;
                return reply(200, "绑定邮箱成功", info(user));
            default:
                call.status = 404;
                return reply(404, "unknown " + path, null);
        }
    }

    private Object smsLogin(StubServer.Call call, String path, String phone) {
        if (!codeOk(smsCodes, phone, call)) {
            return reply(302, "短信验证码错误", null);
        }
        User user = find(phone);
        boolean register = path.contains("reg");
        if (user == null && path.equals("/phone/login")) {
            return reply(301, "该手机号未注册", null);
        }
        if (user != null && path.equals("/phone/regWithPassword")) {
            return reply(303, "该手机号已注册", null);
        }
        if (user == null) {
            user = newUser(phone);
            user.phone = phone;
            user.username = phone;
            user.password = call.param("password");
        }
        smsCodes.remove(phone);
        return login(user, register ? "注册成功" : "登录成功");
    }

    private Object passwordLogin(StubServer.Call call, String session) {
        String account = call.param("username");
        if (count(passwordFailures, account) > PASSWORD_FAILURES_WITHOUT_CAPTCHA && !captchaOk(call, session)) {
            return reply(304, "请输入正确的图片验证码", null);
        }
        User user = find(account);
        String password = decrypt(call.param("password"));
        if (user == null || user.password == null || !user.password.equals(password)) {
            passwordFailures.put(account, count(passwordFailures, account) + 1);
            return count(passwordFailures, account) > PASSWORD_FAILURES_WITHOUT_CAPTCHA
                    ? reply(304, "账号或密码错误，请输入图片验证码", null) : reply(301, "账号或密码错误", null);
        }
        passwordFailures.remove(account);
        return login(user, "登录成功");
    }

    private String login(User user, String msg) {
        JSONObject data = data("I", issue(user));
        data.put("userInfo", info(user).toJSONString());
        return reply(200, msg, data);
    }

    private String issue(User user) {
        String token = "u=" + user.id + "&m=" + (user.password == null ? 300 : 200) + "&t="
                + System.currentTimeMillis() / 1000 + "&k=" + Long.toHexString(random.nextLong());
        logins.put(token, user);
        return token;
    }

    private User newUser(String key) {
        User user = new User();
        user.id = nextId++;
        users.put(key, user);
        return user;
    }

    /** The user whose phone, user name or e-mail is account. */
    private User find(String account) {
        if (account == null || account.isEmpty()) {
            return null;
        }
        for (User user : users.values()) {
            if (account.equals(user.phone) || account.equals(user.username) || account.equals(user.email)) {
                return user;
            }
        }
        return null;
    }

    private static JSONObject info(User user) {
        JSONObject info = new JSONObject();
        info.put("id", user.id);
        info.put("uid", String.valueOf(user.id));
        info.put("username", user.username);
        info.put("name", user.name);
        info.put("phone", user.phone);
        info.put("email", user.email);
        info.put("email_status", user.emailStatus);
        return info;
    }

    private void sendSms(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        smsSends.put(phone, count(smsSends, phone) + 1);
        System.out.println("[user centre] SMS to " + phone + ": " + code);
    }

    private static boolean codeOk(Map<String, String> codes, String to, StubServer.Call call) {
        String code = to == null ? null : codes.get(to);
        return code != null && code.equals(call.param("code"));
    }

    /** The session's captcha matches the "captcha" sent; a captcha is good for one try. */
    private boolean captchaOk(StubServer.Call call, String session) {
        String expected = captchas.remove(session);
        return expected != null && expected.equalsIgnoreCase(call.param("captcha"));
    }

    private byte[] captchaImage(String session) throws Exception {
        String chars = "ABCDEFGHJKMNPQRSTUVWXYZ23456789";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            text.append(chars.charAt(random.nextInt(chars.length())));
        }
        captchas.put(session, text.toString());
        lastCaptcha = text.toString();
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        try {
            g.setColor(Color.DARK_GRAY);
            g.setFont(g.getFont().deriveFont(24f));
            g.drawString(text.toString(), 16, 30);
        } catch (Throwable noFonts) {
            System.out.println("[user centre] captcha " + text);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** The PHPSESSID sent, or a new one; every answer sets it. */
    private String session(StubServer.Call call) {
        String session = cookie(call, "PHPSESSID");
        if (session == null) {
            session = Long.toHexString(random.nextLong());
        }
        call.setHeader("Set-Cookie", "PHPSESSID=" + session);
        return session;
    }

    private static String cookie(StubServer.Call call, String name) {
        String header = call.header("Cookie");
        if (header == null) {
            return null;
        }
        for (String part : header.split(";\\s*")) {
            if (part.startsWith(name + "=")) {
                return part.substring(name.length() + 1);
            }
        }
        return null;
    }

    private static int count(Map<String, Integer> counts, String key) {
        Integer n = key == null ? null : counts.get(key);
        return n == null ? 0 : n;
    }

    private static JSONObject data(String key, Object value) {
        JSONObject data = new JSONObject();
        data.put(key, value);
        return data;
    }

    private static String reply(int code, String msg, JSONObject data) {
        JSONObject reply = new JSONObject();
        reply.put("code", code);
        reply.put("msg", msg);
        reply.put("data", data == null ? "" : data);
        return reply.toJSONString();
    }

    /** AesCrypto's decryption (same key, mode and encoding as com.zendevan.util.AesCrypto). */
    static String decrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec("zdv-usercenter-k".getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec("zdv-usercenter-v".getBytes(StandardCharsets.UTF_8)));
            return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
