/*
 * Mutable data holder pairing an integer icon value with a title string.
 */
package com.lorbeno.uluc.enterprise.common

data class FragmentTabEntry(
        var icon: Int,
        var title: String
)
