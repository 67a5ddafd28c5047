/* Replacement for NoHttp's OnResponseListener (see com.yanzhenjie.nohttp.NoHttp); called on the main thread. */
package com.yanzhenjie.nohttp.rest;

public interface OnResponseListener<T> {

    void onStart(int what);

    /** Any HTTP answer, whatever its status code. */
    void onSucceed(int what, Response<T> response);

    /** No HTTP answer: connection or read failure. */
    void onFailed(int what, Response<T> response);

    void onFinish(int what);
}
