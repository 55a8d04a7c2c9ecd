/*
 * Retrofit interface for organization, department and employee lookups; each call returns an
 * Observable of one parsed response, a BaseResponse around PageModel, ListModel or
 * UserAllEmployee, except listDep, which parses DepListResponse.
 */
package com.lorbeno.uluc.enterprise.http.service

import com.lorbeno.uluc.enterprise.http.response.BaseResponse
import com.lorbeno.uluc.enterprise.http.response.DepListResponse
import com.lorbeno.uluc.enterprise.ui.org.model.AdminMember
import com.lorbeno.uluc.enterprise.ui.org.model.ListModel
import com.lorbeno.uluc.enterprise.ui.org.model.Member
import com.lorbeno.uluc.enterprise.ui.org.model.PageModel
import com.lorbeno.uluc.enterprise.ui.org.model.UserAllEmployee

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface OrgService {
    @POST("user/employee/getAdminByOrgId")
    fun getAdminByOrgId(@Query("organizationId") organizationId: String):
            Observable<BaseResponse<PageModel<AdminMember>>>

    /**
     * The organization id fills the path and filter goes in the query; with the default empty
     * filter Retrofit still sends filter with an empty value.
     */
    @POST("user/employee/searchOrgUser/{organizationId}")
    fun listMemberByOrg(@Path("organizationId") organizationId: String,
                        @Query("filter") filter: String = ""):
            Observable<BaseResponse<PageModel<Member>>>

    @GET("user/employee/user/all")
    fun listUserAllEmployee():
            Observable<BaseResponse<UserAllEmployee>>

    @GET("org/department/orgParent/list/{orgId}")
    fun listDep(@Path(value = "orgId") orgId: String):
            Observable<DepListResponse>

    @GET("org/department/employee/listNoDept/{organizationId}")
    fun listNoDept(@Path("organizationId") organizationId: String): Observable<BaseResponse<ListModel<AdminMember>>>


    /**
     * The parameter is named orgId but fills the depId path segment, so callers pass a department
     * id here.
     */
    @GET("org/department/employee/findByDepartId/{depId}")
    fun listMemberByDep(@Path("depId") orgId: String):
            Observable<BaseResponse<ListModel<AdminMember>>>
}
