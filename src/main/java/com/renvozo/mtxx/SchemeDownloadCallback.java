/*
 * Stateless singleton DownloadCallback that passes each downloaded scheme's name and path to the
 * static MainActivity.access$2400.
 */
package com.renvozo.mtxx;

import com.renvozo.scheme.download.DownloadCallback;

final class SchemeDownloadCallback implements DownloadCallback {

    private static final SchemeDownloadCallback INSTANCE = new SchemeDownloadCallback();

    public static DownloadCallback getInstance() {
        return INSTANCE;
    }

    private SchemeDownloadCallback() {
    }

    @Override
    public void onDownloaded(String schemeName, String schemePath) {
        MainActivity.access$2400(schemeName, schemePath);
    }
}
