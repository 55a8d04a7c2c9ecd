/*
 * Retrofit interface that sends a PUT to a caller-supplied URL and parses a Boolean result.
 */
package com.lorbeno.uluc.enterprise.http.service

import com.lorbeno.uluc.enterprise.http.response.BaseResponse

import io.reactivex.Observable

import retrofit2.http.PUT
import retrofit2.http.Url

interface MiscService {

    @PUT
    fun putUrl(@Url url: String): Observable<BaseResponse<Boolean>>
}
