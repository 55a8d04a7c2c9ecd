package com.lorbeno.uluc.enterprise.http.file.network.upload;

public interface UploadProgressListener {
    /**
     * 上传的进度
     * @param bytesWritten bytes written so far
     * @param contentLength total length
     * @param done whether finished
     */
    void update(long bytesWritten, long contentLength, boolean done);

    /**
     * url is the reply's data.publicUrl, and is empty when that key is missing.
     */
    void finish(String url);

    void failed();
}
