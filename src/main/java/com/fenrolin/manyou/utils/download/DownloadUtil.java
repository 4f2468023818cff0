/*
 * Downloads a URL to a fixed APK file and reports to a DownloadListener. onStart runs on the
 * caller's thread before the request. Progress, finish and failure arrive from OkHttp's callback
 * thread, so listeners touching views must switch threads. Each download overwrites the same file.
 */
package com.fenrolin.manyou.utils.download;

import com.fenrolin.manyou.base.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the update to getExternalFilesDir(null)/download/ManUpdate.apk, where the installers look.
 */
public class DownloadUtil {

    public void downloadFile(String url, final DownloadListener listener) {
        listener.onStart();
        // enqueue runs the request asynchronously, so downloadFile returns right after onStart.
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network-level failures report the same fixed message as a bad HTTP status or a
                // write error.
                listener.onFailure("下载失败");
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The path is the app's external files directory plus "download/ManUpdate.apk".
                // Its parent folder is created if missing.
                File file = new File(MyApp.getContext().getExternalFilesDir(null) + "/download/", "ManUpdate.apk");
                file.getParentFile().mkdirs();
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    // The check runs inside the try, so a non-success status also goes to the
                    // catch. There the partly created file is deleted and onFailure is called.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    long total = response.body().contentLength();
                    long done = 0;
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                        done += len;
                        // Progress is sent only when the length is known. For example, 50000 of
                        // 200000 bytes gives 25. Without a length, no progress calls are made
                        // before onFinish.
                        if (total > 0) {
                            listener.onProgress((int) (done * 100 / total));
                        }
                    }
                } catch (IOException e) {
                    // Deleting the file on failure keeps a partial APK from being found and
                    // installed.
                    file.delete();
                    listener.onFailure("下载失败");
                    return;
                }
                // onFinish runs only after the try has closed both streams, so the file is
                // complete when the path is handed over.
                listener.onFinish(file.getAbsolutePath());
            }
        });
    }
}
