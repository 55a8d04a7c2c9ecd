/*
 * Loads the user's circles from CircleService and publishes them through the circles LiveData as a
 * DisplayView. loadingStatus is raised before the request and lowered on success or on error. The
 * request runs on the IO scheduler and results arrive on the main thread. Each subscription is
 * handed to addDisposable.
 */
package com.lorbeno.uluc.enterprise.ui.appmarkt.vm

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.lorbeno.ext.isSuccessfulToData
import com.lorbeno.uluc.enterprise.http.ApiManager
import com.lorbeno.uluc.enterprise.http.service.CircleService
import com.lorbeno.uluc.enterprise.ui.common.model.DisplayView
import com.lorbeno.uluc.enterprise.ui.common.vm.AbstractViewModel
import com.lorbeno.uluc.enterprise.ui.org.model.OrgInfo
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class AppMarketViewModel(application: Application) : AbstractViewModel(application) {

    val circles: MutableLiveData<DisplayView<List<OrgInfo>>> = MutableLiveData()

    fun fetchMyCircle() {
        loadingStatus.postValue(true)
        ApiManager.getInstance().retrofit.create(CircleService::class.java).listMyCircle()
                .isSuccessfulToData()
                .map {

                    val circles = arrayListOf<OrgInfo>()

                    // JOIN entries go first and CREATE entries follow, so 2 joined and 1 created
                    // circle give a 3-item list with the created one last; duplicates are kept.
                    circles.addAll(it.JOIN)

                    circles.addAll(it.CREATE)
                    circles
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<List<OrgInfo>> {
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onNext(t: List<OrgInfo>) {
                        // onComplete does nothing, so both this callback and onError must reset
                        // loadingStatus themselves.
                        loadingStatus.postValue(false)
                        circles.postValue(DisplayView.success(t))
                    }

                    override fun onError(e: Throwable) {
                        loadingStatus.postValue(false)
                        circles.postValue(DisplayView.error(e))
                    }

                    override fun onComplete() {

                    }

                })
    }
}
