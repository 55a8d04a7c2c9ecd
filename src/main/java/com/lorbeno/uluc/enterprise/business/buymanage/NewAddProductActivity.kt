/*
 * Shows a form for creating or editing a purchase entry and sends it to the server. The form holds
 * category, industry, name, model, quantity, unit, contact details, a note and up to nine images.
 * When the intent carries a "ProductItem", the form is prefilled and goes into edit mode, where it
 * can update or delete the entry. Picked images live in sharedImages, which ends with an "add"
 * placeholder whenever there is room for more. Publishing first runs uploadImages, which uploads
 * the local files and fills imageBeanList with URLs. addProduct then validates the fields and
 * posts either an add or an update, and on server code 100000 it calls setResult(-1) and finishes.
 */
package com.lorbeno.uluc.enterprise.business.buymanage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import cn.finalteam.galleryfinal.GalleryFinal
import cn.finalteam.galleryfinal.model.PhotoInfo

import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseActivity
import com.lorbeno.uluc.enterprise.business.ImageBean
import com.lorbeno.uluc.enterprise.business.IndustryActivity
import com.lorbeno.uluc.enterprise.business.IndustryItem
import com.lorbeno.uluc.enterprise.business.ProductItem
import com.lorbeno.uluc.enterprise.business.SortItem
import com.lorbeno.uluc.enterprise.business.SortListActivity
import com.lorbeno.uluc.enterprise.http.ApiManager
import com.lorbeno.uluc.enterprise.http.FileContent
import com.lorbeno.uluc.enterprise.http.FileUploadManager
import com.lorbeno.uluc.enterprise.http.HttpErrorException
import com.lorbeno.uluc.enterprise.moments.nineimage.OnItemClickListener
import com.lorbeno.uluc.enterprise.moments.nineimage.SelectedImageAdapter
import com.lorbeno.uluc.enterprise.moments.nineimage.SpaceGridItemDecoration
import com.lorbeno.uluc.enterprise.moments.nineimage.TDevice
import com.lorbeno.uluc.enterprise.utils.DialogManager
import com.lorbeno.uluc.enterprise.utils.Log
import com.lorbeno.voip.api.utils.FileUtils

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Collections
import java.util.concurrent.TimeUnit

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class NewAddProductActivity : BaseActivity(), View.OnClickListener {
    lateinit var titleTextView: TextView
    lateinit var titleRight: TextView
    private lateinit var nameEt: EditText
    private lateinit var typeEt: EditText
    private lateinit var numEt: EditText
    private lateinit var noteEt: EditText
    private lateinit var sortTv: TextView
    private lateinit var industryTv: TextView
    lateinit var addlayout: RelativeLayout
    private lateinit var imageRecycler: RecyclerView
    private lateinit var orgEt: EditText
    private lateinit var contactPersonEt: EditText
    private lateinit var contactNumEt: EditText
    /**
     * Request codes passed to lunchActivityForResult and matched in onActivityResult to tell the
     * category result from the industry result.
     */
    private val CHOOSE_SORT = 0x1900
    private val CHOOSE_INDUSTRY = 0x1901
    val FILE_PERMISION_CODE = 0x123
    val OPEN_CAMERA_CODE = 0x1991
    val OPEN_GALLY_CODE = 0x1992
    /**
     * Paths or URLs shown in the image grid, in display order. The literal "add" is kept as the
     * last entry while there are fewer than nine images, and the adapter turns it into the add
     * button. This list can be replaced wholesale (see the subList trim), so it is a var.
     */
    internal var sharedImages: MutableList<String> = ArrayList()
    /**
     * Rebuilt by each uploadImages call: remote URLs first, then the public URLs of newly uploaded
     * files. addProduct sends it as "imgs".
     */
    private val imageBeanList = ArrayList<ImageBean>()
    internal var sortItem: SortItem? = null
    internal var industryItem: IndustryItem? = null
    /**
     * Non-null only when an existing entry was passed in. This switches the screen to edit mode
     * and makes addProduct call update instead of add.
     */
    private var productItem: ProductItem? = null
    private var btnOne: TextView? = null
    private var btnTwo: TextView? = null
    private lateinit var mAdapter: SelectedImageAdapter

    private val mOnHandlerResultCallback = object : GalleryFinal.OnHanlderResultCallback {
        override fun onHanlderSuccess(requestCode: Int, resultList: List<PhotoInfo>?) {
            if (resultList == null) {
                Log.i(TAG, " requestCode:$requestCode resultList is null.")
                return
            }

            if (requestCode == OPEN_CAMERA_CODE || requestCode == OPEN_GALLY_CODE) {
                // The placeholder is removed before merging so it is not counted toward the
                // nine-image limit and does not end up between photos.
                sharedImages.remove("add")
                for (photo in resultList) {
                    val filePath = photo.photoPath
                    // Paths that no longer exist on disk, and paths already in the list, are
                    // skipped, so picking the same photo twice adds it only once.
                    if (FileUtils.isFileExist(filePath)) {
                        if (!sharedImages.contains(filePath)) {
                            sharedImages.add(filePath)
                        }
                    } else {
                        Log.d(TAG, "the photo file is not exist.. filePath:$filePath")
                    }
                }
                // Keeps the newest nine. For example, 7 existing plus 5 new gives 12 entries, and
                // subList(3, 12) drops the 3 oldest.
                if (sharedImages.size > 9) {
                    sharedImages = sharedImages.subList(sharedImages.size - 9, sharedImages.size)
                }
                // The placeholder comes back only when there is room. With exactly nine images no
                // add tile is shown.
                if (sharedImages.size < 9) {
                    sharedImages.add("add")
                }
                // Builds a new adapter over the updated list instead of notifying the old one,
                // because sharedImages may now be a different list object.
                addInImagePrev(sharedImages)
            }

        }

        // Shows the picker's error message to the user; the image list is left unchanged.
        override fun onHanlderFailure(requestCode: Int, errorMsg: String) {
            showToast(errorMsg)
            Log.i(TAG, " requestCode:$requestCode errorMsg:$errorMsg")
        }
    }

    /**
     * Drag moves images within the grid, and a horizontal swipe removes one. Both callbacks change
     * sharedImages directly, so the list and the adapter stay in the same order.
     */
    private val mItemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {

        //设置可拖动和滑动的方向
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {

            // Left and right swipes are always allowed. Drag directions depend on the layout
            // manager, and this screen uses a grid, so all four apply.
            val swipeFlags = ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
            //网格布局，4个方向
            return if (recyclerView.layoutManager is GridLayoutManager) {
                val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
                ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags)
            } else {
                val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN
                ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags)
            }

        }

        //拖动的时候回调的方法
        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            // Moves the dragged item one step at a time. Dragging from 0 to 2 runs swap(0,1) then
            // swap(1,2), which puts the item at 2 and shifts the two items in between up by one,
            // matching what notifyItemMoved animates.
            val fromPosition = viewHolder.adapterPosition//得到拖动ViewHolder的position
            val toPosition = target.adapterPosition//得到目标ViewHolder的position
            if (fromPosition < toPosition) {
                //分别把中间所有的item的位置重新交换
                for (i in fromPosition until toPosition) {
                    Collections.swap(sharedImages, i, i + 1)
                }
            } else {
                for (i in fromPosition downTo toPosition + 1) {
                    Collections.swap(sharedImages, i, i - 1)
                }
            }
            // mAdapter is set only by addInImagePrev, so a drag can only happen after the grid has
            // been filled.
            mAdapter!!.notifyItemMoved(fromPosition, toPosition)
            return true
        }

        //滑动后移除该图片
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            // After a removal, the add placeholder is restored if it was missing. With nine photos
            // and no placeholder, one swipe leaves eight photos plus "add".
            val position = viewHolder.adapterPosition
            sharedImages!!.removeAt(position)
            mAdapter!!.notifyItemRemoved(position)
            if (!sharedImages.contains("add")) {
                sharedImages.add("add")
                mAdapter!!.notifyItemInserted(sharedImages.size - 1)
            }
        }
    })


    override fun getRootLayoutId(): Int {
        return R.layout.activity_new_add_product
    }

    /**
     * Binds the views and click handlers. The edit-mode prefill runs last because setUi writes
     * into views bound here.
     */
    override fun initView(savedInstanceState: Bundle?) {
        productItem = intent.getParcelableExtra("ProductItem")
        bind<View>(R.id.left_back).setOnClickListener(this)
        titleTextView = bind<View>(R.id.titleCenter) as TextView
        titleTextView!!.text = "新增采购"
        titleRight = bind<View>(R.id.titleRight) as TextView
        titleRight!!.visibility = View.GONE
        nameEt = bind<View>(R.id.edit_name) as EditText
        industryTv = bind<View>(R.id.text_choose_industry) as TextView
        industryTv!!.setOnClickListener(this)
        sortTv = bind<View>(R.id.text_sort) as TextView
        sortTv!!.setOnClickListener(this)
        bind<View>(R.id.layout_add_image).setOnClickListener(this)
        imageRecycler = bind<View>(R.id.recycler_image) as RecyclerView
        numEt = bind<View>(R.id.edit_count) as EditText
        typeEt = bind<View>(R.id.edit_model) as EditText
        noteEt = bind<View>(R.id.edit_note) as EditText
        addlayout = bind<View>(R.id.layout_add_image) as RelativeLayout
        orgEt = bind<View>(R.id.edit_org) as EditText
        contactPersonEt = bind<View>(R.id.edit_contact_person) as EditText
        contactNumEt = bind<View>(R.id.edit_contact_number) as EditText
        inirRecycler()
        btnOne = bind<View>(R.id.text_invisible_send) as TextView
        btnTwo = bind<View>(R.id.text_visible_send) as TextView
        bind<View>(R.id.text_invisible_send).setOnClickListener(this)
        bind<View>(R.id.text_visible_send).setOnClickListener(this)
        if (productItem != null) setUi()
    }

    private fun inirRecycler() {
        imageRecycler = bind<View>(R.id.recycler_image) as RecyclerView
        // Three columns, orientation 1 (vertical), not reversed.
        imageRecycler!!.setLayoutManager(GridLayoutManager(this, 3, 1, false))
        // Puts 2dp of spacing between grid cells, converted to pixels for the current screen
        // density.
        imageRecycler!!.addItemDecoration(SpaceGridItemDecoration(TDevice.dipToPx(resources, 2f).toInt()))
    }

    /**
     * Turns the screen into edit mode. It creates SortItem and IndustryItem objects that carry
     * only the stored ids, so addProduct's checks pass and the ids are sent back unchanged unless
     * the user picks new ones. The right title button becomes a save button, and the two bottom
     * buttons change to delete and to a list/delist toggle based on state "0".
     */
    private fun setUi() {
        sortItem = SortItem()
        sortItem!!.id = productItem!!.typeId
        industryItem = IndustryItem()
        industryItem!!.hfcode = productItem!!.industryId
        titleRight!!.text = "保存"
        titleRight!!.visibility = View.VISIBLE
        titleRight!!.setOnClickListener(this)
        titleTextView!!.text = "采购详情"
        if (productItem!!.state == "0") btnTwo!!.text = "上架" else btnTwo!!.text = "下架"
        btnOne!!.text = "删除"
        sortTv!!.text = productItem!!.typeName
        industryTv!!.text = productItem!!.industryName
        nameEt!!.setText(productItem!!.name)
        typeEt!!.setText(productItem!!.model)
        // The quantity is shown as text; addProduct sends it back as a string.
        numEt!!.setText(productItem!!.number.toString() + "")
        noteEt!!.setText(productItem!!.note)
        orgEt!!.setText(productItem!!.unit)
        contactPersonEt!!.setText(productItem!!.contact)
        contactNumEt!!.setText(productItem!!.contactPhone)
        // Stored image URLs start with "http", so uploadImages keeps them as they are and does not
        // upload them again. The placeholder is added only when there are fewer than nine.
        if (productItem!!.imgs != null && productItem!!.imgs.size != 0) {
            for (i in productItem!!.imgs.indices) sharedImages.add(productItem!!.imgs[i].picturePath)
            if (sharedImages.size < 9) {
                sharedImages!!.add("add")
            }
            addInImagePrev(sharedImages)
        }

    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.layout_add_image -> chooseImage()
            R.id.left_back -> finish()
            R.id.text_sort -> lunchActivityForResult(SortListActivity::class.java, CHOOSE_SORT, null)
            // On the new-entry screen, the label "立即发布" publishes with status 1. In edit mode the
            // button toggles: state "0" is sent as 1, and any other state is sent as 0. When the
            // list is empty, uploadImages is skipped and addProduct is called directly.
            R.id.text_visible_send -> if (btnTwo!!.text == "立即发布") {
                if (sharedImages.size != 0) uploadImages(1) else addProduct(1)
            } else {
                if (productItem!!.state == "0") {
                    if (sharedImages.size != 0) uploadImages(1) else addProduct(1)
                } else {
                    if (sharedImages.size != 0) uploadImages(0) else addProduct(0)
                }
            }
            R.id.text_invisible_send -> {
                // The label "暂不发布" means a new entry is saved with status 0. Otherwise the button
                // reads "删除" (set in setUi) and deletes the entry being edited.
                if (btnOne!!.text == "暂不发布") {
                    if (sharedImages.size != 0) uploadImages(0) else addProduct(0)
                } else {
                    val id = productItem!!.id
                    deleProduct(id)
                }
            }
            R.id.text_choose_industry -> lunchActivityForResult(IndustryActivity::class.java, CHOOSE_INDUSTRY, null)
            // Save keeps the entry's current state and falls back to "1" when the state is empty,
            // then parses it as the status to send.
            R.id.titleRight -> {
                if (productItem == null || TextUtils.isEmpty(productItem!!.state)) productItem!!.state = "1"
                if (sharedImages.size != 0) uploadImages(Integer.parseInt(productItem!!.state)) else addProduct(Integer.parseInt(productItem!!.state))
            }
        }
    }

    /**
     * Requests run on the io scheduler and results arrive on the main thread. The call is bound to
     * the activity lifecycle, and throttleFirst keeps only the first emission in any 2-second
     * window. Network errors are only logged; a non-100000 code shows the server's message.
     */
    private fun deleProduct(ss: String) {
        ApiManager.getInstance().deleteProductSell(ss)
                .subscribeOn(Schedulers.io())
                .compose(this.bindToLifecycle())
                .throttleFirst(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onError(e: Throwable) {
                        val error = HttpErrorException.handErrorMessage(e)
                        Log.e(TAG, error)
                    }

                    override fun onComplete() {

                    }

                    override fun onNext(responseBody: ResponseBody) {
                        Log.i(TAG)
                        try {
                            val strJson = responseBody.string()
                            Log.i(TAG, "删除采购:$strJson")
                            val jsonObject = JSONObject(strJson)
                            if (100000 == jsonObject.optInt("code")) {
                                showToast("删除成功")
                                // -1 is the value of Activity.RESULT_OK, which tells the caller to
                                // refresh.
                                setResult(-1)
                                finish()
                            } else {
                                showToast(jsonObject.optString("message"))
                            }
                        } catch (e: Exception) {
                            Log.e(TAG, "error:" + android.util.Log.getStackTraceString(e))
                        }

                    }
                })
    }

    /**
     * Splits sharedImages into remote URLs, which are kept as they are, and local files, which are
     * uploaded. Then it calls addProduct with the given status. For example, [URL, local path,
     * "add"] gives imageBeanList [URL] and one file to upload, and after the upload imageBeanList
     * is [URL, uploaded URL].
     */
    private fun uploadImages(liveStatus: Int) {
        try {
            // The placeholder is removed only for the scan and put back right after, so the grid
            // keeps its add tile even if the upload or validation fails.
            val hadAdd = sharedImages.remove("add")
            imageBeanList.clear()
            // Remote images are kept as they are; only local files get uploaded
            val orignFiles = ArrayList<String>()
            for (i in sharedImages.indices) {
                if (sharedImages[i].startsWith("http")) {
                    imageBeanList.add(ImageBean(sharedImages[i]))
                } else {
                    orignFiles.add(sharedImages[i])
                }
            }
            if (hadAdd) sharedImages.add("add")
            // With no local files there is nothing to upload, so the form is sent right away with
            // only the remote URLs.
            if (orignFiles.size == 0) {
                addProduct(liveStatus)
                return
            }
            showDialog(getString(R.string.loading))
            FileUploadManager().uploadFiles(this, orignFiles, object : FileUploadManager.FilesUploadSuccessListener {
                override fun success(datasJson: JSONArray) {
                    try {
                        closeDialog()
                        val datas = JSONObject()
                        datas.put("fileContent", datasJson)

                        val fileContents = ArrayList<FileContent>()
                        // Reads back the same array it just wrapped. Each entry is parsed into a
                        // FileContent, and its publicUrl is appended after the remote images.
                        val array = datas.optJSONArray("fileContent")
                        for (i in 0 until array.length()) {
                            try {
                                fileContents.add(FileContent.parseFile(array.getJSONObject(i)))
                                imageBeanList.add(ImageBean(fileContents[i].publicUrl))
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }

                        }
                        // Validation in addProduct runs only after the upload has finished, so a
                        // missing field is reported only after the files are already on the
                        // server.
                        addProduct(liveStatus)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                }

                override fun failed(reason: String) {
                    closeDialog()
                    showToast(reason)
                }
            })
        } catch (e: Exception) {
            Log.e(TAG, e.message)
            closeDialog()
            Log.e(TAG, "update fail")
        }

    }

    /**
     * Checks the required fields in a fixed order and stops at the first missing one with a toast;
     * the note is optional. It then builds the request map, with state sent as a number and
     * quantity as text. It sends an update carrying the entry id in edit mode, and an add
     * otherwise.
     */
    private fun addProduct(status: Int) {
        if (sortItem == null) {
            showToast("请先选择分类")
            return
        }
        if (industryItem == null) {
            showToast("请先选择行业")
            return
        }
        if (TextUtils.isEmpty(nameEt!!.text)) {
            showToast("请先输入产品名称")
            return
        }
        if (TextUtils.isEmpty(typeEt!!.text)) {
            showToast("请先输入产品规格和型号")
            return
        }
        if (TextUtils.isEmpty(numEt!!.text)) {
            showToast("请先输入采购数量")
            return
        }
        if (TextUtils.isEmpty(orgEt!!.text)) {
            showToast("请输入单位")
            return
        }
        if (TextUtils.isEmpty(contactPersonEt!!.text)) {
            showToast("请先输入联系人")
            return
        }
        if (TextUtils.isEmpty(contactNumEt!!.text)) {
            showToast("请先输入联系人电话")
            return
        }
        val paramsMap = HashMap<String, Any>()
        paramsMap["industryId"] = industryItem!!.hfcode
        paramsMap["industryName"] = industryTv!!.text.toString()
        paramsMap["model"] = typeEt!!.text.toString()
        paramsMap["name"] = nameEt!!.text.toString()
        paramsMap["note"] = noteEt!!.text.toString()
        paramsMap["number"] = numEt!!.text.toString()
        paramsMap["typeId"] = sortItem!!.id
        paramsMap["typeName"] = sortTv!!.text.toString()
        paramsMap["state"] = status
        paramsMap["unit"] = orgEt!!.text.toString()
        paramsMap["contact"] = contactPersonEt!!.text.toString()
        paramsMap["contactPhone"] = contactNumEt!!.text.toString()

        // When no images are present, the "imgs" key is left out of the map entirely rather than
        // sent as an empty list.
        if (imageBeanList.size != 0) {
            paramsMap["imgs"] = imageBeanList
        }
        // The update and add branches handle responses the same way: code 100000 gives a success
        // toast, RESULT_OK and finish, and any other code shows the server message.
        if (productItem != null) {
            paramsMap["id"] = productItem!!.id
            ApiManager.getInstance().updateProductSell(paramsMap)
                    .subscribeOn(Schedulers.io())
                    .compose(this.bindToLifecycle())
                    .throttleFirst(2, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {
                        override fun onSubscribe(d: Disposable) {
                            addDisposable(d)
                        }

                        override fun onError(e: Throwable) {
                            val error = HttpErrorException.handErrorMessage(e)
                            Log.e(TAG, error)
                        }

                        override fun onComplete() {

                        }

                        override fun onNext(responseBody: ResponseBody) {
                            Log.i(TAG)
                            try {
                                val strJson = responseBody.string()
                                Log.i(TAG, "更新采购:$strJson")
                                val jsonObject = JSONObject(strJson)
                                if (100000 == jsonObject.optInt("code")) {
                                    showToast("更新成功")
                                    setResult(-1)
                                    finish()
                                } else {
                                    showToast(jsonObject.optString("message"))
                                }
                            } catch (e: Exception) {
                                Log.e(TAG, "error:" + android.util.Log.getStackTraceString(e))
                            }

                        }
                    })
        } else {
            ApiManager.getInstance().addProductSell(paramsMap)
                    .subscribeOn(Schedulers.io())
                    .compose(this.bindToLifecycle())
                    .throttleFirst(2, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {
                        override fun onSubscribe(d: Disposable) {
                            addDisposable(d)
                        }

                        override fun onError(e: Throwable) {
                            val error = HttpErrorException.handErrorMessage(e)
                            Log.e(TAG, error)
                        }

                        override fun onComplete() {

                        }

                        override fun onNext(responseBody: ResponseBody) {
                            Log.i(TAG)
                            try {
                                val strJson = responseBody.string()
                                Log.i(TAG, "新增采购:$strJson")
                                val jsonObject = JSONObject(strJson)
                                if (100000 == jsonObject.optInt("code")) {
                                    showToast("新增成功")
                                    setResult(-1)
                                    finish()
                                } else {
                                    showToast(jsonObject.optString("message"))
                                }
                            } catch (e: Exception) {
                                Log.e(TAG, "error:" + android.util.Log.getStackTraceString(e))
                            }

                        }
                    })
        }
    }

    /**
     * Needs both the file and the camera permission. The dialog's first item opens the camera. Any
     * other item opens the multi-picker with a limit of nine, and the callback trims the merged
     * list back to nine.
     */
    private fun chooseImage() {
        if (checkPermission("file", FILE_PERMISION_CODE) && checkPermission("camera", FILE_PERMISION_CODE)) {
            DialogManager.showItemsDialog(this, getString(R.string.img_from), arrayOf(getString(R.string.take_photo), getString(R.string.gallery)), nameEt!!, object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    if (position == 0) {
                        GalleryFinal.openCamera(OPEN_CAMERA_CODE, mOnHandlerResultCallback)
                    } else {
                        GalleryFinal.openGalleryMuti(OPEN_GALLY_CODE, 9, mOnHandlerResultCallback)
                    }
                }
            })
        } else {
            Log.i(TAG, "has no permission:android.permission.WRITE_EXTERNAL_STORAGE")
        }

    }

    /**
     * Hides the empty-state add layout and shows the grid with a new adapter over the given list.
     * A tap does something only on the last cell, and only when that cell is the "add"
     * placeholder.
     */
    protected fun addInImagePrev(imageFileList: List<String>) {
        addlayout!!.visibility = View.GONE
        mAdapter = SelectedImageAdapter(this, imageFileList, R.layout.layout_nine_image_item)
        imageRecycler!!.adapter = mAdapter
        mAdapter!!.setItemClickListener(object : OnItemClickListener {
            override fun onItemClick(position: Int) {
                // The trailing "add" entry opens the image picker
                if (position == imageFileList.size - 1) {
                    if ("add" == imageFileList[position]) {
                        chooseImage()
                        return
                    }
                }
            }
        })
    }

    /**
     * Only RESULT_OK results are used. The chosen item replaces the id-only placeholder from
     * setUi, and its name is shown in place of the stored name.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CHOOSE_SORT) {
                sortItem = data!!.getParcelableExtra<SortItem>("sortItem")
                sortTv!!.text = sortItem!!.name
            } else if (requestCode == CHOOSE_INDUSTRY) {
                industryItem = data!!.getParcelableExtra<IndustryItem>("industryItem")
                industryTv!!.text = industryItem!!.name
            }
        }
    }
}
