package com.renvozo.devserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the feedback service of the app's own server (api.data.example/suggest/...), for the
 * picture upload host the feedback upload token is for (up.qbox.me) and for the host the uploaded
 * pictures are read from (images.feedback.example). It keeps the feedback posted per device token
 * and kind (qtype 1: print orders) with the replies of the service staff, answers those chats a
 * page at a time, hands out upload tokens and keeps uploaded pictures under their key.
 */
public class FeedbackServer {
    static final String UPLOAD_HOST = "up.qbox.me";
    static final String IMAGE_HOST = "images.feedback.example";

    /** One chat as the app reads it (role 0: the user, 1: the service staff). */
    static class Chat {
        float id;
        String content;
        int role;
        String time;
        int hasimg;
        String image;
        transient String token;
        transient boolean question;
    }

    private final Gson gson = new Gson();
    private final List<Chat> chats = new ArrayList<>();
    private final Map<String, String> uploadTokens = new ConcurrentHashMap<>();
    private final Map<String, byte[]> pictures = new ConcurrentHashMap<>();
    private int lastId = 0;

    /** Registers a new feedback service (empty) on server and returns it. */
    public static FeedbackServer register(DevServer server) {
        FeedbackServer feedback = new FeedbackServer();
        server.addHandler("/suggest/", (request, exchange) -> feedback.suggest(request));
        server.addHandler("/", (request, exchange) -> feedback.pictures(request));
        return feedback;
    }

    /** The service staff answer the user of device token (question: the print-order chat). */
    public synchronized Chat reply(String token, boolean question, String content) {
        return add(token, question, content, 1, null);
    }

    /** What is kept for the user of token, oldest first. */
    public synchronized List<String> contents(String token, boolean question) {
        List<String> result = new ArrayList<>();
        for (Chat chat : chats) {
            if (chat.token.equals(token) && chat.question == question) {
                result.add(chat.content);
            }
        }
        return result;
    }

    public byte[] picture(String key) {
        return pictures.get(key);
    }

    private synchronized Chat add(String token, boolean question, String content, int role, String image) {
        Chat chat = new Chat();
        chat.id = ++lastId;
        chat.token = token;
        chat.question = question;
        chat.role = role;
        chat.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        chat.image = image;
        chat.hasimg = image == null ? 0 : 1;
        chat.content = image == null ? content : "http://" + IMAGE_HOST + "/" + image + "!X1";
        chats.add(chat);
        return chat;
    }

    private DevServer.Response suggest(DevServer.Request request) {
        Map<String, String> params = new LinkedHashMap<>(request.query);
        params.putAll(request.form);
        String token = params.get("token");
        boolean question = "1".equals(params.get("qtype"));
        switch (request.path) {
            case "/suggest/data":
                return DevServer.Response.json(gson.toJson(page(token, question, params)));
            case "/suggest/submit": {
                String content = params.get("content");
                String image = params.get("image");
                boolean hasImage = image != null && !image.isEmpty();
                if (token == null || token.isEmpty() || (!hasImage && (content == null || content.isEmpty()))) {
                    return error(400, "nothing to submit");
                }
                return DevServer.Response.json(gson.toJson(add(token, question, content, 0, hasImage ? image : null)));
            }
            case "/suggest/gettoken": {
                String uploadToken = UUID.randomUUID().toString();
                String key = "feedback/" + UUID.randomUUID() + ".jpg";
                uploadTokens.put(uploadToken, key);
                JsonObject answer = new JsonObject();
                answer.addProperty("upload_token", uploadToken);
                answer.addProperty("key", key);
                answer.addProperty("expires_at", String.valueOf(System.currentTimeMillis() / 1000 + 3600));
                return DevServer.Response.json(answer.toString());
            }
            default:
                return null;
        }
    }

    /** The newest pernum chats of the user, or those older than lastid, oldest first. */
    private synchronized List<Chat> page(String token, boolean question, Map<String, String> params) {
        int perNum = params.containsKey("pernum") ? Integer.parseInt(params.get("pernum")) : 20;
        float before = params.containsKey("lastid") ? Float.parseFloat(params.get("lastid")) : Float.MAX_VALUE;
        List<Chat> mine = new ArrayList<>();
        for (Chat chat : chats) {
            if (chat.token.equals(token) && chat.question == question && chat.id < before) {
                mine.add(chat);
            }
        }
        return new ArrayList<>(mine.subList(Math.max(0, mine.size() - perNum), mine.size()));
    }

    private DevServer.Response pictures(DevServer.Request request) {
        if (UPLOAD_HOST.equals(request.host) && "POST".equals(request.method)) {
            Map<String, byte[]> parts = multipart(request);
            String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : null;
            String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : null;
            if (token == null || key == null || !key.equals(uploadTokens.get(token))) {
                return error(401, "invalid upload token");
            }
            if (!parts.containsKey("file")) {
                return error(400, "no file");
            }
            uploadTokens.remove(token);
            pictures.put(key, parts.get("file"));
            JsonObject answer = new JsonObject();
            answer.addProperty("key", key);
            return DevServer.Response.json(answer.toString());
        }
        if (IMAGE_HOST.equals(request.host) && request.path.endsWith("!X1")) {
            byte[] picture = pictures.get(request.path.substring(1, request.path.length() - 3));
            return picture == null ? null : new DevServer.Response(200, "image/jpeg", picture);
        }
        return null;
    }

    private static DevServer.Response error(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", message);
        answer.addProperty("error_code", code);
        return new DevServer.Response(code, "application/json; charset=utf-8",
                answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The parts of a multipart/form-data body by field name. */
    static Map<String, byte[]> multipart(DevServer.Request request) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String type = request.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        // ISO-8859-1 maps each byte to one char, so indexes in the text are indexes in the body
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(at + 9).replace("\"", "");
        int start = body.indexOf(boundary);
        while (start >= 0) {
            int headersStart = start + boundary.length() + 2;
            int headersEnd = body.indexOf("\r\n\r\n", headersStart);
            int next = body.indexOf("\r\n" + boundary, headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = body.substring(headersStart, headersEnd);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt >= 0) {
                String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                parts.put(name, body.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1));
            }
            start = next + 2;
        }
        return parts;
    }
}
