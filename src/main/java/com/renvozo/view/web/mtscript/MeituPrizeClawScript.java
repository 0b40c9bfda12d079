/*
 * Turns a web page's tracking URI into an analytics event. The eventId query parameter picks one
 * of five known events, and the attributes parameter becomes that event's key-value map. execute
 * runs the tracking and then returns false.
 */
package com.renvozo.view.web.mtscript;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.analytics.EventReporter;
import com.renvozo.meitupic.community.MtCommandScript;
import com.renvozo.meitupic.routingannotation.ExportedMethod;
import com.renvozo.mtxx.analytics.AnalyticsEvents;
import com.renvozo.webview.core.CommonWebView;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class MeituPrizeClawScript extends MtCommandScript {
    
    public MeituPrizeClawScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }
    
    @ExportedMethod
    public static MtCommandScript getMeituPrizeClawScriptInstance(Activity activity, CommonWebView webView, Uri uri) {
        return new MeituPrizeClawScript(activity,webView,uri);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
    
    @Override
    public boolean execute() {
        trackPrizeEvent(getProtocolUri());

        return false;
    }

    @Override
    public boolean isBlocking() {
        return false;
    }
    
    
    /**
     * A missing eventId returns early, and an unknown eventId dispatches nothing. Example: eventId
     * "hd_zwworder" with attributes {"sku":"9","n":"2"} is stripped to sku:9,n:2 and dispatches
     * hdZwworder with the map {sku=9, n=2}.
     */
    public void trackPrizeEvent(Uri uri) {
        if (uri != null) {
            HashMap<String, String> map = new HashMap<>();
            String eventId = uri.getQueryParameter("eventId");
            if (eventId == null) {
                return;
            }
            // Quotes are stripped so a JSON-style quoted id still matches the comparisons below.
            eventId = eventId.replace("\"","");
            String attributes = uri.getQueryParameter("attributes");
            
            
            String[] split = null;
            if (!TextUtils.isEmpty(attributes)) {
                // After quotes and braces are removed, the text is split on commas, so a value
                // that itself contains a comma ends up in separate pieces.
                attributes = attributes.replace("\"", "");
                attributes = attributes.replace("{", "");
                attributes = attributes.replace("}","");
                split = attributes.split(",");
            }
            
            final String result = URLDecoder.decode(uri.toString());
            boolean isNotEmpty = !TextUtils.isEmpty(result);
            if (isNotEmpty) {
                if (split != null) {
                    for (int i = 0; i < split.length; i++) {
                        String arrary = split[i];
                        // Pieces without a colon are skipped. The split is at the first colon, so
                        // t:10:30 gives key t and value 10:30, and a repeated key keeps its last
                        // value.
                        int colonIndex = arrary.indexOf(":");
                        if (colonIndex < 0) {
                            continue;
                        }
                        String key = arrary.substring(0, colonIndex);
                        String value = arrary.substring(colonIndex + 1, arrary.length());
                        
                        map.put(key,value);
                    }
                }
                if (eventId.equals("hd_zwwstart")) {
                    // An empty map is passed as null, so an event without attributes carries no
                    // parameter map.
                    EventReporter.dispatchEvent(AnalyticsEvents.hdZwwstart, map.isEmpty() ? null : map);
                } else if (eventId.equals("hd_zwworder")) {
                    EventReporter.dispatchEvent(AnalyticsEvents.hdZwworder, map.isEmpty() ? null : map);
                } else if (eventId.equals("hd_zwwmoreclic")) {
                    EventReporter.dispatchEvent(AnalyticsEvents.hdZwwmoreclic, map.isEmpty() ? null : map);
                } else if (eventId.equals("hd_qaclic")) {
                    EventReporter.dispatchEvent(AnalyticsEvents.hdQaclic, map.isEmpty() ? null : map);
                } else if (eventId.equals("hd_zwwresult")) {
                    EventReporter.dispatchEvent(AnalyticsEvents.hdZwwresult, map.isEmpty() ? null : map);
                }
            }
            
        }
    }
}
