// Stand-in for the maker's web-core SDK WebRequest: a GET request with query parameters.
package com.renvozo.webcore.http;

import android.net.Uri;

public class WebRequest {

    private final String url;

    private WebRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public static class Builder {
        private final Uri.Builder uri;

        public Builder(String url) {
            uri = Uri.parse(url).buildUpon();
        }

        public Builder addParam(String key, String value) {
            uri.appendQueryParameter(key, value);
            return this;
        }

        public WebRequest build() {
            return new WebRequest(uri.build().toString());
        }
    }
}
