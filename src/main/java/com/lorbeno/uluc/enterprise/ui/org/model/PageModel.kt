/*
 * Holds one page of T items with paging counters and flags, each nullable and null by default.
 */
package com.lorbeno.uluc.enterprise.ui.org.model

data class PageModel<T>(
        var hasPreviousPage: Boolean? = null,
        var isFirstPage: Boolean? = null,
        var isLastPage: Boolean? = null,
        var lastPage: Int? = null,
        var list: List<T> = emptyList(),
        var pageNum: Int? = null,
        var pageSize: Int? = null,
        var pages: Int? = null,
        var prePage: Int? = null,
        var size: Int? = null,
        var startRow: Int? = null,
        var total: Int? = null
)
