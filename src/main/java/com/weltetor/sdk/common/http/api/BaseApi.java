/*
 * Sends JSON POSTs to baseUrl plus a path, one at a time on a single background thread, and merges
 * global headers with per-call ones. The async path reports to an HttpNetworkCallback and hands
 * unanswered requests to HttpDatabasesManager. That retry later calls the synchronous resend. Both
 * paths build the request with post.
 */
package com.weltetor.sdk.common.http.api;

import com.weltetor.sdk.common.databases.HttpDatabasesManager;
import com.weltetor.sdk.common.http.callback.HttpNetworkCallback;
import com.weltetor.sdk.common.http.callback.HttpNetworkError;
import com.weltetor.sdk.common.http.callback.HttpNetworkResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求基类：JSON POST在同一个工作线程上发送
 */
public class BaseApi {

    private static volatile String baseUrl = "";
    /**
     * Insertion-ordered and guarded by the class lock, which both addGlobalHeader and the copy in
     * sendPostRequest take.
     */
    private static final Map<String, String> globalHeaders = new LinkedHashMap<>();
    /**
     * One worker thread keeps requests in submission order, so callbacks run on that thread, not
     * the caller's.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * 设置后端地址
     */
    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static synchronized void addGlobalHeader(String name, String value) {
        globalHeaders.put(name, value);
    }

    public static void sendPostRequest(String path, String body, HttpNetworkCallback callback) {
        sendPostRequest(path, body, null, callback);
    }

    /**
     * 2xx回调onSuccess，其它状态回调onError，无应答时保存待重试并回调onError
     */
    public static void sendPostRequest(String path, String body, Map<String, String> headers, HttpNetworkCallback callback) {
        executor.execute(() -> {
            Map<String, String> all;
            synchronized (BaseApi.class) {
                // The snapshot is taken when the task runs. A header added later does not affect
                // this request, and per-call headers override globals with the same name.
                all = new LinkedHashMap<>(globalHeaders);
            }
            if (headers != null) all.putAll(headers);
            try {
                HttpURLConnection connection = post(path, body, all);
                int status = connection.getResponseCode();
                // For example, 204 / 100 is 2 and counts as success, while 302 or 404 goes to
                // onError with the error body.
                boolean ok = status / 100 == 2;
                String response = read(ok ? connection.getInputStream() : connection.getErrorStream());
                // With no callback the reply is still read, but nothing is reported.
                if (callback == null) return;
                if (ok) callback.onSuccess(new HttpNetworkResponse(response));
                else callback.onError(new HttpNetworkError(status, response));
            } catch (IOException e) {
                // Only an IOException, such as a timeout or refused connection, stores the request
                // for retry; an HTTP error status never does.
                HttpDatabasesManager.getInstance().save(path, body, all);
                // Code -1 marks a failure with no HTTP status.
                if (callback != null) callback.onError(new HttpNetworkError(-1, e.toString()));
            }
        });
    }

    /**
     * 同步发送，返回状态码；无应答时抛出IOException
     */
    public static int resend(String path, String body, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = post(path, body, headers);
        int status = connection.getResponseCode();
        connection.disconnect();
        return status;
    }

    private static HttpURLConnection post(String path, String body, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        // 10 seconds to connect and 15 seconds per read; running past either throws an
        // IOException.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(15000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        // Caller headers are set after the JSON content type, so a caller's Content-Type replaces
        // it.
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return connection;
    }

    private static String read(InputStream in) throws IOException {
        // getErrorStream can return null when no body was sent, and that reads as an empty string.
        if (in == null) return "";
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }
}
