/*
 * Declares an empty public class with no fields or methods.
 */
package com.lorbeno.uluc.enterprise;

public class DataBindingInfo {
}
