/*
 * Turns a registered download into a resumed one by setting a Range header. Callers register an
 * HttpRequest with addTask. When a request with the same URL carries an RFBP header but no Range,
 * computeRangeHeader checks the DownloadRecordHelper record against the partial file. If they
 * agree, the request goes on with Range in place of RFBP. Every path that finds a task removes it,
 * so one addTask affects at most one request.
 */
package com.renvozo.network.http.internal.interceptor;

import android.text.TextUtils;

import com.renvozo.network.http.HttpRequest;
import com.renvozo.network.http.internal.DownloadRecordHelper;
import com.renvozo.network.http.internal.FileUtils;
import com.renvozo.network.http.internal.NetworkLog;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 类说明：检查断点续传的chain
 */
public class BreakpointResumeInterceptor implements Interceptor {
    private static final String TAG = BreakpointResumeInterceptor.class.getSimpleName();
    /**
     * Keys are tasks; values are the strings given to addTask, which computeRangeHeader uses as
     * the partial file's path. All access goes through synchronized methods.
     */
    private LinkedHashMap<HttpRequest, String> pendingTasks = new LinkedHashMap<>();

    public synchronized void addTask(HttpRequest task, String range) {
        pendingTasks.put(task, range);
    }

    private synchronized void removeTask(HttpRequest request) {
        pendingTasks.remove(request);
    }

    /**
     * Compares the request URL string exactly with each task URL in insertion order and returns
     * the first match, so of two tasks with the same URL the older one wins.
     */
    private synchronized HttpRequest findTask(Request request) {
        for (Map.Entry<HttpRequest, String> entry : pendingTasks.entrySet()) {
            HttpRequest key = entry.getKey();
            if (request.url().toString().equals(key.getUrl())) {
                return key;
            }
        }
        return null;
    }

    private synchronized String getTaskRange(HttpRequest request) {
        return pendingTasks.get(request);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpRequest task = findTask(request);
        if (task == null) {
            NetworkLog.LOGGER.debug(TAG, NetworkLog.getPrefix() + "Chain no task in map: " + request.url());
            return chain.proceed(request);
        }

        Request modifyRequest = null;
        String sUrl = request.header("RFBP");
        if (TextUtils.isEmpty(sUrl)) {
            NetworkLog.LOGGER.debug(TAG, NetworkLog.getPrefix() + "Chain arrive a NO-RFBP request : " + request.url());
            removeTask(task);
            return chain.proceed(request); //不是续传
        }

        String rangeHeader = request.header("Range");
        if (!TextUtils.isEmpty(rangeHeader)) {
            NetworkLog.LOGGER.debug(TAG, NetworkLog.getPrefix() + "Chain arrive a RFBP request but Range has value :" + request.url() + "  Range:" + rangeHeader);
            removeTask(task);
            return chain.proceed(request); //外层传来的续传，直接用目前的
        }


        // An empty result means the record or file failed a check; the original request then goes
        // out unchanged, RFBP header included.
        String header = computeRangeHeader(task, getTaskRange(task));
        if (TextUtils.isEmpty(header)) {
            NetworkLog.LOGGER.debug(TAG, NetworkLog.getPrefix() + "Chain arrive a RFBP request but Range modify nothing :" + request.url());
            //取数据失败
            removeTask(task);
            return chain.proceed(request);
        } else {
            Request.Builder requestBuilder = request.newBuilder();
            // The resumed request drops RFBP, and header() replaces any Range value with the
            // computed one.
            requestBuilder.removeHeader("RFBP");
            requestBuilder.header("Range", header); //覆盖Range
            modifyRequest = requestBuilder.build();
        }
        removeTask(task);

        NetworkLog.LOGGER.debug(TAG, NetworkLog.getPrefix() + "Chain a RFBP request success : " + request.url());
        return chain.proceed(modifyRequest);
    }


    /**
     * 尝试修改Request的range头部，如果在记录中找到有效值
     */
    private String computeRangeHeader(HttpRequest task, String fileName) {
        // Each failing check returns an empty string. From the record check onward, a failure also
        // deletes the partial file.
        if (task == null || TextUtils.isEmpty(task.getUrl()) || TextUtils.isEmpty(fileName)) {
            NetworkLog.LOGGER.debug(TAG, NetworkLog.getPrefix() + "tryModifyRequestRangeHeader no helper request is not breakpoint resume");
            return "";
        }

        DownloadRecordHelper helper = new DownloadRecordHelper(task.getContext());
        if (helper == null) {
            //非续传的Request到这里
            FileUtils.deleteFile(fileName); //删除无效文件
            NetworkLog.LOGGER.debug(TAG, NetworkLog.getPrefix() + "tryModifyRequestRangeHeader no helper request is not breakpoint resume");
            return "";
        }
        JSONObject json = helper.queryRecord(task.getUrl());
        if (json == null || !json.has("filesize") || !json.has("write")) {
            //断点续传没有记录，没法取。
            FileUtils.deleteFile(fileName); //删除无效文件
            NetworkLog.LOGGER.debug(TAG, NetworkLog.getPrefix() + "tryModifyRequestRangeHeader no record request is not breakpoint resume");
            return "";
        }
        long targetFileSize = json.optLong("filesize", 0);
        long canReadFileSize = json.optLong("write", 0);
        NetworkLog.LOGGER.debug(TAG, NetworkLog.getPrefix() + "tryModifyRequestRangeHeader query in record [FileSize/Write][" + targetFileSize + "/" + canReadFileSize + "]");

        // Resuming needs 0 < write < filesize and a file exactly write bytes long. For example,
        // filesize 1000, write 400 and a 400-byte file give "bytes=400-", while a 350-byte file
        // deletes the record and the file and returns empty.
        if (targetFileSize <= canReadFileSize || targetFileSize <= 0
                || FileUtils.getFileLength(fileName) != canReadFileSize) {
            helper.deleteRecord(task.getUrl()); //该目标没这个文件，或检查该文件 没用。
            FileUtils.deleteFile(fileName); //删除无效文件
            NetworkLog.LOGGER.warn(TAG, NetworkLog.getPrefix() + "tryModifyRequestRangeHeader find the record error or file error, delete it : " + task.getUrl());
            return "";
        }

        String header = "bytes=" + String.valueOf(canReadFileSize) + "-";
        NetworkLog.LOGGER.debug(TAG, NetworkLog.getPrefix() + "tryModifyRequestRangeHeader url : " + task.getUrl() + " the header is : " + header);
        return header;
    }

}
