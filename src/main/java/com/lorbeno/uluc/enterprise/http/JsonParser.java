/*
 * Offers a single static entry point that takes a company-detail JSON object.
 */
package com.lorbeno.uluc.enterprise.http;

import org.json.JSONObject;

public class JsonParser {

    public static void parseCompanyDetail(JSONObject data) {
    }
}
