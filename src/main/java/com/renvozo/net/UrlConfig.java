/*
 * Holds endpoint base URLs for each environment and picks one per call from two static flags set
 * by setBeta and setPreview; every getter checks beta before preview, so beta wins when both are
 * set.
 */
package com.renvozo.net;

public class UrlConfig {

    public static final String TAG = UrlConfig.class.getSimpleName();

    /**
     * Process-wide static state shared by all getters; both default to false, which selects the
     * production URLs.
     */
    private static boolean beta = false;
    private static boolean preview = false;

    private static String preApiUrl = "http://preapi.photoapp.company.example/v1/";
    private static String betaApiUrl = "http://betaapi.photoapp.company.example/v1/";
    private static String apiUrl = "https://api.photoapp.company.example/v1/";

    private static String preH5Url = "http://preh5.photoapp.company.example/";
    private static String betaH5Url = "http://betah5..photoapp.company.example/";
    private static String h5Url = "https://h5.photoapp.company.example/";

    private static String preValidTokenUrl = "http://newpreapi.data.company.example/activity/validToken";
    private static String validTokenUrl = "https://api.data.company.example/activity/validToken";

    private static String preCatchDollsUrl = "http://f2er.company.example/games/catch-dolls/dist/";
    private static String betaCatchDollsUrl = "https://f2er.company.example/games/catch-dolls/dist/?isbeta=1";
    private static String catchDollsUrl = "https://h5.company.example/photoapp/catch-dolls/dist/";

    private static String preLoginUrl = "https://pre-www2.videoapp.example/loginpage?act=act48";
    private static String betaLoginUrl = "https://beta-www2.videoapp.example/loginpage?act=act48";
    private static String loginUrl = "https://www2.videoapp.example/loginpage?act=act48";

    /**
     * beta returns the pre API base, preview the beta API base, otherwise production; e.g.
     * setBeta(true) with preview also true still yields the pre base.
     */
    public static String getApiUrl() {
        if (beta) {
            return preApiUrl;
        }
        if (preview) {
            return betaApiUrl;
        }
        return apiUrl;
    }

    /**
     * Only the beta flag matters here; with preview alone the production token URL is returned.
     */
    public static String getValidTokenUrl() {
        if (beta) {
            return preValidTokenUrl;
        }
        return validTokenUrl;
    }

    /**
     * Same precedence as getApiUrl, with preview read through isPreview.
     */
    public static String getLoginUrl() {
        if (beta) {
            return preLoginUrl;
        } else if (isPreview()) {
            return betaLoginUrl;
        }
        return loginUrl;
    }

    public static void setBeta(boolean beta) {
        UrlConfig.beta = beta;
    }

    public static void setPreview(boolean isPreview) {
        UrlConfig.preview = isPreview;
    }

    public static boolean isPreview() {
        return preview;
    }
}
