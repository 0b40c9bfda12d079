/*
 * Turns a URI into an MtCommandScript chosen by its scheme and host, then runs it. handleUri calls
 * resolveHandler, which hands each of four schemes to its own host resolver. A resolved command
 * can be dropped when a command of the same class ran less than a second earlier; this is tracked
 * in a shared timestamp map. After a successful run the calling activity may be finished. URIs
 * with the mtwallet scheme, which no resolver covers, open the wallet when an account key exists
 * and otherwise log out and go home.
 */
package com.renvozo.meitupic.framework.web.router;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.meitupic.bridge.MaterialRouter;
import com.renvozo.meitupic.bridge.ModuleBridge;
import com.renvozo.meitupic.community.MtCommandScript;
import com.renvozo.meitupic.framework.account.AccountHelper;
import com.renvozo.meitupic.framework.web.AbsMainActivity;
import com.renvozo.mtwallet.MTWalletSDK;
import com.renvozo.webview.core.CommonWebView;

import java.util.HashMap;
import java.util.Map;

public class UrlSchemeRouter {

    /**
     * Maps a key (the command class name in handleUri) to its last-seen time in milliseconds. It
     * is shared by all callers, accessed only inside the synchronized isDuplicateCall, and gains
     * one entry per distinct key.
     */
    private static Map<String, Long> urlTimestamps = new HashMap<>();

    // true if the same key was seen less than a second ago
    public static synchronized boolean isDuplicateCall(String key) {
        boolean isDuplicate = false;
        Long pre = urlTimestamps.get(key);
        if (pre != null) {
            long elapsed = System.currentTimeMillis() - pre;
            // Example: last seen at 10000, now 10400 gives elapsed 400, which is a duplicate; now
            // 11000 gives 1000, which is not. A negative elapsed (the clock moved back) also
            // counts as not a duplicate.
            isDuplicate = elapsed >= 0 && elapsed < 1000;
        }
        // The timestamp is refreshed even when the call is a duplicate, so calls repeated every
        // 500 ms stay suppressed after the first one.
        urlTimestamps.put(key, System.currentTimeMillis());
        return isDuplicate;
    }

    public static boolean handleUri(Activity context, CommonWebView webView, Uri uri, boolean finishOnHandle) {
        MtCommandScript command = UrlSchemeRouter.resolveHandler(context, webView, uri);
        if (command != null) {
            // A suppressed duplicate still returns true, so the caller treats the URI as consumed
            // and tries no other route.
            if (command.shouldCheckDuplicate() && UrlSchemeRouter.isDuplicateCall(command.getClass().getName())) {
                return true;
            }
            boolean handled = command.execute();
            // The activity is finished only when it is alive, is not an AbsMainActivity, the
            // command reported success, the caller asked for it and the command is enabled.
            if (context != null && !context.isFinishing() && !(context instanceof AbsMainActivity) && handled && finishOnHandle && command.isEnabled()) {
                context.finish();
            }
            return handled;
        }

        // Reached only when no command resolved, which includes unknown hosts under the four known
        // schemes.
        if (uri != null && context != null && !context.isFinishing() && "mtwallet".equals(uri.getScheme())) {
            String accessToken = AccountHelper.getAccountKey();
            if (!TextUtils.isEmpty(accessToken)) {
                MTWalletSDK.setAccessToken(accessToken);
                MTWalletSDK.openWalletActivity(context, uri);
            } else {
                AccountHelper.logout(GoHomeAccountCallback.getInstance());
            }
            // Returns true in both branches, so the URI counts as handled even when it led to a
            // logout.
            return true;
        }
        return false;
    }

    public static MtCommandScript resolveHandler(Activity context, CommonWebView webView, Uri uri) {
        // Schemes are compared with equals, so matching is case-sensitive; a null uri or a URI
        // without a scheme gives null.
        String scheme = uri == null ? null : uri.getScheme();
        if (scheme != null) {
            MtCommandScript cmd = null;
            // The checks are separate ifs, but the scheme strings differ, so at most one resolver
            // runs.
            if ("meituxiuxiu".equals(scheme)) {
                cmd = resolveHostRoute(context, webView, uri);
            }
            if ("mtcommand".equals(scheme)) {
                cmd = resolveCommandHost(context, webView, uri);
            }
            if ("mtxx".equals(scheme)) {
                cmd = resolveMtxxHost(context, webView, uri);
            }
            if ("meizhuazhua".equals(scheme)) {
                cmd = resolveMeizhuazhuaHost(context, webView, uri);
            }

            return cmd;
        }

        return null;
    }

    private static MtCommandScript resolveHostRoute(Activity context, CommonWebView webView, Uri uri) {
        MtCommandScript cmd = null;

        final String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return cmd;
        }

        if (TextUtils.isEmpty(host)) {
            return cmd;
        } else if ("materialcenter".equals(host)) {
            cmd = MaterialRouter.getRedirectMaterialCenterScript(context, webView, uri);
        } else if ("community".equals(host) || "community_enable".equals(host)) {
            // deliberately not handled
        } else if (host.contains("redirectModular") || host.contains("meihua") || host.contains("meirong")
                || host.contains("puzzle") || host.contains("camera")) {
            // These are substring tests, so a host such as "puzzlehome" lands here before the
            // later home check; the order of branches decides the route.
            cmd = ModuleBridge.createRedirectModularScript(context, webView, uri);
        } else if ("webview".equals(host)) {
            cmd = ModuleBridge.createOpenWebviewScript(context, webView, uri);
        } else if ("AutoBeauty".equals(host) || "sketchselfie".equals(host)) {
            // One branch covers two exact hosts and picks the factory by which host matched.
            cmd = "AutoBeauty".equals(host) ? ModuleBridge.createRedirectAutoBeautyScript(context, webView, uri)
                    : ModuleBridge.createRedirectCloudFilterScript(context, webView, uri);
        } else if (host.contains("home")) {
            cmd = ModuleBridge.createOpenHomeScript(context, webView, uri);
        } else if (host.contains("feedBack")) {
            cmd = ModuleBridge.createOpenFeedbackScript(context, webView, uri);
        } else if (host.contains("memberCenter")) {
            cmd = ModuleBridge.createMemberCenterScript(context, webView, uri);
        } else if ("album_detail".equals(host)) {
            cmd = MaterialRouter.getRedirectAlbumDetailScript(context, webView, uri);
        } else if ("artist_main".equals(host)) {
            cmd = MaterialRouter.getRedirectArtistMainScript(context, webView, uri);
        }

        // Unmatched hosts and the community ones return null, which makes handleUri report false for
        // this scheme.
        return cmd;
    }

    // give common commands
    private static MtCommandScript resolveCommandHost(Activity context, CommonWebView webView, Uri uri) {
        MtCommandScript cmd = null;

        final String host = uri.getHost();

        if (TextUtils.isEmpty(host)) {
            return cmd;
        }

        // The string switch would throw on a null host, which the isEmpty check above rules out.
        // Matching is exact and case-sensitive, and unlisted hosts leave cmd null.
        switch (host) {
            case "setWebviewHeader":
                cmd = ModuleBridge.createGetTitleScript(context, webView, uri);
                break;

            case "close":
                cmd = ModuleBridge.createCloseScript(context, webView, uri);
                break;

            case "updateVersion":
                cmd = ModuleBridge.createUpdateScript(context, webView, uri);
                break;

            case "login":
                cmd = ModuleBridge.createLoginScript(context, webView, uri);
                break;

            case "camera":
                cmd = ModuleBridge.createCameraScript(context, webView, uri);
                break;

            case "result":
                cmd = ModuleBridge.createResultScript(context, webView, uri);
                break;

            case "photolib":
                cmd = ModuleBridge.createAlbumScript(context, webView, uri);
                break;
        }
        return cmd;
    }

    // just for the mtxx scheme

    private static MtCommandScript resolveMtxxHost(Activity context, CommonWebView webView, Uri uri) {
        MtCommandScript cmd = null;

        final String host = uri.getHost();

        if (TextUtils.isEmpty(host)) {
            return cmd;
        }

        // Only the three listed hosts produce a command; any other mtxx host returns null.
        switch (host) {
            case "count_appsflyer":
                cmd = ModuleBridge.createMtxxAppsFlyerScript(context, webView, uri);
                break;

            case "toast":
                cmd = ModuleBridge.createMtxxToastScript(context, webView, uri);
                break;

            case "linkToMzz":
                cmd = ModuleBridge.createRedirectMzzScript(context, webView, uri);
                break;
        }

        return cmd;
    }

    // just for the meizhuazhua scheme

    private static MtCommandScript resolveMeizhuazhuaHost(Activity context, CommonWebView webView, Uri uri) {
        MtCommandScript cmd = null;

        final String host = uri.getHost();

        if (TextUtils.isEmpty(host)) {
            return cmd;
        }

        // A single recognized host; every other meizhuazhua host resolves to null.
        switch (host) {
            case "count":
                cmd = ModuleBridge.createPrizeClawScript(context, webView, uri);
                break;
        }

        return cmd;
    }
}
