/*
 * Retrofit interface whose single POST call, sent with no parameters or body, emits a CircleList
 * inside BaseResponse.
 */
package com.lorbeno.uluc.enterprise.http.service

import com.lorbeno.uluc.enterprise.http.response.BaseResponse
import com.lorbeno.uluc.enterprise.ui.appmarkt.model.CircleList

import io.reactivex.Observable

import retrofit2.http.POST

interface CircleService {
    @POST("org/card/getCircleListByUserId")
    fun listMyCircle(): Observable<BaseResponse<CircleList>>
}
