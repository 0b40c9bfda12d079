// Stand-in for the maker's print-order SDK entry (MeiYinOpenEntrance): opens the link with whatever the system resolves it to.
package com.renvozo.meiyin;

import android.app.Activity;
import android.net.Uri;

public class MeiYinOpenEntrance {

    public static void openMeiYinByUri(Activity activity, Uri uri) {
        MeiyinRouter.openLink(activity, uri);
    }
}
