/*
 * Supplies a canned reply: mockTest synchronously passes the listener a ResponseData marked
 * successful, with code "100000" and an empty JSON object as data.
 */
package com.lorbeno.uluc.enterprise.http;

import org.json.JSONObject;

public class MockData {

    public static boolean mock;

    public static void mockTest(final ApiManager.RequestCallbackListenser listenser) {
        ResponseData responseData = new ResponseData();
        responseData.success = true;
        responseData.data = new JSONObject();
        responseData.code = "100000";
        listenser.callback(responseData);
    }


}
