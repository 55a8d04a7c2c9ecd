/*
 * Builds a card link from the card page base address, the signed-in user id and, when present, the
 * card id. It encodes the link as a 600×600 QR bitmap with ZXing and shows it beside the user
 * name. The bitmap is kept in qrBitmap so the save button writes the same image to the gallery; if
 * encoding fails, the field stays null and save does nothing.
 */
package com.lorbeno.uluc.enterprise.more;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.utils.SPUtil;

import java.util.EnumMap;
import java.util.Map;

/**
 * The QR code of one of my cards (extra "cardId"): it holds the card page address; it can be
 * saved to the gallery.
 */
public class MyQRCodeActivity extends BaseActivity {

    /**
     * Width and height of the QR bitmap in pixels.
     */
    private static final int SIZE = 600;

    private Bitmap qrBitmap;

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_my_qr_code;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setStatusTextColor(true, this);
        bind(R.id.my_qr_back).setOnClickListener(v -> finish());
        String cardId = getIntent().getStringExtra("cardId");
        // For user "u1" and card "c1" this gives base + "u1?cardId=c1". With no card id it is base
        // + "u1".
        String url = ApiManager.getInstance().getCardH5WebUrl() + SPUtil.getUserID()
                + (TextUtils.isEmpty(cardId) ? "" : "?cardId=" + cardId);
        ((TextView) bind(R.id.my_qr_name)).setText(SPUtil.getUsername());
        try {
            qrBitmap = encode(url);
            ((ImageView) bind(R.id.my_qr_image)).setImageBitmap(qrBitmap);
        } catch (WriterException e) {
            showToast("二维码生成失败");
        }
        bind(R.id.my_qr_save).setOnClickListener(v -> save());
    }

    private static Bitmap encode(String text) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // UTF-8 lets non-ASCII text encode correctly; a margin of 1 keeps a one-module quiet
        // border.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
        // Row-major pixel buffer: the pixel at (x, y) is at y * SIZE + x, so (5, 2) lands at 1205.
        int[] pixels = new int[SIZE * SIZE];
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                pixels[y * SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // Each cell becomes opaque black or white in an ARGB_8888 bitmap.
        return Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888);
    }

    private void save() {
        if (qrBitmap == null) {
            return;
        }
        // insertImage returns the new image's URI as text, or null on failure. The millisecond
        // timestamp gives each saved image its own title.
        String saved = MediaStore.Images.Media.insertImage(getContentResolver(), qrBitmap,
                "card_qrcode_" + System.currentTimeMillis(), null);
        showToast(saved != null ? "已保存到相册" : "保存失败");
    }
}
