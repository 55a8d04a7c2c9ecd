/*
 * Loads the department list and the group details for one org id. fetchInfo starts two independent
 * requests that run at the same time. The department request drives both deps and loadingStatus,
 * while the group request drives only orgInfo. Either request may finish first. Both subscriptions
 * go through addDisposable, so the base view model holds them together.
 */
package com.lorbeno.uluc.enterprise.ui.org.vm

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.lorbeno.ext.isSuccessfulToData
import com.lorbeno.uluc.enterprise.http.ApiManager
import com.lorbeno.uluc.enterprise.http.response.DepListResponse
import com.lorbeno.uluc.enterprise.http.service.GroupService
import com.lorbeno.uluc.enterprise.http.service.OrgService
import com.lorbeno.uluc.enterprise.ui.common.model.DisplayView
import com.lorbeno.uluc.enterprise.ui.common.vm.AbstractViewModel
import com.lorbeno.uluc.enterprise.ui.org.model.DepInfo
import com.lorbeno.uluc.enterprise.ui.org.model.OrgInfo
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class OrgInfoViewModel(application: Application) : AbstractViewModel(application) {
    /**
     * Created on first use and reused by every fetchInfo call, whereas fetchOrgInfo builds a new
     * GroupService on each call.
     */
    private val service: OrgService by lazy {
        ApiManager.getInstance().retrofit.create(OrgService::class.java)
    }

    val deps: MutableLiveData<DisplayView<List<DepInfo>>> = MutableLiveData()
    /**
     * Set only when the group request succeeds. Failures are only printed, so observers keep any
     * earlier value.
     */
    val orgInfo: MutableLiveData<OrgInfo> = MutableLiveData()

    fun fetchInfo(orgId: String) {
        // The loading flag covers only the department request, and it is cleared in both onNext
        // and onError.
        loadingStatus.postValue(true)
        service.listDep(orgId).isSuccessfulToData()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<DepListResponse.DepList> {
                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: DepListResponse.DepList) {
                    loadingStatus.postValue(false)
                    deps.postValue(DisplayView.success(t.list))
                }

                override fun onError(e: Throwable) {
                    loadingStatus.postValue(false)
                    deps.postValue(DisplayView.error(e))
                }

            })

        // Starts right after the department subscription, without waiting for it, so the two
        // requests overlap.
        fetchOrgInfo(orgId)
    }

    private fun fetchOrgInfo(orgId: String) {
        val disposable =
            ApiManager.getInstance().retrofit.create(GroupService::class.java).getGroupByOrgID(orgId)
                .isSuccessfulToData().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer {
                    orgInfo.postValue(it)
                }, Consumer { t ->
                    t.printStackTrace()
                }, Action {

                })
        // Registered like the department subscription, so it is held by the same base class.
        addDisposable(disposable)
    }
}
