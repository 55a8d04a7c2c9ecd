/*
 * Section-title row of the org list, typed VIEW_TYPE_KIND, whose equality and hash depend only on
 * title.
 */
package com.lorbeno.uluc.enterprise.ui.org.model

class OrgKindEntry(
        val title: String
) : OrgViewEntry(VIEW_TYPE_KIND) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as OrgKindEntry

        if (title != other.title) return false

        return true
    }

    override fun hashCode(): Int {
        return title.hashCode()
    }

    /**
     * Every kind entry reports id 0.
     */
    override fun getItemId(): Long {
        return 0L
    }

}
