/*
 * Gson deserializer that DataRequest registers for List<SubCategoryEntity>. Each array element is
 * built as Category.STICKER's subcategory class through the context, so nested fields still use
 * the Gson's other adapters. The requested typeOfT is ignored. The instance holds no state, so the
 * shared singleton is reused across every Gson instance built per response.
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

final class SubCategoryListDeserializer implements
        JsonDeserializer {
    private static final SubCategoryListDeserializer INSTANCE = new SubCategoryListDeserializer();

    private SubCategoryListDeserializer() {
    }

    public static JsonDeserializer getInstance() {
        return INSTANCE;
    }

    @Override
    public Object deserialize(JsonElement json, Type typeOfT,
                              JsonDeserializationContext context) {
        final List list = new ArrayList();
        // A non-array element makes getAsJsonArray throw, which fails the surrounding fromJson
        // call.
        final JsonArray array = json.getAsJsonArray();

        final Class subCategoryEntityClass = Category.STICKER
                .getSubCategoryClass();
        for (JsonElement jsonElement : array) {
            list.add(context.deserialize(jsonElement,
                    subCategoryEntityClass));
        }
        return list;
    }
}
