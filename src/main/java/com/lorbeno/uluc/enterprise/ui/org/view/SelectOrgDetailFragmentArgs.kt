/*
 * Holds the navigation arguments for SelectOrgDetailFragment and converts them to and from a
 * Bundle. toBundle and fromBundle use the same keys, "org_id" and "title", so a round trip keeps
 * both values.
 */
package com.lorbeno.uluc.enterprise.ui.org.view

import android.os.Bundle
import androidx.navigation.NavArgs

data class SelectOrgDetailFragmentArgs(
    val orgId: String = "0",
    val title: String?
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("org_id", this.orgId)
        result.putString("title", this.title)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SelectOrgDetailFragmentArgs {
            bundle.classLoader = SelectOrgDetailFragmentArgs::class.java.classLoader
            val __orgId : String
            // A missing "org_id" defaults to "0", matching the constructor default, but a present
            // key holding null throws instead.
            if (bundle.containsKey("org_id")) {
                __orgId = bundle.getString("org_id") ?: throw IllegalArgumentException("Argument \"org_id\" is marked as non-null but was passed a null value.")
            } else {
                __orgId = "0"
            }
            val __title : String?
            if (bundle.containsKey("title")) {
                __title = bundle.getString("title")
            } else {
                throw IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue")
            }
            return SelectOrgDetailFragmentArgs(__orgId, __title)
        }
    }
}
