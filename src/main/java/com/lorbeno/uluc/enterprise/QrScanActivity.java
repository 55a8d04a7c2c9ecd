/*
 * Picks an image through the system chooser, at start unless the screen is being restored and
 * again from the pick button. It decodes the image off the main thread and passes the text to
 * handle. decode scales the picture so its longest side is at most MAX_SIDE, copies its pixels and
 * lets ZXing's MultiFormatReader look for a code. Any failure, including finding no code, ends in
 * the error text. addDisposable ties the decode to the screen's life.
 */
package com.lorbeno.uluc.enterprise;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.ui.common.view.WebViewActivity;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Reads a QR code from a picture the user picks. Started for a result, the text goes back as
 * "content"; otherwise a web address opens in WebViewActivity (card pages go on to the person
 * page) and other text is shown here.
 */
public class QrScanActivity extends BaseActivity {

    /**
     * Request code matched in onActivityResult to recognise the picker's answer.
     */
    private static final int REQUEST_PICK_IMAGE = 0x51;
    private static final int MAX_SIDE = 1024;

    private TextView resultView;

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_qr_scan;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setStatusTextColor(true, this);
        bind(R.id.qr_scan_back).setOnClickListener(v -> finish());
        resultView = bind(R.id.qr_scan_result);
        bind(R.id.qr_scan_pick).setOnClickListener(v -> pickImage());
        // Skipped on restore so that a rotation does not reopen the picker.
        if (savedInstanceState == null) {
            pickImage();
        }
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, "选择二维码图片"), REQUEST_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without an image uri, leaves the screen unchanged.
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        final Uri uri = data.getData();
        showDialog("识别中...");
        addDisposable(Observable.fromCallable(() -> decode(uri))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(text -> {
                    closeDialog();
                    handle(text);
                }, throwable -> {
                    closeDialog();
                    resultView.setText("未识别到二维码，请换一张图片");
                }));
    }

    /**
     * The QR text of the picture; throws when there is none.
     */
    private String decode(Uri uri) throws Exception {
        // The first pass reads only the picture's size and allocates no pixels.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size until the longest side fits. For a 4000x3000 picture, 4000 and
        // then 2000 exceed 1024, and 1000 does not, so inSampleSize is 4 and the bitmap is about
        // 1000x750. If the size could not be read, outWidth is -1 and the loop stops at 1.
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap;
        // Opens a second stream, because the bounds pass consumed the first.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IllegalArgumentException("not an image");
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The pixels are already copied into the array, so the bitmap's memory is freed before the
        // slower decode.
        bitmap.recycle();
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        // Throws when no code is found, which leads to the error branch in onActivityResult.
        Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        return result.getText();
    }

    private void handle(String text) {
        if (TextUtils.isEmpty(text)) {
            resultView.setText("二维码内容为空");
            return;
        }
        // Non-null only when this screen was started for a result; the caller then gets the raw
        // text, web addresses included.
        if (getCallingActivity() != null) {
            Intent intent = new Intent();
            intent.putExtra("content", text);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        if (text.startsWith("http://") || text.startsWith("https://")) {
            WebViewActivity.open(this, Uri.parse(text), null, true);
            finish();
            return;
        }
        resultView.setText(text);
    }
}
