/*
 * An IOException carrying a numeric code and message, both shown by toString.
 */
package com.lorbeno.uluc.enterprise

import java.io.IOException

class ResponseException(val code: Int, val msg: String) : IOException() {
    override fun toString(): String {
        return "ResponseException(code=$code, msg='$msg')"
    }
}
