/*
 * Keeps SQLite tables in line with entity classes whose annotations give each table's name, alias,
 * columns, keys and triggers, and moves rows between those tables, JSON and entity objects. Every
 * annotated class in an entity's superclass chain is its own table, and the static helpers at the
 * end resolve names and aliases the same way for every path. getColumns and getTables build a
 * joined query whose result columns are named alias_column, which is the exact name fillEntity
 * looks up on the cursor. The write builders return statement strings whose bound arguments ride
 * in a leading JSON comment; executeSql strips that comment off and binds it, either directly or
 * inside execSql's single transaction.
 */
package com.renvozo.meitupic.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meitupic.annotation.ColumnInfo;
import com.renvozo.meitupic.annotation.MaterialType;
import com.renvozo.meitupic.annotation.TriggerInfo;
import com.renvozo.meitupic.data.json.ColumnValueCallback;
import com.renvozo.meitupic.data.json.DataFillable;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterHelper;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.file.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 以 {@link MaterialType}/{@link ColumnInfo}/{@link TriggerInfo} 注解描述数据表的数据库帮助类：
 * 建表、升级、拼装查询字段与表、由 JSON 或实体生成写入语句、执行语句并回填实体。
 * 生成的语句以 "/*[参数]*&#47;SQL" 的形式携带绑定参数，由 execSql/executeSql 绑定执行。
 */
public abstract class BaseDatabaseHelper extends com.renvozo.util.db.BaseDatabaseHelper {

    public BaseDatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    /**
     * 所有数据表的实体类
     */
    protected abstract List<Class> getTableClasses();

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Class cls : getTableClasses()) {
            db.execSQL(buildCreateTable(cls));
        }
        // getTriggers(-1) selects every trigger whose version is 0 or higher, in version order;
        // they run after the loop so every table they name already exists.
        executeSql(db, getTriggers(-1));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (Class cls : getTableClasses()) {
            MaterialType type = (MaterialType) cls.getAnnotation(MaterialType.class);
            Set<String> existing = new LinkedHashSet<>();
            Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName(type) + ")", null);
            try {
                while (cursor.moveToNext()) {
                    existing.add(cursor.getString(cursor.getColumnIndex("name")).toUpperCase());
                }
            } finally {
                cursor.close();
            }
            // An empty set means the table is absent, so it is created whole from the current
            // fields and the column loop is skipped.
            if (existing.isEmpty()) {
                db.execSQL(buildCreateTable(cls));
                continue;
            }
            // 新版本加入的字段
            for (Field field : cls.getDeclaredFields()) {
                ColumnInfo info = field.getAnnotation(ColumnInfo.class);
                if (info != null && !existing.contains(columnName(info).toUpperCase())) {
                    // Only additions happen here: columns dropped from the class stay in the
                    // table, and a changed type or default on an existing column is not applied.
                    db.execSQL("ALTER TABLE " + tableName(type) + " ADD COLUMN " + columnDefinition(field, info));
                }
            }
        }
        // Only triggers newer than the old schema run, e.g. oldVersion 3 with triggers at versions
        // 2, 4 and 5 runs 4 then 5.
        executeSql(db, getTriggers(oldVersion));
    }

    /* *************************** 执行 ****************************/

    /**
     * 在给定的数据库上依次执行语句，出错时抛出异常
     */
    protected void executeSql(SQLiteDatabase db, String[] sqls) {
        for (String sql : sqls) {
            int end = sql.startsWith("/*[") ? sql.indexOf("*/") : -1;
            if (end < 0) {
                db.execSQL(sql);
                continue;
            }
            try {
                JSONArray array = new JSONArray(sql.substring(2, end));
                Object[] args = new Object[array.length()];
                for (int i = 0; i < args.length; i++) {
                    // JSON nulls become Java null so they bind as SQL NULL rather than as the
                    // JSONObject.NULL object.
                    args[i] = array.isNull(i) ? null : array.get(i);
                }
                db.execSQL(sql.substring(end + 2), args);
            } catch (JSONException e) {
                // A malformed argument comment surfaces as IllegalArgumentException and SQL errors
                // propagate unchanged; inside execSql either one rolls back the whole batch.
                throw new IllegalArgumentException(sql, e);
            }
        }
    }

    /**
     * 在一个事务中执行全部语句
     *
     * @return 全部成功时返回 true，否则回滚并返回 false
     */
    public boolean execSql(String[] sqls) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            executeSql(db, sqls);
            // An exception skips this line, so endTransaction in finally undoes every statement of
            // the batch, not only the failing one.
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Debug.logException(e);
            return false;
        } finally {
            db.endTransaction();
        }
    }

    public Cursor rawQuery(String sql) {
        // Nothing is bound, so any values must already be in the SQL text; the caller owns the
        // returned cursor and must close it.
        return getWritableDatabase().rawQuery(sql, null);
    }

    /* *************************** 查询语句片段 ****************************/

    /**
     * 例如 MaterialEntity 得到 "MATERIAL M LEFT JOIN MATERIAL_STATUS MS ON M.MATERIAL_ID=MS.MATERIAL_ID LEFT JOIN ..."，
     * 多个类之间以逗号分隔
     */
    public String getTables(Class... classes) {
        StringBuilder tables = new StringBuilder();
        for (Class cls : classes) {
            // group holds the entity's tables, most derived first; the root chosen by rootClass is
            // written first and every other table of the group is left-joined to it.
            List<Class> group = tableClasses(cls);
            Class root = rootClass(group);
            MaterialType rootType = (MaterialType) root.getAnnotation(MaterialType.class);
            if (tables.length() > 0) {
                tables.append(",");
            }
            tables.append(tableName(rootType)).append(" ").append(tableAlias(rootType));
            for (Class joined : group) {
                if (joined == root) {
                    continue;
                }
                MaterialType type = (MaterialType) joined.getAnnotation(MaterialType.class);
                tables.append(" LEFT JOIN ").append(tableName(type)).append(" ").append(tableAlias(type)).append(" ON ");
                // The condition equates each primary-key column of the joined table with the
                // same-named column on the root alias, joined by AND, e.g. keys A and B on MS
                // joined to root M give M.A=MS.A AND M.B=MS.B.
                String on = "";
                for (Field field : joined.getDeclaredFields()) {
                    ColumnInfo info = field.getAnnotation(ColumnInfo.class);
                    if (info != null && info.primaryKey()) {
                        on += (on.isEmpty() ? "" : " AND ") + tableAlias(rootType) + "." + columnName(info) + "="
                                + tableAlias(type) + "." + columnName(info);
                    }
                }
                tables.append(on);
            }
        }
        return tables.toString();
    }

    /**
     * 例如 "SM.MODULE_ID SM_MODULE_ID,..."，字段带有 queryExpression 时以表达式代替
     */
    public String getColumns(Class... classes) {
        Set<Class> done = new LinkedHashSet<>();
        StringBuilder columns = new StringBuilder();
        for (Class cls : classes) {
            for (Class table : tableClasses(cls)) {
                // A table shared by several requested classes, such as a common parent, is listed
                // only once.
                if (!done.add(table)) {
                    continue;
                }
                String alias = tableAlias((MaterialType) table.getAnnotation(MaterialType.class));
                for (Field field : table.getDeclaredFields()) {
                    ColumnInfo info = field.getAnnotation(ColumnInfo.class);
                    if (info == null) {
                        continue;
                    }
                    if (columns.length() > 0) {
                        columns.append(",");
                    }
                    // A queryExpression replaces only the source; the output name stays
                    // alias_column, which is the name fillEntity reads.
                    columns.append(TextUtils.isEmpty(info.queryExpression()) ? alias + "." + columnName(info) : info.queryExpression())
                            .append(" ").append(alias).append("_").append(columnName(info));
                }
            }
        }
        return columns.toString();
    }

    /**
     * 以 "别名_字段名" 从游标读出实体各表的字段，游标中没有的字段保持不变
     */
    public void fillEntity(Object entity, Cursor cursor) {
        for (Class table : tableClasses(entity.getClass())) {
            String alias = tableAlias((MaterialType) table.getAnnotation(MaterialType.class));
            for (Field field : table.getDeclaredFields()) {
                ColumnInfo info = field.getAnnotation(ColumnInfo.class);
                // Fields without ColumnInfo and columns the cursor lacks (getColumnIndex gives -1)
                // are skipped, so a partial query fills only some fields.
                int index = info == null ? -1 : cursor.getColumnIndex(alias + "_" + columnName(info));
                if (index < 0) {
                    continue;
                }
                Class<?> type = field.getType();
                Object value;
                // Booleans are stored as integers and read back as nonzero; any type not listed
                // here, String included, is read as text.
                if (cursor.isNull(index)) {
                    value = null;
                } else if (type == Long.class || type == long.class) {
                    value = cursor.getLong(index);
                } else if (type == Integer.class || type == int.class) {
                    value = cursor.getInt(index);
                } else if (type == Boolean.class || type == boolean.class) {
                    value = cursor.getInt(index) != 0;
                } else if (type == Double.class || type == double.class) {
                    value = cursor.getDouble(index);
                } else if (type == Float.class || type == float.class) {
                    value = cursor.getFloat(index);
                } else {
                    value = cursor.getString(index);
                }
                // SQL NULL cannot be assigned to a primitive, so such a field keeps its current
                // value; boxed fields are set to null.
                if (value == null && type.isPrimitive()) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(entity, value);
                } catch (IllegalAccessException e) {
                    Debug.logException(e);
                }
            }
        }
        // The callback fires once, after every table in the hierarchy has been read.
        if (entity instanceof DataFillable) {
            ((DataFillable) entity).onDataFillFinished();
        }
    }

    /* *************************** 写入语句 ****************************/

    public List<String> buildSqlFromJson(JSONObject json, Class cls, ColumnValueCallback callback) {
        // Same as buildSqlWithFlag with updateOnly false, so rows may also be inserted.
        return buildSqlWithFlag(json, cls, false, callback);
    }

    /**
     * 由 JSON 生成各表的 "INSERT OR IGNORE" 与 "UPDATE" 语句，子类的表在前，主表在最后。
     * 字段值先取回调的返回值，为 null 时取 JSON 中的值，都没有的字段不写入；
     * 主键不全的表只按已有的主键更新，没有主键值的表不生成语句。
     *
     * @param updateOnly 只生成 UPDATE 语句（行已存在时使用）
     */
    public List<String> buildSqlWithFlag(JSONObject json, Class cls, boolean updateOnly, ColumnValueCallback callback) {
        List<String> sqls = new ArrayList<>();
        // Statements are appended table by table in tableClasses order, so a subclass table's
        // statements come before its parent's.
        for (Class table : tableClasses(cls)) {
            Map<Field, Object> values = new LinkedHashMap<>();
            for (Field field : table.getDeclaredFields()) {
                ColumnInfo info = field.getAnnotation(ColumnInfo.class);
                if (info == null) {
                    continue;
                }
                String key = jsonKey(info);
                // A missing key and an explicit JSON null are treated alike; an empty key means
                // the field is never read from JSON.
                Object jsonValue = TextUtils.isEmpty(key) || json.isNull(key) ? null : json.opt(key);
                // The callback sees the JSON value as a string and may override it; a non-null
                // result is a String and is bound as text even where the JSON held a number.
                Object value = callback == null ? null
                        : callback.getColumnValue(columnName(info), key, json, jsonValue == null ? null : String.valueOf(jsonValue));
                if (value == null && jsonValue != null) {
                    // Example: true becomes 1L and false 0L, "abc" and 12 are kept as they are,
                    // and a nested object or array is stored as its JSON text.
                    value = jsonValue instanceof Boolean ? ((Boolean) jsonValue ? 1L : 0L)
                            : jsonValue instanceof String || jsonValue instanceof Number ? jsonValue : jsonValue.toString();
                }
                // Fields left null stay out of the map, which buildStatements treats as not
                // written.
                if (value != null) {
                    values.put(field, value);
                }
            }
            buildStatements(table, values, updateOnly, sqls);
        }
        return sqls;
    }

    public List<String> buildMaterialStatements(MaterialEntity material) {
        return buildEntityStatements(material);
    }

    public List<String> buildSubCategoryStatements(SubCategoryEntity subCategory) {
        return buildEntityStatements(subCategory);
    }

    /**
     * 以实体中不为 null 的字段生成各表的写入语句
     */
    private List<String> buildEntityStatements(Object entity) {
        List<String> sqls = new ArrayList<>();
        for (Class table : tableClasses(entity.getClass())) {
            Map<Field, Object> values = new LinkedHashMap<>();
            for (Field field : table.getDeclaredFields()) {
                if (field.getAnnotation(ColumnInfo.class) == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(entity);
                    if (value != null) {
                        // field.get boxes primitive fields, so they are never null and always
                        // written, 0 and false included.
                        values.put(field, value instanceof Boolean ? ((Boolean) value ? 1L : 0L) : value);
                    }
                } catch (IllegalAccessException e) {
                    Debug.logException(e);
                }
            }
            buildStatements(table, values, false, sqls);
        }
        return sqls;
    }

    private static void buildStatements(Class table, Map<Field, Object> values, boolean updateOnly, List<String> sqls) {
        String tableName = tableName((MaterialType) table.getAnnotation(MaterialType.class));
        List<Object> insertArgs = new ArrayList<>();
        List<Object> updateArgs = new ArrayList<>();
        List<Object> keyArgs = new ArrayList<>();
        StringBuilder columns = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        StringBuilder sets = new StringBuilder();
        StringBuilder where = new StringBuilder();
        boolean keyComplete = true;
        // Columns follow declared-field order, and the argument lists grow in the same pass, so
        // placeholders and values stay aligned.
        for (Field field : table.getDeclaredFields()) {
            ColumnInfo info = field.getAnnotation(ColumnInfo.class);
            if (info == null) {
                continue;
            }
            Object value = values.get(field);
            // A key column without a value clears keyComplete; a non-key column without a value is
            // left out of both statements.
            if (value == null) {
                // 主键不全时只按已有的主键更新，不插入
                keyComplete &= !info.primaryKey();
                continue;
            }
            String column = columnName(info);
            columns.append(columns.length() > 0 ? "," : "").append(column);
            marks.append(marks.length() > 0 ? "," : "").append("?");
            insertArgs.add(value);
            if (info.primaryKey()) {
                where.append(where.length() > 0 ? " AND " : "").append(column).append("=?");
                keyArgs.add(value);
            } else {
                sets.append(sets.length() > 0 ? "," : "").append(column).append("=?");
                updateArgs.add(value);
            }
        }
        // With no key value there would be no WHERE clause, so no statement is produced for this
        // table.
        if (where.length() == 0) {
            return;
        }
        if (!updateOnly && keyComplete) {
            sqls.add(withArgs("INSERT OR IGNORE INTO " + tableName + " (" + columns + ") VALUES (" + marks + ")", insertArgs));
        }
        // A table that got only key values has nothing to set, so it gets no UPDATE.
        if (sets.length() > 0) {
            // Key values follow the SET values to match the placeholder order of SET and then
            // WHERE.
            updateArgs.addAll(keyArgs);
            sqls.add(withArgs("UPDATE " + tableName + " SET " + sets + " WHERE " + where, updateArgs));
        }
    }

    /**
     * 语句前的注释携带绑定参数，语句末尾仍可追加条件
     */
    private static String withArgs(String sql, List<Object> args) {
        return "/*" + new JSONArray(args).toString().replace("*/", "*\\/") + "*/" + sql;
    }

    /* *************************** 素材文件 ****************************/

    /**
     * 素材已存在的本地文件目录
     */
    public List<String> queryFilePaths(MaterialEntity material) {
        List<String> paths = new ArrayList<>();
        String materialDir = MaterialCenterHelper.getMaterialDir(BaseApplication.getApplication());
        // At most one path is returned: the material's file under the material directory, only
        // when that directory is known, the id is positive and the file exists; otherwise the list
        // is empty.
        if (materialDir != null && material.getMaterialId() > 0 && new File(materialDir + material.getRelativeFilePath()).exists()) {
            paths.add(materialDir + material.getRelativeFilePath());
        }
        return paths;
    }

    public void removeFiles(String[] paths) {
        for (String path : paths) {
            FileUtils.delete(new File(path), true);
        }
    }

    /* *************************** 表定义 ****************************/

    private String buildCreateTable(Class cls) {
        MaterialType type = (MaterialType) cls.getAnnotation(MaterialType.class);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName(type) + " (");
        String keys = "";
        boolean first = true;
        for (Field field : cls.getDeclaredFields()) {
            ColumnInfo info = field.getAnnotation(ColumnInfo.class);
            if (info == null) {
                continue;
            }
            // Columns follow declared-field order; the key is declared once at the end so several
            // key fields form one composite key, e.g. keys A and B give PRIMARY KEY (A,B).
            sql.append(first ? "" : ",").append(columnDefinition(field, info));
            first = false;
            if (info.primaryKey()) {
                keys += (keys.isEmpty() ? "" : ",") + columnName(info);
            }
        }
        if (!keys.isEmpty()) {
            sql.append(",PRIMARY KEY (").append(keys).append(")");
        }
        return sql.append(")").toString();
    }

    private static String columnDefinition(Field field, ColumnInfo info) {
        Class<?> type = field.getType();
        String sqlType;
        // Only String maps to TEXT and only float or double to REAL; every other type, booleans
        // and longs included, becomes INTEGER, matching the 0 or 1 the write paths store for
        // booleans.
        if (type == String.class) {
            sqlType = "TEXT";
        } else if (type == Double.class || type == double.class || type == Float.class || type == float.class) {
            sqlType = "REAL";
        } else {
            sqlType = "INTEGER";
        }
        String definition = columnName(info) + " " + sqlType;
        if (!TextUtils.isEmpty(info.defaultValue())) {
            // A TEXT default is quoted and escaped, e.g. abc gives DEFAULT 'abc'; other defaults
            // are inserted as written, e.g. 0 gives DEFAULT 0.
            definition += " DEFAULT " + ("TEXT".equals(sqlType) ? DatabaseUtils.sqlEscapeString(info.defaultValue()) : info.defaultValue());
        }
        return definition;
    }

    /**
     * 版本高于 fromVersion 的触发器语句，按版本排序
     */
    private String[] getTriggers(int fromVersion) {
        List<Object[]> triggers = new ArrayList<>();
        for (Class cls : getTableClasses()) {
            for (Field field : cls.getDeclaredFields()) {
                TriggerInfo info = field.getAnnotation(TriggerInfo.class);
                // Only static fields with a version above fromVersion count, and the field's value
                // is the trigger's SQL text.
                if (info == null || info.version() <= fromVersion || !Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    triggers.add(new Object[]{info.version(), field.get(null)});
                } catch (IllegalAccessException e) {
                    Debug.logException(e);
                }
            }
        }
        // Sorted by version ascending; Collections.sort is stable, so triggers of equal version
        // keep the order they were collected in.
        Collections.sort(triggers, (a, b) -> Integer.compare((Integer) a[0], (Integer) b[0]));
        String[] sqls = new String[triggers.size()];
        for (int i = 0; i < sqls.length; i++) {
            sqls[i] = (String) triggers.get(i)[1];
        }
        return sqls;
    }

    /**
     * 实体类及其父类中带有 {@link MaterialType} 的类，子类在前
     */
    private static List<Class> tableClasses(Class cls) {
        List<Class> tables = new ArrayList<>();
        // Walks the superclass chain up to Object, e.g. C extends annotated B extends unannotated
        // A gives [C, B]; with no annotated class in the chain the list is empty.
        for (Class c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            if (c.isAnnotationPresent(MaterialType.class)) {
                tables.add(c);
            }
        }
        return tables;
    }

    /**
     * 关联查询的主表：标记为 fromJson/standalone/enabled 的表，其余表按主键左连接到它
     */
    private static Class rootClass(List<Class> tables) {
        for (Class table : tables) {
            MaterialType type = (MaterialType) table.getAnnotation(MaterialType.class);
            if (type.fromJson() || type.standalone() || type.enabled()) {
                return table;
            }
        }
        // When no table is flagged, the most derived table is the root; the list must not be
        // empty, or get(0) throws.
        return tables.get(0);
    }

    private static String tableName(MaterialType type) {
        // name takes precedence over tableName when both are set.
        return !TextUtils.isEmpty(type.name()) ? type.name() : type.tableName();
    }

    private static String tableAlias(MaterialType type) {
        // The first non-empty of alias, tableAlias, shortName and code is used; with none set, the
        // table name doubles as the alias.
        for (String alias : new String[]{type.alias(), type.tableAlias(), type.shortName(), type.code()}) {
            if (!TextUtils.isEmpty(alias)) {
                return alias;
            }
        }
        return tableName(type);
    }

    private static String columnName(ColumnInfo info) {
        // Precedence is name, then columnName, then column.
        if (!TextUtils.isEmpty(info.name())) {
            return info.name();
        }
        return !TextUtils.isEmpty(info.columnName()) ? info.columnName() : info.column();
    }

    private static String jsonKey(ColumnInfo info) {
        // Precedence is jsonKey, then alias, then column; an empty result means buildSqlWithFlag
        // never reads this field from JSON.
        if (!TextUtils.isEmpty(info.jsonKey())) {
            return info.jsonKey();
        }
        if (!TextUtils.isEmpty(info.alias())) {
            return info.alias();
        }
        // column 只在给出了字段名时表示 JSON 键名
        return TextUtils.isEmpty(info.name()) && TextUtils.isEmpty(info.columnName()) ? "" : info.column();
    }
}
