/*
 * Forces the title to be shown for subclasses by overriding showTitle to true.
 */
package com.lorbeno.uluc.enterprise.ui.common.view

abstract class AbstractTitleActivity : AbstractActivity() {
    override val showTitle: Boolean
        get() = true
}
