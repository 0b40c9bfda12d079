/*
 * Names the material database file, sets its schema version to 8 and builds the SQL that brings a
 * database to that version. It supplies the onCreate and onUpgrade hooks that BaseDatabaseHelper
 * calls inside its own transaction. A fresh database gets the current create statements plus every
 * per-version addition, while an existing one gets only the additions after its stored version,
 * collected by a switch whose cases fall through. All statements are gathered into a list first
 * and then run together by executeStatements, so one failing statement aborts the whole batch.
 */
package com.renvozo.util.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.mtxx.material.schema.MaterialCategoryTable;
import com.renvozo.mtxx.material.schema.MaterialOnlineTable;
import com.renvozo.mtxx.material.schema.MaterialTable;

import java.util.ArrayList;

public class MaterialDatabaseHelper extends BaseDatabaseHelper {
    private static final String TAG8 = MaterialDatabaseHelper.class.getSimpleName();

    public MaterialDatabaseHelper(Context context) {
        // Raising this to 9 needs a case 8 in onUpgrade; without one, a database stored at 8 would
        // collect no statements and only its version number would change.
        super(context, "material.db", null, 8);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Debug.log(TAG8, "### MTXXDatabase, onCreate db current version: " + db.getVersion());
        ArrayList<String> createSqlArray = new ArrayList<String>();
        // 创建时，直接用最新的创建表语句。
        createSqlArray.add(MaterialCategoryTable.getCreateSql());
        createSqlArray.add(MaterialOnlineTable.getCreateSql());
        createSqlArray.add(MaterialTable.getCreateSql());
        // 版本为 0 时，追加各版本的升级语句
        if (db.getVersion() == 0) {
            addTablesV1(createSqlArray);
            addTablesV2(createSqlArray);
            addTablesV3(createSqlArray);
            addTablesV4(createSqlArray);
            addTablesV5(createSqlArray);
            addTablesV6(createSqlArray);
            addTablesV7(createSqlArray);
        }
        executeStatements(db, createSqlArray);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Debug.log(TAG8, "### MTXXDatabase, old db version: " + oldVersion + " new version: " + newVersion);
        ArrayList<String> upgradeSqlArray = new ArrayList<String>();
        // 各 case 不跳出，依次追加之后各版本的升级语句。
        switch (oldVersion) {
            case 1:
                addTablesV1(upgradeSqlArray);
            case 2:
                addTablesV2(upgradeSqlArray);
            case 3:
                addTablesV3(upgradeSqlArray);
            case 4:
                addTablesV4(upgradeSqlArray);
            case 5:
                addTablesV5(upgradeSqlArray);
            case 6:
                addTablesV6(upgradeSqlArray);
            case 7:
                addTablesV7(upgradeSqlArray);
            default:
                break;
        }
        if (upgradeSqlArray.size() > 0) {
            executeStatements(db, upgradeSqlArray);
        }
    }

    /**
     * 
     * 添加数据库版本1的创建、升级语句
     * 
     * <br>
     * 
     */
    private void addTablesV1(ArrayList<String> sqlArray) {
        sqlArray.add(MaterialCategoryTable.getSubCategoryCreateSql());
        sqlArray.addAll(MaterialCategoryTable.getUpgradeSql());
        sqlArray.addAll(MaterialTable.getUpgradeSql());
        sqlArray.addAll(MaterialOnlineTable.getUpgradeSql());
    }

    /**
     * 
     * 添加数据库版本2的创建、升级语句
     * 
     * <br>
     * 
     */
    private void addTablesV2(ArrayList<String> sqlArray) {
        sqlArray.addAll(MaterialCategoryTable.getTypeOrderUpgradeSql());
        sqlArray.addAll(MaterialTable.getFilterUpgradeSql());
        sqlArray.addAll(MaterialOnlineTable.getCategoryNameUpgradeSql());
    }

    /**
     * 
     * 添加数据库版本3的创建、升级语句
     * 
     * <br>
     * 
     */
    private void addTablesV3(ArrayList<String> sqlArray) {
        sqlArray.addAll(MaterialCategoryTable.getBannerUpgradeSql());
        sqlArray.addAll(MaterialTable.getStatisticsUpgradeSql());
    }

    /**
     * 
     * 添加数据库版本4的创建、升级语句
     * 
     * <br>
     * 
     */
    private void addTablesV4(ArrayList<String> sqlArray) {
        sqlArray.addAll(MaterialTable.getEnnameUpgradeSql());
    }

    /**
     * 
     * 添加数据库版本5的创建、升级语句
     * 
     * <br>
     * 
     */
    private void addTablesV5(ArrayList<String> sqlArray) {
        sqlArray.addAll(MaterialTable.getLockUpgradeSql());
    }

    private void addTablesV6(ArrayList<String> sqlArray) {
        sqlArray.addAll(MaterialTable.getActiveUpgradeSql());
        sqlArray.addAll(MaterialOnlineTable.getActiveUpgradeSql());
    }

    /**
     * 
     * 添加数据库版本7的创建、升级语句
     * 
     * <br>
     * 
     */
    private void addTablesV7(ArrayList<String> sqlArray) {
        sqlArray.addAll(MaterialOnlineTable.getFilterUpgradeSql());
    }

    /**
     * Runs inside the transaction BaseDatabaseHelper has already begun, so this one nests. An
     * exception here is rethrown, which makes the outer transaction end without success and leaves
     * the stored version unchanged.
     */
    private void executeStatements(SQLiteDatabase db, ArrayList<String> sqlArray) {
        if (sqlArray == null || sqlArray.isEmpty()) {
            return;
        }
        db.beginTransaction(); // 开启事务处理数据库
        try {
            for (String statement : sqlArray) {
                db.execSQL(statement);
            }
            // 把事务提交到数据库
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            // 关闭事务
            db.endTransaction();
        }
    }
}
