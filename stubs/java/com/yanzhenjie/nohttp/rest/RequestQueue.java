/*
 * Replacement for NoHttp's RequestQueue (see com.yanzhenjie.nohttp.NoHttp): runs each request on a worker
 * thread and hands the listener its callbacks on the main thread.
 */
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.RequestMethod;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {

    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RequestQueue(int threads) {
        executor = Executors.newFixedThreadPool(threads, r -> {
            Thread t = new Thread(r, "NoHttp");
            t.setDaemon(true);
            return t;
        });
    }

    public <T> void add(int what, Request<T> request, OnResponseListener<T> listener) {
        mainHandler.post(() -> listener.onStart(what));
        executor.execute(() -> {
            Response<T> response = execute(request);
            mainHandler.post(() -> {
                if (response.getException() == null)
                    listener.onSucceed(what, response);
                else
                    listener.onFailed(what, response);
                listener.onFinish(what);
            });
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> Response<T> execute(Request<T> request) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(request.url()).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod(request.getRequestMethod().name());
            if (request.getRequestMethod() == RequestMethod.POST) {
                byte[] body = request.formBody().getBytes(StandardCharsets.UTF_8);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream is = in) {
                    byte[] b = new byte[4096];
                    for (int n; (n = is.read(b)) > 0; )
                        buf.write(b, 0, n);
                }
            }
            return new Response<>(code, (T) buf.toString("UTF-8"), null);
        } catch (Exception e) {
            return new Response<>(-1, null, e);
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }
}
