/*
 * Retrofit interface for groups: one call yields the raw body as a String, the other fills the
 * organization id into the path and parses OrgInfo.
 */
package com.lorbeno.uluc.enterprise.http.service

import com.lorbeno.uluc.enterprise.http.response.BaseResponse
import com.lorbeno.uluc.enterprise.ui.org.model.OrgInfo

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Path

interface GroupService {
    @GET("group/group/list")
    fun groupSessionList(): Observable<String>

    @GET("group/getGroupByOrgId/{organizationId}")
    fun getGroupByOrgID(@Path("organizationId") organizationId: String): Observable<BaseResponse<OrgInfo>>
}
