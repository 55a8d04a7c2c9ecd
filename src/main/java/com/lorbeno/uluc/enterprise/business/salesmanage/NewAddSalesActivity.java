/*
 * Lets the user create a new sales listing, or view, edit, relist and delete an existing one
 * passed in as a ProductItem extra. Category, industry, organization and the rich-text description
 * come back from child screens through onActivityResult. Images come from the camera or gallery
 * into sharedImages, a list of paths that ends with an "add" marker tile while there is room. On
 * publish or save, uploadImages first uploads local files and gathers image URLs into
 * imageBeanList. addProduct then validates the fields and posts either an update or an add. On
 * server code 100000 the screen finishes with RESULT_OK.
 */
package com.lorbeno.uluc.enterprise.business.salesmanage;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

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
import com.lorbeno.uluc.enterprise.moments.nineimage.OnItemClickListener;
import com.lorbeno.uluc.enterprise.moments.nineimage.SelectedImageAdapter;
import com.lorbeno.uluc.enterprise.moments.nineimage.SpaceGridItemDecoration;
import com.lorbeno.uluc.enterprise.moments.nineimage.TDevice;
import com.lorbeno.uluc.enterprise.utils.DialogManager;
import com.lorbeno.uluc.enterprise.utils.Log;
import com.lorbeno.voip.api.utils.FileUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewAddSalesActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleRight;
    private TextView titleCenter;
    private TextView sortTv;
    private Spinner spinner;
    private TextView orgTv;
    private RecyclerView imageRecycler;
    private SelectedImageAdapter mAdapter;
    /**
     * Request code for SalesSortListActivity; its result is read in onActivityResult under the
     * "sortItem" extra.
     */
    private final int CHOOSE_SORT = 6400;
    public static final int EDIT_SALES = 6547;
    public static final int CHOOSE_ORG = 8200;
    private final int CHOOSE_INDUSTRY = 6401;
    private TextView industryTv;
    private EditText modelEt;
    private EditText nameEt;
    private EditText numEt;
    private EditText priceEt;
    private TextView btnOne;
    private TextView btnTwo;
    /**
     * Null means a new listing. Non-null switches the screen into edit mode, and its id, state and
     * fields drive saving, toggling and deleting.
     */
    private ProductItem productItem;
    /**
     * sortItem, industryItem and companyItem are set by setUi or by onActivityResult; addProduct
     * refuses to send while any of them is null.
     */
    SortItem sortItem;
    IndustryItem industryItem;
    CompanyItem companyItem;
    /**
     * HTML returned by RichEditorActivity under "html"; addProduct sends it only when non-empty.
     */
    private String describtion;//detail description

    /**
     * Binds every view and wires clicks to onClick. When a ProductItem extra is present, the form
     * is then filled for editing.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        // Read before any view is bound. Later branches in onClick and addProduct test it for null
        // to tell add mode from edit mode.
        productItem = getIntent().getParcelableExtra("ProductItem");
        bind(R.id.left_back).setOnClickListener(this);
        titleRight = bind(R.id.titleRight);
        titleRight.setOnClickListener(this);
        titleRight.setText("保存");
        // The save action stays hidden in add mode; setUi makes it visible.
        titleRight.setVisibility(View.GONE);

        titleCenter = bind(R.id.titleCenter);
        titleCenter.setText("新增销售");

        addImageLayout = (RelativeLayout) bind(R.id.layout_add_image);
        addImageLayout.setOnClickListener(this);

        inirRecycler();

        nameEt = bind(R.id.edit_name);
        industryTv = bind(R.id.text_choose_industry);
        industryTv.setOnClickListener(this);
        numEt = bind(R.id.edit_num);
        priceEt = bind(R.id.edit_price);
        modelEt = bind(R.id.edit_model);
        sortTv = bind(R.id.text_sort);
        sortTv.setOnClickListener(this);
        spinner = bind(R.id.spinner_arrays);
        orgTv = bind(R.id.text_choose_org);
        orgTv.setOnClickListener(this);

        bind(R.id.text_detail_editor).setOnClickListener(this);
        btnOne = bind(R.id.text_invisible_send);
        btnOne.setOnClickListener(this);
        btnTwo = bind(R.id.text_visible_send);
        btnTwo.setOnClickListener(this);

        // Must come after all binds above, because setUi writes into every one of these views.
        if (productItem != null) setUi();

    }

    /**
     * Fills the form from productItem and turns the screen into a detail/edit view: title, 删除 on
     * btnOne, and a list/unlist label on btnTwo.
     */
    private void setUi() {
        // Builds stub items holding only the ids addProduct reads (id, hfcode,
        // organizationId/Name), so saving works without re-picking each value.
        sortItem = new SortItem();
        sortItem.id = productItem.typeId;

        industryItem = new IndustryItem();
        industryItem.hfcode = productItem.industryId;

        titleRight.setText("保存");
        titleRight.setVisibility(View.VISIBLE);
        titleCenter.setText("销售详情");
        btnOne.setText("删除");
        // State "0" labels btnTwo 上架, any other value 下架; onClick reads productItem.state again to
        // pick which state to send.
        if ("0".equals(productItem.state)) {
            btnTwo.setText("上架");
        } else {
            btnTwo.setText("下架");
        }
        sortTv.setText(productItem.typeName);
        industryTv.setText(productItem.industryName);
        nameEt.setText(productItem.name);
        modelEt.setText(productItem.model);
        // numEt shows hfcode, and addProduct sends numEt back under the same "hfcode" key.
        numEt.setText(productItem.hfcode);
        priceEt.setText(productItem.price);
        // 人民币 selects spinner index 0 and any other non-empty value index 1; an empty moneyType
        // leaves the spinner on its default item.
        if (!TextUtils.isEmpty(productItem.moneyType)) {
            if (productItem.moneyType.equals("人民币"))
                spinner.setSelection(0);
            else
                spinner.setSelection(1);
        }
        orgTv.setText(productItem.orgName);
        companyItem = new CompanyItem();
        companyItem.organizationId = productItem.orgId;
        companyItem.organizationName = productItem.orgName;
        describtion = productItem.describtion;

        // With no stored images the method returns before any preview is built, so the add-image
        // layout stays visible.
        if (productItem.imgs == null || productItem.imgs.size() == 0) return;
        for (int i = 0; i < productItem.imgs.size(); i++) {
            sharedImages.add(productItem.imgs.get(i).picturePath);
        }
        // Appends the marker tile only below the 9-image cap, e.g. 4 stored pictures give 5
        // entries ending in "add", while 9 give no marker.
        if (sharedImages.size() < 9) {
            sharedImages.add(ADD);
        }
        addInImagePrev(sharedImages);
    }

    /**
     * Sets up the image preview as a 3-column vertical grid with 2dp spacing. The adapter is
     * attached later by addInImagePrev.
     */
    private void inirRecycler() {
        imageRecycler = (RecyclerView) bind(R.id.recycler_image);
        imageRecycler.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        imageRecycler.addItemDecoration(new SpaceGridItemDecoration((int) TDevice.dipToPx(getResources(), 2f)));
    }

    /**
     * Initial empty-state tap target for adding images; addInImagePrev hides it once a preview
     * exists.
     */
    private RelativeLayout addImageLayout;

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_new_add_sales;
    }

    /**
     * Routes clicks. Pickers open with their own request codes, and the two bottom buttons and the
     * save action all end in uploadImages or addProduct with a state of 0 or 1.
     */
    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()) {
            case R.id.left_back:
                finish();
                break;

            case R.id.text_sort:
                lunchActivityForResult(SalesSortListActivity.class, CHOOSE_SORT, null);
                break;
            case R.id.text_choose_industry:
                lunchActivityForResult(IndustryActivity.class, CHOOSE_INDUSTRY, null);
                break;
            case R.id.text_detail_editor:
                bundle = new Bundle();
                bundle.putString("descrption", describtion);
                lunchActivityForResult(RichEditorActivity.class, EDIT_SALES, bundle);
                break;
            case R.id.text_choose_org:
                lunchActivityForResult(UserOrgActivity.class, CHOOSE_ORG, null);
                break;
            case R.id.layout_add_image:
                chooseImage();
                break;
            case R.id.text_invisible_send:
                // Any label other than 暂不发布, such as the 删除 set by setUi, asks for confirmation
                // and then deletes; 暂不发布 saves the listing with state 0.
                if (!(btnOne.getText().equals("暂不发布"))) {
                    DialogManager.showOKCancelDialog(this, "", "确定删除？", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.i(TAG, "click logout button");
                            deleProduct(productItem);
                        }
                    }, null);
                } else {
                    // A non-empty list goes through uploadImages, even if it holds only the "add"
                    // marker; uploadImages removes the marker, finds nothing to upload and calls
                    // addProduct directly.
                    if (sharedImages.size() != 0) {
                        uploadImages(0);
                    } else {
                        addProduct(0);
                    }
                }
                break;
            case R.id.text_visible_send:
                // 立即发布 publishes a new listing with state 1. Any other label means edit mode,
                // where the stored state is flipped: "0" sends 1, anything else sends 0.
                if (btnTwo.getText().equals("立即发布")) {
                    if (sharedImages.size() != 0) {
                        uploadImages(1);
                    } else {
                        addProduct(1);
                    }
                } else {
                    if ("0".equals(productItem.state)) {//上架
                        if (sharedImages.size() != 0) {
                            uploadImages(1);
                        } else {
                            addProduct(1);
                        }
                    } else {//下架
                        if (sharedImages.size() != 0) {
                            uploadImages(0);
                        } else {
                            addProduct(0);
                        }
                    }
                }
                break;
            // Saves while keeping the current state, so productItem.state must be a non-empty
            // integer string for Integer.parseInt.
            case R.id.titleRight:
                if (productItem == null || TextUtils.isEmpty(productItem.state)) {
                    showToast("未获取到商品信息");
                    return;
                }
                if (sharedImages.size() != 0) {
                    uploadImages(Integer.parseInt(productItem.state));
                } else {
                    addProduct(Integer.parseInt(productItem.state));
                }
                break;
            default:
        }
    }

    /**
     * Deletes the listing by id. The request runs on the io scheduler, is bound to the activity
     * lifecycle, drops repeats within 2 seconds of the first emission and delivers on the main
     * thread.
     */
    private void deleProduct(ProductItem item) {
        ApiManager.getInstance().deleteProductSale(item.id)
                .subscribeOn(Schedulers.io())
                .compose(this.<ResponseBody>bindToLifecycle())
                .throttleFirst(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        String msg = HttpErrorException.handErrorMessage(e);
                        Log.e(TAG, msg);
                        showToast(msg);
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(ResponseBody s) {
                        Log.i(TAG);
                        try {
                            String resultStr;
                            resultStr = s.string();
                            Log.i(TAG, "删除采购:" + resultStr);
                            JSONObject jsonObject = new JSONObject(resultStr);
                            int code = jsonObject.optInt("code");
                            // Only code 100000 counts as success. Any other code shows the
                            // server's message and keeps the screen open.
                            if (100000 == code) {
                                showToast("删除成功");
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

    /**
     * Validates the form in a fixed order and stops at the first missing value with a toast. It
     * then builds the request body and posts an update when productItem exists, otherwise an add.
     */
    private void addProduct(int state) {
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
        if (TextUtils.isEmpty(modelEt.getText())) {
            showToast("请先输入产品规格和型号");
            return;
        }
        if (TextUtils.isEmpty(numEt.getText())) {
            showToast("请先输入销售数量");
            return;
        }

        if (companyItem == null) {
            showToast("请先选择公司");
            return;
        }

        if (TextUtils.isEmpty(priceEt.getText())) {
            showToast("请输入价格");
            return;
        }
        // Text fields are sent as typed, with no trimming or number parsing, and state is sent as
        // a string such as "1".
        Map<String, Object> bodyParams = new HashMap<>();
        bodyParams.put("industryId", industryItem.hfcode);
        bodyParams.put("industryName", industryTv.getText().toString());
        bodyParams.put("model", modelEt.getText().toString());
        bodyParams.put("name", nameEt.getText().toString());
        bodyParams.put("price", priceEt.getText().toString());
        bodyParams.put("hfcode", numEt.getText().toString());
        bodyParams.put("typeId", sortItem.id);
        bodyParams.put("state", state + "");
        bodyParams.put("typeName", sortTv.getText().toString());
        bodyParams.put("moneyType", spinner.getSelectedItem().toString());
        bodyParams.put("orgId", companyItem.organizationId);
        bodyParams.put("orgName", companyItem.organizationName);
        // imgs is sent only when imageBeanList, which uploadImages fills, has entries.
        if (imageBeanList.size() != 0) {
            bodyParams.put("imgs", imageBeanList);
        }
        if (!TextUtils.isEmpty(describtion)) {
            bodyParams.put("describtion", describtion);
        }

        // The id marks the body as an update of the existing listing; the add branch below sends
        // no id.
        if (productItem != null) {
            bodyParams.put("id", productItem.id);
            //update
            ApiManager.getInstance().updateProductSale(bodyParams)
                    .subscribeOn(Schedulers.io())
                    .compose(this.<ResponseBody>bindToLifecycle())
                    .throttleFirst(2, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ResponseBody>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public void onError(Throwable e) {
                            String msg = HttpErrorException.handErrorMessage(e);
                            Log.e(TAG, msg);
                            showToast(msg);
                        }

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onNext(ResponseBody s) {
                            Log.i(TAG);
                            try {
                                String resultStr;
                                resultStr = s.string();
                                Log.i(TAG, "更新销售:" + resultStr);
                                JSONObject jsonObject = new JSONObject(resultStr);
                                int code = jsonObject.optInt("code");
                                // Same success rule as deletion: 100000 finishes with RESULT_OK so
                                // the caller can refresh; any other code shows the server's
                                // message.
                                if (100000 == code) {
                                    showToast("更新成功");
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
        } else {//add
            ApiManager.getInstance().addProductSale(bodyParams)
                    .subscribeOn(Schedulers.io())
                    .compose(this.<ResponseBody>bindToLifecycle())
                    .throttleFirst(2, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ResponseBody>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public void onError(Throwable e) {
                            String msg = HttpErrorException.handErrorMessage(e);
                            Log.e(TAG, msg);
                            showToast(msg);
                        }

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onNext(ResponseBody s) {
                            Log.i(TAG);
                            try {
                                String resultStr;
                                resultStr = s.string();
                                Log.i(TAG, "新增销售:" + resultStr);
                                JSONObject jsonObject = new JSONObject(resultStr);
                                int code = jsonObject.optInt("code");
                                if (100000 == code) {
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
     * Rebuilt on each uploadImages call: remote URLs first in list order, then the public URLs of
     * newly uploaded files.
     */
    private List<ImageBean> imageBeanList = new ArrayList<>();

    /**
     * Turns sharedImages into imageBeanList before calling addProduct. Entries starting with
     * "http" are kept as URLs and local paths are uploaded first. Form validation in addProduct
     * therefore runs only after any upload finishes.
     */
    private void uploadImages(int state) {
        try {
            // Removes the marker from sharedImages itself, so it is neither sent nor uploaded.
            sharedImages.remove(ADD);
            imageBeanList.clear();
            List<String> uploadFiles = new ArrayList<>();
            // remote images are kept as they are, local files get uploaded first
            for (int i = 0; i < sharedImages.size(); i++) {
                // For example, one remote URL, one local path and the marker give one bean here
                // and one path in uploadFiles.
                if (sharedImages.get(i).startsWith("http")) {
                    imageBeanList.add(new ImageBean(sharedImages.get(i)));
                } else {
                    uploadFiles.add(sharedImages.get(i));
                }
            }

            // When every image is already remote, the upload and the loading dialog are skipped.
            if (uploadFiles.size() == 0) {
                addProduct(state);
                return;
            }
            showDialog(getString(R.string.loading));
            FileUploadManager fileUploadManager = new FileUploadManager();
            fileUploadManager.uploadFiles(this, uploadFiles, new FileUploadManager.FilesUploadSuccessListener() {
                @Override
                public void success(JSONArray fileContentsJsonArray) {
                    try {

                        closeDialog();

                        // The loop reads the array back out of this wrapper object. Entries that
                        // fail to parse are skipped, so fewer URLs than files can be sent.
                        JSONObject resultJson = new JSONObject();
                        resultJson.put("fileContent", fileContentsJsonArray);
                        List<FileContent> mFileContents = new ArrayList<>();

                        JSONArray jsonArray = resultJson.optJSONArray("fileContent");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                FileContent fileContent = FileContent.parseFile(jsonArray.getJSONObject(i));
                                mFileContents.add(fileContent);
                                imageBeanList.add(new ImageBean(fileContent.publicUrl));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Runs only after every returned entry has been processed, so the uploaded
                        // URLs are in imageBeanList before the body is built.
                        addProduct(state);
                    } catch (JSONException eq) {
                        eq.printStackTrace();
                    }

                }

                // Upload failure closes the dialog and shows the reason; addProduct is not called,
                // so nothing is saved.
                @Override
                public void failed(String reason) {
                    closeDialog();
                    showToast(reason);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            closeDialog();
            Log.e(TAG, "update fail");
        }
    }

    /**
     * Marker string for the trailing add tile in sharedImages. addInImagePrev and uploadImages
     * compare against it by value.
     */
    private final static String ADD = "add";
    /**
     * Image paths and URLs in display order. The preview adapter and the drag/swipe callback work
     * on this list directly.
     */
    List<String> sharedImages = new ArrayList<>();

    /**
     * Opens a dialog offering camera or gallery. It returns early unless both checkPermission
     * calls return true; the gallery allows up to 9 picks per call.
     */
    private void chooseImage() {

        if (!(checkPermission("file", 8217) && checkPermission("camera", 8224))) {
            Log.i(TAG, "has no permission:android.permission.WRITE_EXTERNAL_STORAGE");
            return;
        }
        DialogManager.showItemsDialog(this, getString(R.string.img_from), new String[]{getString(R.string.take_photo), getString(R.string.gallery)}, nameEt, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    //int requestCode,OnHanlderResultCallback callback
                    GalleryFinal.openCamera(OPEN_CAMERA_CODE, mOnHandlerResultCallback);
                } else {
                    //int requestCode,int maxSize, OnHanlderResultCallback callback
                    GalleryFinal.openGalleryMuti(OPEN_GALLY_CODE, 9, mOnHandlerResultCallback);
                }
            }
        });
    }

    public static final int OPEN_CAMERA_CODE = 6545;
    public static final int OPEN_GALLY_CODE = 6546;

    /**
     * 图片处理结果的callback
     */
    private GalleryFinal.OnHanlderResultCallback mOnHandlerResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            if (resultList == null) {
                Log.i(TAG, " requestCode:" + reqeustCode + " resultList is null.");
                return;
            }
            if (OPEN_CAMERA_CODE == reqeustCode || OPEN_GALLY_CODE == reqeustCode) {
                // The marker is removed first so new paths append after the existing images; it is
                // re-added at the end.
                sharedImages.remove(ADD);
                for (PhotoInfo photoInfo : resultList) {
                    String path = photoInfo.getPhotoPath();
                    // Paths whose file is missing are logged and skipped, and duplicates of paths
                    // already in the list are not added again.
                    if (FileUtils.isFileExist(path)) {
                        if (!sharedImages.contains(path))
                            sharedImages.add(path);
                    } else {
                        Log.d(TAG, "the photo file is not exist.. filePath:" + path);
                    }
                }
                // Keeps the newest 9. For example, 7 existing plus 4 new gives 11, and subList(2,
                // 11) drops the 2 oldest.
                if (sharedImages.size() > 9) {
                    sharedImages = sharedImages.subList(sharedImages.size() - 9, sharedImages.size());
                }
                if (sharedImages.size() < 9) {
                    sharedImages.add(ADD);
                }
                addInImagePrev(sharedImages);
            }

        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            showToast(errorMsg);
            Log.i(TAG, " requestCode:" + requestCode + " errorMsg:" + errorMsg);
        }
    };

    /**
     * Hides the empty-state layout and attaches a new adapter over the given list. Tapping the
     * last tile opens the image chooser again only when that tile is the marker.
     */
    protected void addInImagePrev(final List<String> imageFileList) {
        addImageLayout.setVisibility(View.GONE);
        mAdapter = new SelectedImageAdapter(this, imageFileList, R.layout.layout_nine_image_item);
        imageRecycler.setAdapter(mAdapter);

        mAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (position == imageFileList.size() - 1 && ADD.equals(imageFileList.get(position))) {
                    chooseImage();
                }
            }
        });
    }

    /**
     * Drag moves in all four directions when the grid layout manager is used, and only vertically
     * otherwise; a left or right swipe deletes the image. Both change sharedImages directly.
     */
    private ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int dragFlags;
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            } else {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            }
            int swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // Adjacent swaps shift the items in between, e.g. moving position 0 to 2 in [A, B, C]
            // gives [B, C, A].
            int fromPosition = source.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(sharedImages, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(sharedImages, i, i - 1);
                }
            }
            mAdapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // Removes the swiped entry from the backing list and tells the adapter, so the preview
            // and the upload list stay in sync.
            int position = viewHolder.getAdapterPosition();
            sharedImages.remove(position);
            mAdapter.notifyItemRemoved(position);
        }
    });

    /**
     * Stores picker results and shows their names; a result other than RESULT_OK leaves all fields
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            case CHOOSE_SORT:
                // Sort and organization results are read without a null check, so those screens
                // must return their extra whenever they report RESULT_OK.
                sortItem = data.getParcelableExtra("sortItem");
                sortTv.setText(sortItem.name);
                break;
            case CHOOSE_ORG:
                companyItem = data.getParcelableExtra("companyItem");
                orgTv.setText(companyItem.organizationName);
                break;
            case CHOOSE_INDUSTRY:
                industryItem = data.getParcelableExtra("industryItem");
                if (industryItem != null)
                    industryTv.setText(industryItem.name);
                break;
            case EDIT_SALES:
                // The HTML is kept in describtion; addProduct sends it, and onClick passes it back
                // to the editor under "descrption".
                describtion = data.getStringExtra("html");
                break;
        }
    }
}
