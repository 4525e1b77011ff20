/* Stand-in for the app's backend, which cannot be had here: a small HTTP server on this machine that
 * answers every path the app's request classes call, in the app's envelope ("p" piggyback, "e" error
 * codes, "d".content), from the state it keeps in memory. Start it alone with its main method, or
 * in-process from a test. Store and web payments are billing: they stay unpaid unless the test
 * itself calls markPaid. */
package backend;

import com.google.gson.Gson;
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
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public final class BackendStandIn {

    // The app's error codes (network/ApiErrorCode).
    static final int USER_INVALID = 3;
    static final int LOGIN_INVALID = 1004;
    static final int PASSWORD_INVALID = 1005;
    static final int USERNAME_TOO_SHORT = 1008;
    static final int USERNAME_IN_USE = 1010;
    static final int EMAIL_IN_USE = 1014;
    static final int EMAIL_FORMAT = 1015;
    static final int PASSWORD_TO_SHORT = 1016;
    static final int BIRTHDAY_INVALID = 1031;
    static final int CLIENTHASH_NOT_SET = 1105;
    static final int NOT_ENOUGH_COINS = 1112;
    static final int PURCHASE_ALREADY_EXISTS = 1135;
    static final int BIRTHDAY_TOO_YOUNG = 1179;
    /** A store or web payment that was not paid. */
    static final int PURCHASE_NOT_PAID = 1136;

    /** A small list of cities that the location search and the hot cities draw on. */
    static final String[][] CITIES = {
        {"Berlin", "DE", "Germany", "52.5200", "13.4050"},
        {"Hamburg", "DE", "Germany", "53.5511", "9.9937"},
        {"Munich", "DE", "Germany", "48.1351", "11.5820"},
        {"Cologne", "DE", "Germany", "50.9375", "6.9603"},
        {"Vienna", "AT", "Austria", "48.2082", "16.3738"},
        {"Zurich", "CH", "Switzerland", "47.3769", "8.5417"},
        {"Paris", "FR", "France", "48.8566", "2.3522"},
        {"London", "GB", "United Kingdom", "51.5074", "-0.1278"},
        {"Madrid", "ES", "Spain", "40.4168", "-3.7038"},
        {"Rome", "IT", "Italy", "41.9028", "12.4964"},
        {"Amsterdam", "NL", "Netherlands", "52.3676", "4.9041"},
        {"Warsaw", "PL", "Poland", "52.2297", "21.0122"},
    };

    static final class Device {
        String clientHash;
        String deviceId;
        String token = "";
        String adid = "";
        String userId;
    }

    static final class Account {
        String userId;
        String email = "";
        String passwordMd5;
        String name = "";
        int gender = 3;
        String birthday;
        String city = "";
        String country = "";
        double latitude;
        double longitude;
        int coins;
        long registered;
        long lastSeen;
        long ghostEnd;
        long icebreakerEnd;
        boolean support;
        List<String> images = new ArrayList<>();
        JsonObject profile = new JsonObject();
        JsonObject filter;
        Map<Integer, Integer> freeItems = new LinkedHashMap<>();
        Map<String, String> providers = new HashMap<>();
        int rating;
    }

    static final class Relation {
        String from;
        String to;
        String type;
        long timestamp;
        boolean watched;
    }

    static final class Message {
        long messageId;
        String from;
        String to;
        String clientMessageId;
        String text;
        String image;
        String type;
        int shopItemId;
        long timestamp;
        boolean unread = true;
    }

    static final class Payment {
        String id;
        String userId;
        String sku;
        int coins;
        boolean paid;
        boolean delivered;
    }

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Path files;
    private final AtomicLong ids = new AtomicLong(1);

    private final Map<String, Device> devices = new HashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final List<Relation> relations = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, Long> deletedChats = new HashMap<>();
    private final Map<String, Payment> payments = new HashMap<>();
    private final List<JsonObject> shopItems = new ArrayList<>();
    private final List<JsonObject> packs = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private final JsonObject viewSettings = new JsonObject();

    private BackendStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        files = Files.createTempDirectory("backend-files");
        shopItem(1, "messages", 2, 0, 0, "");
        shopItem(2, "kisses", 5, 1, 0, "");
        shopItem(3, "presents", 20, 0, 0, "/files/gift-rose.png");
        shopItem(4, "presents", 50, 0, 0, "/files/gift-heart.png");
        shopItem(5, "gif", 10, 0, 0, "/files/wave.gif");
        shopItem(6, "ghost", 100, 0, 1440, "");
        shopItem(7, "icebreaker", 50, 0, 60, "");
        pack(1, "coins_100", 4.99, 100);
        pack(2, "coins_250", 9.99, 250);
        pack(3, "coins_600", 19.99, 600);
    }

    /** Starts the stand-in on loopback; port 0 takes a free port. */
    public static BackendStandIn start(int port) throws IOException {
        BackendStandIn backend = new BackendStandIn(port);
        backend.server.start();
        return backend;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendStandIn backend = start(port);
        System.out.println("Backend stand-in listening on http://localhost:" + backend.port() + "/api");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * A test's own call: the payment (web payment id or store transaction id) counts as paid. A web
     * payment's coins are booked at once, as the payment provider's notice would book them.
     */
    public synchronized void markPaid(String paymentId) {
        Payment payment = payments.get(paymentId);
        if (payment == null) {
            payment = new Payment();
            payment.id = paymentId;
            payments.put(paymentId, payment);
        }
        payment.paid = true;
        Account user = payment.userId == null ? null : accounts.get(payment.userId);
        if (user != null && !payment.delivered) {
            payment.delivered = true;
            user.coins += payment.coins;
        }
    }

    /** A test's own call: a view setting the devices get from now on. */
    public synchronized void setViewSetting(String key, JsonElement value) {
        viewSettings.add(key, value);
    }

    /** The analytics event payloads received so far. */
    public synchronized List<String> events() {
        return new ArrayList<>(events);
    }

    private void shopItem(int id, String type, int price, int freeItems, int activatedMins, String img) {
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("type", type);
        item.addProperty("price", price);
        item.addProperty("freeItems", freeItems);
        item.addProperty("activatedMins", activatedMins);
        item.addProperty("img", img);
        item.addProperty("title", type);
        item.addProperty("description", "");
        item.addProperty("buttonText", "");
        shopItems.add(item);
    }

    private void pack(int id, String sku, double price, int coins) {
        JsonObject pack = new JsonObject();
        pack.addProperty("id", id);
        pack.addProperty("sku", sku);
        pack.addProperty("price", price);
        pack.addProperty("numCoins", coins);
        pack.addProperty("defaultCoins", coins);
        pack.addProperty("currency", "EUR");
        pack.addProperty("view_info", "0");
        pack.addProperty("adjustToken", "");
        packs.add(pack);
    }

    // ---------------------------------------------------------------- HTTP

    static final class ApiError extends Exception {
        final int[] codes;

        ApiError(int... codes) {
            this.codes = codes;
        }
    }

    static final class Request {
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        Device device;
        Account user;

        String get(String key) {
            return params.get(key);
        }

        String get(String key, String fallback) {
            String value = params.get(key);
            return value == null ? fallback : value;
        }

        int getInt(String key, int fallback) {
            String value = params.get(key);
            return value == null || value.isEmpty() ? fallback : (int) Double.parseDouble(value);
        }

        long getLong(String key, long fallback) {
            String value = params.get(key);
            return value == null || value.isEmpty() ? fallback : Long.parseLong(value);
        }

        boolean getBoolean(String key) {
            return Boolean.parseBoolean(params.get(key));
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/files/")) {
                serveFile(exchange, path.substring("/files/".length()));
            } else if (path.startsWith("/web/")) {
                respond(exchange, 200, "text/html", webPage(path.substring("/web/".length())).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/api/")) {
                Request request = parse(exchange);
                JsonObject envelope = new JsonObject();
                synchronized (this) {
                    try {
                        JsonElement content = route(path.substring("/api".length()), request);
                        JsonObject data = new JsonObject();
                        data.add("content", content);
                        envelope.add("d", data);
                    } catch (ApiError error) {
                        JsonArray codes = new JsonArray();
                        for (int code : error.codes) codes.add(code);
                        envelope.add("e", codes);
                    }
                    if (request.user != null) envelope.add("p", piggyback(request.user));
                }
                respond(exchange, 200, "application/json", envelope.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                respond(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            respond(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void respond(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Request parse(HttpExchange exchange) throws IOException {
        Request request = new Request();
        parseForm(exchange.getRequestURI().getRawQuery(), request.params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + "boundary=".length()), request);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), request.params);
        }
        return request;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request request) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String marker = new String(delimiter, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(marker))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = headerValue(headers, "name");
            if (name == null) continue;
            if (headerValue(headers, "filename") != null) {
                request.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                request.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String headerValue(String headers, String key) {
        int start = headers.indexOf(key + "=\"");
        if (start < 0) return null;
        start += key.length() + 2;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        Path file = files.resolve(name.replace("/", ""));
        if (Files.isRegularFile(file)) {
            respond(exchange, 200, "application/octet-stream", Files.readAllBytes(file));
        } else {
            respond(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private String base() {
        return "http://localhost:" + port();
    }

    private String webPage(String page) {
        Payment payment = payments.get(page.startsWith("pay/") ? page.substring(4) : "");
        if (payment != null) {
            return "<html><body><h1>Payment</h1><p>" + payment.coins + " coins</p><p>"
                + (payment.paid ? "Paid" : "Waiting for payment") + "</p></body></html>";
        }
        return "<html><body><h1>" + page + "</h1></body></html>";
    }

    // ---------------------------------------------------------------- routing

    private JsonElement route(String path, Request request) throws ApiError {
        switch (path) {
            case "/auth/registerDevice": return registerDevice(request);
            case "/auth/newConnect": return newConnect(request);
        }
        // every other path needs the device's client hash
        request.device = devices.get(request.get("clientHash", ""));
        if (request.device == null) throw new ApiError(CLIENTHASH_NOT_SET);
        switch (path) {
            case "/auth/updateDevice": return updateDevice(request);
            case "/stream/getTopUsers": return users(sorted(all(null), byNewest()), request.getInt("offset", 0), request.getInt("limit", 30), null);
            case "/location/searchLocation": return searchLocation(request);
            case "/tracking/trackEvents": return trackEvents(request);
        }
        String userHash = request.get("userHash");
        if (userHash == null || !userHash.equals(request.device.userId) || !accounts.containsKey(userHash)) {
            throw new ApiError(USER_INVALID);
        }
        request.user = accounts.get(userHash);
        request.user.lastSeen = System.currentTimeMillis();
        switch (path) {
            case "/auth/logout": request.device.userId = null; return ok();
            case "/user/getProfile": return ownUser(request.user);
            case "/user/saveProfile": return saveProfile(request);
            case "/user/saveProfileImage": return saveProfileImage(request);
            case "/user/getForeignProfile": return foreignProfile(request);
            case "/user/setRating": request.user.rating = request.getInt("rating", 0); return ok();
            case "/user/setWatched": return setWatched(request);
            case "/stream/getStream": return filterStream(request);
            case "/stream/getCityStream": return cityStream(request);
            case "/stream/getRadiusStream": return radiusStream(request);
            case "/stream/newUsers": return users(sorted(all(request.user), byNewest()), 0, 20, request.user);
            case "/stream/hotspots": return hotspots(request.user);
            case "/stream/getRelations": return relationList(request);
            case "/stream/getTickerBatch": return tickers(request.user);
            case "/friendship/setRelationship": return setFavorites(request);
            case "/friendship/setRelations": return setRelations(request);
            case "/chat/getChats": return chats(request);
            case "/chat/getMessages": return messageList(request);
            case "/chat/sendMessages": return sendMessages(request);
            case "/chat/sync": return sync(request);
            case "/chat/deleteChat": deletedChats.put(request.user.userId + ":" + request.get("foreignUserId"), System.currentTimeMillis()); return ok();
            case "/shop/getWebPaymentInfo": return paymentInfo();
            case "/shop/getWebPaymentURL": return webPaymentUrl(request);
            case "/shop/purchaseCoins": return purchaseCoins(request);
            case "/shop/purchaseCoinsError": return purchaseCoinsError(request);
            case "/shop/purchaseItem": return purchaseItem(request);
        }
        throw new ApiError(404);
    }

    private static JsonArray ok() {
        return new JsonArray();
    }

    private JsonObject piggyback(Account user) {
        JsonObject piggyback = new JsonObject();
        JsonArray items = new JsonArray();
        for (JsonObject item : shopItems) items.add(item.deepCopy());
        piggyback.add("shopItems", items);
        piggyback.add("viewSettings", viewSettings.deepCopy());
        piggyback.addProperty("profileVisitors", countRelationsTo(user, "profile"));
        piggyback.addProperty("matchMeCount", countRelationsTo(user, "like"));
        piggyback.addProperty("newMessageCount", (int) messages.stream().filter(m -> m.to.equals(user.userId) && m.unread).count());
        return piggyback;
    }

    // ---------------------------------------------------------------- devices and accounts

    private JsonElement registerDevice(Request request) {
        String deviceId = request.get("deviceId", "");
        Device device = devices.values().stream().filter(d -> d.deviceId.equals(deviceId)).findFirst().orElse(null);
        if (device == null) {
            device = new Device();
            device.deviceId = deviceId;
            device.clientHash = UUID.randomUUID().toString();
            devices.put(device.clientHash, device);
        }
        device.token = request.get("registerId", device.token);
        device.adid = request.get("adid", device.adid);
        JsonObject content = new JsonObject();
        content.addProperty("clientHash", device.clientHash);
        content.add("viewSettings", viewSettings.deepCopy());
        return content;
    }

    private JsonElement updateDevice(Request request) {
        request.device.token = request.get("registerId", request.device.token);
        request.device.adid = request.get("adid", request.device.adid);
        return ok();
    }

    private Device deviceOf(Request request) throws ApiError {
        String deviceId = request.get("deviceId", "");
        return devices.values().stream().filter(d -> d.deviceId.equals(deviceId)).findFirst()
            .orElseThrow(() -> new ApiError(CLIENTHASH_NOT_SET));
    }

    private JsonElement newConnect(Request request) throws ApiError {
        Device device = deviceOf(request);
        String type = request.get("loginType", "");
        Account account;
        boolean registration = false;
        switch (type) {
            case "register":
                account = register(request);
                registration = true;
                break;
            case "login":
                account = accounts.values().stream()
                    .filter(a -> a.email.equalsIgnoreCase(request.get("ident", "")) || a.name.equalsIgnoreCase(request.get("ident", "")))
                    .findFirst().orElseThrow(() -> new ApiError(LOGIN_INVALID));
                if (account.passwordMd5 == null || !account.passwordMd5.equals(request.get("password"))) {
                    throw new ApiError(PASSWORD_INVALID);
                }
                break;
            default:
                // A provider's token names the account; a new token makes a new account to complete.
                String token = request.get("token", "");
                if (token.isEmpty()) throw new ApiError(LOGIN_INVALID);
                account = accounts.values().stream().filter(a -> token.equals(a.providers.get(type))).findFirst().orElse(null);
                if (account == null) {
                    account = newAccount();
                    account.providers.put(type, token);
                    registration = true;
                }
        }
        device.userId = account.userId;
        JsonObject user = ownUser(account);
        user.addProperty("isregistration", registration);
        return user;
    }

    private Account newAccount() {
        Account account = new Account();
        account.userId = UUID.randomUUID().toString();
        account.registered = System.currentTimeMillis();
        account.lastSeen = account.registered;
        account.coins = 50;
        // one free kiss for a new account
        account.freeItems.put(2, 1);
        accounts.put(account.userId, account);
        return account;
    }

    private Account register(Request request) throws ApiError {
        String email = request.get("email", "").trim();
        String name = request.get("username", "").trim();
        List<Integer> errors = new ArrayList<>();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) errors.add(EMAIL_FORMAT);
        else if (accounts.values().stream().anyMatch(a -> a.email.equalsIgnoreCase(email))) errors.add(EMAIL_IN_USE);
        if (name.length() < 3) errors.add(USERNAME_TOO_SHORT);
        else if (accounts.values().stream().anyMatch(a -> a.name.equalsIgnoreCase(name))) errors.add(USERNAME_IN_USE);
        String password = request.get("password", "");
        if (password.isEmpty() || password.equals(md5(""))) errors.add(PASSWORD_TO_SHORT);
        String birthday = request.get("birthday");
        if (birthday != null) {
            try {
                if (Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears() < 18) errors.add(BIRTHDAY_TOO_YOUNG);
            } catch (RuntimeException e) {
                errors.add(BIRTHDAY_INVALID);
            }
        }
        if (!errors.isEmpty()) throw new ApiError(errors.stream().mapToInt(Integer::intValue).toArray());
        Account account = newAccount();
        account.email = email;
        account.name = name;
        account.passwordMd5 = password;
        account.gender = request.getInt("gender", 3);
        account.birthday = birthday;
        return account;
    }

    private JsonElement saveProfile(Request request) throws ApiError {
        Account user = request.user;
        String newPassword = request.get("newPassword");
        if (newPassword != null) {
            if (user.passwordMd5 != null && !user.passwordMd5.equals(request.get("password"))) throw new ApiError(PASSWORD_INVALID);
            user.passwordMd5 = newPassword;
        }
        String email = request.get("email", user.email);
        if (!email.equalsIgnoreCase(user.email) && accounts.values().stream().anyMatch(a -> a != user && a.email.equalsIgnoreCase(email))) {
            throw new ApiError(EMAIL_IN_USE);
        }
        String name = request.get("username", user.name);
        if (!name.equalsIgnoreCase(user.name) && accounts.values().stream().anyMatch(a -> a != user && a.name.equalsIgnoreCase(name))) {
            throw new ApiError(USERNAME_IN_USE);
        }
        user.email = email;
        user.name = name;
        user.birthday = request.get("birthday", user.birthday);
        for (String key : new String[]{"gender", "relationship", "smoker", "height", "childs", "figure", "alcoholic", "qualification", "occupation"}) {
            if (request.get(key) != null) user.profile.addProperty(key, request.getInt(key, 0));
        }
        if (request.get("aboutMe") != null) user.profile.addProperty("aboutMe", request.get("aboutMe"));
        for (String key : new String[]{"interests", "language"}) {
            if (request.get(key) != null) user.profile.add(key, JsonParser.parseString(request.get(key)));
        }
        return ownUser(user);
    }

    private JsonElement saveProfileImage(Request request) {
        List<String> images = new ArrayList<>();
        for (int i = 1; request.params.containsKey("file" + i) || request.files.containsKey("file" + i); i++) {
            byte[] upload = request.files.get("file" + i);
            if (upload != null) {
                String name = request.user.userId + "-" + ids.getAndIncrement() + ".jpg";
                try {
                    Files.write(files.resolve(name), upload);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                images.add(base() + "/files/" + name);
            } else {
                images.add(request.get("file" + i));
            }
        }
        request.user.images = images;
        JsonArray urls = new JsonArray();
        images.forEach(urls::add);
        return urls;
    }

    // ---------------------------------------------------------------- users

    private JsonObject userJson(Account account, Account viewer) {
        JsonObject user = new JsonObject();
        user.addProperty("userId", account.userId);
        user.addProperty("name", account.name);
        user.addProperty("gender", String.valueOf(account.gender));
        if (account.birthday != null) user.addProperty("birthday", account.birthday);
        user.addProperty("city", account.city);
        user.addProperty("country", account.country);
        user.addProperty("isOnline", System.currentTimeMillis() - account.lastSeen < 15 * 60 * 1000L);
        user.addProperty("isSupport", account.support);
        user.addProperty("timestamp", account.registered);
        JsonArray images = new JsonArray();
        account.images.forEach(images::add);
        user.add("images", images);
        user.add("profile", account.profile.deepCopy());
        if (viewer != null && viewer != account) {
            user.addProperty("distance", String.valueOf(Math.round(distanceKm(viewer, account))));
            user.addProperty("state", stateOf(viewer, account));
            boolean favorite = relations.stream().anyMatch(r -> r.from.equals(viewer.userId) && r.to.equals(account.userId) && r.type.equals("fav"));
            user.addProperty("state_favorited", favorite ? "FAVORITED" : "NONE");
        }
        return user;
    }

    private JsonObject ownUser(Account account) {
        JsonObject user = userJson(account, null);
        user.addProperty("email", account.email);
        user.addProperty("coinsCount", account.coins);
        user.addProperty("hasPassword", account.passwordMd5 != null);
        user.addProperty("ghost", account.ghostEnd);
        user.addProperty("icebreaker", account.icebreakerEnd);
        JsonArray free = new JsonArray();
        account.freeItems.forEach((id, count) -> {
            JsonObject counter = new JsonObject();
            counter.addProperty("id", id);
            counter.addProperty("count", count);
            free.add(counter);
        });
        user.add("freeItems", free);
        if (account.filter != null) user.add("filter", account.filter.deepCopy());
        return user;
    }

    private String stateOf(Account viewer, Account other) {
        boolean iLike = relations.stream().anyMatch(r -> r.from.equals(viewer.userId) && r.to.equals(other.userId) && r.type.equals("like"));
        boolean likesMe = relations.stream().anyMatch(r -> r.from.equals(other.userId) && r.to.equals(viewer.userId) && r.type.equals("like"));
        if (iLike && likesMe) return "MATCHED";
        if (iLike) return "LIKED";
        if (likesMe) return "GET_LIKED";
        return "NONE";
    }

    private static double distanceKm(Account a, Account b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLon = Math.toRadians(b.longitude - a.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    private static int age(Account account) {
        try {
            return Period.between(LocalDate.parse(account.birthday), LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private boolean blocked(Account viewer, Account other) {
        return relations.stream().anyMatch(r -> r.type.equals("block")
            && (r.from.equals(viewer.userId) && r.to.equals(other.userId) || r.from.equals(other.userId) && r.to.equals(viewer.userId)));
    }

    /** The accounts a viewer may see: completed ones, not the viewer, not blocked either way. */
    private List<Account> all(Account viewer) {
        List<Account> result = new ArrayList<>();
        for (Account account : accounts.values()) {
            if (account.name.isEmpty() || account == viewer) continue;
            if (viewer != null && blocked(viewer, account)) continue;
            result.add(account);
        }
        return result;
    }

    private static Comparator<Account> byNewest() {
        return Comparator.comparingLong((Account a) -> a.registered).reversed();
    }

    private static List<Account> sorted(List<Account> accounts, Comparator<Account> order) {
        accounts.sort(order);
        return accounts;
    }

    private JsonArray users(List<Account> list, int offset, int limit, Account viewer) {
        JsonArray result = new JsonArray();
        for (int i = Math.max(0, offset); i < list.size() && result.size() < limit; i++) {
            result.add(userJson(list.get(i), viewer));
        }
        return result;
    }

    private JsonElement foreignProfile(Request request) throws ApiError {
        Account other = accounts.get(request.get("foreignUserId", ""));
        if (other == null || blocked(request.user, other)) throw new ApiError(USER_INVALID);
        return userJson(other, request.user);
    }

    private JsonElement filterStream(Request request) {
        Account viewer = request.user;
        int gender = request.getInt("gender", 0);
        int minAge = request.getInt("minAge", 18);
        int maxAge = request.getInt("maxAge", 99);
        boolean online = request.getBoolean("online");
        String city = request.get("city", "");
        String country = request.get("country", "");
        boolean myPosition = request.getBoolean("isMyPosition");
        // the filter the stream was asked with is the user's filter from now on
        JsonObject filter = new JsonObject();
        for (String key : new String[]{"minAge", "maxAge", "gender", "latitude", "longitude", "city", "country", "isMyPosition"}) {
            if (request.get(key) != null) filter.add(key, JsonParser.parseString(quoteIfText(request.get(key))));
        }
        viewer.filter = filter;
        // where the user searches is where the user is
        if (!city.isEmpty()) {
            viewer.city = city;
            viewer.country = country;
        }
        if (request.get("latitude") != null) {
            viewer.latitude = Double.parseDouble(request.get("latitude"));
            viewer.longitude = Double.parseDouble(request.get("longitude", "0"));
        }
        List<Account> result = new ArrayList<>();
        for (Account account : all(viewer)) {
            int age = age(account);
            if (gender != 0 && gender != 3 && account.gender != gender) continue;
            if (age >= 0 && (age < minAge || age > maxAge)) continue;
            if (online && System.currentTimeMillis() - account.lastSeen > 15 * 60 * 1000L) continue;
            if (!myPosition && !city.isEmpty() && !(account.city.equalsIgnoreCase(city) && account.country.equalsIgnoreCase(country))) continue;
            result.add(account);
        }
        if (myPosition) {
            Account here = new Account();
            here.latitude = Double.parseDouble(request.get("latitude", "0"));
            here.longitude = Double.parseDouble(request.get("longitude", "0"));
            result.sort(Comparator.comparingDouble(a -> distanceKm(here, a)));
        } else {
            result.sort(byNewest());
        }
        return users(result, request.getInt("offset", 0), request.getInt("limit", 20), viewer);
    }

    private static String quoteIfText(String value) {
        return value.matches("-?[0-9.]+|true|false") ? value : new Gson().toJson(value);
    }

    private JsonElement cityStream(Request request) {
        String city = request.get("city", "");
        String country = request.get("country", "");
        boolean online = request.getBoolean("online");
        List<Account> result = new ArrayList<>();
        for (Account account : sorted(all(request.user), byNewest())) {
            if (!account.city.equalsIgnoreCase(city) || !account.country.equalsIgnoreCase(country)) continue;
            if (online && System.currentTimeMillis() - account.lastSeen > 15 * 60 * 1000L) continue;
            result.add(account);
        }
        return users(result, request.getInt("offset", 0), request.getInt("limit", 20), request.user);
    }

    private JsonElement radiusStream(Request request) {
        Account viewer = request.user;
        boolean online = request.getBoolean("online");
        List<Account> result = new ArrayList<>();
        for (Account account : all(viewer)) {
            if (online && System.currentTimeMillis() - account.lastSeen > 15 * 60 * 1000L) continue;
            result.add(account);
        }
        result.sort(Comparator.comparingDouble(a -> distanceKm(viewer, a)));
        return users(result, request.getInt("offset", 0), request.getInt("limit", 20), viewer);
    }

    /** The cities with the most users, most first. */
    private JsonElement hotspots(Account viewer) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        Map<String, Account> sample = new HashMap<>();
        for (Account account : all(viewer)) {
            if (account.city.isEmpty()) continue;
            String key = account.city + "|" + account.country;
            counts.merge(key, 1, Integer::sum);
            if (!account.images.isEmpty()) sample.putIfAbsent(key, account);
        }
        JsonArray result = new JsonArray();
        counts.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).limit(10).forEach(entry -> {
            String[] parts = entry.getKey().split("\\|", -1);
            JsonObject hotspot = new JsonObject();
            hotspot.addProperty("name", parts[0]);
            hotspot.addProperty("country", parts[1]);
            Account withImage = sample.get(entry.getKey());
            hotspot.addProperty("image", withImage == null ? "" : withImage.images.get(0));
            result.add(hotspot);
        });
        return result;
    }

    private JsonElement searchLocation(Request request) {
        String search = request.get("search", "").toLowerCase(Locale.ROOT);
        JsonArray result = new JsonArray();
        for (String[] city : CITIES) {
            if (result.size() >= request.getInt("limit", 5)) break;
            if (!city[0].toLowerCase(Locale.ROOT).startsWith(search)) continue;
            JsonObject location = new JsonObject();
            location.addProperty("city", city[0]);
            location.addProperty("country", city[1]);
            location.addProperty("countryName", city[2]);
            location.addProperty("latitude", Double.parseDouble(city[3]));
            location.addProperty("longitude", Double.parseDouble(city[4]));
            result.add(location);
        }
        return result;
    }

    /** New users and the busiest city, from what is stored. */
    private JsonElement tickers(Account viewer) {
        JsonArray result = new JsonArray();
        for (Account account : sorted(all(viewer), byNewest())) {
            if (result.size() >= 5) break;
            JsonObject ticker = new JsonObject();
            ticker.addProperty("type", "foreignProfile");
            ticker.addProperty("target", account.userId);
            ticker.addProperty("text", account.name + (account.city.isEmpty() ? "" : " from " + account.city) + " is new here");
            ticker.addProperty("imageURL", account.images.isEmpty() ? "" : account.images.get(0));
            ticker.addProperty("duration", 5);
            ticker.addProperty("trackingKey", "newUser");
            result.add(ticker);
        }
        JsonArray hotspots = hotspots(viewer).getAsJsonArray();
        if (hotspots.size() > 0) {
            JsonObject hotspot = hotspots.get(0).getAsJsonObject();
            JsonObject ticker = new JsonObject();
            JsonObject target = new JsonObject();
            target.addProperty("city", hotspot.get("name").getAsString());
            target.addProperty("country", hotspot.get("country").getAsString());
            ticker.addProperty("type", "discoveryCity");
            ticker.addProperty("target", target.toString());
            ticker.addProperty("text", "Meet people in " + hotspot.get("name").getAsString());
            ticker.addProperty("imageURL", hotspot.get("image").getAsString());
            ticker.addProperty("duration", 5);
            ticker.addProperty("trackingKey", "hotCity");
            result.add(ticker);
        }
        return result;
    }

    // ---------------------------------------------------------------- relations

    /** The new ones: those the user has not reported as watched since they came. */
    private int countRelationsTo(Account user, String type) {
        return (int) relations.stream().filter(r -> r.to.equals(user.userId) && r.type.equals(type) && !r.watched).map(r -> r.from).distinct().count();
    }

    /** The user has seen the VISITORS or LIKES list, or the chat with foreignUserId. */
    private JsonElement setWatched(Request request) {
        String tab = request.get("tab");
        String type = tab.equals("VISITORS") ? "profile" : tab.equals("LIKES") ? "like" : null;
        for (Relation r : relations) if (r.to.equals(request.user.userId) && r.type.equals(type)) r.watched = true;
        for (Message m : messages) if (tab.equals("CHAT") && m.to.equals(request.user.userId) && m.from.equals(request.get("foreignUserId", ""))) m.unread = false;
        return ok();
    }

    private void relate(Account from, String to, String type, long timestamp) {
        if (!accounts.containsKey(to) || from.userId.equals(to)) return;
        relations.removeIf(r -> r.from.equals(from.userId) && r.to.equals(to)
            && (r.type.equals(type) || type.equals("like") && r.type.equals("dislike") || type.equals("dislike") && r.type.equals("like")));
        Relation relation = new Relation();
        relation.from = from.userId;
        relation.to = to;
        relation.type = type;
        relation.timestamp = timestamp > 0 ? timestamp : System.currentTimeMillis();
        relations.add(relation);
    }

    private JsonElement setRelations(Request request) {
        for (JsonElement element : JsonParser.parseString(request.get("relations", "[]")).getAsJsonArray()) {
            JsonObject item = element.getAsJsonObject();
            relate(request.user, item.get("userId").getAsString(), item.get("type").getAsString(), item.has("timestamp") ? item.get("timestamp").getAsLong() : 0);
        }
        return ok();
    }

    private JsonElement setFavorites(Request request) {
        boolean remove = request.getBoolean("remove");
        for (JsonElement id : JsonParser.parseString(request.get("favorite", "[]")).getAsJsonArray()) {
            if (remove) {
                relations.removeIf(r -> r.from.equals(request.user.userId) && r.to.equals(id.getAsString()) && r.type.equals("fav"));
            } else {
                relate(request.user, id.getAsString(), "fav", 0);
            }
        }
        return ok();
    }

    /** like and profile (visitors) are relations to the user; fav the user's own favourites. */
    private JsonElement relationList(Request request) {
        String type = request.get("type", "");
        long maxTimestamp = request.getLong("maxTimestamp", 0);
        boolean own = type.equals("fav");
        List<Relation> list = new ArrayList<>();
        for (Relation r : relations) {
            if (!r.type.equals(type)) continue;
            if (!(own ? r.from : r.to).equals(request.user.userId)) continue;
            if (maxTimestamp > 0 && r.timestamp >= maxTimestamp) continue;
            list.add(r);
        }
        list.sort(Comparator.comparingLong((Relation r) -> r.timestamp).reversed());
        JsonArray result = new JsonArray();
        for (Relation r : list) {
            if (result.size() >= request.getInt("limit", 20)) break;
            Account other = accounts.get(own ? r.to : r.from);
            if (other == null || blocked(request.user, other)) continue;
            JsonObject user = userJson(other, request.user);
            user.addProperty("timestamp", r.timestamp);
            result.add(user);
        }
        return result;
    }

    // ---------------------------------------------------------------- chats and messages

    private boolean visible(Message m, Account viewer) {
        String other = m.from.equals(viewer.userId) ? m.to : m.from;
        Long deleted = deletedChats.get(viewer.userId + ":" + other);
        return deleted == null || m.timestamp > deleted;
    }

    private JsonObject messageJson(Message m, Account viewer) {
        JsonObject message = new JsonObject();
        message.addProperty("messageId", m.messageId);
        message.addProperty("clientMessageId", m.clientMessageId);
        message.addProperty("message", m.text);
        message.addProperty("timestamp", m.timestamp);
        message.addProperty("unread", m.unread && m.to.equals(viewer.userId));
        message.addProperty("shopItemId", m.shopItemId);
        if (m.image != null) message.addProperty("image", m.image);
        message.addProperty("type", m.type);
        message.addProperty("userId", m.from);
        message.addProperty("foreignUserId", m.from.equals(viewer.userId) ? m.to : m.from);
        return message;
    }

    private List<JsonObject> chatList(Account viewer) {
        Map<String, Message> last = new LinkedHashMap<>();
        Map<String, Integer> unread = new HashMap<>();
        for (Message m : messages) {
            if (!(m.from.equals(viewer.userId) || m.to.equals(viewer.userId)) || !visible(m, viewer)) continue;
            String other = m.from.equals(viewer.userId) ? m.to : m.from;
            last.put(other, m);
            if (m.to.equals(viewer.userId) && m.unread) unread.merge(other, 1, Integer::sum);
        }
        List<JsonObject> chats = new ArrayList<>();
        last.forEach((other, m) -> {
            Account account = accounts.get(other);
            if (account == null) return;
            JsonObject chat = new JsonObject();
            chat.addProperty("chatId", m.messageId);
            chat.addProperty("isFree", account.support);
            chat.addProperty("supportChat", account.support);
            chat.addProperty("icebreaker", "icebreaker".equals(m.type));
            chat.addProperty("countNewMessages", unread.getOrDefault(other, 0));
            chat.addProperty("lastMessageTime", m.timestamp);
            chat.addProperty("lastMessageText", m.text);
            if (m.image != null) chat.addProperty("lastMessageImage", m.image);
            chat.addProperty("active", true);
            chat.add("user", userJson(account, viewer));
            chats.add(chat);
        });
        chats.sort(Comparator.comparingLong((JsonObject c) -> c.get("lastMessageTime").getAsLong()).reversed());
        return chats;
    }

    private JsonElement chats(Request request) {
        long maxTimestamp = request.getLong("maxTimestamp", 0);
        JsonArray result = new JsonArray();
        for (JsonObject chat : chatList(request.user)) {
            if (result.size() >= request.getInt("limit", 20)) break;
            if (maxTimestamp > 0 && chat.get("lastMessageTime").getAsLong() >= maxTimestamp) continue;
            result.add(chat);
        }
        return result;
    }

    private JsonElement messageList(Request request) {
        String other = request.get("foreignUserId", "");
        long maxTimestamp = request.getLong("maxTimestamp", 0);
        List<Message> list = new ArrayList<>();
        for (Message m : messages) {
            boolean between = m.from.equals(request.user.userId) && m.to.equals(other) || m.from.equals(other) && m.to.equals(request.user.userId);
            if (!between || !visible(m, request.user)) continue;
            if (maxTimestamp > 0 && m.timestamp >= maxTimestamp) continue;
            list.add(m);
        }
        list.sort(Comparator.comparingLong((Message m) -> m.timestamp).reversed());
        JsonArray result = new JsonArray();
        for (Message m : list) {
            if (result.size() >= request.getInt("limit", 20)) break;
            if (m.to.equals(request.user.userId)) m.unread = false;
            result.add(messageJson(m, request.user));
        }
        return result;
    }

    private JsonObject shopItem(int id) {
        return shopItems.stream().filter(i -> i.get("id").getAsInt() == id).findFirst().orElse(null);
    }

    /** Each message is charged its shop item's price, or uses a free item; short of coins it is refused. */
    private JsonElement sendMessages(Request request) {
        Account sender = request.user;
        JsonArray statuses = new JsonArray();
        for (JsonElement element : JsonParser.parseString(request.get("messages", "[]")).getAsJsonArray()) {
            JsonObject item = element.getAsJsonObject();
            JsonObject status = new JsonObject();
            JsonArray errors = new JsonArray();
            Account receiver = accounts.get(item.get("foreignUserId").getAsString());
            JsonObject shopItem = shopItem(item.get("shopItemId").getAsInt());
            if (receiver == null || shopItem == null || blocked(sender, receiver)) {
                errors.add(USER_INVALID);
            } else {
                int price = receiver.support ? 0 : shopItem.get("price").getAsInt();
                int free = sender.freeItems.getOrDefault(shopItem.get("id").getAsInt(), 0);
                if (price > 0 && shopItem.get("freeItems").getAsInt() > 0 && free > 0) {
                    sender.freeItems.put(shopItem.get("id").getAsInt(), free - 1);
                } else if (sender.coins >= price) {
                    sender.coins -= price;
                } else {
                    errors.add(NOT_ENOUGH_COINS);
                }
            }
            if (errors.size() == 0) {
                Message m = new Message();
                m.messageId = ids.getAndIncrement();
                m.from = sender.userId;
                m.to = receiver.userId;
                m.clientMessageId = item.has("clientMessageId") && !item.get("clientMessageId").isJsonNull() ? item.get("clientMessageId").getAsString() : null;
                m.text = item.has("message") && !item.get("message").isJsonNull() ? item.get("message").getAsString() : "";
                m.image = item.has("image") && !item.get("image").isJsonNull() ? item.get("image").getAsString() : null;
                if (m.image != null && m.image.startsWith("/")) m.image = base() + m.image;
                m.type = shopItem.get("type").getAsString();
                m.shopItemId = shopItem.get("id").getAsInt();
                m.timestamp = System.currentTimeMillis();
                messages.add(m);
                status.addProperty("messageId", m.messageId);
                status.addProperty("timestamp", m.timestamp);
            }
            status.add("e", errors);
            statuses.add(status);
        }
        JsonObject summary = new JsonObject();
        summary.addProperty("coins", sender.coins);
        summary.add("messages", statuses);
        summary.add("freeItems", ownUser(sender).get("freeItems"));
        return summary;
    }

    /** What changed for the user since lastUpdate: chats, messages, likes and visitors. */
    private JsonElement sync(Request request) {
        Account user = request.user;
        long since = request.getLong("lastUpdate", 0);
        JsonObject summary = new JsonObject();
        summary.addProperty("timestamp", System.currentTimeMillis());
        summary.addProperty("profileVisitors", countRelationsTo(user, "profile"));
        summary.addProperty("matchMeCount", countRelationsTo(user, "like"));
        summary.addProperty("newMessageCount", (int) messages.stream().filter(m -> m.to.equals(user.userId) && m.unread).count());
        JsonArray chats = new JsonArray();
        for (JsonObject chat : chatList(user)) {
            if (chat.get("lastMessageTime").getAsLong() > since) chats.add(chat);
        }
        summary.add("chats", chats);
        JsonArray newMessages = new JsonArray();
        for (Message m : messages) {
            if (m.to.equals(user.userId) && m.timestamp > since && visible(m, user)) newMessages.add(messageJson(m, user));
        }
        summary.add("messages", newMessages);
        JsonArray likes = new JsonArray();
        JsonArray visitors = new JsonArray();
        for (Relation r : relations) {
            if (!r.to.equals(user.userId) || r.timestamp <= since) continue;
            Account from = accounts.get(r.from);
            if (from == null || blocked(user, from)) continue;
            if (r.type.equals("like")) likes.add(userJson(from, user));
            if (r.type.equals("profile")) visitors.add(userJson(from, user));
        }
        summary.add("likes", likes);
        summary.add("visitors", visitors);
        return summary;
    }

    // ---------------------------------------------------------------- shop

    private JsonElement paymentInfo() {
        JsonObject options = new JsonObject();
        JsonArray methods = new JsonArray();
        for (String[] method : new String[][]{{"google", "Google Play"}, {"huawai", "Huawei"}, {"paypal", "PayPal"}}) {
            JsonObject m = new JsonObject();
            m.addProperty("type", method[0]);
            m.addProperty("name", method[1]);
            m.addProperty("image", "");
            methods.add(m);
        }
        options.add("allowedmethods", methods);
        JsonArray list = new JsonArray();
        for (JsonObject pack : packs) list.add(pack.deepCopy());
        options.add("paymentPackages", list);
        return options;
    }

    private JsonObject packBySku(String sku) {
        return packs.stream().filter(p -> p.get("sku").getAsString().equals(sku)).findFirst().orElse(null);
    }

    /** A web payment: the page to pay on, and whether it was paid (then the coins are booked once). */
    private JsonElement webPaymentUrl(Request request) throws ApiError {
        JsonObject pack = packBySku(request.get("sku", ""));
        if (pack == null) throw new ApiError(PURCHASE_NOT_PAID);
        Payment payment = payments.values().stream()
            .filter(p -> request.user.userId.equals(p.userId) && p.sku.equals(pack.get("sku").getAsString()) && !p.delivered)
            .findFirst().orElse(null);
        if (payment == null) {
            payment = new Payment();
            payment.id = UUID.randomUUID().toString();
            payment.userId = request.user.userId;
            payment.sku = pack.get("sku").getAsString();
            payment.coins = pack.get("numCoins").getAsInt();
            payments.put(payment.id, payment);
        }
        boolean success = payment.paid && !payment.delivered;
        if (success) {
            payment.delivered = true;
            request.user.coins += payment.coins;
        }
        JsonObject result = new JsonObject();
        result.addProperty("url", base() + "/web/pay/" + payment.id);
        result.addProperty("success", success);
        return result;
    }

    /** A store purchase is booked only once its transaction was marked paid. */
    private JsonElement purchaseCoins(Request request) throws ApiError {
        String transaction = request.get("transactionId", "");
        JsonObject pack = packBySku(request.get("sku", ""));
        Payment payment = payments.get(transaction);
        if (pack == null || payment == null || !payment.paid) throw new ApiError(PURCHASE_NOT_PAID);
        if (payment.delivered) throw new ApiError(PURCHASE_ALREADY_EXISTS);
        payment.delivered = true;
        payment.userId = request.user.userId;
        request.user.coins += pack.get("numCoins").getAsInt();
        JsonObject result = new JsonObject();
        result.addProperty("coinCount", request.user.coins);
        return result;
    }

    private JsonElement purchaseCoinsError(Request request) {
        events.add("{\"purchaseError\":" + new Gson().toJson(request.params) + "}");
        JsonObject result = new JsonObject();
        result.addProperty("coinCount", request.user.coins);
        return result;
    }

    /** A boost (ghost, icebreaker) for its price in coins, or a free item; active for its minutes. */
    private JsonElement purchaseItem(Request request) throws ApiError {
        JsonObject item = shopItem(request.getInt("shopItemId", 0));
        if (item == null || item.get("activatedMins").getAsInt() <= 0) throw new ApiError(USER_INVALID);
        Account user = request.user;
        int id = item.get("id").getAsInt();
        int free = user.freeItems.getOrDefault(id, 0);
        if (item.get("freeItems").getAsInt() > 0 && free > 0) {
            user.freeItems.put(id, free - 1);
        } else if (user.coins >= item.get("price").getAsInt()) {
            user.coins -= item.get("price").getAsInt();
        } else {
            throw new ApiError(NOT_ENOUGH_COINS);
        }
        long end = System.currentTimeMillis() + item.get("activatedMins").getAsLong() * 60 * 1000L;
        String type = item.get("type").getAsString();
        if (type.equals("ghost")) user.ghostEnd = end;
        if (type.equals("icebreaker")) user.icebreakerEnd = end;
        JsonObject boost = new JsonObject();
        boost.addProperty("type", type);
        boost.addProperty("end", end);
        boost.addProperty("coinCount", user.coins);
        return boost;
    }

    private JsonElement trackEvents(Request request) {
        for (JsonElement event : JsonParser.parseString(request.get("events", "[]")).getAsJsonArray()) {
            events.add(event.getAsString());
        }
        return ok();
    }

    static String md5(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
