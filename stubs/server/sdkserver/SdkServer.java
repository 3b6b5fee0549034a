package sdkserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Stand-in for the game's SDK server (not rebuilt here): HTTPS on 127.0.0.1:443 inside the test
 * JVM, for the hidden host that stubs/hosts maps to this machine. It speaks HttpClient's protocol
 * (form field "data" = Base64 JSON; answer = Base64 JSON with errorCode and errorMessage), keeps
 * apps, users, mailed codes, orders, roles and push tokens in memory and computes every answer
 * from the request. It cannot check "sign", whose salt is hidden. The mailbox stands for the mail
 * service: a test or run reads the codes it would have mailed.
 */
public class SdkServer {
    public static final String HOST = "t92YuUWbhdWevpGc15iblB3b";
    public static final String APP_ID = "game01";
    public static final String APP_KEY = "k9Gx2Lm4";

    private static SdkServer instance;

    /** appid to the app's key and AppInfo fields. */
    public final Map<String, Map<String, Object>> apps = new HashMap<>();
    /** goodsId to price, unit and the pay method (czmethod) the server answers for it. */
    public final Map<String, Map<String, Object>> goods = new HashMap<>();
    public final Map<String, User> users = new LinkedHashMap<>();
    /** e-mail to the last code mailed to it. */
    public final Map<String, String> mailbox = new HashMap<>();
    public final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
    /** userId to the last role reported. */
    public final Map<String, Map<String, String>> roles = new HashMap<>();
    public final List<Map<String, String>> pushTokens = new ArrayList<>();
    /** Paths in the order they were asked for. */
    public final List<String> requests = new ArrayList<>();
    /** How many coming guest registrations find their e-mail just taken by another device. */
    public int guestEmailsTaken;
    /** While down, the server drops every connection without an answer, as in an outage. */
    public volatile boolean down;

    private final Gson gson = new Gson();
    private final Random random = new Random();

    public static class User {
        public String userId;
        public String email;
        public String password;
        public String token;
        public String resetPwdToken;
        public int status;
    }

    /** Starts the server once for this JVM and trusts its certificate; later calls return it. */
    public static synchronized SdkServer start() throws Exception {
        if (instance == null) {
            instance = new SdkServer();
            instance.reset();
            instance.listen();
        }
        return instance;
    }

    /** Forgets every account, order and request, and lists the default app and goods again. */
    public synchronized void reset() {
        apps.clear();
        goods.clear();
        users.clear();
        mailbox.clear();
        orders.clear();
        roles.clear();
        pushTokens.clear();
        requests.clear();
        guestEmailsTaken = 0;
        down = false;
        Map<String, Object> app = new HashMap<>();
        app.put("appkey", APP_KEY);
        app.put("assativeOpen", 1);
        app.put("czmethods", new int[]{18});
        app.put("enableMultiGuestAccount", 3);
        app.put("storeStatus", 1);
        app.put("supportMail", "support@game01.com");
        app.put("tpOpen", 0);
        app.put("website", "https://game01.com");
        app.put("language", "en");
        apps.put(APP_ID, app);
        addGoods("gem_100", 0.99f, 18);
        addGoods("gem_500", 4.99f, 9);
        addGoods("gem_1000", 9.99f, 17);
    }

    private void addGoods(String goodsId, float price, int czmethod) {
        Map<String, Object> item = new HashMap<>();
        item.put("price", price);
        item.put("unit", "USD");
        item.put("czmethod", String.valueOf(czmethod));
        goods.put(goodsId, item);
    }

    private void listen() throws Exception {
        HeldCertificate certificate = new HeldCertificate.Builder()
                .addSubjectAlternativeName(HOST)
                .addSubjectAlternativeName("localhost")
                .build();
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry("sdkserver", certificate.certificate());
        File file = File.createTempFile("sdkserver", ".p12");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            trustStore.store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder()
                .heldCertificate(certificate)
                .build();
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverCertificates.sslContext()));
        server.setExecutor(Executors.newFixedThreadPool(2));
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (down) {
            exchange.close();
            return;
        }
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "text/plain";
        synchronized (this) {
            requests.add(path);
        }
        if (path.startsWith("/static/google2/")) {
            body = placeholder(path);
            type = "image/png";
        } else if (path.equals("/policy.html")) {
            body = "<html><body><h1>Terms and Policies</h1><p>Plain terms of the game.</p></body></html>"
                    .getBytes(StandardCharsets.UTF_8);
            type = "text/html";
        } else if (path.equals("/v1/order/reqserverorder")) {
            body = orderPage(exchange.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
            type = "text/html";
        } else if (path.startsWith("/v1/")) {
            Map<String, Object> answer;
            synchronized (this) {
                answer = answer(path.substring(3), params(exchange));
            }
            body = Base64.getEncoder().encode(gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Map<String, String> params(HttpExchange exchange) throws IOException {
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : form.split("&")) {
            if (pair.startsWith("data=")) {
                String data = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
                String json = new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8);
                return gson.fromJson(json, new TypeToken<Map<String, String>>() {}.getType());
            }
        }
        return new HashMap<>();
    }

    private Map<String, Object> answer(String path, Map<String, String> p) {
        if (!apps.containsKey(p.get("appid"))) {
            return error(1, "Unknown app");
        }
        switch (path) {
            case "/user/init":
                return init(p);
            case "/user/reg":
                return register(p);
            case "/user/login":
                return login(p);
            case "/user/quicklogin":
                return quickLogin(p);
            case "/user/bind":
                return bind(p);
            case "/user/sendcode":
                return sendCode(p);
            case "/user/confirmcode":
                return confirmCode(p);
            case "/user/resetpwd":
                return resetPassword(p);
            case "/user/mofpwd":
                return changePassword(p);
            case "/user/extdata":
                roles.put(p.get("userId"), p);
                return error(0, "");
            case "/user/registerpushtoken":
                pushTokens.add(p);
                return error(0, "");
            case "/order/regorder":
                return registerOrder(p);
            case "/order/confirmorder":
                return confirmOrder(p);
            default:
                return error(404, "Unknown path " + path);
        }
    }

    private Map<String, Object> init(Map<String, String> p) {
        Map<String, Object> app = apps.get(p.get("appid"));
        if (!app.get("appkey").equals(p.get("appkey"))) {
            return error(2, "Invalid app key");
        }
        Map<String, Object> answer = new HashMap<>(app);
        answer.remove("appkey");
        answer.put("errorCode", 0);
        return answer;
    }

    /** An account as the sign-up would make it, logged in once; status 1 is a guest, 2 bound. */
    public synchronized User addUser(String email, String password, int status) {
        User user = new User();
        user.userId = String.valueOf(100000 + users.size() + 1);
        user.email = email;
        user.password = password;
        user.status = status;
        users.put(user.userId, user);
        login(user);
        return user;
    }

    private Map<String, Object> register(Map<String, String> p) {
        if ("1".equals(p.get("isguest")) && guestEmailsTaken > 0 && byEmail(p.get("email")) == null) {
            guestEmailsTaken--;
            addUser(p.get("email"), UUID.randomUUID().toString(), 1);
        }
        User user = byEmail(p.get("email"));
        if (user == null) {
            return userAnswer(addUser(p.get("email"), p.get("password"), "1".equals(p.get("isguest")) ? 1 : 2));
        }
        if ("1".equals(p.get("isguest"))) {
            return error(28, "Guest e-mail already taken");
        }
        if (!user.password.equals(p.get("password"))) {
            return error(21, "E-mail already registered");
        }
        return login(user);
    }

    private Map<String, Object> login(Map<String, String> p) {
        User user = byEmail(p.get("email"));
        if (user == null) {
            return error(23, "Unknown e-mail");
        }
        if (!user.password.equals(p.get("password"))) {
            return error(22, "Wrong password");
        }
        return login(user);
    }

    private Map<String, Object> quickLogin(Map<String, String> p) {
        User user = byToken(p);
        return user == null ? error(24, "Login expired, please sign in again") : login(user);
    }

    private Map<String, Object> bind(Map<String, String> p) {
        User user = byToken(p);
        if (user == null) {
            return error(24, "Login expired, please sign in again");
        }
        User other = byEmail(p.get("email"));
        if (other != null && other != user) {
            return error(21, "E-mail already registered");
        }
        user.email = p.get("email");
        user.password = p.get("password");
        user.status = 2;
        return login(user);
    }

    private Map<String, Object> sendCode(Map<String, String> p) {
        if (byEmail(p.get("email")) == null) {
            return error(23, "Unknown e-mail");
        }
        mailbox.put(p.get("email"), String.valueOf(100000 + random.nextInt(900000)));
        return error(0, "");
    }

    private Map<String, Object> confirmCode(Map<String, String> p) {
        User user = byEmail(p.get("email"));
        String code = mailbox.get(p.get("email"));
        if (user == null || code == null || !code.equals(p.get("code"))) {
            return error(25, "Wrong code");
        }
        mailbox.remove(p.get("email"));
        user.resetPwdToken = UUID.randomUUID().toString();
        Map<String, Object> answer = userAnswer(user);
        answer.put("resetPwdToken", user.resetPwdToken);
        return answer;
    }

    private Map<String, Object> resetPassword(Map<String, String> p) {
        User user = byEmail(p.get("email"));
        if (user == null || user.resetPwdToken == null || !user.resetPwdToken.equals(p.get("resetPwdToken"))) {
            return error(26, "Reset link expired");
        }
        user.resetPwdToken = null;
        user.password = p.get("newPassword");
        return login(user);
    }

    private Map<String, Object> changePassword(Map<String, String> p) {
        User user = byToken(p);
        if (user == null) {
            return error(24, "Login expired, please sign in again");
        }
        if (!user.password.equals(p.get("oldPassword"))) {
            return error(22, "Wrong password");
        }
        user.password = p.get("newPassword");
        return login(user);
    }

    private Map<String, Object> registerOrder(Map<String, String> p) {
        if (byToken(p) == null) {
            return error(24, "Login expired, please sign in again");
        }
        Map<String, Object> item = goods.get(p.get("goodsId"));
        if (item == null) {
            return error(31, "Unknown goods");
        }
        String orderId = "NS" + (1000 + orders.size() + 1);
        Map<String, String> order = new HashMap<>(p);
        order.put("orderId", orderId);
        order.put("status", "registered");
        orders.put(orderId, order);
        Map<String, Object> answer = new HashMap<>(item);
        answer.put("orderId", orderId);
        answer.put("goodsId", p.get("goodsId"));
        answer.put("errorCode", 0);
        return answer;
    }

    private Map<String, Object> confirmOrder(Map<String, String> p) {
        Map<String, String> order = orders.get(p.get("orderId"));
        if (byToken(p) == null || order == null || !order.get("userId").equals(p.get("userId"))) {
            return error(32, "Unknown order");
        }
        order.put("status", "paid");
        order.put("purchaseData", p.get("purchaseData"));
        Map<String, Object> answer = error(0, "");
        answer.put("orderId", p.get("orderId"));
        return answer;
    }

    private User byEmail(String email) {
        for (User user : users.values()) {
            if (user.email != null && user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    private User byToken(Map<String, String> p) {
        User user = users.get(p.get("userId"));
        return user != null && user.token != null && user.token.equals(p.get("access_token")) ? user : null;
    }

    /** A successful login hands out a new token. */
    private Map<String, Object> login(User user) {
        user.token = UUID.randomUUID().toString();
        return userAnswer(user);
    }

    private Map<String, Object> userAnswer(User user) {
        Map<String, Object> answer = error(0, "");
        answer.put("userId", user.userId);
        answer.put("email", user.email);
        answer.put("loginName", user.status == 2 ? user.email : "Guest " + user.userId);
        answer.put("status", user.status);
        answer.put("token", user.token);
        return answer;
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("errorCode", code);
        answer.put("errorMessage", message);
        return answer;
    }

    /** A plain payment page listing the order's fields. */
    private String orderPage(String query) {
        StringBuilder page = new StringBuilder("<html><body><h1>Payment</h1>");
        for (String field : (query == null ? "" : query).split("&")) {
            page.append("<p>").append(field.replace("<", "&lt;")).append("</p>");
        }
        return page.append("</body></html>").toString();
    }

    /** A plain 235 by 60 image of one colour for each pay channel. */
    private byte[] placeholder(String path) throws IOException {
        BufferedImage image = new BufferedImage(235, 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(Color.HSBtoRGB((path.hashCode() % 360) / 360f, 0.6f, 0.8f)));
        graphics.fillRect(0, 0, 235, 60);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
