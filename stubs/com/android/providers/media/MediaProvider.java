/*
 * Stand-in for a device's media store: the system provider behind the "media" authority that lists the
 * pictures on the external storage (MediaStore.Images). Robolectric's Android has none, so tests and the
 * start command register this one under "media", as Android would:
 *     Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
 * Each query first brings its table in line with the image files found under the external storage
 * directory and the public directories' root (hidden folders and folders with a .nomedia file are left
 * out, as the media scanner does), then runs on an in-memory SQLite table with the caller's projection,
 * selection and sort order, wrapped as the platform's provider wraps them (so a selection may close the
 * WHERE and add a GROUP BY).
 * Videos are not listed: the video table holds no rows.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class MediaProvider extends ContentProvider {

    private static final String COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _size INTEGER,"
            + " _display_name TEXT, title TEXT, mime_type TEXT, date_added INTEGER, date_modified INTEGER,"
            + " bucket_id INTEGER, bucket_display_name TEXT";

    private static final Map<String, String> IMAGE_TYPES = new HashMap<>();

    static {
        IMAGE_TYPES.put("jpg", "image/jpeg");
        IMAGE_TYPES.put("jpeg", "image/jpeg");
        IMAGE_TYPES.put("png", "image/png");
        IMAGE_TYPES.put("gif", "image/gif");
        IMAGE_TYPES.put("bmp", "image/x-ms-bmp");
        IMAGE_TYPES.put("webp", "image/webp");
        IMAGE_TYPES.put("wbmp", "image/vnd.wap.wbmp");
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (" + COLUMNS + ")");
        db.execSQL("CREATE TABLE video (" + COLUMNS + ", duration INTEGER)");
        return true;
    }

    /**
     * content://media/external/images/media[/id] and .../video/media[/id]; other uris are not served.
     */
    private static String tableOf(Uri uri) {
        java.util.List<String> segments = uri.getPathSegments();
        if (segments.size() < 3 || !"media".equals(segments.get(2))) {
            return null;
        }
        if ("images".equals(segments.get(1))) {
            return "images";
        }
        return "video".equals(segments.get(1)) ? "video" : null;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        String table = tableOf(uri);
        if (table == null) {
            return null;
        }
        if ("images".equals(table)) {
            scanImages();
        }
        if (uri.getPathSegments().size() > 3) {
            selection = DatabaseUtils.concatenateWhere("_id=?", selection);
            String[] idArg = {uri.getLastPathSegment()};
            selectionArgs = selectionArgs == null ? idArg : DatabaseUtils.appendSelectionArgs(idArg, selectionArgs);
        }
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(table);
        return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = null;
        Cursor cursor = query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * Adds the image files that are new, updates size and time of known ones (their ids stay), drops gone ones.
     */
    private void scanImages() {
        Set<String> found = new HashSet<>();
        // 外部存储根目录, 与公共目录(DCIM、Pictures...)所在的根; 在设备上两者相同
        Set<File> roots = new HashSet<>();
        roots.add(Environment.getExternalStorageDirectory());
        roots.add(Environment.getExternalStoragePublicDirectory(""));
        for (File root : roots) {
            if (root != null) {
                scanDir(root, found);
            }
        }
        Cursor cursor = db.query("images", new String[]{"_data"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            if (!found.contains(cursor.getString(0))) {
                db.delete("images", "_data=?", new String[]{cursor.getString(0)});
            }
        }
        cursor.close();
    }

    private void scanDir(File dir, Set<String> found) {
        File[] files = dir.listFiles();
        if (files == null || new File(dir, ".nomedia").exists()) {
            return;
        }
        // 按名称顺序扫描, 新文件依次取得递增的 _id
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName();
            if (name.startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                scanDir(file, found);
                continue;
            }
            String mimeType = IMAGE_TYPES.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
            if (mimeType == null) {
                continue;
            }
            String path = file.getAbsolutePath();
            found.add(path);
            ContentValues values = new ContentValues();
            values.put("_size", file.length());
            values.put("date_modified", file.lastModified() / 1000);
            if (db.update("images", values, "_data=?", new String[]{path}) == 0) {
                values.put("_data", path);
                values.put("_display_name", name);
                values.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
                values.put("mime_type", mimeType);
                values.put("date_added", System.currentTimeMillis() / 1000);
                // 与系统媒体库相同: bucket_id 为所在目录路径小写后的 hashCode
                values.put("bucket_id", dir.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
                values.put("bucket_display_name", dir.getName());
                db.insert("images", null, values);
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
