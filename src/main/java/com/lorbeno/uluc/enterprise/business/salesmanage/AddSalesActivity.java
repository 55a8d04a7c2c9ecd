/*
 * Provides one screen for both adding a sales product and editing an existing one. initView reads
 * an optional ProductItem from the Intent; when it is present, setUi fills the form and the screen
 * switches to edit mode. The sort, industry, company and rich-text pickers send their choices back
 * through onActivityResult into the item fields. Photos from the camera or gallery collect as
 * strings in sharedImages and are previewed in addPickContainer. On save, uploadImages first turns
 * local paths into uploaded URLs in imageBeanList, then addProduct checks the form, builds the
 * request map and calls the add or update API depending on productItem.
 */
package com.lorbeno.uluc.enterprise.business.salesmanage;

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
import android.widget.Spinner;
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
import com.lorbeno.uluc.enterprise.home.CompanyItem;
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

/**
 * 新增销售，编辑销售
 */
public class AddSalesActivity extends BaseActivity implements View.OnClickListener {

    private ImageView addImage;
    private ViewGroup addPickContainer;
    /**
     * These two request codes are private because only this screen's onActivityResult matches
     * them.
     */
    private final int CHOOSE_SORT = 6400;
    private final int CHOOSE_INDUSTRY = 6401;
    /**
     * CHOOSE_ORG and EDIT_SALES are also matched in onActivityResult. FILE_PERMISION_CODE is
     * passed to both checkPermission calls. The camera and gallery codes go to GalleryFinal and
     * are checked again in mOnHandlerResultCallback.
     */
    public static final int CHOOSE_ORG = 8200;
    public static final int FILE_PERMISION_CODE = 291;
    public static final int OPEN_CAMERA_CODE = 6545;
    public static final int OPEN_GALLY_CODE = 6546;
    public static final int EDIT_SALES = 6547;
    private TextView titleCenter;
    private TextView titleRight;
    private TextView industryTv;
    private TextView sortTv;
    private TextView orgTv;
    private EditText nameEt;
    private EditText typeEt;
    private EditText numEt;
    private EditText noteEt;
    private Spinner spinner;
    /**
     * These stay null until the user picks a value or setUi fills them. addProduct reads
     * industryItem.hfcode, sortItem.id and the companyItem id and name from them.
     */
    IndustryItem industryItem;
    SortItem sortItem;
    CompanyItem companyItem;
    /**
     * A null value means add mode. A non-null value means edit mode, and it also supplies the id
     * sent with the update.
     */
    private ProductItem productItem;
    /**
     * Holds HTML returned by RichEditorActivity. addProduct sends it only when it is non-empty.
     */
    String describtion;

    @Override
    public void initView(Bundle savedInstanceState) {
        // If the extra is absent this is null, and setUi is skipped, leaving the add-mode titles.
        productItem = getIntent().getParcelableExtra("ProductItem");
        bind(R.id.left_back).setOnClickListener(this);
        titleRight = bind(R.id.titleRight);
        titleRight.setOnClickListener(this);
        titleRight.setText("保存");
        titleCenter = bind(R.id.titleCenter);
        titleCenter.setText("新增销售");
        addImage = bind(R.id.btnaddimg);
        addImage.setOnClickListener(this);
        bind(R.id.text_detail_editor).setOnClickListener(this);
        addPickContainer = bind(R.id.ll_banner);
        sortTv = bind(R.id.text_sort);
        sortTv.setOnClickListener(this);
        industryTv = bind(R.id.text_choose_industry);
        industryTv.setOnClickListener(this);
        orgTv = bind(R.id.text_choose_org);
        orgTv.setOnClickListener(this);
        nameEt = bind(R.id.edit_name);
        typeEt = bind(R.id.edit_model);
        numEt = bind(R.id.edit_num);
        noteEt = bind(R.id.edit_note);
        spinner = bind(R.id.spinner_arrays);
        if(productItem!=null){
            setUi();
        }
    }

    private void setUi() {
        // Each picker object is rebuilt with only the field addProduct reads from it. The visible
        // names come from the text views instead.
        sortItem = new SortItem();
        sortItem.id = productItem.typeId;
        industryItem = new IndustryItem();
        industryItem.hfcode = productItem.industryId;
        titleCenter.setText("销售详情");
        titleRight.setText("修改");
        sortTv.setText(productItem.typeName);
        industryTv.setText(productItem.industryName);
        nameEt.setText(productItem.name);
        typeEt.setText(productItem.model);
        // The form reuses server fields: numEt shows hfcode and noteEt shows price. addProduct
        // writes them back under the same keys, so the two methods must stay in step.
        numEt.setText(productItem.hfcode);
        noteEt.setText(productItem.price);
        // The value 人民币 selects spinner item 0 and any other non-empty value selects item 1. An
        // empty value keeps the spinner's default.
        if(!TextUtils.isEmpty(productItem.moneyType)){
            if(productItem.moneyType.equals("人民币")){
                spinner.setSelection(0);
            }else{
                spinner.setSelection(1);
            }
        }
        orgTv.setText(productItem.orgName);
        // Rebuilt so that saving an edit works without choosing the company again.
        companyItem = new CompanyItem();
        companyItem.organizationId = productItem.orgId;
        companyItem.organizationName = productItem.orgName;
        describtion = productItem.describtion;
        // Existing image paths go into sharedImages and are previewed. On save, uploadImages keeps
        // the entries that start with "http" instead of uploading them again.
        if(productItem.imgs!=null &&productItem.imgs.size()!=0){
            for (int i = 0; i < productItem.imgs.size(); i++) {
                sharedImages.add(productItem.imgs.get(i).picturePath);
            }
            addInImagePrev(sharedImages);
        }

    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_add_sales;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back:
                finish();
                break;
            case R.id.titleRight://提交销售
                // If there are any images, uploadImages calls addProduct itself when the upload
                // ends. Otherwise addProduct runs at once with imageBeanList as it stands.
                if(sharedImages.size()!=0){
                    uploadImages();
                }else{
                    addProduct();
                }
                break;
            case R.id.btnaddimg:
                chooseImage();
                break;
            case R.id.text_sort://选择分类
                lunchActivityForResult(SalesSortListActivity.class, CHOOSE_SORT, null);
                break;
            case R.id.text_choose_industry://选择行业
                lunchActivityForResult(IndustryActivity.class, CHOOSE_INDUSTRY, null);
                break;
            case R.id.text_choose_org://选择公司
                lunchActivityForResult(UserOrgActivity.class, CHOOSE_ORG, null);
                break;
            case R.id.text_detail_editor://富文本编辑
                // The current description goes out under the key "descrption", and the edited
                // result comes back under "html" in onActivityResult.
                Bundle bundle = new Bundle();
                bundle.putString("descrption",describtion);
                lunchActivityForResult(RichEditorActivity.class,EDIT_SALES,bundle);
                break;
        }
    }

    //提交新增销售
    private void addProduct() {
        // The checks run in order. The first one that fails shows a toast and returns, so no
        // request is sent.
        if(sortItem==null){
            showToast("请先选择分类");
            return;
        }
        if(industryItem ==null){
            showToast("请先选择行业");
            return;
        }
        if(TextUtils.isEmpty(nameEt.getText())){
            showToast("请先输入产品名称");
            return;
        }
        if(TextUtils.isEmpty(typeEt.getText())){
            showToast("请先输入产品规格和型号");
            return;
        }
        if(TextUtils.isEmpty(numEt.getText())){
            showToast("请先输入销售数量");
            return;
        }
        // The company check looks at the orgTv text, not at companyItem.
        if(TextUtils.isEmpty(orgTv.getText())){
            showToast("请先选择公司");
            return;
        }

        // Every value except the ids and companyItem fields is read straight from the views at
        // submit time.
        Map<String, Object> params = new HashMap<>();
        params.put("industryId", industryItem.hfcode);//行业hfcode
        params.put("industryName", industryTv.getText().toString());
        params.put("model", typeEt.getText().toString());//产品型号规格
        params.put("name", nameEt.getText().toString());//产品名称
        params.put("price", noteEt.getText().toString());//产品备注
        params.put("hfcode", numEt.getText().toString());//销售数量
        params.put("typeId", sortItem.id);//分类id
        params.put("typeName", sortTv.getText().toString());//分类名称
        params.put("moneyType", spinner.getSelectedItem().toString());//币种
        params.put("orgId", companyItem.organizationId);//公司id
        params.put("orgName", companyItem.organizationName);//公司名称
        // The imgs key is left out entirely when no image beans exist.
        if (imageBeanList.size() != 0) {
            params.put("imgs", imageBeanList);//产品图片
        }
        if(!TextUtils.isEmpty(describtion)){
            params.put("describtion", describtion);//产品详情
        }
        // The product id is added only in edit mode, and it decides whether the update or the add
        // endpoint is called.
        if(productItem!=null){
            params.put("id", productItem.id);//产品id修改的时候要传
            // The request runs on the io scheduler and its result is handled on the main thread.
            // It is tied to the activity lifecycle, and its Disposable is registered through
            // addDisposable.
            ApiManager.getInstance().updateProductSale(params).subscribeOn(Schedulers.io())
                    .compose(bindToLifecycle())
                    .throttleFirst(2, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ResponseBody>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public void onError(Throwable e) {
                            String error = HttpErrorException.handErrorMessage(e);
                            Log.e(TAG, error);
                            showToast(error);
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            Log.i(TAG);
                            try {
                                String json = responseBody.string();
                                Log.i(TAG, "更新销售:" + json);
                                JSONObject jsonObject = new JSONObject(json);
                                // Only a response code of 100000 counts as success: it shows a
                                // toast, returns RESULT_OK to the caller and closes the screen.
                                // Any other code shows the server's message, and a body that fails
                                // to parse is only logged.
                                if (100000 == jsonObject.optInt("code")) {
                                    showToast("更新成功");
                                    setResult(RESULT_OK);
                                    finish();
                                }else{
                                    showToast( jsonObject.optString("message"));
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "error:" + android.util.Log.getStackTraceString(e));
                            }

                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        }else {
            // This is the add path. It handles the response the same way as the update branch, but
            // sends no id.
            ApiManager.getInstance().addProductSale(params).subscribeOn(Schedulers.io())
                    .compose(bindToLifecycle())
                    .throttleFirst(2, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ResponseBody>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public void onError(Throwable e) {
                            String error = HttpErrorException.handErrorMessage(e);
                            Log.e(TAG, error);
                            showToast(error);
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            Log.i(TAG);
                            try {
                                String json = responseBody.string();
                                Log.i(TAG, "新增销售:" + json);
                                JSONObject jsonObject = new JSONObject(json);
                                if (100000 == jsonObject.optInt("code")) {
                                    showToast("新增成功");
                                    setResult(RESULT_OK);
                                    finish();
                                }else{
                                    showToast( jsonObject.optString("message"));
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "error:" + android.util.Log.getStackTraceString(e));
                            }

                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with RESULT_OK are handled. A cancelled picker leaves the earlier choice
        // and its text unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CHOOSE_SORT:
                    sortItem = data.getParcelableExtra("sortItem");
                    sortTv.setText(sortItem.name);
                    break;
                case CHOOSE_INDUSTRY:
                    // The text is updated only when an item came back, but the field is replaced
                    // either way.
                    industryItem = data.getParcelableExtra("industryItem");
                    if (industryItem != null) {
                        industryTv.setText(industryItem.name);
                    }
                    break;
                case EDIT_SALES:
                    // This replaces the description with whatever the editor returned, even an
                    // empty value.
                    describtion = data.getStringExtra("html");
                    break;
                case CHOOSE_ORG:
                    companyItem = data.getParcelableExtra("companyItem");
                    orgTv.setText(companyItem.organizationName);
                    break;
            }
        }
    }

    /**
     * 上传图片
     */
    private void uploadImages() {
        try {
            imageBeanList.clear();
            List<String> paths = new ArrayList<>();

            for (int i = 0; i < sharedImages.size(); i++) {
                if (sharedImages.get(i).startsWith("http")) {
                    imageBeanList.add(new ImageBean(sharedImages.get(i)));
                } else {
                    paths.add(sharedImages.get(i));
                }
            }
            // If every image is already remote, the upload is skipped and the product is submitted
            // straight away.
            if (paths.size() == 0) {
                addProduct();
                return;
            }
            // The loading dialog is closed in both upload callbacks, and in the catch below.
            showDialog(getString(R.string.loading));
            new FileUploadManager().uploadFiles(this, paths, new FileUploadManager.FilesUploadSuccessListener() {
                @Override
                public void success(JSONArray array) {
                    try {
                        closeDialog();
                        // The array is wrapped in an object and read back under "fileContent".
                        // Each entry's publicUrl becomes an ImageBean; entries that fail to parse
                        // are skipped, but the submit still goes ahead.
                        JSONObject data = new JSONObject();
                        data.put("fileContent", array);
                        List<FileContent> fileContents = new ArrayList<>();
                        JSONArray array1 = data.optJSONArray("fileContent");
                        for (int i = 0; i < array1.length(); i++) {
                            try {
                                JSONObject lineObject = array1.getJSONObject(i);
                                FileContent line = FileContent.parseFile(lineObject);
                                fileContents.add(line);
                                imageBeanList.add(new ImageBean(line.publicUrl));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Form checks run only here, after the upload. So an invalid form still
                        // uploads its images before the toast appears.
                        addProduct();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void failed(String msg) {
                    // When the upload fails, nothing is submitted and the user sees the failure
                    // message.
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

    private void chooseImage() {
        // Both the file and camera permissions must pass; otherwise only a log line is written and
        // no picker opens.
        if (checkPermission("file", FILE_PERMISION_CODE)
                && checkPermission("camera", FILE_PERMISION_CODE)) {
            String[] items = {"拍摄照片", getString(R.string.gallery)};

            DialogManager.showItemsDialog(this, "添加照片", items, addImage,
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == 0) {
                                GalleryFinal.openCamera(OPEN_CAMERA_CODE, mOnHandlerResultCallback);
                            } else {
                                // The gallery allows up to 9 images for each pick. Later picks add
                                // to the images already chosen.
                                GalleryFinal.openGalleryMuti(OPEN_GALLY_CODE, 9, mOnHandlerResultCallback);
                            }
                        }
                    });
        } else {
            Log.i(TAG, "has no permission:android.permission.WRITE_EXTERNAL_STORAGE");
        }
    }

    /**
     * Keeps the order images were added, mixing remote URLs with local file paths. It drives both
     * the preview and what uploadImages sends.
     */
    List<String> sharedImages = new ArrayList<>();

    private GalleryFinal.OnHanlderResultCallback mOnHandlerResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            if (resultList == null) {
                Log.i(TAG, " requestCode:" + reqeustCode + " resultList is null.");
                return;
            }

            // Only the two picker codes are handled. A photo whose file does not exist is skipped,
            // a path already in the list is ignored, and the preview is rebuilt after each new
            // path.
            if (OPEN_CAMERA_CODE == reqeustCode || OPEN_GALLY_CODE == reqeustCode) {
                for (PhotoInfo photo : resultList) {
                    String filePath = photo.getPhotoPath();
                    if (FileUtils.isFileExist(filePath)) {
                        if (!sharedImages.contains(filePath)) {
                            sharedImages.add(filePath);
                            addInImagePrev(sharedImages);
                        }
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
     * 显示添加的图片
     */
    protected void addInImagePrev(List<String> sharedImages) {
        // The whole row is rebuilt every time, newest first; for example, [a, b, c] is shown as c,
        // b, a.
        addPickContainer.removeAllViews();
        // add in reverse order
        for (int i = sharedImages.size() - 1; i >= 0; i--) {
            ImageView imageView = createImageView(sharedImages.get(i));
            addPickContainer.addView(imageView);
        }
    }

    private ImageView createImageView(final String imageFile) {
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Each thumbnail is a square of the px_64_0_dp size with a px_4_0_dp margin on every side.
        int imageSize = getResources().getDimensionPixelSize(R.dimen.px_64_0_dp);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                imageSize, imageSize);

        int marginFaceSmall = getResources().getDimensionPixelSize(R.dimen.px_4_0_dp);
        layoutParams.leftMargin = marginFaceSmall;
        layoutParams.rightMargin = marginFaceSmall;
        layoutParams.topMargin = marginFaceSmall;
        layoutParams.bottomMargin = marginFaceSmall;

        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        imageView.setLayoutParams(layoutParams);

        ImageUtils.loadImageByString(this,
                imageView, imageFile);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode the last remaining image cannot be removed; in add mode every image
                // can be deleted.
                if (sharedImages.size() == 1 && productItem != null) {
                    showToast("最后一张商品图片无法删除");
                    return;
                }
                showDeletePhotoDialog(imageFile);
            }
        });

        return imageView;
    }

    /**
     * 删除图片
     *
     * @param imageFile
     */
    private void showDeletePhotoDialog(final String imageFile) {
        DialogManager.showOKCancelDialog(this, "", getString(R.string.delete_this_photo),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes the first entry equal to the path, then rebuilds the preview
                        // from the updated list.
                        sharedImages.remove(imageFile);
                        addInImagePrev(sharedImages);
                    }
                }, null);
    }

    /**
     * Filled only by uploadImages and read by addProduct as the imgs parameter.
     */
    private List<ImageBean> imageBeanList = new ArrayList<>();
}
