/*
 * Replacement for the Kalle library (com.yanzhenjie.kalle), which no registry here serves: only the download
 * chain the app calls, Kalle.Download.get(url).directory(..).fileName(..).onProgress(..).perform(callback),
 * doing a real download over HttpURLConnection with progress.
 */
package com.yanzhenjie.kalle;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.kalle.download.Callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Kalle {

    public static class Download {

        public static Download get(String url) {
            return new Download(url);
        }

        private final String url;
        private String directory;
        private String fileName;
        private com.yanzhenjie.kalle.download.Download.ProgressBar progressBar;

        private Download(String url) {
            this.url = url;
        }

        public Download directory(String directory) {
            this.directory = directory;
            return this;
        }

        public Download fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Download onProgress(com.yanzhenjie.kalle.download.Download.ProgressBar progressBar) {
            this.progressBar = progressBar;
            return this;
        }

        /** Starts the download on its own thread; the callback and progress come on the main thread. */
        public Canceller perform(Callback callback) {
            Handler main = new Handler(Looper.getMainLooper());
            final boolean[] cancelled = {false};
            Thread worker = new Thread(() -> {
                main.post(callback::onStart);
                File file = new File(directory, fileName);
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    if (conn.getResponseCode() / 100 != 2)
                        throw new java.io.IOException("HTTP " + conn.getResponseCode());
                    long total = conn.getContentLengthLong(), done = 0, start = System.currentTimeMillis();
                    file.getParentFile().mkdirs();
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] b = new byte[8192];
                        for (int n; (n = in.read(b)) > 0; ) {
                            if (cancelled[0])
                                break;
                            out.write(b, 0, n);
                            done += n;
                            long byteCount = done, speed = done * 1000 / Math.max(1, System.currentTimeMillis() - start);
                            int progress = total > 0 ? (int) (done * 100 / total) : 0;
                            if (progressBar != null)
                                main.post(() -> progressBar.onProgress(progress, byteCount, speed));
                        }
                    }
                    if (cancelled[0]) {
                        file.delete();
                        main.post(callback::onCancel);
                    } else {
                        String path = file.getAbsolutePath();
                        main.post(() -> callback.onFinish(path));
                    }
                } catch (Exception e) {
                    main.post(() -> callback.onException(e));
                } finally {
                    if (conn != null)
                        conn.disconnect();
                    main.post(callback::onEnd);
                }
            }, "Kalle-download");
            worker.setDaemon(true);
            worker.start();
            return () -> cancelled[0] = true;
        }
    }
}
