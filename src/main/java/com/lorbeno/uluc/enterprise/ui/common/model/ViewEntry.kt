/*
 * Base type whose subclasses must each supply a Long item id.
 */
package com.lorbeno.uluc.enterprise.ui.common.model

abstract class ViewEntry {
    abstract fun getItemId(): Long
}
