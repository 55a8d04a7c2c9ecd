/*
 * Shows the signed-in user's collected moments in a paged list with pull-to-refresh and load-more,
 * using the collect (follow) list API. initView builds the list and requests page 1. Refresh and
 * load-more both change the shared page counter and call the same loader, which either replaces or
 * extends the shared data list. Row child clicks either open other screens or toggle collect and
 * like state, or delete a moment. Each toggle sends a request and changes the item's local flags
 * only after the server reports success, then redraws that row.
 */
package com.lorbeno.uluc.enterprise.mine

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonSyntaxException
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseActivity
import com.lorbeno.uluc.enterprise.contacts.tools.PeopleEntityQuery
import com.lorbeno.uluc.enterprise.contacts.ui.detail.DetailPersonActivity
import com.lorbeno.uluc.enterprise.home.EventBusCarrier
import com.lorbeno.uluc.enterprise.home.OrgIndexActivity
import com.lorbeno.uluc.enterprise.home.comment.CommentDetailActivity
import com.lorbeno.uluc.enterprise.home.search.CusMomentAdapter2
import com.lorbeno.uluc.enterprise.http.ApiManager
import com.lorbeno.uluc.enterprise.http.HttpErrorException
import com.lorbeno.uluc.enterprise.http.ResponseData
import com.lorbeno.uluc.enterprise.moments.bean.CircleItem
import com.lorbeno.uluc.enterprise.moments.utils.DatasUtil
import com.lorbeno.uluc.enterprise.utils.DialogManager
import com.lorbeno.uluc.enterprise.utils.Log

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.io.Serializable
import java.util.concurrent.TimeUnit

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

class MyCollectActivity: BaseActivity(), View.OnClickListener {

    /**
     * Both views are lateinit, so initRecycler must run before anything reads them, including the
     * load callback.
     */
    lateinit var recyclerView: RecyclerView
    lateinit var refreshLayout: SmartRefreshLayout
    lateinit var titleTextView: TextView
    lateinit var rightTextView: TextView
    /**
     * The adapter is created with the item layout when the activity object is built, before any
     * view exists.
     */
    val mAdapter = CusMomentAdapter2(R.layout.layout_cus_comments_item2)

    /**
     * Holds the loaded items across pages; the loader clears it on page 1 and appends to it on
     * later pages.
     */
    val data = arrayListOf<CircleItem>()
    /**
     * Page to request next: starts at 1, set back to 1 by refresh, raised by load-more and lowered
     * again when a request fails.
     */
    var page = 1

    override fun initView(savedInstanceState: Bundle?) {
        bind<View>(R.id.left_back).setOnClickListener(this)
        titleTextView = bind(R.id.titleCenter)
        titleTextView.text = "我的收藏"
        rightTextView = bind(R.id.titleRight)
        rightTextView.visibility = View.GONE
        // The list and refresh layout must be bound here first, because the first load's callback
        // uses refreshLayout.
        initRecycler()
        getData_2()
    }

    /**
     * Loads the current page and merges it into the list; refresh and load-more both end up here.
     */
    private fun getData_2() {
        ApiManager.getInstance().getWallFollows(page, activity, object : ApiManager.RequestCallbackListenser {
            override fun callback(data: ResponseData) {
                // Both calls run whichever gesture started the request, so the active spinner
                // stops on success and on failure.
                refreshLayout.finishLoadMore()
                refreshLayout.finishRefresh()
                if (data.success) {
                    // A successful response is expected to carry a JSONObject; the items are read
                    // from its "list" array.
                    val jo = data.data as JSONObject
                    val list = DatasUtil.createCircleDatas(jo.optJSONArray("list"))
                    // Page 1 replaces everything, so a refresh drops old rows instead of
                    // duplicating them.
                    if (page == 1) {
                        this@MyCollectActivity.data.clear()
                        this@MyCollectActivity.data.addAll(list)
                        mAdapter.setNewData(this@MyCollectActivity.data)
                    } else {
                        // Later pages append to the same list and only notify, so rows already
                        // shown keep their positions.
                        this@MyCollectActivity.data.addAll(list)
                        mAdapter.notifyDataSetChanged()
                    }
                    // A short page is taken as the last one: e.g. 7 items on page 3 turns
                    // load-more off until a refresh turns it back on.
                    if (list.size < 10) {

                        refreshLayout.setEnableLoadMore(false)
                    }
                } else {
                    // The load-more listener raised page before the request, so a failure moves it
                    // back: a failed page 3 returns page to 2 and the next load-more asks for 3
                    // again. Page 1 is never lowered.
                    if (page > 1) page--
                    showToast(data.msg)
                }

            }

        })
    }

    /**
     * Sets up the vertical list, its empty view, the refresh and load-more listeners and the row
     * click handling.
     */
    private fun initRecycler() {
        recyclerView = bind(R.id.recycler)
        refreshLayout = bind(com.holdingfuture.flutterapp.R.id.refreshLayout)
        val manager = LinearLayoutManager(activity)
        manager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = manager

        mAdapter.bindToRecyclerView(recyclerView)
        // The empty layout is shown while the adapter holds no items.
        mAdapter.setEmptyView(R.layout.view_empty, recyclerView)
        mAdapter.setNewData(data)

        refreshLayout.setOnRefreshListener {
            page = 1
            // Load-more is re-enabled because an earlier short page may have turned it off.
            it.setEnableLoadMore(true)
            getData_2()
        }
        refreshLayout.setOnLoadMoreListener {
            // The page is raised before loading; getData_2 lowers it again on failure.
            page++
            getData_2()
        }

        // Child clicks are sent on by the id of the clicked view; the position indexes the
        // adapter's data.
        mAdapter.setOnItemChildClickListener { _, view, position ->
            val item = mAdapter.getItem(position)
            val circleItem = item as CircleItem
            when (view.id) {
                R.id.headIv, R.id.nameTv -> {
                    // Enterprise posts open the organisation page keyed by the poster's id; any
                    // other post looks the id up in the local contacts store, and nothing opens if
                    // no entry is found.
                    if (circleItem.publishType == "ENTERPRISE") {
                        val intent = Intent(activity, OrgIndexActivity::class.java)
                        intent.putExtra("orgId", circleItem.user.id)
                        intent.putExtra("orgDesc", circleItem.organizationDescription)
                        startActivity(intent)
                    } else {
                        val findInOrgId = circleItem.user.id
                        val entity = PeopleEntityQuery.getInstance().getByID(findInOrgId)
                        if (entity != null) {
                            DetailPersonActivity.gotoDetailPersonActivity(activity, entity)
                        }
                    }
                }
                R.id.layout_collect -> {
                    followChanges(position, circleItem)
                }
                R.id.layout_item -> {
                    val intent = Intent(activity, CommentDetailActivity::class.java)
                    intent.putExtra("circleItem", circleItem as Serializable)
                    // The detail screen gets the row position plus one, e.g. row 0 is sent as 1.
                    intent.putExtra("position", position + 1)
                    intent.putExtra("isHome", true)
                    startActivity(intent)
                }
                R.id.deleteBtn -> {
                    // Deleting asks for confirmation first; the delete request is sent only from
                    // the OK button, and cancel does nothing.
                    DialogManager.showOKCancelDialog(activity,
                            "",
                            getString(R.string.delete_moment),
                            DialogInterface.OnClickListener { _, _ ->
                                Log.i(TAG, "click logout button")
                                callDeleteComments(position, circleItem.id)
                            },
                            null
                    )
                }
                R.id.layout_like, R.id.text_like -> {
                    callLikeRequest(position, circleItem)
                }
            }
        }
    }

    /**
     * Toggles the collect state from the item's current followed flag, calling cancel or add on
     * the server. The flag and the row change only when the callback reports success; on failure
     * the server message is shown and the item stays as it was. A cancelled item stays in this
     * list until the next refresh.
     */
    internal fun followChanges(pos: Int, circleItem: CircleItem) {
        if (circleItem.followed) {//取消收藏
            ApiManager.getInstance().cancelWallFollows(circleItem.id, activity, object : ApiManager.RequestCallbackListenser {
                override fun callback(data: ResponseData) {
                    if (data.success) {
                        showToast("取消收藏")
                        circleItem.followed = false
                        mAdapter.notifyItemChanged(pos)
                    } else {
                        showToast(data.msg)
                    }
                }

            })
        } else {//添加收藏
            ApiManager.getInstance().wallFollows(circleItem.id, activity, object : ApiManager.RequestCallbackListenser {
                override fun callback(data: ResponseData) {
                    if (data.success) {
                        showToast("收藏成功")
                        circleItem.followed = true
                        mAdapter.notifyItemChanged(pos)
                    } else {
                        showToast(data.msg)
                    }
                }
            })
        }
    }

    /**
     * Deletes a moment on the server and, on success, removes its row and broadcasts the deletion.
     */
    internal fun callDeleteComments(circlePosition: Int, commentId: String) {
        // The request runs on the IO scheduler and results arrive on the main thread;
        // bindToLifecycle ends the stream with the activity's lifecycle, and throttleFirst drops
        // any further emissions within 2 seconds of the first.
        ApiManager.getInstance().deleteMoment(commentId)
                .subscribeOn(Schedulers.io())
                .compose<ResponseBody>(bindToLifecycle())
                .throttleFirst(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    override fun onSubscribe(d: Disposable) {
                        // The subscription is handed to the base class so it can be disposed with
                        // the activity.
                        addDisposable(d)
                    }

                    override fun onNext(responseBody: ResponseBody) {
                        Log.i(TAG)
                        var body = ""
                        try {
                            body = responseBody.string()
                            val jsonObject = JSONObject(body)
                            val code = jsonObject.optInt("code")
                            // Only a body whose code field is 100000 changes the list; any other
                            // code leaves it untouched.
                            if (100000 == code) {
                                showToast("删除成功")
                                // The row is removed by the position captured when it was clicked.
                                mAdapter.remove(circlePosition)
                                mAdapter.notifyDataSetChanged()

                                // Other subscribers on the default EventBus get a "momentdelete"
                                // event and can update their own copies of the moment.
                                val carrier = EventBusCarrier()
                                carrier.eventType = "momentdelete"
                                EventBus.getDefault().post(carrier)
                            }
                        } catch (ignored: Exception) {
                        }

                        Log.i(TAG, "create card result:$body")
                    }

                    // Errors are only logged here; the user sees no message.
                    override fun onError(e: Throwable) {
                        val message = HttpErrorException.handErrorMessage(e)
                        Log.e(TAG, message)
                    }

                    override fun onComplete() {
                        Log.i(TAG, "删除动态成功")
                    }
                })
    }

    /**
     * Likes or unlikes a moment, depending on the item's liked flag. Both branches send the
     * request the same way as the delete call, with a 3-second throttle. They change the flag and
     * count only when the server code is 100000.
     */
    internal fun callLikeRequest(circlePosition: Int, circleItem: CircleItem) {
        if (circleItem.liked) {
            ApiManager.getInstance().cancelLikeWall(circleItem.id)
                    .subscribeOn(Schedulers.io())
                    .compose<ResponseBody>(bindToLifecycle())
                    .throttleFirst(3, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {
                        override fun onSubscribe(d: Disposable) {
                            addDisposable(d)
                        }

                        override fun onError(e: Throwable) {
                            // closeDialog runs on both error and success so a progress dialog does
                            // not stay open.
                            closeDialog()
                            val message = HttpErrorException.handErrorMessage(e)
                            showToast(" $message")
                            Log.e(TAG, "likeMoments  error $message")
                        }

                        override fun onComplete() {
                            Log.i(TAG, "likeMomentsComplted")
                        }

                        override fun onNext(responseBody: ResponseBody) {
                            closeDialog()
                            var body = ""
                            try {
                                body = responseBody.string()
                                val jsonObject = JSONObject(body)
                                val code = jsonObject.optInt("code")
                                if (100000 == code) {
                                    circleItem.liked = false
                                    // likedCount is kept as a string, so it is parsed, decreased
                                    // and turned back into text: "5" becomes "4".
                                    circleItem.likedCount = "" + (circleItem.likedCount.toInt() - 1)
                                    mAdapter.notifyItemChanged(circlePosition)
                                }
                            } catch (e: JsonSyntaxException) {
                                Log.e(TAG, "JsonSyntaxException " + e.message)
                            } catch (e: JSONException) {
                                Log.e(TAG, "JSONException " + e.message)
                            } catch (e: IOException) {
                                Log.e(TAG, "IOException " + e.message)
                            }

                            Log.i(TAG, "get likeMoments:  $body")
                        }
                    })
        } else {
            ApiManager.getInstance().likeWall(circleItem.id)
                    .subscribeOn(Schedulers.io())
                    .compose<ResponseBody>(bindToLifecycle())
                    .throttleFirst(3, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {
                        override fun onSubscribe(d: Disposable) {
                            addDisposable(d)
                        }

                        override fun onError(e: Throwable) {
                            closeDialog()
                            val message = HttpErrorException.handErrorMessage(e)
                            showToast(" $message")
                            Log.e(TAG, "likeMoments  error $message")
                        }

                        override fun onComplete() {
                            Log.i(TAG, "likeMomentsComplted")
                        }

                        override fun onNext(responseBody: ResponseBody) {
                            closeDialog()
                            var body = ""
                            try {
                                body = responseBody.string()
                                val jsonObject = JSONObject(body)
                                val code = jsonObject.optInt("code")
                                if (100000 == code) {
                                    circleItem.liked = true
                                    // Same string arithmetic the other way: "4" becomes "5".
                                    circleItem.likedCount = "" + (circleItem.likedCount.toInt() + 1)
                                    mAdapter.notifyItemChanged(circlePosition)
                                }
                            } catch (e: JsonSyntaxException) {
                                Log.e(TAG, "JsonSyntaxException " + e.message)
                            } catch (e: JSONException) {
                                Log.e(TAG, "JSONException " + e.message)
                            } catch (e: IOException) {
                                Log.e(TAG, "IOException " + e.message)
                            }

                            Log.i(TAG, "get likeMoments:  $body")
                        }
                    })
        }
    }

    /**
     * Gives the base activity the layout to inflate before initView binds views from it.
     */
    override fun getRootLayoutId(): Int {
        return R.layout.activity_my_collect
    }

    /**
     * Only the back button is registered with this listener; it closes the screen.
     */
    override fun onClick(view: View) {
        if (view.id == R.id.left_back) {
            finish()
        }
    }
}
