/*
 * Wraps a request body so that sending it reports progress: writeTo passes the data through a
 * counting sink, and report posts each running total to the listener on the main thread through
 * one Handler.
 */
package com.lorbeno.uluc.enterprise.http.file.network.upload;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * A request body that writes the wrapped one and reports the bytes written to the listener's
 * update on the main thread.
 */
public class UploadProgressResponseBody extends RequestBody {

    private final RequestBody requestBody;
    private final UploadProgressListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public UploadProgressResponseBody(RequestBody requestBody, UploadProgressListener listener) {
        this.requestBody = requestBody;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Read once per writeTo; when the wrapped body gives -1 for an unknown length, done never
        // becomes true.
        final long total = contentLength();
        BufferedSink countingSink = Okio.buffer(new ForwardingSink(sink) {
            // Belongs to the sink made for this writeTo call, so a second writeTo counts again
            // from zero.
            long written = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                report(written, total);
            }
        });
        requestBody.writeTo(countingSink);
        // Pushes bytes still held in the buffering wrapper through the counting sink; without it
        // the last chunk would stay in the buffer, neither sent nor counted.
        countingSink.flush();
    }

    private void report(final long written, final long total) {
        if (listener == null) {
            return;
        }
        // For total 20000 written as 8192, 8192 and 3616, done is false, false, then true.
        final boolean done = total > 0 && written >= total;
        mainHandler.post(() -> listener.update(written, total, done));
    }
}
