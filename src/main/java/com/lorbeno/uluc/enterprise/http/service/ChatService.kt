/*
 * Retrofit interface with one GET call that emits a BaseResponse wrapping a ListModel of SysMsg
 * items.
 */
package com.lorbeno.uluc.enterprise.http.service

import com.lorbeno.uluc.enterprise.http.response.BaseResponse
import com.lorbeno.uluc.enterprise.ui.chat.model.SysMsg
import com.lorbeno.uluc.enterprise.ui.org.model.ListModel

import io.reactivex.Observable

import retrofit2.http.GET

interface ChatService {
    @GET("sys_message/new/list2")
    fun getConversationLists2(): Observable<BaseResponse<ListModel<SysMsg>>>
}
