/*
 * Builds the list of entity classes that the material-center database helper uses as its table
 * definitions, loading each one by fully qualified name with Class.forName.
 */
package com.renvozo.meitupic.materialcenter.core.database;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库表定义类型收集
 */

public final class EntityClasses {

    /**
     * Each call builds a new list in the order written. All loads share one try block, so if any
     * name fails to load, the remaining names are skipped and the stack trace is printed. The
     * caller then receives only the classes loaded before that name.
     */
    public static List<Class> getEntityClasses() {
        List<Class> localEntityList = new ArrayList<>();
        try {
            localEntityList.add(Class.forName("com.renvozo.meitupic.materialcenter.core.entities.CameraMusic"));
            localEntityList.add(Class.forName("com.renvozo.meitupic.materialcenter.core.entities.PatchedWorldEntity"));
            localEntityList.add(Class.forName("com.renvozo.meitupic.materialcenter.core.entities.SubCategoryCameraARSticker"));
            localEntityList.add(Class.forName("com.renvozo.meitupic.materialcenter.core.entities.CameraSticker"));
            localEntityList.add(Class.forName("com.renvozo.meitupic.materialcenter.core.entities.SubCategoryFilter"));
            localEntityList.add(Class.forName("com.renvozo.meitupic.materialcenter.core.entities.MakeupEntity"));
            localEntityList.add(Class.forName("com.renvozo.meitupic.materialcenter.core.entities.CameraFilter"));
            localEntityList.add(Class.forName("com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubModuleEntity"));
            localEntityList.add(Class.forName("com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialStatusEntity"));
            localEntityList.add(Class.forName("com.renvozo.meitupic.materialcenter.core.baseentities.tables.SpecialTopicEntity"));
            localEntityList.add(Class.forName("com.renvozo.meitupic.materialcenter.core.baseentities.tables.RecommendEntity"));
            localEntityList.add(Class.forName("com.renvozo.meitupic.materialcenter.core.baseentities.tables.BannerEntity"));
            localEntityList.add(Class.forName("com.renvozo.meitupic.materialcenter.core.baseentities.tables.UserEntity"));
            localEntityList.add(Class.forName("com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity"));
            localEntityList.add(Class.forName("com.renvozo.meitupic.materialcenter.core.baseentities.tables.CategoryEntity"));
            localEntityList.add(Class.forName("com.renvozo.meitupic.materialcenter.core.baseentities.tables.DownloadEntity"));
            localEntityList.add(Class.forName("com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity"));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return localEntityList;
    }
}
