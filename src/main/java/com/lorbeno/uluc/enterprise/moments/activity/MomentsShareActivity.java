/*
 * Lets the user write a moment and publish it. initView fills the text from the intent, shows
 * either the forwarded post or the picture grid, and seeds sharedImages with the add tile. Picking
 * pictures through GalleryFinal, or deleting one, ends in refreshImages, which keeps the tile
 * rule. The who-can-see screen hands back its picks in onActivityResult, which stores them in
 * privacy and groupIds. publish chains compression, a multipart upload and the JSON publish call
 * on an io thread. It then returns to the main thread to close the dialog, re-enable the button,
 * and either post the update event and finish or show the server message.
 */
package com.lorbeno.uluc.enterprise.moments.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.home.EventBusCarrier;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.HttpErrorException;
import com.lorbeno.uluc.enterprise.moments.bean.CircleItem;
import com.lorbeno.uluc.enterprise.moments.nineimage.OnItemClickListener;
import com.lorbeno.uluc.enterprise.moments.nineimage.SelectedImageAdapter;
import com.lorbeno.uluc.enterprise.moments.nineimage.SpaceGridItemDecoration;
import com.lorbeno.uluc.enterprise.moments.nineimage.TDevice;
import com.lorbeno.uluc.enterprise.moments.utils.DatasUtil;
import com.lorbeno.uluc.enterprise.more.PrivacyMomentActivity;
import com.lorbeno.uluc.enterprise.utils.DialogManager;
import com.lorbeno.uluc.enterprise.utils.Log;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Publishes a moment: text and up to nine pictures, or a forward of the post passed as the
 * extra "circleItem"; the extra "shareText" fills the text. The pictures are compressed and
 * uploaded first (uploadImagesToMoments), then the post goes to app/publishMoment
 * {content, images, parentId, publishType, privacyConfigList, groupIds}; the last two are the picks of
 * 谁可以看 (PrivacyMomentActivity), left out when none were made. On success the feeds reload ("momentupdate").
 */
public class MomentsShareActivity extends BaseActivity implements View.OnClickListener {

    /** Most pictures of one post. */
    public static final int MAX_IMAGES = 9;
    /**
     * Request codes given to GalleryFinal; camera and gallery share one result callback, which
     * does not look at the code.
     */
    private static final int OPEN_CAMERA_CODE = 0x2001;
    private static final int OPEN_GALLY_CODE = 0x2002;
    /**
     * Request code of the who-can-see screen, matched in onActivityResult.
     */
    private static final int PRIVACY_CODE = 0x2003;
    /** Longest side of a compressed picture, in px. */
    private static final int MAX_SIDE = 1280;
    /**
     * Content type of the JSON body built in publish.
     */
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Every uploaded part is labelled JPEG, including an original file kept because compress could
     * not read it.
     */
    private static final MediaType IMAGE_TYPE = MediaType.parse("image/jpeg");

    private EditText contentEt;
    /**
     * Title-bar publish button; it is disabled while a publish runs, so a second tap cannot start
     * another.
     */
    private TextView publishTv;
    private SelectedImageAdapter imageAdapter;
    /** Picked picture paths, with the add tile last while fewer than nine. */
    private final List<String> sharedImages = new ArrayList<>();
    /**
     * Post being forwarded, read from the intent; null for a new post. It hides the grid and
     * supplies parentId.
     */
    private CircleItem forwardItem;
    /** Who may see the post, as PrivacyMomentActivity returned it; null until picked. */
    private JSONArray privacy, groupIds;

    /** The publish call, on the app server. */
    interface PublishApi {
        /**
         * The path is resolved against the base URL of the Retrofit instance from ApiManager.
         */
        @POST("app/publishMoment")
        Observable<ResponseBody> publishMoment(@Body RequestBody body);
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_moments_share;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        bind(R.id.left_back).setOnClickListener(this);
        ((TextView) bind(R.id.titleCenter)).setText(R.string.moments_share);
        publishTv = bind(R.id.titleRight);
        publishTv.setText(R.string.moments_publish);
        publishTv.setOnClickListener(this);

        bind(R.id.text_who_can_see).setOnClickListener(this);
        contentEt = bind(R.id.edit_content);
        // Prefilled text, with the cursor placed at its end so typing continues after it.
        String shareText = getIntent().getStringExtra("shareText");
        if (!TextUtils.isEmpty(shareText)) {
            contentEt.setText(shareText);
            contentEt.setSelection(contentEt.getText().length());
        }

        // Null when the screen is opened for a new post rather than a forward.
        forwardItem = (CircleItem) getIntent().getSerializableExtra("circleItem");
        DatasUtil.displayForwardView((FrameLayout) bind(R.id.layout_parent), forwardItem, true);

        RecyclerView imageRecycler = bind(R.id.recycler_image);
        // Three columns, so nine pictures fill a 3x3 grid.
        imageRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        // 2 dp gaps between tiles, converted to pixels for the decoration.
        imageRecycler.addItemDecoration(new SpaceGridItemDecoration((int) TDevice.dipToPx(getResources(), 2f)));
        // A forward carries no pictures of its own.
        imageRecycler.setVisibility(forwardItem == null ? View.VISIBLE : View.GONE);
        // The grid starts with only the add tile.
        sharedImages.add(SelectedImageAdapter.ADD);
        imageAdapter = new SelectedImageAdapter(this, sharedImages, R.layout.layout_nine_image_item);
        imageAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A tap on the add tile picks more pictures; a tap on a picture asks whether to
                // delete it.
                if (SelectedImageAdapter.ADD.equals(sharedImages.get(position))) {
                    chooseImage();
                } else {
                    askRemoveImage(position);
                }
            }
        });
        imageRecycler.setAdapter(imageAdapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_back) {
            finish();
        } else if (v.getId() == R.id.titleRight) {
            publish();
        } else if (v.getId() == R.id.text_who_can_see) {
            // PrivacyMomentActivity returns its choice through static fields, which
            // onActivityResult reads.
            startActivityForResult(new Intent(this, PrivacyMomentActivity.class), PRIVACY_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the earlier values, or null, in place.
        if (requestCode == PRIVACY_CODE && resultCode == RESULT_OK) {
            // The static lists are wrapped in new JSONArrays here, and publish puts them into the
            // body as they are.
            privacy = new JSONArray(PrivacyMomentActivity.values);
            groupIds = new JSONArray(PrivacyMomentActivity.groupIds);
        }
    }

    /**
     * remove(Object) drops only the first tile, which is enough because refreshImages keeps at
     * most one.
     */
    private List<String> pickedImages() {
        List<String> images = new ArrayList<>(sharedImages);
        images.remove(SelectedImageAdapter.ADD);
        return images;
    }

    private void chooseImage() {
        // Free slots are handed to the gallery as its limit; for example, four pictures leave 5.
        // At nine, nothing opens.
        final int left = MAX_IMAGES - pickedImages().size();
        if (left <= 0) {
            return;
        }
        DialogManager.showItemsDialog(this, getString(R.string.img_from),
                new String[]{getString(R.string.take_photo), getString(R.string.gallery)}, contentEt,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (position == 0) {
                            // The camera returns one photo; refreshImages still trims the list if
                            // it goes past nine.
                            GalleryFinal.openCamera(OPEN_CAMERA_CODE, mOnHandlerResultCallback);
                        } else {
                            GalleryFinal.openGalleryMuti(OPEN_GALLY_CODE, left, mOnHandlerResultCallback);
                        }
                    }
                });
    }

    private void askRemoveImage(final int position) {
        DialogManager.showOKCancelDialog(this, "", getString(R.string.delete_this_photo),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The position was captured at tap time and the list may have changed
                        // before OK is pressed, so an out-of-range index is ignored.
                        if (position < sharedImages.size()) {
                            sharedImages.remove(position);
                            refreshImages();
                        }
                    }
                }, null);
    }

    /** Keeps the add tile last while fewer than nine pictures are picked. */
    private void refreshImages() {
        // Drops every add tile, wherever it sits, before the count is checked.
        sharedImages.removeAll(Collections.singleton(SelectedImageAdapter.ADD));
        // Trims pictures past nine from the end; for example, eleven paths leave the first nine.
        while (sharedImages.size() > MAX_IMAGES) {
            sharedImages.remove(sharedImages.size() - 1);
        }
        // The tile comes back only below nine, so a full grid offers no add.
        if (sharedImages.size() < MAX_IMAGES) {
            sharedImages.add(SelectedImageAdapter.ADD);
        }
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Shared by camera and gallery; new paths are merged into sharedImages.
     */
    private final GalleryFinal.OnHanlderResultCallback mOnHandlerResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            // A null result list leaves the grid unchanged.
            if (resultList == null) {
                return;
            }
            // The tile is removed first so new paths append after the existing pictures;
            // refreshImages puts it back last.
            sharedImages.remove(SelectedImageAdapter.ADD);
            for (PhotoInfo photoInfo : resultList) {
                String path = photoInfo.getPhotoPath();
                // Skips empty paths, files that no longer exist and pictures already picked, so
                // duplicates never enter the grid.
                if (!TextUtils.isEmpty(path) && new File(path).exists() && !sharedImages.contains(path)) {
                    sharedImages.add(path);
                }
            }
            refreshImages();
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            showToast(errorMsg);
        }
    };

    /**
     * Uploads the pictures (if any), then publishes the post.
     */
    private void publish() {
        final String content = contentEt.getText().toString().trim();
        final List<String> images = pickedImages();
        // Something must be sent: text, a picture or a forward. Text made only of whitespace
        // counts as empty after the trim.
        if (TextUtils.isEmpty(content) && images.isEmpty() && forwardItem == null) {
            showToast(R.string.moments_content_empty);
            return;
        }
        // The button stays off and the loading dialog stays up until one of the two subscriber
        // branches undoes both.
        publishTv.setEnabled(false);
        showDialog(getString(R.string.loading));
        Observable<List<String>> urls;
        // With no pictures, an empty URL list goes straight to the publish step, so images is sent
        // as [].
        if (images.isEmpty()) {
            urls = Observable.just((List<String>) new ArrayList<String>());
        } else {
            // The background callable gets the application context rather than this activity.
            final Context appContext = getApplicationContext();
            // Compression and building the body run inside fromCallable, so they happen on the io
            // thread chosen by subscribeOn below.
            urls = Observable.fromCallable(() -> filesToMultipartBody(compressedImages(appContext, images)))
                    .flatMap(body -> ApiManager.getInstance().uploadImagesToMoments(body))
                    .map(responseBody -> {
                        // The upload reply must carry code 200. Otherwise its description becomes
                        // an IllegalStateException, whose message the error branch shows as is.
                        JSONObject reply = new JSONObject(responseBody.string());
                        if (reply.optInt("code") != 200) {
                            throw new IllegalStateException(reply.optString("description"));
                        }
                        JSONObject result = reply.optJSONObject("result");
                        // A missing result or image_urls gives an empty list rather than an error.
                        JSONArray array = result == null ? null : result.optJSONArray("image_urls");
                        List<String> list = new ArrayList<>();
                        for (int i = 0; array != null && i < array.length(); i++) {
                            list.add(array.optString(i));
                        }
                        return list;
                    });
        }
        addDisposable(urls
                .flatMap(list -> {
                    JSONObject body = new JSONObject();
                    body.put("content", content);
                    body.put("images", new JSONArray(list));
                    // parentId is an empty string for a new post.
                    body.put("parentId", forwardItem == null ? "" : forwardItem.getId());
                    body.put("publishType", "PERSONAL");
                    // org.json put with a null value removes the key, so without a who-can-see
                    // pick both keys are left out of the body.
                    body.put("privacyConfigList", privacy);
                    body.put("groupIds", groupIds);
                    // A Retrofit service is created for each publish from ApiManager's instance.
                    return ApiManager.getInstance().getRetrofit().create(PublishApi.class)
                            .publishMoment(RequestBody.create(JSON_TYPE, body.toString()));
                })
                .map(responseBody -> new JSONObject(responseBody.string()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(reply -> {
                    closeDialog();
                    publishTv.setEnabled(true);
                    // Success here means ApiManager.SUCCESS_CODE, while the upload step checks the
                    // literal 200. The MOMENTUPDATE event is posted before this screen closes.
                    if (reply.optInt("code") == ApiManager.SUCCESS_CODE) {
                        EventBusCarrier carrier = new EventBusCarrier();
                        carrier.setEventType(EventBusCarrier.MOMENTUPDATE);
                        EventBus.getDefault().post(carrier);
                        finish();
                    } else {
                        showToast(reply.optString("message"));
                    }
                }, throwable -> {
                    closeDialog();
                    publishTv.setEnabled(true);
                    // Upload rejections keep the server's description, and other errors go through
                    // HttpErrorException.handErrorMessage. An empty message falls back to the
                    // generic failure text.
                    String msg = throwable instanceof IllegalStateException
                            ? throwable.getMessage() : HttpErrorException.handErrorMessage(throwable);
                    Log.e(TAG, "publish failed: " + msg);
                    showToast(TextUtils.isEmpty(msg) ? getString(R.string.moments_publish_failed) : msg);
                }));
    }

    /**
     * JPEG copies of the pictures, at most 1280 px on the longest side, in the cache directory.
     * A picture that cannot be read is kept as it is.
     */
    public static List<File> compressedImages(Context context, List<String> paths) {
        // Null paths give an empty list, and empty entries are skipped, so the result can be
        // shorter than the input.
        List<File> files = new ArrayList<>();
        if (paths == null) {
            return files;
        }
        // Copies go to a moments folder in the cache directory; nothing here deletes them.
        File dir = new File(context.getCacheDir(), "moments");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            File source = new File(path);
            // The current time plus the index keeps names distinct within one call.
            File target = new File(dir, "img_" + System.currentTimeMillis() + "_" + i + ".jpg");
            // If compression fails, the original file is uploaded instead of the copy.
            files.add(compress(source, target) ? target : source);
        }
        return files;
    }

    private static boolean compress(File source, File target) {
        // This first decode reads only the size, not the pixels.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), bounds);
        // A size that is not positive means the file is unreadable as an image; the caller then
        // keeps the original.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return false;
        }
        int sampleSize = 1;
        // Doubles the sample size while one more halving would still be at least 1280. For a side
        // of 5000: 5000/2=2500 gives 2, then 5000/4=1250 stops, so the decode is about 2500 px.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= MAX_SIDE) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (bitmap == null) {
            return false;
        }
        // The decode can still be over 1280. A 2500x1875 bitmap gets scale 0.512 and becomes
        // 1280x960.
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest > MAX_SIDE) {
            float scale = (float) MAX_SIDE / longest;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            // createScaledBitmap may return the same bitmap, so the original is recycled only when
            // a new one was made.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(target);
            // JPEG at quality 80. A false result, or any exception, makes the caller keep the
            // source.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (Exception e) {
            return false;
        } finally {
            // The bitmap is recycled on every path once writing ends.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * A multipart/form-data body with one "images" file part per file.
     */
    public static MultipartBody filesToMultipartBody(List<File> files) {
        // FORM gives multipart/form-data; every part uses the field name images, in list order.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (File file : files) {
            builder.addFormDataPart("images", file.getName(), RequestBody.create(IMAGE_TYPE, file));
        }
        return builder.build();
    }
}
