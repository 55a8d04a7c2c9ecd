/*
 * Looks up a user by phone number in the path, emitting the raw unparsed ResponseBody.
 */
package com.lorbeno.uluc.enterprise.http.service

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.http.GET
import retrofit2.http.Path

interface UserService {

    @GET("user/findByPhoneNumber/{phoneNumber}")
    fun searchUserByPhone(@Path("phoneNumber") phoneNumber: String): Observable<ResponseBody>
}
