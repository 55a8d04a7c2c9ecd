/*
 * Loads one member list for the stored id and publishes it, with optional organization details,
 * through LiveData. fetchList records the id and flags, then starts one list request chosen by
 * those flags. For an organization it also starts a separate request for organization info. Each
 * list request unwraps the response with isSuccessfulToData, takes its list, runs on the IO
 * scheduler and delivers on the main thread. Its observer then clears loadingStatus and posts a
 * success or error DisplayView.
 */
package com.lorbeno.uluc.enterprise.ui.org.vm

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.lorbeno.ext.isSuccessfulToData
import com.lorbeno.uluc.enterprise.http.ApiManager
import com.lorbeno.uluc.enterprise.http.service.GroupService
import com.lorbeno.uluc.enterprise.http.service.OrgService
import com.lorbeno.uluc.enterprise.ui.common.model.DisplayView
import com.lorbeno.uluc.enterprise.ui.common.vm.AbstractViewModel
import com.lorbeno.uluc.enterprise.ui.org.model.Member
import com.lorbeno.uluc.enterprise.ui.org.model.OrgInfo

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class OrgMemberListViewModel(application: Application) : AbstractViewModel(application) {
    /**
     * Created once per view model and shared by all four list requests; fetchOrgInfo creates its
     * own GroupService instead.
     */
    val service = ApiManager.getInstance().retrofit.create(OrgService::class.java)
    /**
     * Each emission or failure of a list request lands here, so observers see successes and errors
     * in one stream.
     */
    val displayView = MutableLiveData<DisplayView<List<Member>>>()
    /**
     * Empty until fetchList assigns it; every private fetch method reads this field rather than
     * taking a parameter.
     */
    var id = ""

    var isOrg = false
    var isAdmin = false
    var isOther = false
    val orgInfo = MutableLiveData<OrgInfo>()

    /**
     * The checks run in order, so isOther wins: with isOther and isOrg both true, only
     * fetchOtherMember runs and no org info is loaded. With isOrg and isAdmin true, org info and
     * the admin list load side by side. isAdmin matters only when isOrg is true. With all flags
     * false, the department list loads.
     */
    fun fetchList(id: String, isOrg: Boolean, isAdmin: Boolean, isOther: Boolean) {
        this.id = id
        this.isOrg = isOrg
        this.isAdmin = isAdmin
        this.isOther = isOther
        if (isOther) {
            fetchOtherMember()
        } else if (isOrg) {
            fetchOrgInfo()
            if (isAdmin) {
                fetchAdminMember()
            } else {
                fetchOrgMember()
            }
        } else if (isOther) {
            fetchOtherMember()
        } else {
            fetchDepMember()
        }

    }

    /**
     * A failure is only printed, so orgInfo keeps whatever value it held before; the completion
     * handler does nothing.
     */
    private fun fetchOrgInfo() {
        val disposable = ApiManager.getInstance().retrofit.create(GroupService::class.java)
                .getGroupByOrgID(id)
                .isSuccessfulToData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { orgInfo.postValue(it) },
                        { it.printStackTrace() },
                        { })
        // Registered here because the lambda form of subscribe returns the Disposable directly.
        addDisposable(disposable)
    }

    private fun fetchDepMember() {
        // Raised before the request and lowered in onNext or onError, whichever comes first.
        loadingStatus.postValue(true)
        service.listMemberByDep(id)
                .isSuccessfulToData()
                .map { it.list }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<List<Member>> {
                    override fun onSubscribe(d: Disposable) {
                        // Handed to addDisposable as soon as the subscription starts, before any
                        // result arrives.
                        addDisposable(d)
                    }

                    override fun onComplete() {}

                    override fun onNext(t: List<Member>) {
                        loadingStatus.postValue(false)
                        displayView.postValue(DisplayView.success(t))
                    }

                    // Wraps the throwable so screens observing displayView get the failure instead
                    // of waiting.
                    override fun onError(e: Throwable) {
                        loadingStatus.postValue(false)
                        displayView.postValue(DisplayView.error(e))
                    }
                })
    }

    private fun fetchOrgMember() {
        // Uses the same pipeline and observer behaviour as fetchDepMember, but calls the
        // organization member endpoint.
        service.listMemberByOrg(id)
                .isSuccessfulToData()
                .map { it.list }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<List<Member>> {
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onComplete() {}

                    override fun onNext(t: List<Member>) {
                        loadingStatus.postValue(false)
                        displayView.postValue(DisplayView.success(t))
                    }

                    override fun onError(e: Throwable) {
                        loadingStatus.postValue(false)
                        displayView.postValue(DisplayView.error(e))
                    }
                })
    }

    private fun fetchAdminMember() {
        // Fetches the organization's admins for the stored id and publishes them through the same
        // displayView.
        service.getAdminByOrgId(id)
                .isSuccessfulToData()
                .map { it.list }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<List<Member>> {
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onComplete() {}

                    override fun onNext(t: List<Member>) {
                        loadingStatus.postValue(false)
                        displayView.postValue(DisplayView.success(t))
                    }

                    override fun onError(e: Throwable) {
                        loadingStatus.postValue(false)
                        displayView.postValue(DisplayView.error(e))
                    }
                })
    }

    private fun fetchOtherMember() {
        // Chosen whenever isOther is set. It queries listNoDept for the stored id and reports
        // through the same displayView and loadingStatus.
        service.listNoDept(id)
                .isSuccessfulToData()
                .map { it.list }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<List<Member>> {
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onComplete() {}

                    override fun onNext(t: List<Member>) {
                        loadingStatus.postValue(false)
                        displayView.postValue(DisplayView.success(t))
                    }

                    override fun onError(e: Throwable) {
                        loadingStatus.postValue(false)
                        displayView.postValue(DisplayView.error(e))
                    }
                })
    }
}
