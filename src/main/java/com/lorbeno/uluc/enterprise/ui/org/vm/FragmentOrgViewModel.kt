/*
 * Loads the user's employees, grouped by kind, from the org service and publishes them to orgList
 * as one flat list for display. The request runs on the io scheduler, the flattening runs on the
 * computation scheduler, and the result is delivered on the main thread. Success or failure is
 * wrapped in DisplayView, so observers read one LiveData for both outcomes. The subscription is
 * passed to addDisposable so the base view model holds it with its other subscriptions.
 */
package com.lorbeno.uluc.enterprise.ui.org.vm

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.lorbeno.ext.isSuccessful
import com.lorbeno.uluc.enterprise.http.ApiManager
import com.lorbeno.uluc.enterprise.http.service.OrgService
import com.lorbeno.uluc.enterprise.ui.common.model.DisplayView
import com.lorbeno.uluc.enterprise.ui.common.vm.AbstractViewModel
import com.lorbeno.uluc.enterprise.ui.org.model.OrgKindEntry
import com.lorbeno.uluc.enterprise.ui.org.model.OrgViewEntry
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class FragmentOrgViewModel(application: Application) : AbstractViewModel(application) {
    /**
     * Holds either DisplayView.success with the flattened header-and-member list or
     * DisplayView.error with the failure.
     */
    val orgList: MutableLiveData<DisplayView<List<OrgViewEntry>>> = MutableLiveData()

    fun fetchOrgList() {
        ApiManager.getInstance().retrofit.create(OrgService::class.java)
                .listUserAllEmployee()
                .subscribeOn(Schedulers.io())
                .isSuccessful()
                .observeOn(Schedulers.computation())
                .map {
                    it.data
                }.map {
                    // Flatten groups into a header entry followed by its members
                    val newList: MutableList<OrgViewEntry> = mutableListOf()
                    // Example: groups A with members x and y, then B with member z, become [header
                    // A, x, y, header B, z]. A group with no members still produces its header.
                    for (group in it.list) {
                        // A null group name gives a header with an empty label rather than
                        // failing.
                        newList.add(OrgKindEntry(group.name ?: ""))
                        for (entity in group.list) {
                            newList.add(entity)
                        }
                    }
                    newList
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<List<OrgViewEntry>> {
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onNext(t: List<OrgViewEntry>) {
                        orgList.postValue(DisplayView.success(t))
                    }

                    // Failures from the request, from isSuccessful or from either map step all end
                    // here, and orgList gets an error instead of a list.
                    override fun onError(e: Throwable) {
                        orgList.postValue(DisplayView.error(e))
                    }
                })
    }
}
