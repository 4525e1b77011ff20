package com.alvira.datingapp;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** Another person's phone: talks to the backend stand-in over HTTP, without the app. */
public final class RemoteUser {
    public final String userId;
    public final String name;
    /**
     * Obtained from registerDevice and sent with every request made through post.
     */
    private final String clientHash;

    private RemoteUser(String userId, String name, String clientHash) {
        this.userId = userId;
        this.name = name;
        this.clientHash = clientHash;
    }

    /** Registers a new account (gender 1 female, 2 male) and sets where it searches. */
    public static RemoteUser register(String name, int gender, String birthday, String city, String country) throws Exception {
        // Each account gets its own random device id, used for both registration steps.
        String deviceId = UUID.randomUUID().toString();
        Map<String, String> device = new LinkedHashMap<>();
        device.put("deviceId", deviceId);
        String hash = call("GET", "/auth/registerDevice", device).getAsJsonObject().get("clientHash").getAsString();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("deviceId", deviceId);
        params.put("loginType", "register");
        params.put("email", name.toLowerCase() + "@example.org");
        // The backend receives the hex MD5 of a fixed password, not the plain text.
        params.put("password", md5("secret1"));
        params.put("username", name);
        params.put("gender", String.valueOf(gender));
        params.put("birthday", birthday);
        // The userId in newConnect's answer becomes the account's identity and its userHash.
        RemoteUser user = new RemoteUser(call("GET", "/auth/newConnect", params).getAsJsonObject().get("userId").getAsString(), name, hash);
        Map<String, String> filter = new LinkedHashMap<>();
        filter.put("city", city);
        filter.put("country", country);
        // Sent through post so it carries both identifiers; only the request matters, and the
        // answer is ignored.
        user.post("GET", "/stream/getStream", filter);
        return user;
    }

    public JsonElement post(String method, String path, Map<String, String> params) throws Exception {
        // Copied so the caller's map is not changed; the identifiers are put last and win over
        // same-named keys.
        Map<String, String> all = new LinkedHashMap<>(params);
        all.put("clientHash", clientHash);
        all.put("userHash", userId);
        return call(method, path, all);
    }

    /** like, dislike, profile (a visit), block or fav toward another user. */
    public void relate(String otherUserId, String type) throws Exception {
        // The relations travel as one form field holding a JSON array, here one entry stamped with
        // the current time in milliseconds.
        JsonArray relations = new JsonArray();
        JsonObject relation = new JsonObject();
        relation.addProperty("userId", otherUserId);
        relation.addProperty("type", type);
        relation.addProperty("timestamp", System.currentTimeMillis());
        relations.add(relation);
        Map<String, String> params = new LinkedHashMap<>();
        params.put("relations", relations.toString());
        post("POST", "/friendship/setRelations", params);
    }

    public void sendText(String otherUserId, String text) throws Exception {
        JsonArray messages = new JsonArray();
        JsonObject message = new JsonObject();
        message.addProperty("foreignUserId", otherUserId);
        message.addProperty("message", text);
        message.addProperty("shopItemId", 1);
        // A fresh client message id per call, so repeated texts stay distinct messages.
        message.addProperty("clientMessageId", UUID.randomUUID().toString());
        messages.add(message);
        Map<String, String> params = new LinkedHashMap<>();
        params.put("messages", messages.toString());
        post("POST", "/chat/sendMessages", params);
    }

    static JsonElement call(String method, String path, Map<String, String> params) throws Exception {
        // The LinkedHashMap keeps parameters in insertion order in the encoded string.
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (query.length() > 0) query.append('&');
            // Form encoding with URLEncoder, so for example a space becomes '+'.
            query.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        // GET carries the parameters in the URL; POST writes the same string as the body below.
        String url = "http://localhost:8080/api" + path + (method.equals("GET") ? "?" + query : "");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (method.equals("POST")) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(query.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // HttpURLConnection throws here on an HTTP error status, so such failures surface as
        // IOException.
        try (InputStream in = connection.getInputStream()) {
            JsonObject envelope = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            // A reply with "e" is turned into an exception; otherwise the value under d.content is
            // returned.
            if (envelope.has("e")) throw new IllegalStateException("backend refused: " + envelope.get("e"));
            return envelope.getAsJsonObject("d").get("content");
        }
    }

    static String md5(String value) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
        // Signum 1 reads the digest as unsigned, and %032x keeps leading zeros: a digest starting
        // with byte 0x0a still yields 32 hex digits.
        return String.format("%032x", new BigInteger(1, digest));
    }
}
