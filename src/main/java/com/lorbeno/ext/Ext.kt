package com.lorbeno.ext

import android.content.Context
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.lorbeno.uluc.enterprise.ResponseException
import com.lorbeno.uluc.enterprise.http.response.BaseResponse
import io.reactivex.Observable

/** The backend's success code. */
const val SUCCESS_CODE = 100000

fun Context.toast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

fun Fragment.toast(message: String) {
    context?.toast(message)
}

fun Fragment.bundleOf(vararg pairs: Pair<String, Any?>): Bundle = androidx.core.os.bundleOf(*pairs)

/**
 * Lets answers with the success code through; any other code becomes a ResponseException.
 */
fun <R : BaseResponse<*>> Observable<R>.isSuccessful(): Observable<R> = map {
    if (it.code != SUCCESS_CODE) throw ResponseException(it.code, it.message ?: "")
    it
}

/**
 * As isSuccessful, then hands on the answer's data.
 */
fun <T, R : BaseResponse<T>> Observable<R>.isSuccessfulToData(): Observable<T> = isSuccessful().map { it.data!! }
