/*
 * Collects a purchase item's category, industry, name, model, quantity, note and images, then
 * sends it to the server either as a new item or as an update of the item passed in. When a
 * ProductItem extra is present, setUi fills the form and seeds sharedImages with that item's image
 * paths, and saving then calls the update endpoint instead of the add endpoint. If any images are
 * listed, saving goes through uploadImages first: entries starting with "http" are kept as they
 * are, local paths are uploaded, and addProduct runs only once their public URLs have been
 * collected. sharedImages is the one list behind both the preview strip and the upload; picking
 * and deleting photos edit it and redraw the strip.
 */
package com.lorbeno.uluc.enterprise.business.buymanage;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.business.ImageBean;
import com.lorbeno.uluc.enterprise.business.IndustryActivity;
import com.lorbeno.uluc.enterprise.business.IndustryItem;
import com.lorbeno.uluc.enterprise.business.ProductItem;
import com.lorbeno.uluc.enterprise.business.SortItem;
import com.lorbeno.uluc.enterprise.business.SortListActivity;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.FileContent;
import com.lorbeno.uluc.enterprise.http.FileUploadManager;
import com.lorbeno.uluc.enterprise.http.HttpErrorException;
import com.lorbeno.uluc.enterprise.utils.DialogManager;
import com.lorbeno.uluc.enterprise.utils.ImageUtils;
import com.lorbeno.uluc.enterprise.utils.Log;
import com.lorbeno.voip.api.utils.FileUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddProductActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes that tell the category picker's result apart from the industry picker's result
     * in onActivityResult.
     */
    private final int CHOOSE_SORT = 6400;
    private final int CHOOSE_INDUSTRY = 6401;

    private TextView titleCenter;
    private TextView titleRight;
    private ImageView addImage;
    private ViewGroup addPickContainer;
    private TextView sortTv;
    private TextView industryTv;
    private EditText nameEt;
    private EditText typeEt;
    private EditText numEt;
    private EditText noteEt;
    /**
     * Non-null only in edit mode. Its presence selects the update endpoint in addProduct, changes
     * the titles in setUi and blocks deleting the last image.
     */
    private ProductItem productItem;

    /**
     * One code is passed to both permission checks in chooseImage; the camera and gallery codes go
     * to GalleryFinal and are matched again in mOnHandlerResultCallback.
     */
    public static final int FILE_PERMISION_CODE = 291;
    public static final int OPEN_CAMERA_CODE = 6545;
    public static final int OPEN_GALLY_CODE = 6546;

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_add_product;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Read before the views are bound so that the check at the end of initView can decide
        // whether to prefill the form.
        productItem = getIntent().getParcelableExtra("ProductItem");
        bind(R.id.left_back).setOnClickListener(this);
        titleRight = bind(R.id.titleRight);
        titleRight.setOnClickListener(this);
        titleRight.setText("保存");
        titleCenter = bind(R.id.titleCenter);
        titleCenter.setText("新增采购");
        addImage = bind(R.id.btnaddimg);
        addImage.setOnClickListener(this);
        addPickContainer = bind(R.id.ll_banner);
        sortTv = bind(R.id.text_sort);
        sortTv.setOnClickListener(this);
        industryTv = bind(R.id.text_choose_industry);
        industryTv.setOnClickListener(this);
        nameEt = bind(R.id.edit_name);
        typeEt = bind(R.id.edit_model);
        numEt = bind(R.id.edit_num);
        noteEt = bind(R.id.edit_note);
        if (productItem != null) {
            setUi();
        }

    }

    /**
     * Builds SortItem and IndustryItem objects that carry only the stored ids. This lets
     * addProduct's null checks pass and resends the same ids unless the user picks again; the
     * names come back out of the TextViews filled here.
     */
    private void setUi() {
        sortItem = new SortItem();
        sortItem.id = productItem.typeId;
        industryItem = new IndustryItem();
        industryItem.hfcode = productItem.industryId;
        titleCenter.setText("采购详情");
        titleRight.setText("修改");
        sortTv.setText(productItem.typeName);
        industryTv.setText(productItem.industryName);
        nameEt.setText(productItem.name);
        typeEt.setText(productItem.model);
        // The number is concatenated with an empty string so it is shown as text.
        numEt.setText(productItem.number + "");
        noteEt.setText(productItem.note);
        // Existing image paths go into sharedImages. uploadImages later keeps any entry that
        // starts with "http" instead of uploading it again.
        if (productItem.imgs != null && productItem.imgs.size() != 0) {
            for (int i = 0; i < productItem.imgs.size(); i++) {
                sharedImages.add(productItem.imgs.get(i).picturePath);
            }
            addInImagePrev(sharedImages);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnaddimg:
                chooseImage();
                break;
            case R.id.left_back:
                finish();
                break;
            case R.id.text_sort:
                lunchActivityForResult(SortListActivity.class, CHOOSE_SORT, null);
                break;
            case R.id.text_choose_industry:
                lunchActivityForResult(IndustryActivity.class, CHOOSE_INDUSTRY, null);
                break;
            case R.id.titleRight:
                // With images listed, uploadImages runs and calls addProduct itself when it is
                // ready. With none, beans left over from an earlier attempt are cleared so the
                // request carries no imgs key.
                if(sharedImages.size()!=0){
                    uploadImages();
                }else{
                    imageBeanList.clear();
                    addProduct();
                }

                break;
        }
    }

    /**
     * Checks category, industry, name, model and quantity in that order, shows a toast for the
     * first one missing and stops. Only after that does it build the request map.
     */
    private void addProduct() {
        if (sortItem == null) {
            showToast("请先选择分类");
            return;
        }
        if (industryItem == null) {
            showToast("请先选择行业");
            return;
        }
        if (TextUtils.isEmpty(nameEt.getText())) {
            showToast("请先输入产品名称");
            return;
        }
        if (TextUtils.isEmpty(typeEt.getText())) {
            showToast("请先输入产品规格和型号");
            return;
        }
        if (TextUtils.isEmpty(numEt.getText())) {
            showToast("请先输入采购数量");
            return;
        }
        if (TextUtils.isEmpty(noteEt.getText())) {
            // the note is optional
        }
        // Ids come from the selected items, display names are read back from the TextViews, and
        // the quantity is sent as the raw text string.
        Map<String, Object> requestBodyMap = new HashMap();
        requestBodyMap.put("industryId", industryItem.hfcode);
        requestBodyMap.put("industryName", industryTv.getText().toString());
        requestBodyMap.put("model", typeEt.getText().toString());
        requestBodyMap.put("name", nameEt.getText().toString());
        requestBodyMap.put("note", noteEt.getText().toString());
        requestBodyMap.put("number", numEt.getText().toString());
        requestBodyMap.put("typeId", sortItem.id);
        requestBodyMap.put("typeName", sortTv.getText().toString());
        // The imgs key is added only when imageBeanList holds entries, which uploadImages fills
        // before calling here.
        if (imageBeanList.size() != 0) {
            requestBodyMap.put("imgs", imageBeanList);
        }
        // Edit mode adds the existing id and calls the update endpoint; otherwise the same map
        // goes to the add endpoint.
        if (productItem != null) {
            requestBodyMap.put("id", productItem.id);
            // The request runs on the io scheduler and is bound to this activity's lifecycle. Only
            // the first emission within 2 seconds is taken, and results arrive on the main thread
            // so the toasts and finish() run on the UI thread.
            ApiManager.getInstance().updateProductSell(requestBodyMap)
                    .subscribeOn(Schedulers.io())
                    .compose(this.bindToLifecycle())
                    .throttleFirst(2, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ResponseBody>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public void onError(Throwable e) {
                            String errorStr = HttpErrorException.handErrorMessage(e);
                            Log.e(TAG, errorStr);
                            showToast(errorStr);
                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            Log.i(TAG);
                            try {
                                String list = responseBody.string();
                                Log.i(TAG, "更新采购:" + list);
                                JSONObject jsonObject = new JSONObject(list);
                                // Success is recognised only when the body's code field equals
                                // 100000. Any other value shows the server's message and keeps the
                                // form open for another try.
                                if (100000 == jsonObject.optInt("code")) {
                                    showToast("更新成功");
                                    // RESULT_OK lets the launching screen know it should reload
                                    // its list.
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    showToast(jsonObject.optString("message"));
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "error:" + android.util.Log.getStackTraceString(e));
                            }

                        }
                    });
        } else {
            ApiManager.getInstance().addProductSell(requestBodyMap)
                    .subscribeOn(Schedulers.io())
                    .compose(this.bindToLifecycle())
                    .throttleFirst(2, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ResponseBody>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public void onError(Throwable e) {
                            String errorStr = HttpErrorException.handErrorMessage(e);
                            Log.e(TAG, errorStr);
                            showToast(errorStr);
                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            Log.i(TAG);
                            try {
                                String list = responseBody.string();
                                Log.i(TAG, "新增采购:" + list);
                                JSONObject jsonObject = new JSONObject(list);
                                // Same success rule as the update branch; the result code tells
                                // the caller a new item was created.
                                if (100000 == jsonObject.optInt("code")) {
                                    showToast("新增成功");
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    showToast(jsonObject.optString("message"));
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "error:" + android.util.Log.getStackTraceString(e));
                            }

                        }
                    });
        }
    }

    /**
     * Null until the user picks one or setUi prefills it; addProduct refuses to submit while
     * either of these is null.
     */
    SortItem sortItem;
    IndustryItem industryItem;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the previous selection and label unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CHOOSE_INDUSTRY:
                    // The returned item replaces the previous one, and the label is updated only
                    // when the returned item is non-null.
                    industryItem = data.getParcelableExtra("industryItem");
                    if (industryItem != null) {
                        industryTv.setText(industryItem.name);
                    }
                    break;
                case CHOOSE_SORT:
                    sortItem = data.getParcelableExtra("sortItem");
                    sortTv.setText(sortItem.name);
                    break;
            }
        }
    }

    /**
     * Splits sharedImages into URLs to keep and local files to upload. For example, two "http"
     * entries and one local path give two beans at once; one file is uploaded, and its bean is
     * appended after those two.
     */
    private void uploadImages() {
        try {
            // Rebuilt on every save so repeated taps do not add the same beans more than once.
            imageBeanList.clear();
            List<String> stringList = new ArrayList<>();
            for(int i=0;i<sharedImages.size();i++){
                if(sharedImages.get(i).startsWith("http")){
                    imageBeanList.add(new ImageBean(sharedImages.get(i)));
                }else{
                    stringList.add(sharedImages.get(i));
                }
            }
            // Nothing local to upload, so the request is sent at once with the kept URLs.
            if(stringList.size()==0){
                addProduct();
                return;
            }
            // This loading dialog is closed in the success callback, the failure callback and the
            // outer catch.
            showDialog(getString(R.string.loading));
            FileUploadManager fileUploadManager = new FileUploadManager();
            fileUploadManager.uploadFiles(this, stringList, new FileUploadManager.FilesUploadSuccessListener() {
                @Override
                public void success(JSONArray fileContents) {
                    JSONObject jsonObject;
                    try {
                        closeDialog();
                        // The uploaded array is placed in a wrapper object and read back under the
                        // same key. Each element is then parsed into a FileContent, and its
                        // publicUrl becomes a bean after the kept remote images.
                        jsonObject = new JSONObject();
                        jsonObject.put("fileContent", fileContents);
                        List<FileContent> contentList = new ArrayList<>();
                        JSONArray jsonArray = jsonObject.optJSONArray("fileContent");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                contentList.add(FileContent.parseFile(jsonArray.getJSONObject(i)));
                                imageBeanList.add(new ImageBean(contentList.get(i).publicUrl));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        // Runs only after every returned entry has been processed. An exception
                        // while wrapping the array skips this call.
                        addProduct();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failed(String msg) {
                    closeDialog();
                    showToast(msg);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            closeDialog();
            Log.e(TAG, "update fail");
        }
    }

    /**
     * The image list sent as imgs. uploadImages fills it, and the no-image path of onClick clears
     * it.
     */
    private List<ImageBean> imageBeanList = new ArrayList<>();

    /**
     * An ordered mix of remote URLs and local file paths. It drives both the preview strip and
     * what uploadImages sends.
     */
    List<String> sharedImages = new ArrayList<>();

    /**
     * Opens the source chooser only when both permission checks pass; otherwise it only logs.
     */
    private void chooseImage() {
        if (checkPermission("file", FILE_PERMISION_CODE) && checkPermission("camera", FILE_PERMISION_CODE)) {
            DialogManager.showItemsDialog(this, getString(R.string.img_from), new String[]{
                            getString(R.string.take_photo),
                            getString(R.string.gallery),},
                    addImage, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Position 0 is the camera. Any other position opens multi-select from
                            // the gallery with a limit of 9 picks.
                            if (position == 0) {
                                GalleryFinal.openCamera(OPEN_CAMERA_CODE, mOnHandlerResultCallback);
                            } else {
                                GalleryFinal.openGalleryMuti(OPEN_GALLY_CODE, 9, mOnHandlerResultCallback);
                            }
                        }
                    });

        } else {
            Log.i(TAG, "has no permission:android.permission.WRITE_EXTERNAL_STORAGE");

        }
    }

    /**
     * Adds each returned photo only if its file exists and its path is not already listed, so
     * picking the same photo again does not duplicate it. Missing files are logged and skipped.
     */
    private GalleryFinal.OnHanlderResultCallback mOnHandlerResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            if (resultList == null) {
                Log.i(TAG, " requestCode:" + reqeustCode + " resultList is null.");
                return;
            }
            switch (reqeustCode) {

                case OPEN_CAMERA_CODE:
                case OPEN_GALLY_CODE: {
                    for(PhotoInfo photoInfo : resultList)   {
                        String filePath = photoInfo.getPhotoPath();
                        if (FileUtils.isFileExist(filePath)) {
                            if(!sharedImages.contains(filePath)){
                                sharedImages.add(filePath);
                                // The strip is redrawn after each photo that is added.
                                addInImagePrev(sharedImages);
                            }
                        } else {
                            Log.d(TAG, "the photo file is not exist.. filePath:" + filePath);
                        }
                    }

                }
                break;
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            showToast(errorMsg);
            Log.i(TAG, " requestCode:" + requestCode + " errorMsg:" + errorMsg);
        }
    };

    // 添加图片展示
    protected void addInImagePrev(List<String> filePath) {
        // Clears the strip and rebuilds it from the end of the list, so the newest entry appears
        // first. For example, ["a","b","c"] is shown as c, b, a.
        addPickContainer.removeAllViews();
        for (int i = filePath.size() - 1; i >= 0; i--) {
            addPickContainer.addView(createImageView(filePath.get(i)));
        }
    }

    private ImageView createImageView(final String imageFile) {

        // Each thumbnail is square, using the same dimension resource for width and height, with
        // equal margins on all sides and centred vertically.
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        int width = getResources().getDimensionPixelSize(R.dimen.px_64_0_dp);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
        int dp4 = getResources().getDimensionPixelSize(R.dimen.px_4_0_dp);
        params.leftMargin = params.rightMargin = params.topMargin = params.bottomMargin = dp4;
        params.gravity = Gravity.CENTER_VERTICAL;
        imageView.setLayoutParams(params);

        // The same call is used for both remote URLs and local paths from sharedImages.
        ImageUtils.loadImageByString(this, imageView, imageFile);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode the last remaining image cannot be removed; in add mode any image
                // can be deleted.
                if (sharedImages.size() == 1 && productItem!=null) {
                    showToast("最后一张商品图片无法删除");
                    return;
                }
                showDeletePhotoDialog(imageFile);
            }
        });
        return imageView;
    }

    private void showDeletePhotoDialog(final String imageFile) {
        DialogManager.showOKCancelDialog(this, "",
                getString(R.string.delete_this_photo),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes the entry by value. The picker never adds a path twice, so this
                        // drops the one listed entry. A removed remote URL is left out of imgs at
                        // the next save.
                        sharedImages.remove(imageFile);
                        addInImagePrev(sharedImages);
                    }
                }, null);
    }
}
