/*
 * Lets the user edit an HTML product description in a RichEditor and hand it back to the calling
 * screen. initView loads the "descrption" extra into both the editor and mPreviewString, and the
 * text-change listener keeps that string current. The save button returns it as the "html" extra
 * with RESULT_OK. The toolbar buttons apply heading, alignment toggle, bullets and bold. The image
 * button asks for the "file" permission, then offers camera or gallery through GalleryFinal; each
 * returned file that exists is uploaded, and the first uploaded file's public URL, with a resize
 * query added, is inserted into the editor.
 */
package com.lorbeno.uluc.enterprise.business.salesmanage;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.http.FileContent;
import com.lorbeno.uluc.enterprise.http.FileUploadManager;
import com.lorbeno.uluc.enterprise.utils.DialogManager;
import com.lorbeno.uluc.enterprise.utils.Log;
import com.lorbeno.voip.api.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.richeditor.RichEditor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RichEditorActivity extends BaseActivity implements View.OnClickListener {
    private RichEditor mEditor;
    private TextView titleRight, titleCenter;
    private TextView textView1, textView2, textView3, textView4;
    /**
     * Starts empty, takes the initial description when one is loaded, and then changes through
     * the text-change listener. Save returns this string, not a fresh read of the editor.
     */
    private String mPreviewString = "";

    /**
     * Taken from the "descrption" intent extra in initView; null when the caller sent none, and
     * then the editor starts empty.
     */
    public String descrption;
    private boolean isTitle = false;
    private boolean isMid = false;
    private boolean isList = false;
    private boolean isBold = false;
    /**
     * Request code handed to checkPermission when the image button asks for the "file" permission.
     */
    public static final int FILE_PERMISION_CODE = 291;
    /**
     * Request codes given to GalleryFinal; the shared result callback only acts on results that
     * carry one of these two.
     */
    public static final int OPEN_CAMERA_CODE = 6545;
    public static final int OPEN_GALLY_CODE = 6546;

    @Override
    public void initView(Bundle savedInstanceState) {
        descrption = getIntent().getStringExtra("descrption");
        bind(R.id.left_back).setOnClickListener(this);
        titleRight = bind(R.id.titleRight);
        titleRight.setOnClickListener(this);
        titleRight.setText("保存");
        titleCenter = bind(R.id.titleCenter);
        titleCenter.setText("商品详情");
        textView2 = bind(R.id.text2);
        mEditor = bind(R.id.editor);
        mEditor.setEditorFontSize(15);
        mEditor.setEditorHeight(1000);
        mEditor.setPadding(10, 10, 10, 10);
        mEditor.setPlaceholder("点击编辑商品详情");
        mEditor.setEditorFontColor(Color.parseColor("#333333"));
        // A null or empty description leaves the placeholder visible and mPreviewString as "", so
        // saving without typing returns an empty string.
        if (!TextUtils.isEmpty(descrption)) {
            mEditor.setHtml(descrption);
            mPreviewString = descrption;
        }
        int[] ints = {R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5};
        initListener(this, ints);
        // Save reads mPreviewString rather than the editor, so this listener is what makes edits
        // reach the caller.
        mEditor.setOnTextChangeListener(new RichEditor.OnTextChangeListener() {
            @Override
            public void onTextChange(String text) {
                mPreviewString = text;
            }
        });
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_rich_editor;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_back:
                // Back finishes without setResult, so the caller receives the default
                // RESULT_CANCELED and no "html" extra.
                finish();
                break;
            case R.id.titleRight:
                Intent intent = new Intent();
                intent.putExtra("html", mPreviewString);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.text1:
                mEditor.setHeading(3);
                break;
            case R.id.text2:
                // The label names the next action: while it reads 居中 a tap centers the text and
                // flips the label to 居左, and the next tap aligns left and flips it back.
                if (textView2.getText().toString().equals("居中")) {
                    textView2.setText("居左");
                    mEditor.setAlignCenter();
                } else {
                    textView2.setText("居中");
                    mEditor.setAlignLeft();
                }
                break;
            case R.id.text3:
                mEditor.setBullets();
                break;
            case R.id.text4:
                // The source dialog opens only when checkPermission reports the permission
                // granted; otherwise the tap only writes a log line.
                boolean permisson = checkPermission("file", RichEditorActivity.FILE_PERMISION_CODE);
                if (permisson) {
                    DialogManager.showItemsDialog(this,
                            getString(R.string.img_from),
                            new String[]{getString(R.string.take_photo), getString(R.string.gallery)},
                            textView2, new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Item 0 is take photo; any other position opens the
                                    // multi-select gallery with 1 as its count argument.
                                    if (position == 0) {
                                        GalleryFinal.openCamera(OPEN_CAMERA_CODE, mOnHandlerResultCallback);
                                    } else {
                                        GalleryFinal.openGalleryMuti(OPEN_GALLY_CODE, 1, mOnHandlerResultCallback);
                                    }
                                }
                            });
                } else {
                    Log.i(TAG, "has no permission:android.permission.WRITE_EXTERNAL_STORAGE");
                }


                break;
            case R.id.text5:
                mEditor.setBold();
                break;
        }
    }

    /**
     * Used by both the camera and gallery requests: success uploads each picked file, and failure
     * shows the library's error text as a toast and logs it.
     */
    private GalleryFinal.OnHanlderResultCallback mOnHandlerResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            if (resultList == null) {
                Log.i(TAG, " requestCode:" + reqeustCode + " resultList is null.");
                return;
            }
            // Results carrying any other request code are ignored.
            if (reqeustCode == OPEN_CAMERA_CODE || reqeustCode == OPEN_GALLY_CODE) {
                for (PhotoInfo photoInfo : resultList) {
                    String filePath = photoInfo.getPhotoPath();
                    // Missing files are logged and skipped. For example, three results with one
                    // missing file start two separate uploads, and each one inserts its own image.
                    if (FileUtils.isFileExist(filePath)) {
                        uploadImg(filePath);
                    } else {
                        Log.d(TAG, "the photo file is not exist.. filePath:" + filePath);
                    }
                }
            }

        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            showToast(errorMsg);
            Log.i(TAG, " requestCode:" + requestCode + " errorMsg:" + errorMsg);
        }
    };

    /**
     * URL of the image most recently inserted; each successful upload overwrites it.
     */
    private String avatarUrl;

    /**
     * 上传图片并插入编辑器
     */
    private void uploadImg(String filePath) {
        // Shows a loading dialog and uploads a one-element list. On success it builds FileContent
        // objects from the returned array and inserts the first one's public URL into the editor.
        // Both callbacks close the dialog.
        try {
            showDialog(getString(R.string.loading));
            FileUploadManager fileUploadManager = new FileUploadManager();
            List<String> fileList = new ArrayList<>();
            fileList.add(filePath);
            fileUploadManager.uploadFiles(this, fileList, new FileUploadManager.FilesUploadSuccessListener() {
                @Override
                public void success(JSONArray fileContent) {
                    try {
                        closeDialog();
                        // The array is wrapped in an object that also carries latitude and
                        // longitude "0", then read back; only the "fileContent" array is used
                        // afterwards.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("fileContent", fileContent);
                        try {
                            jsonObject.put("latitude", "0");
                            jsonObject.put("longitude", "0");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        List<FileContent> fileContents = new ArrayList<>();
                        JSONArray fileContent1 = jsonObject.optJSONArray("fileContent");
                        for (int j = 0; j < fileContent1.length(); j++) {
                            try {
                                // An entry that fails to parse is logged and skipped, and the
                                // remaining entries are still collected.
                                fileContents.add(FileContent.parseFile(fileContent1.getJSONObject(j)));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        avatarUrl = fileContents.get(0).publicUrl;
                        // Adds a query asking for the image resized to width 300. For example,
                        // …/a.jpg becomes …/a.jpg?x-oss-process=image/resize,w_300.
                        avatarUrl = avatarUrl + "?x-oss-process=image/resize,w_300";
                        mEditor.insertImage(avatarUrl, "");
                        Log.e(TAG, "avatarUrl:" + avatarUrl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failed(String errorInfo) {
                    // A failed upload only dismisses the dialog; nothing is inserted and no
                    // message is shown.
                    closeDialog();
                }
            });

        } catch (Exception e) {
            // Exceptions thrown while starting the upload are logged and the dialog is closed.
            Log.e(TAG, e.getMessage());
            closeDialog();
            Log.e(TAG, "update fail");
        }

    }

}
