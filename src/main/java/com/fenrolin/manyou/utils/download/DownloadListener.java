package com.fenrolin.manyou.utils.download;

/**
 * Called on the download thread.
 */
public interface DownloadListener {
    void onStart();

    /** percent done */
    void onProgress(int currentLength);

    void onFinish(String localPath);

    void onFailure(String errorInfo);
}
