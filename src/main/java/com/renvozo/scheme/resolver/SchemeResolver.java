/*
 * Turns a scheme string into display text. resolve parses it as a URI, reads its title and desc
 * query parameters, and falls back to the application's label when the title is missing or empty.
 * It stores the outcome as a SchemeResult, which getResult returns. getResult is null until
 * resolve has run, and resolve returns this so the two calls can be chained.
 */
package com.renvozo.scheme.resolver;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 从协议的 title、desc 参数取展示信息；没有标题时用应用名。
 */
public class SchemeResolver {

    private final Context context;
    private final String scheme;
    private SchemeResult result;

    public SchemeResolver(Context context, String scheme) {
        this.context = context;
        this.scheme = scheme;
    }

    public SchemeResolver resolve() {
        String title = null;
        String desc = null;
        if (!TextUtils.isEmpty(scheme)) {
            Uri uri = Uri.parse(scheme);
            // Opaque URIs such as "mailto:x" have no query to read, and getQueryParameter throws
            // on them, so for those both values stay null.
            if (uri.isHierarchical()) {
                title = uri.getQueryParameter("title");
                desc = uri.getQueryParameter("desc");
            }
        }
        if (TextUtils.isEmpty(title)) {
            title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }
        // A missing desc becomes "", so after resolve getDesc never returns null; the title is the
        // query value or the app label.
        result = new SchemeResult(title, desc == null ? "" : desc);
        return this;
    }

    public SchemeResult getResult() {
        return result;
    }
}
