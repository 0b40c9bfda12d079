/*
 * Sends one text to a translation REST endpoint and reports the outcome on the main thread through
 * a TranslateCallback. translate cancels any request still pending and builds a new HttpRequest
 * with package and signing-certificate headers plus key, text and target parameters. It then
 * notifies onTranslateStart and issues the request asynchronously; the JSON reply is parsed for
 * the first translatedText. The translating flag is set and cleared inside the main-thread
 * callbacks, and cancel, release and a new translate all go through cancelPendingRequest. Callers
 * set the text and listener with the chained setters before translate, and call release when done.
 */
package com.renvozo.library.uxkit.util.p;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Looper;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.network.http.HttpClient;
import com.renvozo.network.http.HttpRequest;
import com.renvozo.network.http.callback.JsonCallback;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleTranslator {

    public interface TranslateCallback {

        void onTranslateStart();

        void onTranslateCancel();

        void onTranslateResult(boolean success, String result);
    }

    /**
     * Bound to the main looper; runOnMainThread posts through it to move callbacks off network
     * threads.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The request in flight, kept so that the next translate, cancel or release can cancel it.
     */
    private HttpRequest httpClient;

    private String sourceText = "";

    /**
     * Only read, never written in this class, so every request targets en.
     */
    private String targetLanguage = "en";

    /**
     * Volatile because the main-thread callbacks write it while isTranslating may read it from any
     * thread.
     */
    private volatile boolean translating;

    private TranslateCallback listener;

    public GoogleTranslator setSourceText(String sourceText) {
        this.sourceText = sourceText;
        return this;
    }

    public GoogleTranslator setListener(TranslateCallback listener) {
        this.listener = listener;
        return this;
    }

    public void translate() {
        // Cancels the previous request before the field is replaced, which would otherwise drop
        // the only handle to it.
        cancelPendingRequest();

        httpClient = new HttpRequest();
        httpClient.setUrl("https://translation.googleapis.com/language/translate/v2");
        httpClient.addHeader("X-Android-Package", BaseApplication.getApplication().getPackageName());
        httpClient.addHeader("X-Android-Cert", getAppSignature(BaseApplication.getApplication().getPackageManager(), BaseApplication.getApplication().getPackageName()));
        httpClient.addParam("key", "YOUR_API_KEY");

        httpClient.addParam("q", sourceText);
        httpClient.addParam("target", targetLanguage);
        // translating becomes true only when a listener is set, since it is flipped inside the
        // listener runnable.
        if (listener != null) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onTranslateStart();
                    translating = true;
                }
            });
        }
        HttpClient.getInstance().requestAsync(httpClient, new JsonCallback() {
            @Override
            public void onException(HttpRequest request, Exception e) {
                Debug.logError("GoogleTranslator", "onException: " + e.toString());
                // A failure on a request that was canceled is not reported, so cancel does not
                // also produce onTranslateResult(false).
                if (listener != null && !request.isCanceled()) {
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onTranslateResult(false, "");
                            translating = false;
                        }
                    });

                }
            }

            @Override
            public void onResponse(int statusCode, Map<String, List<String>> headers, JSONObject object) {
                Debug.logDebug("GoogleTranslator", "onResponse: " + object);

                String result = null;
                boolean success = false;
                // The reply is expected to look like {data:{translations:[{translatedText:...}]}};
                // a missing level leaves success false and result null, and an empty translations
                // array throws JSONException at index 0, which is caught with the same outcome.
                if (statusCode == 200 && object != null) {
                    JSONObject data = object.optJSONObject("data");
                    if (data != null) {
                        JSONArray translations = data.optJSONArray("translations");
                        if (translations != null) {
                            try {
                                JSONObject translation = translations.getJSONObject(0);
                                if (translation != null) {
                                    // optString yields an empty string when the key is absent, and
                                    // that still counts as success.
                                    result = translation.optString("translatedText");
                                    success = true;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                if (listener != null) {
                    // Final copies so the anonymous Runnable can capture them.
                    final boolean finalSuccess = success;
                    final String finalResult = result;
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onTranslateResult(finalSuccess, finalResult);
                            translating = false;
                        }
                    });
                }
            }

        });
    }

    public boolean isTranslating() {
        return translating;
    }

    /**
     * Acts only on a request that exists and is not yet canceled, so calling it again does
     * nothing.
     */
    private void cancelPendingRequest() {
        if (httpClient != null && !httpClient.isCanceled()) {
            httpClient.cancel();
            translating = false;
        }
    }

    /**
     * Unlike release, this keeps the listener and always delivers onTranslateCancel, even when no
     * request was pending.
     */
    public void cancel() {
        cancelPendingRequest();
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onTranslateCancel();
                }
            }
        });
    }

    /**
     * Cancels any pending request and drops the listener, so later results are not passed on.
     */
    public void release() {
        cancelPendingRequest();
        listener = null;
    }

    private void runOnMainThread(Runnable r) {
        // Runs the task at once when already on the main thread, otherwise queues it on the main
        // looper.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    private static String hashSignature(Signature signature) {
        return null;
    }

    /**
     * Returns hashSignature of the first signing certificate, or null when the package is not
     * found or has no signature.
     */
    private String getAppSignature(PackageManager pm, String packageName) {
        String sha1 = null;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (packageInfo != null && packageInfo.signatures != null && packageInfo.signatures.length != 0
                    && packageInfo.signatures[0] != null) {
                sha1 = hashSignature(packageInfo.signatures[0]);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return sha1;
    }
}
