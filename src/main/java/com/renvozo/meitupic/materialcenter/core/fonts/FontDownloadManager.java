/*
 * Keeps one shared font list and tells EventBus subscribers when it changes. getFontList loads the
 * list through FontListLoader.prepareFonts whenever the held list is null or empty. setFontList
 * stores a list and posts a FontListChangedEvent whose success flag says whether the list has
 * entries. findFont searches the held list, so one of those two methods must have run first. A
 * static helper also builds and shows confirmation dialogs.
 */
package com.renvozo.meitupic.materialcenter.core.fonts;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.text.TextUtils;
import android.util.SparseArray;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.dialog.CommonAlertDialog;
import com.renvozo.network.http.HttpRequest;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.List;

public class FontDownloadManager {
    private static final String TAG = FontDownloadManager.class.getSimpleName();

    private volatile boolean enabled = true;

    private List<FontInfo> fontList = null;

    /**
     * Built once at class load; the loader puts this prefix on every online font file, zip and
     * thumbnail path it builds or checks.
     */
    public final static String FONT_DIR = getExternalDir(BaseApplication.getApplication()) + "/material/assets" + "/fonts/";

    private SparseArray<HttpRequest> taskMap = new SparseArray<HttpRequest>();

    private SparseArray<HttpRequest> progressMap = new SparseArray<HttpRequest>();

    private static FontDownloadManager instance = null;

    private boolean fontsLoaded = false;

    /**
     * synchronized so concurrent first calls share one instance.
     */
    public static synchronized FontDownloadManager getInstance() {
        if (instance == null) {
            instance = new FontDownloadManager();
        }
        return instance;
    }

    private CommonAlertDialog dialog = null;

    /**
     * An empty result counts as not loaded, so each call repeats prepareFonts, with its disk
     * checks and network refresh, until a non-empty list comes back.
     */
    public List<FontInfo> getFontList() {
        if (this.fontList == null || this.fontList.size() <= 0) {
            setFontList(FontListLoader.prepareFonts(BaseApplication.getApplication()));
        }

        return this.fontList;
    }

    /**
     * Returns the first font whose name equals the argument or whose description contains it
     * ignoring case; for example "Roboto" matches the description "Roboto-Bold". Returns null when
     * none match.
     */
    public FontInfo findFont(String fontPath) {
        FontInfo fontInfo = null;
        for (FontInfo font : this.fontList)
            if (font.getFontName().equals(fontPath)
                    || font.getFontDescription().toLowerCase().contains(fontPath.toLowerCase())) {
                fontInfo = font;
                break;
            }

        return fontInfo;
    }

    public synchronized void setFontList(List<FontInfo> fontList) {
        this.fontList = fontList;
        if (this.fontList != null && this.fontList.size() > 0) {
            EventBus.getDefault().post(new FontListChangedEvent(true));
        } else {
            EventBus.getDefault().post(new FontListChangedEvent(false));
        }
    }

    public enum FontDownloadState {
        UNDOWNLOADED, //  0
        DOWNLOAD_STARTED, // 1
        DOWNLOAD_COMPLETED, // 2
        DOWNLOAD_PROGRESSING, // 3
        DOWNLOAD_ERROR, // 4
        DOWNLOAD_PAUSED // 5
    }

    public class FontListChangedEvent {
        public boolean success = false;

        public FontListChangedEvent(boolean successArg) {
            this.success = successArg;
        }
    }

    /**
     * Returns null for a null context. If getExternalFilesDir gives null, it creates and returns
     * Android/data/<package>/files under the external storage root.
     */
    public static String getExternalDir(Context context) {
        if (context == null) {
            return null;
        }
        final File externalFilesDir = context.getExternalFilesDir(null);
        if (externalFilesDir == null) {
            File fileJ = new File(Environment.getExternalStorageDirectory(), "/Android/data/" + context.getApplicationInfo().packageName + "/files/");
            fileJ.mkdirs();
            return fileJ.getPath();
        }
        return externalFilesDir != null ? externalFilesDir.getPath() : null;
    }

    /**
     * The dialog cannot be cancelled. The negative button, and the two-button layout, are used
     * only when the negative label is non-empty.
     */
    public static CommonAlertDialog showConfirmDialog(final Context context, final String title, String message,
                                                      final String positiveBtnName, final DialogInterface.OnClickListener positiveListener, final String negativeBtnName,
                                                      final DialogInterface.OnClickListener negativeListener) {

        CommonAlertDialog.AlertDialogBuilder ab = new CommonAlertDialog.AlertDialogBuilder(context);
        ab.setMessage(message).setPositiveButton(positiveBtnName, positiveListener);
        if (!TextUtils.isEmpty(negativeBtnName)) {
            ab.setNegativeButton(negativeBtnName, negativeListener);
        }

        ab.setTitle(title);
        ab.setCancelable(false);
        CommonAlertDialog dialog = null;
        // 参数为按钮数量
        if (TextUtils.isEmpty(negativeBtnName)) {
            dialog = ab.create(1);
        } else {
            dialog = ab.create(2);
        }
        dialog.show();
        return dialog;
    }
}
