/*
 * Opens the material-center SQLite database as a process-wide singleton at schema version 47, with
 * its table classes supplied by EntityClasses. On creation and on every upgrade, it runs the base
 * helper's handling first and then a batch of SQL from buildUpgradeStatements. That batch seeds
 * SUB_MODULE and CATEGORY rows from the Module, SubModule and Category enums and, on upgrade, adds
 * data changes gated on the old version.
 */
package com.renvozo.meitupic.materialcenter.core.database;

import android.database.sqlite.SQLiteDatabase;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meitupic.database.BaseDatabaseHelper;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.Module;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;

import java.util.ArrayList;
import java.util.List;

public class MaterialCenterDatabase extends BaseDatabaseHelper {

    private static MaterialCenterDatabase instance = null;

    /**
     * Lazy creation under the class lock: the first caller builds the helper from the application
     * context, and later callers share it.
     */
    public static synchronized MaterialCenterDatabase getInstance() {
        if (null == instance) {
            instance = new MaterialCenterDatabase();
        }
        return instance;
    }

    private MaterialCenterDatabase() {
        super(BaseApplication.getApplication(), "MaterialCenter.db", 47);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
        // -1 marks a new database, so only the seeding inserts run and no version-gated update is
        // added.
        executeSql(db, buildUpgradeStatements(-1));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
        // The seeding inserts run on every upgrade, so sub-modules and categories added to the
        // enums since the old version get rows before the version-gated updates run.
        executeSql(db, buildUpgradeStatements(oldVersion));
    }

    @Override
    protected List<Class> getTableClasses() {
        return EntityClasses.getEntityClasses();
    }

    /**
     * 生成子模块、分类的初始化语句，以及从旧版本升级时需要执行的更新语句
     *
     * @param oldVersion 旧数据库版本，新建数据库时为 -1
     */
    private static String[] buildUpgradeStatements(int oldVersion) {
        List<String> upgradeStatements = new ArrayList<>();

        // One counter spans all modules, so SUB_MODULE DEFAULT_ORDER counts 0, 1, 2 and so on
        // across the whole declaration sequence: BEAUTIFY_PIC's seven sub-modules take 0 to 6 and
        // PUZZLE's first takes 7. categoryIndex restarts at 0 inside each sub-module.
        int subModuleIndex = 0;
        for (Module module : Module.values()) {
            SubModule[] subModules = module.getSubModuleTypes();
            for (SubModule subModule : subModules) {
                // INSERT OR IGNORE skips a row that would break a uniqueness constraint, so
                // existing rows keep their order values. MAKEUP is listed under two modules and
                // gets a statement for each, and the counter advances both times.
                upgradeStatements.add("INSERT OR IGNORE INTO SUB_MODULE (MODULE_ID,SUB_MODULE_ID,DEFAULT_ORDER) VALUES (" + module.getId() + "," + subModule.getSubModuleId() + "," + (subModuleIndex++) + ")");
                for (int categoryIndex = 0; categoryIndex < subModule.getSubCategoryTypes().length; categoryIndex++) {
                    Category category = subModule.getSubCategoryTypes()[categoryIndex];
                    upgradeStatements.add("INSERT OR IGNORE INTO CATEGORY (SUB_MODULE_ID,CATEGORY_ID,DEFAULT_ORDER) VALUES (" + subModule.getSubModuleId() + "," + category.getCategoryId() + "," + categoryIndex + ")");
                }
            }
        }

        // Each update applies only when upgrading from below its threshold, so an upgrade from 40
        // adds all three and one from 45 adds only the sticker change. This one sets status and
        // progress to 0 for camera sticker and AR sticker materials with MATERIAL_FEATURE 1 whose
        // status is 2.
        if (-1 != oldVersion && 41 > oldVersion) {//重设下载状态，重新下载
            upgradeStatements.add("UPDATE DOWNLOAD_STATUS SET DOWNLOAD_STATUS=0,DOWNLOAD_PROGRESS=0" + " WHERE MATERIAL_ID IN (SELECT DOWNLOAD_STATUS.MATERIAL_ID FROM MATERIAL,DOWNLOAD_STATUS WHERE (MATERIAL.CATEGORY_ID=" + Category.CAMERA_STICKER.getCategoryId()
                    + " OR MATERIAL.CATEGORY_ID=" + Category.CAMERA_AR_OPERATE_STICKER.getCategoryId() + ") AND MATERIAL.MATERIAL_FEATURE=1 AND MATERIAL.MATERIAL_ID=DOWNLOAD_STATUS.MATERIAL_ID AND DOWNLOAD_STATUS.DOWNLOAD_STATUS=2)");
        }

        if (-1 != oldVersion && 42 > oldVersion) {//调整滤镜素材的默认排序
            // Lowers DEFAULT_ORDER by 9997 for FILTER (1010) materials with MATERIAL_TAG 0, e.g.
            // 10000 becomes 3.
            upgradeStatements.add("UPDATE MATERIAL SET DEFAULT_ORDER=DEFAULT_ORDER-9997 WHERE MATERIAL_TAG=0"
                    + " AND CATEGORY_ID=" + Category.FILTER.getCategoryId());
        }

        if (-1 != oldVersion && 47 > oldVersion) {//贴纸素材统一归入默认子分类
            // Moves every STICKER (1012) material whose sub-category is not the default into
            // 1012100, the ID derived by Category's six-argument constructor.
            upgradeStatements.add("UPDATE MATERIAL SET SUB_CATEGORY_ID=" + Category.STICKER.getDefaultSubCategoryId() + " WHERE CATEGORY_ID"
                    + "=" + Category.STICKER.getCategoryId() + " AND SUB_CATEGORY_ID!=" + Category.STICKER.getDefaultSubCategoryId());
        }

        return upgradeStatements.toArray(new String[upgradeStatements.size()]);
    }

}
