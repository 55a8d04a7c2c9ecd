/*
 * Base ViewModel that collects Rx subscriptions in one CompositeDisposable and disposes them all
 * in onCleared. It also publishes a loadingStatus LiveData that showLoading and hideLoading set to
 * true or false.
 */
package com.lorbeno.uluc.enterprise.ui.common.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class AbstractViewModel(application: Application) : AndroidViewModel(application) {

    override fun onCleared() {
        super.onCleared()
        // Once the composite is disposed, RxJava disposes anything passed to addDisposable
        // afterwards at once instead of keeping it.
        compositeDisposable.dispose()
    }

    fun addDisposable(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    protected val compositeDisposable = CompositeDisposable()

    val loadingStatus = MutableLiveData<Boolean>()

    fun showLoading() {
        // LiveData's value setter must be called on the main thread.
        loadingStatus.value = true
    }

    fun hideLoading() {
        loadingStatus.value = false
    }
}
