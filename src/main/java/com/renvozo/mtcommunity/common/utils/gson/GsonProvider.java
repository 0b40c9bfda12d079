/*
 * Holds two lazily created shared Gson instances: a default one, and one that reads and writes
 * booleans as the integers 0 and 1.
 */
package com.renvozo.mtcommunity.common.utils.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class GsonProvider {

    private static Gson gson;

    private static Gson booleanGson;

    public static Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder().create();
        }
        return gson;
    }

    public static Gson getBooleanGson() {
        if (booleanGson == null) {
            // One adapter is registered for both Boolean.class and boolean.class because Gson
            // looks up boxed and primitive types separately; without the second, primitive boolean
            // fields would keep the default handling.
            BooleanAdapter adapter = new BooleanAdapter();
            booleanGson = new GsonBuilder()
                    .registerTypeAdapter(Boolean.class, adapter)
                    .registerTypeAdapter(boolean.class, adapter)
                    .create();
        }
        return booleanGson;
    }

    public static class BooleanAdapter implements JsonDeserializer<Boolean>, JsonSerializer<Boolean> {

        @Override
        public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            return deserializeBoolean(json, typeOfT, context);
        }

        @Override
        public JsonElement serialize(Boolean src, Type typeOfSrc, JsonSerializationContext context) {
            return serializeBoolean(src, typeOfSrc, context);
        }

        public JsonElement serializeBoolean(Boolean value, Type typeOfSrc, JsonSerializationContext context) {
            // Writes the 0/1 form that is read back, with null written as 0.
            return new JsonPrimitive(Boolean.TRUE.equals(value) ? 1 : 0);
        }

        public Boolean deserializeBoolean(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // Only an int value of 1 reads as true: 0 or 2 both give false, the string "1" gives
            // true, and a value that cannot be read as an int makes getAsInt throw.
            return json.getAsInt() == 1;
        }
    }
}
