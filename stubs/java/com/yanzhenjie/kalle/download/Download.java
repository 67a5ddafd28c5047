/* Replacement for Kalle's download.Download (see com.yanzhenjie.kalle.Kalle): its progress listener. */
package com.yanzhenjie.kalle.download;

public interface Download {

    interface ProgressBar {

        void onProgress(int progress, long byteCount, long speed);
    }
}
