/*
 * Web-view redirect command that opens the artist album detail page, with the sticker category,
 * for the album named by the id parameter. The from_material_center parameter picks the launch.
 * When it is true or absent, the page starts directly. When it is false, the page starts for
 * result from the list fragment, but only when the host activity is ActivityArtistMaterialCenter.
 * execute returns true whenever the activity is valid and the album ID parses.
 */
package com.renvozo.meitupic.modularmaterialcenter.script;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.util.codingUtil.ActivityUtil;
import com.renvozo.meitupic.community.MtCommandScript;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.modularmaterialcenter.artist.ActivityArtistAlbumDetail;
import com.renvozo.meitupic.modularmaterialcenter.artist.ActivityArtistMaterialCenter;
import com.renvozo.meitupic.routingannotation.ExportedMethod;
import com.renvozo.webview.core.CommonWebView;

public class RedirectAlbumDetailScript extends MtCommandScript {
    @ExportedMethod
    public static MtCommandScript getRedirectAlbumDetailScriptInstance(Activity activity, CommonWebView webView,
            Uri uri) {
        return new RedirectAlbumDetailScript(activity, webView, uri);
    }

    public RedirectAlbumDetailScript(Activity activity, CommonWebView webView, Uri uri) {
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
            String id = getParam("id");
            Long albumId = null;
            // A missing or non-numeric id is logged and leaves albumId null, which makes execute
            // return false without opening anything.
            try {
                if (!TextUtils.isEmpty(id)) {
                    albumId = Long.parseLong(id);
                }
            } catch (Exception e) {
                Debug.e(e);
            }

            String from = getParam("from_material_center");
            // Defaults to true when the parameter is absent. Boolean.parseBoolean does not throw
            // and gives false for any text other than "true" in any case, so "yes" or "1" count as
            // false.
            Boolean fromMaterialCenter = true;
            try {
                if (!TextUtils.isEmpty(from)) {
                    fromMaterialCenter = Boolean.parseBoolean(from);
                }
            } catch (Exception e) {
                Debug.e(e);
            }
            if (albumId != null) {
                if (fromMaterialCenter) {
                    ActivityArtistAlbumDetail.start(activity, albumId, Category.STICKER.getCategoryId(),
                            fromMaterialCenter);
                } else if (activity instanceof ActivityArtistMaterialCenter) {
                    ActivityArtistAlbumDetail.startActivityArtistAlbumDetailForResult(((ActivityArtistMaterialCenter) activity)
                                                                                              .getListFragment(), albumId,
                            Category.STICKER.getCategoryId(), fromMaterialCenter, 237);
                }
                // Set even when the parameter is false and the host is some other activity, in
                // which case no page is started.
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
