/*
 * Web-view redirect command that opens an artist's main page, with the sticker category, for the
 * artist ID. The ID is taken from classifyid or, when that is empty, from id. With
 * from_material_center true or absent, the page starts directly. With false, it starts for result
 * from the list fragment, but only when the host activity is ActivityArtistMaterialCenter. execute
 * returns true whenever the activity is valid and the ID parses.
 */
package com.renvozo.meitupic.modularmaterialcenter.script;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.util.codingUtil.ActivityUtil;
import com.renvozo.meitupic.community.MtCommandScript;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.modularmaterialcenter.artist.ActivityArtistMain;
import com.renvozo.meitupic.modularmaterialcenter.artist.ActivityArtistMaterialCenter;
import com.renvozo.meitupic.routingannotation.ExportedMethod;
import com.renvozo.webview.core.CommonWebView;

public class RedirectArtistMainScript extends MtCommandScript {
    @ExportedMethod
    public static MtCommandScript getRedirectArtistMainScriptInstance(Activity activity, CommonWebView webView,
            Uri uri) {
        return new RedirectArtistMainScript(activity, webView, uri);
    }

    public RedirectArtistMainScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean execute() {
        boolean result = false;
        Activity activity = getActivity();
        if (ActivityUtil.isActivityValid(activity)) {
            String id = getParam("classifyid");
            // classifyid takes priority; id is read only when classifyid is missing or empty.
            if (TextUtils.isEmpty(id)) {
                id = getParam("id");
            }
            Long artistId = null;
            // A non-numeric value is logged and leaves artistId null, so execute returns false and
            // no page opens.
            try {
                if (!TextUtils.isEmpty(id)) {
                    artistId = Long.parseLong(id);
                }
            } catch (Exception e) {
                Debug.e(e);
            }

            String from = getParam("from_material_center");
            // Example: from_material_center=false selects the for-result branch. An absent value
            // or "TRUE" selects the direct start, since parseBoolean ignores case.
            Boolean fromMaterialCenter = true;
            try {
                if (!TextUtils.isEmpty(from)) {
                    fromMaterialCenter = Boolean.parseBoolean(from);
                }
            } catch (Exception e) {
                Debug.e(e);
            }
            if (artistId != null) {
                if (fromMaterialCenter) {
                    ActivityArtistMain.start(activity, artistId, Category.STICKER.getCategoryId(),
                            fromMaterialCenter);
                } else if (activity instanceof ActivityArtistMaterialCenter) {
                    ActivityArtistMain.startActivityArtistMainForResult(((ActivityArtistMaterialCenter) activity)
                                                                                .getListFragment(), artistId,
                            Category.STICKER.getCategoryId(), fromMaterialCenter, 237);
                }
                // Reported as handled even when neither branch started a page.
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean isRedirect() {
        return true;
    }
}
