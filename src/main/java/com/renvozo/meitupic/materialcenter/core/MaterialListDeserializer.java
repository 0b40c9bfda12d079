/*
 * Gson deserializer that DataRequest registers for List<MaterialEntity>. It builds every array
 * element as Category.STICKER's material class, so the list holds that concrete subclass instead
 * of the declared element type. typeOfT is ignored. The single instance keeps no state, so one
 * object serves every Gson built per response.
 */
package com.renvozo.meitupic.materialcenter.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

final class MaterialListDeserializer implements JsonDeserializer {
    private static final MaterialListDeserializer INSTANCE = new MaterialListDeserializer();

    private MaterialListDeserializer() {
    }

    public static JsonDeserializer getInstance() {
        return INSTANCE;
    }

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        List list = new ArrayList();
        // getAsJsonArray throws when the element is not a JSON array, so a field of any other
        // shape fails the whole parse.
        JsonArray array = json.getAsJsonArray();

        Class subCategoryEntityClass = Category.STICKER.getMaterialClass();
        for (JsonElement jsonElement : array) {
            list.add(context.deserialize(jsonElement, subCategoryEntityClass));
        }
        return list;
    }
}
