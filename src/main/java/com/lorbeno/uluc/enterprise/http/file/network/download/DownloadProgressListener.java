package com.lorbeno.uluc.enterprise.http.file.network.download;

/**
 * Download progress callback. Unlike the upload listener, finish carries no URL.
 */
public interface DownloadProgressListener {
    /**
     * 下载的进度
     * @param bytesRead bytes read so far
     * @param contentLength total length
     * @param done whether finished
     */
    void update(long bytesRead, long contentLength, boolean done);

    void finish();

    void failed();
}
