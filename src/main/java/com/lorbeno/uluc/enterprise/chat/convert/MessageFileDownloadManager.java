/*
 * Downloads a URL into a given file through DownloadAPI and reports the outcome to a progress
 * listener. download uses the URL's host as the base address, then subscribes an observer whose
 * callbacks turn the stream result into finish or failed calls on the listener.
 */
package com.lorbeno.uluc.enterprise.chat.convert;

import android.text.TextUtils;
import android.util.Log;

import com.lorbeno.uluc.enterprise.http.file.network.DownloadAPI;
import com.lorbeno.uluc.enterprise.http.file.network.download.DownloadProgressListener;
import com.lorbeno.uluc.enterprise.http.file.utils.StringUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.InputStream;

public class MessageFileDownloadManager {

    private static final String TAG = "DownloadService";

    private static MessageFileDownloadManager fileDownloadManager;

    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static MessageFileDownloadManager getInstance() {
        if (fileDownloadManager == null) {
            fileDownloadManager = new MessageFileDownloadManager();
        }
        return fileDownloadManager;
    }

    int downloadCount = 0;

    public void download(String url, File fileName, final DownloadProgressListener downloadListener) {

        // An empty or null URL returns at once without calling the listener, so the caller gets no
        // callback at all.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        String baseUrl = StringUtils.getHostName(url);
        DownloadAPI retrofitServiceManager = new DownloadAPI(baseUrl, downloadListener);

        retrofitServiceManager.downloadFile(url, fileName, new Observer<InputStream>() {
            // Set by onNext so that onComplete does not call finish a second time once a stream
            // has arrived. If onNext never runs, onComplete alone reports finish.
            private boolean finished;

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(InputStream responseBody) {
                finished = true;
                downloadListener.finish();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // Errors reach the listener only as failed, and the message goes to the log.
                downloadListener.failed();
                Log.e(TAG, "onError: " + e.getMessage());
            }

            @Override
            public void onComplete() {
                if (!finished) {
                    downloadListener.finish();
                }
            }
        });

    }

}
