// Stand-in for the maker's web-view SDK WebH5Config: where pages save photos (null: the default
// camera folder).
package com.renvozo.webview.mtscript;

public class WebH5Config {

    private String savePath;

    public String getSavePath() {
        return savePath;
    }
}
