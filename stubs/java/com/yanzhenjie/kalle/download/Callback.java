/* Replacement for Kalle's download.Callback (see com.yanzhenjie.kalle.Kalle); called on the main thread. */
package com.yanzhenjie.kalle.download;

public interface Callback {

    void onStart();

    void onFinish(String path);

    void onException(Exception e);

    void onCancel();

    void onEnd();
}
