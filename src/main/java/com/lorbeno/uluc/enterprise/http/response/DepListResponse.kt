/*
 * Wraps a list of DepInfo in the generic response body, defaulting to empty.
 */
package com.lorbeno.uluc.enterprise.http.response

import com.lorbeno.uluc.enterprise.ui.org.model.DepInfo

class DepListResponse : BaseResponse<DepListResponse.DepList>() {

    data class DepList(var list: List<DepInfo> = emptyList())


}
