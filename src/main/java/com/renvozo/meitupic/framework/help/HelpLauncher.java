/*
 * Builds a localized help-page URL and opens it in the app's web view activity. The app language
 * code picks the lang value and the function code picks the section. The finished URL and a title
 * resource id are passed as intent extras to WebviewH5Activity.
 */
package com.renvozo.meitupic.framework.help;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meitupic.framework.web.WebviewH5Activity;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.resources.R;

public class HelpLauncher {

    /**
     * Base address; the lang value is appended directly after it.
     */
    private static final String HELP_URL = "https://help.photo-app.example/help_versix/?lang=";

    /**
     * Same as openHelpWithTitle, with a fixed default title resource.
     */
    public static void openHelp(Activity activity, int function) {
        openHelpWithTitle(activity, function, R.string.edit_beauty_tips_title);
    }

    /**
     * Example: language code 2 and function 1602 give HELP_URL + "tw&section=thr"; language code 3
     * with function 1 gives HELP_URL + "en&section=" with an empty section.
     */
    public static void openHelpWithTitle(Activity activity, int function, int titleId) {
        String url = "";
        // Every branch, including the default, ends the URL with "&section=", so the URL is never
        // empty. Language codes not listed here get the "en" page.
        switch (AppConfig.getInstance().getAppLanguage(BaseApplication.getApplication(), true)) {
            case 1:
                url = HELP_URL + "cn&section=";
                break;
            case 2:
                url = HELP_URL + "tw&section=";
                break;
            case 9:
                url = HELP_URL + "hi&section=";
                break;
            case 10:
                url = HELP_URL + "bn&section=";
                break;
            case 6:
                url = HELP_URL + "th&section=";
                break;
            case 8:
                url = HELP_URL + "vi&section=";
                break;
            case 7:
                url = HELP_URL + "id&section=";
                break;
            default:
                url = HELP_URL + "en&section=";
        }
        // Function codes without a case leave the section value empty rather than failing.
        switch (function) {
            case 1511:
                url += "ten";
                break;
            case 1601:
                url += "two";
                break;
            case 1602:
                url += "thr";
                break;
            case 1608:
                url += "four";
                break;
            case 1609:
                url += "five";
                break;
            case 1607:
                url += "six";
                break;
            case 1603:
                url += "seven";
                break;
            case 1604:
                url += "eight";
                break;
            case 1605:
                url += "nine";
                break;
            case 1701:
                url += "eleven";
                break;
            case 1703:
                url += "twelve";
                break;
            case 1704:
                url += "thirteen";
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(activity, WebviewH5Activity.class);
            intent.putExtra("tag_key_should_show_top_menu", true);
            // The title goes in as a string resource id, not as text.
            intent.putExtra("tag_key_title_content", titleId);
            // The full URL goes under the online-HTML extra key, next to the flag that turns the
            // top menu on.
            intent.putExtra("EXTRA_ONLINE_HTML_FILE", url);
            activity.startActivity(intent);
        }
    }
}
