/*
 * BaseResponse specialised so its payload type is String.
 */
package com.lorbeno.uluc.enterprise.http.response;

public class StringResponse extends BaseResponse<String> {
}
