/*
 * Downloads a file through Retrofit and RxJava and reports read progress. The constructor builds
 * one OkHttp client whose network interceptor wraps each response body in ProgressBody, so every
 * download made through one instance reports to the listener given at construction. downloadFile
 * fetches the body on an io thread, switches to a computation thread where writeFile saves it,
 * then reopens the saved file and hands that stream to the observer on the Android main thread.
 * Progress calls come from whichever thread reads the body, which here is the one running
 * writeFile.
 */
package com.lorbeno.uluc.enterprise.http.file.network;

import com.lorbeno.uluc.enterprise.http.file.network.download.DownloadProgressListener;
import com.lorbeno.uluc.enterprise.http.file.network.exception.CustomizeException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Downloads one file into a local path: the body is streamed to disk on an io thread while the
 * listener's update gets the bytes read; the observer then receives the saved file's stream on
 * the main thread.
 */
public class DownloadAPI {

    /**
     * Connect timeout in seconds; read and write timeouts keep OkHttp's defaults.
     */
    private static final int DEFAULT_TIMEOUT = 15;

    private final Retrofit retrofit;

    /**
     * listener may be null; ProgressBody then counts bytes without reporting them.
     */
    public DownloadAPI(String baseUrl, final DownloadProgressListener listener) {
        OkHttpClient client = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .addNetworkInterceptor(chain -> {
                    Response response = chain.proceed(chain.request());
                    return response.newBuilder()
                            .body(new ProgressBody(response.body(), listener))
                            .build();
                })
                .build();
        String base = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        retrofit = new Retrofit.Builder()
                .baseUrl(base)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public void downloadFile(String url, final File file, Observer<InputStream> observer) {
        // Errors from the request, from writeFile (as CustomizeException) or from opening the
        // saved file all reach observer.onError on the main thread.
        retrofit.create(DownloadService.class)
                .download(url)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(ResponseBody::byteStream)
                .observeOn(Schedulers.computation())
                .map(inputStream -> {
                    // writeFile reads the network stream to its end and closes it before the file
                    // is reopened, so the observer gets the whole saved file from its start, not
                    // the live response.
                    writeFile(inputStream, file);
                    return (InputStream) new FileInputStream(file);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Copies in to file in 8 KB chunks, creating missing parent directories first;
     * try-with-resources closes both streams even on failure. An IOException becomes a
     * CustomizeException, which the Rx map turns into onError.
     */
    private static void writeFile(InputStream in, File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = input.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } catch (IOException e) {
            throw new CustomizeException(e.getMessage(), e);
        }
    }

    /**
     * Counts the bytes read from the wrapped body.
     */
    private static class ProgressBody extends ResponseBody {
        private final ResponseBody body;
        private final DownloadProgressListener listener;
        /**
         * Made once in source() and reused, so repeated calls share one counting wrapper and the
         * running total does not restart.
         */
        private BufferedSource source;

        ProgressBody(ResponseBody body, DownloadProgressListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (source == null) {
                source = Okio.buffer(count(body.source()));
            }
            return source;
        }

        private Source count(Source source) {
            return new ForwardingSource(source) {
                // Bytes read so far; the -1 end marker adds nothing. A 10000-byte body read as
                // 8192, 1808 and then -1 gives update (8192, 10000, false), (10000, 10000, false)
                // and finally (10000, 10000, true).
                long total = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long read = super.read(sink, byteCount);
                    total += read != -1 ? read : 0;
                    if (listener != null) {
                        // The length passed on is the wrapped body's, which OkHttp gives as -1
                        // when the server sends none.
                        listener.update(total, body.contentLength(), read == -1);
                    }
                    return read;
                }
            };
        }
    }
}
