/*
 * Wraps a result for the UI as success with data, as failure with a throwable, or as success with
 * only an info message; the constructor is private, so instances come only from the three
 * factories.
 */
package com.lorbeno.uluc.enterprise.ui.common.model

class DisplayView<T> private constructor(
        val success: Boolean = false,
        val error: Throwable? = null,
        val data: T? = null,
        val successinfo: String? = ""
) {
    companion object {
        @JvmStatic
        fun <T> success(data: T): DisplayView<T> {
            return DisplayView(success = true, error = null, data = data)
        }

        @JvmStatic
        fun <T> error(error: Throwable): DisplayView<T> {
            return DisplayView(success = false, error = error, data = null)
        }

        @JvmStatic
        fun <T> successInfo(info: String): DisplayView<T> {
            // Here data is null even though success is true, so a success check alone does not
            // guarantee data.
            return DisplayView(success = true, error = null, data = null, successinfo = info)
        }
    }
}
