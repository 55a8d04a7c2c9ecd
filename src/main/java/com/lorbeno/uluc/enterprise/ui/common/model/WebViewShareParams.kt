/*
 * Title, url, logo and content strings, all nullable and null by default.
 */
package com.lorbeno.uluc.enterprise.ui.common.model

data class WebViewShareParams(
        var title: String? = null,
        var url: String? = null,
        var logo: String? = null,
        var content: String? = null
)
