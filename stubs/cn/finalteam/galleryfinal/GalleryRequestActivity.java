/*
 * Stand-in for GalleryFinal (cn.finalteam.galleryfinal), which the package registry here does not
 * serve. Written from the app's call sites only.
 *
 * Invisible helper activity that runs one GalleryFinal request: it starts the camera or image
 * picker intent, turns the result into local image files and reports them to the request's
 * callback, then finishes. Declare it in the app manifest (see GalleryFinal).
 */
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class GalleryRequestActivity extends Activity {

    static final String EXTRA_TOKEN = "cn.finalteam.galleryfinal.extra.TOKEN";
    static final String EXTRA_MODE = "cn.finalteam.galleryfinal.extra.MODE";
    static final String EXTRA_MAX_SIZE = "cn.finalteam.galleryfinal.extra.MAX_SIZE";

    private static final String STATE_LAUNCHED = "launched";
    private static final String STATE_CAMERA_URI = "cameraUri";

    private static final int RC_CAMERA = 1;
    private static final int RC_GALLERY = 2;
    private static final String CACHE_DIR = "galleryfinal";

    private int token;
    private int mode;
    private int maxSize;
    private boolean launched;
    /** MediaStore entry the camera app writes into; null when the camera returns a thumbnail. */
    private Uri cameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        token = intent.getIntExtra(EXTRA_TOKEN, -1);
        mode = intent.getIntExtra(EXTRA_MODE, GalleryFinal.MODE_GALLERY);
        maxSize = Math.max(1, intent.getIntExtra(EXTRA_MAX_SIZE, 1));
        if (savedInstanceState != null) {
            launched = savedInstanceState.getBoolean(STATE_LAUNCHED);
            cameraUri = savedInstanceState.getParcelable(STATE_CAMERA_URI);
        }
        if (launched) {
            // Recreated while the camera or picker is showing: just wait for its result.
            return;
        }
        launched = true;
        if (mode == GalleryFinal.MODE_CAMERA) {
            launchCamera();
        } else {
            launchGallery();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_LAUNCHED, launched);
        outState.putParcelable(STATE_CAMERA_URI, cameraUri);
    }

    private void launchCamera() {
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraUri = createCameraOutput();
        if (cameraUri != null) {
            capture.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            capture.setClipData(ClipData.newRawUri("output", cameraUri));
            capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            startActivityForResult(capture, RC_CAMERA);
        } catch (ActivityNotFoundException e) {
            discardCameraOutput();
            finishWithFailure(GalleryFinal.MSG_NO_CAMERA);
        } catch (SecurityException e) {
            // For example the CAMERA permission is declared but not granted.
            discardCameraOutput();
            finishWithFailure(GalleryFinal.MSG_CAMERA_FAILED);
        }
    }

    /**
     * A MediaStore entry for the camera app to write the full-size photo into (a content:// uri,
     * which another app may be granted). Null if it cannot be created; the camera then returns
     * only a thumbnail.
     */
    private Uri createCameraOutput() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        }
        try {
            return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void discardCameraOutput() {
        if (cameraUri != null) {
            try {
                getContentResolver().delete(cameraUri, null, null);
            } catch (RuntimeException ignored) {
                // Nothing more can be done about a leftover empty entry.
            }
            cameraUri = null;
        }
    }

    private void launchGallery() {
        Intent getContent = new Intent(Intent.ACTION_GET_CONTENT);
        getContent.setType("image/*");
        getContent.addCategory(Intent.CATEGORY_OPENABLE);
        if (maxSize > 1) {
            getContent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        try {
            startActivityForResult(getContent, RC_GALLERY);
            return;
        } catch (ActivityNotFoundException ignored) {
            // Try the older pick action below.
        }
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pick.setType("image/*");
        if (maxSize > 1) {
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        try {
            startActivityForResult(pick, RC_GALLERY);
        } catch (ActivityNotFoundException e) {
            finishWithFailure(GalleryFinal.MSG_NO_GALLERY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != RC_CAMERA && requestCode != RC_GALLERY) {
            return;
        }
        if (resultCode != RESULT_OK) {
            if (requestCode == RC_CAMERA) {
                discardCameraOutput();
            }
            finishWithFailure(GalleryFinal.MSG_CANCELLED);
            return;
        }
        final boolean camera = requestCode == RC_CAMERA;
        // Copying may take a moment for large images, so it runs off the main thread; the
        // activity stays (invisibly) until it is done so that read grants on the uris last.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (camera) {
                    File file = saveCameraResult(data);
                    if (file == null) {
                        finishWithFailure(GalleryFinal.MSG_CAMERA_FAILED);
                    } else {
                        List<PhotoInfo> photos = new ArrayList<>();
                        photos.add(new PhotoInfo(file.getAbsolutePath()));
                        finishWithSuccess(photos);
                    }
                } else {
                    List<PhotoInfo> photos = savePickedImages(data);
                    if (photos.isEmpty()) {
                        finishWithFailure(GalleryFinal.MSG_READ_FAILED);
                    } else {
                        finishWithSuccess(photos);
                    }
                }
            }
        }, "GalleryFinal-copy").start();
    }

    private File saveCameraResult(Intent data) {
        if (cameraUri != null) {
            File file = copyToCache(cameraUri, 0);
            discardCameraOutput();
            if (file != null) {
                return file;
            }
        }
        // Without an output uri (or if it stayed empty) the camera app returns a thumbnail.
        Object thumbnail = data == null || data.getExtras() == null ? null : data.getExtras().get("data");
        if (thumbnail instanceof Bitmap) {
            File file = newCacheFile(0, "jpg");
            if (file == null) {
                return null;
            }
            try (OutputStream out = new FileOutputStream(file)) {
                if (((Bitmap) thumbnail).compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                    return file;
                }
            } catch (IOException ignored) {
                // Reported as a failure below.
            }
            file.delete();
        }
        return null;
    }

    private List<PhotoInfo> savePickedImages(Intent data) {
        List<Uri> uris = new ArrayList<>();
        if (data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    Uri uri = clip.getItemAt(i).getUri();
                    if (uri != null && !uris.contains(uri)) {
                        uris.add(uri);
                    }
                }
            }
            if (uris.isEmpty() && data.getData() != null) {
                uris.add(data.getData());
            }
        }
        List<PhotoInfo> photos = new ArrayList<>();
        for (int i = 0; i < uris.size() && photos.size() < maxSize; i++) {
            String path = toLocalPath(uris.get(i), i);
            if (path != null) {
                photos.add(new PhotoInfo(path));
            }
        }
        return photos;
    }

    /** A readable local path for {@code uri}: file:// uris as they are, others copied to cache. */
    private String toLocalPath(Uri uri, int index) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && uri.getPath() != null) {
            File file = new File(uri.getPath());
            if (file.canRead()) {
                return file.getAbsolutePath();
            }
        }
        File copy = copyToCache(uri, index);
        return copy == null ? null : copy.getAbsolutePath();
    }

    private File copyToCache(Uri uri, int index) {
        ContentResolver resolver = getContentResolver();
        String extension = null;
        try {
            String mime = resolver.getType(uri);
            if (mime != null) {
                extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
            }
        } catch (RuntimeException ignored) {
            // Fall back to jpg below.
        }
        File file = newCacheFile(index, extension == null ? "jpg" : extension);
        if (file == null) {
            return null;
        }
        long copied = 0;
        try (InputStream in = resolver.openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("no stream for " + uri);
            }
            byte[] buffer = new byte[16 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                copied += n;
            }
        } catch (IOException | RuntimeException e) {
            copied = -1;
        }
        if (copied <= 0) {
            file.delete();
            return null;
        }
        return file;
    }

    private File newCacheFile(int index, String extension) {
        File dir = new File(getCacheDir(), CACHE_DIR);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, "IMG_" + System.currentTimeMillis() + "_" + index + "." + extension);
    }

    private void finishWithSuccess(final List<PhotoInfo> photos) {
        GalleryFinal.succeed(GalleryFinal.takeRequest(token), photos);
        finishOnMain();
    }

    private void finishWithFailure(String message) {
        GalleryFinal.fail(GalleryFinal.takeRequest(token), message);
        finishOnMain();
    }

    private void finishOnMain() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }
}
