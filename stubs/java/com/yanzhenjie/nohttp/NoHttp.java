/*
 * Replacement for the NoHttp library (com.yanzhenjie.nohttp), which no registry here serves: the members the
 * app calls, doing real HTTP requests over HttpURLConnection.
 */
package com.yanzhenjie.nohttp;

import android.content.Context;

import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

public class NoHttp {

    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context;
    }

    /** A queue with its own worker threads; results come back on the main thread. */
    public static RequestQueue newRequestQueue() {
        return new RequestQueue(3);
    }

    public static Request<String> createStringRequest(String url, RequestMethod method) {
        return new Request<>(url, method);
    }
}
