/*
 * Marker annotation kept at runtime, applied to BaseObject's share type parameter.
 */
package com.lorbeno.uluc.enterprise.ui.common.model

@Retention(AnnotationRetention.RUNTIME)
annotation class ShareType
