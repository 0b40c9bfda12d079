// Stand-in for the maker's print-order SDK router (MeiyinRouter): opens the link with whatever the system resolves it to.
package com.renvozo.meiyin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class MeiyinRouter {

    public static boolean openLink(Activity activity, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        activity.startActivity(intent);
        return true;
    }
}
