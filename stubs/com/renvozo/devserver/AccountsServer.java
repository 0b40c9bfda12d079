package com.renvozo.devserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the account and member services of the app's own server: the community account API
 * (/v1/account/verify_credentials, check, create, update, delete.json; /v1/stats and /v1/share
 * reports), the member center (/charge/home, from the package catalogue charge/home.json of the
 * data folder, with the caller's membership), the purchase check (/charge/validPayment) and the
 * avatar upload host (upload.example/avatar). It keeps the profiles posted per uid; the uid comes
 * from the account SDK's access token ("uid.random", header Access-Token). A purchase can't be
 * checked with Google Play here, so validPayment refuses every purchase.
 */
public class AccountsServer {
    /** The community API's "not registered" code: the account has no profile yet. */
    static final int NO_USER_DATA = 3040011;
    static final int TOKEN_INVALID = 2000000;
    static final int NAME_TAKEN = 3040002;
    static final int USER_EXISTS = 3040005;
    static final int LOW_AGE = 3040026;

    private final DevServer server;
    private final Map<Long, JsonObject> profiles = new ConcurrentHashMap<>();
    private final Map<Long, Long> memberships = new ConcurrentHashMap<>();
    private final Map<String, byte[]> avatars = new ConcurrentHashMap<>();

    private AccountsServer(DevServer server) {
        this.server = server;
    }

    /** Registers a new account service (no profiles) on server and returns it. */
    public static AccountsServer register(DevServer server) {
        AccountsServer accounts = new AccountsServer(server);
        server.addHandler("/v1/account/", (request, exchange) -> accounts.account(request));
        server.addHandler("/v1/stats/", (request, exchange) -> accounts.ok(new JsonObject()));
        server.addHandler("/v1/share/", (request, exchange) -> accounts.ok(new JsonObject()));
        server.addHandler("/charge/", (request, exchange) -> accounts.charge(request));
        server.addHandler("/avatar", (request, exchange) -> accounts.avatar(request));
        return accounts;
    }

    /** The profile kept for uid, or null. */
    public JsonObject profile(long uid) {
        return profiles.get(uid);
    }

    /** Keeps profile (with its uid) as if it had been created. */
    public void putProfile(JsonObject profile) {
        profiles.put(profile.get("uid").getAsLong(), profile);
    }

    /** Makes uid a member until due (seconds). */
    public void setMembership(long uid, long due) {
        memberships.put(uid, due);
    }

    private DevServer.Response account(DevServer.Request request) {
        String name = request.path.substring("/v1/account/".length());
        long uid = uid(request);
        if (name.equals("check.json")) {
            String screenName = request.query.get("screen_name");
            for (JsonObject profile : profiles.values()) {
                if (profile.has("screen_name") && profile.get("screen_name").getAsString().equals(screenName) && profile.get("uid").getAsLong() != uid) {
                    return error(NAME_TAKEN, "This nickname is taken");
                }
            }
            return ok(new JsonObject());
        }
        if (uid <= 0) {
            return error(TOKEN_INVALID, "Please log in again");
        }
        JsonObject profile = profiles.get(uid);
        switch (name) {
            case "verify_credentials.json":
                return profile == null ? error(NO_USER_DATA, "") : ok(profile);
            case "create.json":
                if (profile != null) {
                    return error(USER_EXISTS, "The profile exists");
                }
                profile = new JsonObject();
                profile.addProperty("uid", uid);
                profile.addProperty("create_time", System.currentTimeMillis() / 1000);
                fill(profile, request.form);
                if ("1".equals(request.form.get("from_usa")) && profile.has("age") && profile.get("age").getAsInt() < 13) {
                    return error(LOW_AGE, "");
                }
                profiles.put(uid, profile);
                return ok(profile);
            case "update.json":
                if (profile == null) {
                    return error(NO_USER_DATA, "");
                }
                fill(profile, request.form);
                return ok(profile);
            case "delete.json":
                profiles.remove(uid);
                return ok(new JsonObject());
            default:
                return null;
        }
    }

    /** Copies the posted profile fields; the age follows from the birthday (seconds). */
    private static void fill(JsonObject profile, Map<String, String> form) {
        for (String key : new String[]{"screen_name", "avatar_url", "gender", "desc"}) {
            if (form.containsKey(key)) {
                profile.addProperty(key, form.get(key));
            }
        }
        for (String key : new String[]{"birthday", "country_id", "province_id", "city_id"}) {
            if (form.containsKey(key)) {
                profile.addProperty(key, Long.parseLong(form.get(key)));
            }
        }
        if (profile.has("birthday")) {
            Calendar birthday = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            birthday.setTimeInMillis(profile.get("birthday").getAsLong() * 1000);
            Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            int age = now.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);
            if (now.get(Calendar.DAY_OF_YEAR) < birthday.get(Calendar.DAY_OF_YEAR)) {
                age--;
            }
            profile.addProperty("age", Math.max(age, 0));
        }
    }

    private DevServer.Response charge(DevServer.Request request) throws IOException {
        if (request.path.equals("/charge/validPayment")) {
            return DevServer.Response.json("{\"code\":40101,\"msg\":\"The purchase could not be checked\"}");
        }
        if (!request.path.equals("/charge/home")) {
            return null;
        }
        File catalogue = new File(server.getDataDir(), "charge/home.json");
        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(catalogue.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        long uid = uid(request);
        if (uid > 0) {
            long now = System.currentTimeMillis() / 1000;
            long due = memberships.containsKey(uid) ? memberships.get(uid) : 0;
            JsonObject user = new JsonObject();
            user.addProperty("uid", uid);
            user.addProperty("is_vip", due > now ? 1 : 0);
            user.addProperty("status", due > 0 ? 1 : 0);
            user.addProperty("due", due);
            user.addProperty("current", now);
            data.add("user", user);
        }
        JsonObject body = new JsonObject();
        body.addProperty("code", 0);
        body.addProperty("msg", "");
        body.add("data", data);
        return DevServer.Response.json(body.toString());
    }

    /** POST keeps the picture and answers its address; GET serves it (a "!thumb..." suffix is ignored). */
    private DevServer.Response avatar(DevServer.Request request) {
        if ("POST".equals(request.method)) {
            if (uid(request) <= 0) {
                return new DevServer.Response(401, "text/plain", new byte[0]);
            }
            String key = UUID.randomUUID().toString().replace("-", "") + ".jpg";
            avatars.put(key, request.body);
            JsonObject answer = new JsonObject();
            answer.addProperty("url", "http://" + request.host + "/avatar/" + key);
            return DevServer.Response.json(answer.toString());
        }
        String key = request.path.substring(request.path.lastIndexOf('/') + 1).split("!")[0];
        byte[] picture = avatars.get(key);
        return picture == null ? null : new DevServer.Response(200, "image/jpeg", picture);
    }

    private static long uid(DevServer.Request request) {
        String token = request.header("Access-Token");
        if (token == null || token.indexOf('.') <= 0) {
            return 0;
        }
        try {
            return Long.parseLong(token.substring(0, token.indexOf('.')));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private DevServer.Response ok(JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("ret", 0);
        body.add("data", data);
        return DevServer.Response.json(body.toString());
    }

    private static DevServer.Response error(int code, String msg) {
        JsonObject body = new JsonObject();
        body.addProperty("ret", 1);
        body.addProperty("error_code", code);
        body.addProperty("msg", msg);
        return DevServer.Response.json(body.toString());
    }
}
