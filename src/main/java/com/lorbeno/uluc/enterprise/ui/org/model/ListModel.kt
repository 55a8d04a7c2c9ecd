/*
 * Wraps a single replaceable list of T in a data class.
 */
package com.lorbeno.uluc.enterprise.ui.org.model

data class ListModel<T>(
    var list:List<T>
)
