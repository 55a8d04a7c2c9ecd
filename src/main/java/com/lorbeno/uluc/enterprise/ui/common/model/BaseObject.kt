/*
 * Holds the integer share type each subclass passes to its constructor.
 */
package com.lorbeno.uluc.enterprise.ui.common.model

open class BaseObject(@ShareType val shareType: Int)
