/*
 * Serves canned HTTP responses from XML files on external storage instead of the network.
 * loadLocalTestConfig maps the last path segment of the request URL to a file under apiTest and
 * opens it. applyConfig then resets the shared static fields, lets parseConfigXml fill them from
 * the XML, and hands the callback a response built by newCall, either at once or after a Handler
 * delay. Because the parsed values live in static fields that newCall also reads, each call
 * overwrites what the previous one left.
 */
package com.renvozo.mtcommunity.common.network;

import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Xml;

import com.renvozo.network.http.HttpRequest;
import com.renvozo.network.http.HttpResponse;
import com.renvozo.network.http.callback.HttpCallback;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.file.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.xmlpull.v1.XmlPullParser;

/**
 * 从外部存储的 apiTest 目录读取本地测试配置，模拟接口返回
 */
public class ApiHostLoader {

    /**
     * Set when parsing throws; applyConfig then returns false even if some values were already
     * read.
     */
    private static boolean parseFailed;

    /**
     * Text of the result element, used as the fake response body; null means no usable result was
     * found.
     */
    private static String resultUrl;
    private static int delayMillis;

    /**
     * Status code that newCall puts on the built response; stays 0 when the file has no code
     * element.
     */
    private static int code;

    /**
     * Only the URL is copied from the HttpRequest; non-GET methods get an empty octet-stream body
     * so a POST can be built, though newCall always asks for GET.
     */
    private static Request buildRequest(HttpRequest request, String method) {

        Request.Builder builder = new Request.Builder();

        //设置请求地址
        builder.url(request.getUrl());

        Request aaRequest;
        if (method.equalsIgnoreCase("GET")) {
            aaRequest = builder.build();
        } else {
            RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), "");
            builder.post(body);

            aaRequest = builder.build();
        }
        return aaRequest;
    }

    public static boolean loadLocalTestConfig(HttpRequest request,
                                              HttpCallback callback,
                                              String method) {
        int fileSplashIndex = request.getUrl().lastIndexOf("/");
        if (fileSplashIndex > 0) {
            String urlPath = request.getUrl().substring(fileSplashIndex);
            urlPath =
                    Environment.getExternalStorageDirectory() + "/apiTest" + urlPath + ".xml";

            if (FileUtils.isFileExist(urlPath)) {
                FileInputStream fis = null;
                BufferedInputStream bis = null;

                try {
                    fis = new FileInputStream(new File(urlPath));
                    bis = new BufferedInputStream(fis, 80960);
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(bis, "UTF-8");
                    // The return happens inside try, so the finally block still closes both
                    // streams; any exception while opening or parsing is logged and the method
                    // falls through to false.
                    return applyConfig(request, callback, parser, method);
                } catch (Exception e) {
                    Debug.logError(e);
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (Exception e) {
                            Debug.printStackTrace(e);
                        }
                    }
                    if (bis != null) {
                        try {
                            bis.close();
                        } catch (IOException e) {
                            Debug.printStackTrace(e);
                        }
                    }
                }
            }

        }
        return false;

    }

    private static boolean applyConfig(final HttpRequest request,
                                       final HttpCallback callback,
                                       XmlPullParser parser,
                                       String method) {
        // The fields are reset first because they are static and would otherwise carry the
        // previous file's values into this one.
        resultUrl = null;
        code = 0;
        delayMillis = 0;
        parseFailed = false;
        parseConfigXml(parser);
        if (!parseFailed && resultUrl != null) {
            if (delayMillis > 0) {
                // The values are copied before posting because another call can overwrite the
                // static fields during the delay; run restores code since newCall reads it from
                // the static field.
                final String delayedResult = resultUrl;
                final int delayedCode = code;
                // new Handler() binds to the calling thread's Looper, so a delayed response needs
                // this to run on a thread that has one.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        code = delayedCode;
                        callback.onResponse(newCall(request, delayedResult));
                    }
                }, delayMillis);
            } else {
                callback.onResponse(newCall(request, resultUrl));
            }
            // Returns true even when the response is still pending, as long as a result was
            // parsed.
            return true;
        }
        return false;
    }

    public static HttpResponse newCall(HttpRequest request, String content) {
        Response.Builder builder = new Response.Builder();
        ResponseBody body = ResponseBody.create(null, content);
        builder.body(body);
        builder.code(code);
        builder.request(buildRequest(request, "GET"));
        builder.protocol(Protocol.HTTP_1_1);
        Response response = builder.build();

        return new HttpResponse(request, response);
    }


    private static void parseConfigXml(XmlPullParser parser) {
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        // Only the value of the first attribute picks the field, whatever the tag
                        // or attribute is named; for <item name="delay">500</item>, delayMillis
                        // becomes 500.
                        if (parser.getAttributeCount() > 0) {
                            String tag = parser.getAttributeValue(0);

                            if ("result".equalsIgnoreCase(tag)) {
                                String result = parser.nextText();
                                try {
                                    String data = String.valueOf(result);
                                    // An empty element leaves resultUrl null, so applyConfig
                                    // returns false and no response is given.
                                    if (!TextUtils.isEmpty(data)) {
                                        resultUrl = data;
                                    }
                                } catch (Exception e) {
                                    Debug.log("host_api: " + result);
                                }
                            } else if ("code".equalsIgnoreCase(tag)) {
                                String data = parser.nextText();
                                try {
                                    // A non-numeric value is only logged and code keeps its reset
                                    // value of 0; the delay element behaves the same way.
                                    code = Integer.valueOf(data);
                                } catch (Exception e) {
                                    Debug.log("host_im: " + data);
                                }
                            } else if ("delay".equalsIgnoreCase(tag)) {
                                String https = parser.nextText();
                                try {
                                    delayMillis = Integer.valueOf(https);
                                } catch (Exception e) {
                                    Debug.log("https: " + https);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            Debug.printStackTrace(e);
            parseFailed = true;
        }
    }
}
