/*
 * Builds a fixed list of twenty group-session entries after a two-second delay. It publishes the
 * list, or any error, through the sessions LiveData wrapped in DisplayView. The subscription is
 * handed to the base class through addDisposable.
 */
package com.lorbeno.uluc.enterprise.ui.group.vm

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.lorbeno.uluc.enterprise.ui.common.model.DisplayView
import com.lorbeno.uluc.enterprise.ui.common.vm.AbstractViewModel
import com.lorbeno.uluc.enterprise.ui.group.view.GroupSessionViewEntry

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class GroupSessionListViewModel(application: Application) : AbstractViewModel(application) {
    val sessions = MutableLiveData<DisplayView<List<GroupSessionViewEntry>>>()

    fun fetchGroupSession() {
        // timer emits once, and map swaps that tick for the generated list, so each call to
        // fetchGroupSession posts exactly one result.
        val subscription = Observable.timer(2, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                (1L..20L).map {
                    GroupSessionViewEntry(
                        id = it,
                        iconUrl = "",
                        sessionTitle = "title${it}",
                        sessionSummary = "summary${it}",
                        onlineNum = 98
                    )
                }
            }
            .subscribe({ list ->
                sessions.postValue(DisplayView.success(list))
            }, {
                // Errors go to the same LiveData as successes, so observers must check the
                // DisplayView state.
                sessions.postValue(DisplayView.error(it))
            })

        addDisposable(subscription)
    }
}
