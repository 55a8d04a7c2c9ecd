/*
 * Stand-in for GalleryFinal (cn.finalteam.galleryfinal), which the package registry here does not
 * serve. Written from the app's call sites only.
 *
 * Instead of its own photo browser this version hands the work to the platform: the camera app
 * (MediaStore.ACTION_IMAGE_CAPTURE) or the system image picker (ACTION_GET_CONTENT, falling back
 * to ACTION_PICK). The callers pass no Activity, so the request is run by the small helper
 * activity {@link GalleryRequestActivity}, started from the application context. That activity
 * must be declared in the app manifest:
 *
 *   <activity android:name="cn.finalteam.galleryfinal.GalleryRequestActivity"
 *       android:exported="false"
 *       android:configChanges="orientation|screenSize|screenLayout|keyboardHidden"
 *       android:theme="@android:style/Theme.Translucent.NoTitleBar" />
 *
 * Every result reaches the callback on the main thread: the chosen images as local files (picked
 * content:// images are copied into the app's cache directory), or a message on failure (cancel,
 * no suitable app, unreadable image).
 */
package cn.finalteam.galleryfinal;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryFinal {

    /** Receives the outcome of one open call; the request code is the one passed to it. */
    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    static final int MODE_CAMERA = 1;
    static final int MODE_GALLERY = 2;

    static final String MSG_NO_CONTEXT = "无法打开：应用尚未就绪";
    static final String MSG_NO_HELPER = "无法打开：缺少图片选择组件";
    static final String MSG_CANCELLED = "已取消";
    static final String MSG_NO_CAMERA = "没有可用的相机应用";
    static final String MSG_NO_GALLERY = "没有可用的相册应用";
    static final String MSG_CAMERA_FAILED = "拍照失败";
    static final String MSG_READ_FAILED = "无法读取所选图片";
    static final String MSG_BAD_MAX_SIZE = "可选图片数量无效";

    /** One open call waiting for its helper activity. */
    static final class Request {
        final int requestCode;
        final int mode;
        final int maxSize;
        final OnHanlderResultCallback callback;

        Request(int requestCode, int mode, int maxSize, OnHanlderResultCallback callback) {
            this.requestCode = requestCode;
            this.mode = mode;
            this.maxSize = maxSize;
            this.callback = callback;
        }
    }

    private static final Map<Integer, Request> PENDING = new HashMap<>();
    private static int nextToken = 1;

    private GalleryFinal() {
    }

    /** Takes one photo with the camera app. */
    public static void openCamera(int requestCode, OnHanlderResultCallback callback) {
        open(new Request(requestCode, MODE_CAMERA, 1, callback));
    }

    /** Picks one image from the gallery. */
    public static void openGallerySingle(int requestCode, OnHanlderResultCallback callback) {
        open(new Request(requestCode, MODE_GALLERY, 1, callback));
    }

    /** Picks up to {@code maxSize} images from the gallery; extra ones are dropped. */
    public static void openGalleryMuti(int requestCode, int maxSize, OnHanlderResultCallback callback) {
        if (maxSize <= 0) {
            fail(new Request(requestCode, MODE_GALLERY, maxSize, callback), MSG_BAD_MAX_SIZE);
            return;
        }
        open(new Request(requestCode, MODE_GALLERY, maxSize, callback));
    }

    private static void open(Request request) {
        Context app = currentApplication();
        if (app == null) {
            fail(request, MSG_NO_CONTEXT);
            return;
        }
        int token;
        synchronized (PENDING) {
            token = nextToken++;
            PENDING.put(token, request);
        }
        Intent intent = new Intent(app, GalleryRequestActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(GalleryRequestActivity.EXTRA_TOKEN, token)
                .putExtra(GalleryRequestActivity.EXTRA_MODE, request.mode)
                .putExtra(GalleryRequestActivity.EXTRA_MAX_SIZE, request.maxSize);
        try {
            app.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            // The helper activity is not declared in the manifest.
            takeRequest(token);
            fail(request, MSG_NO_HELPER);
        }
    }

    /** Removes and returns the request behind {@code token}, or null if it is gone. */
    static Request takeRequest(int token) {
        synchronized (PENDING) {
            return PENDING.remove(token);
        }
    }

    static void succeed(final Request request, final List<PhotoInfo> photos) {
        if (request == null || request.callback == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                request.callback.onHanlderSuccess(request.requestCode, photos);
            }
        });
    }

    static void fail(final Request request, final String message) {
        if (request == null || request.callback == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                request.callback.onHanlderFailure(request.requestCode, message);
            }
        });
    }

    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    /**
     * The application context, read from the platform's ActivityThread (the callers never hand
     * one over). Returns null if it cannot be obtained.
     */
    static Context currentApplication() {
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication")
                    .invoke(null);
            return app instanceof Context ? (Context) app : null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
