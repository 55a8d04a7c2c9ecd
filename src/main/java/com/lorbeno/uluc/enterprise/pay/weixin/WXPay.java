package com.lorbeno.uluc.enterprise.pay.weixin;

import android.content.Context;
import android.text.TextUtils;

import com.lorbeno.uluc.enterprise.utils.Log;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat pay: turns the order's pay parameters into a PayReq and hands it to the WeChat app
 * through the SDK. The outcome comes from WeChat, not from here; this class only reports what
 * stops the request from being sent (NO_OR_LOW_WX, ERROR_PAY_PARAM, ERROR_PAY).
 */
public class WXPay {

    /** WeChat is not installed or too old for payment. */
    public static final int NO_OR_LOW_WX = 1;
    /** The pay parameters are missing or incomplete. */
    public static final int ERROR_PAY_PARAM = 2;
    /** The SDK refused to send the request. */
    public static final int ERROR_PAY = 3;

    private static final String TAG = "WXPay";

    private static WXPay mWXPay;

    private final IWXAPI mWXApi;
    private final String appId;
    private WXPayResultCallBack mCallback;

    /**
     * The caller's view of one payment.
     */
    public interface WXPayResultCallBack {
        void onSuccess();

        void onError(int error_code);

        void onCancel();
    }

    private WXPay(Context context, String appId) {
        this.appId = appId;
        mWXApi = WXAPIFactory.createWXAPI(context, null);
        mWXApi.registerApp(appId);
    }

    /**
     * Creates the shared instance for this app id (again when the id changed).
     */
    public static synchronized void init(Context context, String appId) {
        if (mWXPay == null || !TextUtils.equals(mWXPay.appId, appId)) {
            mWXPay = new WXPay(context.getApplicationContext(), appId);
        }
    }

    public static WXPay getInstance() {
        return mWXPay;
    }

    /**
     * pay_param is the wechatPay reply (its "data" object is used when present) or the bare
     * parameters: appid, partnerid, prepayid, noncestr, timestamp, package, sign.
     */
    public void doPay(String pay_param, WXPayResultCallBack callback) {
        mCallback = callback;
        if (!mWXApi.isWXAppInstalled() || mWXApi.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT) {
            fail(NO_OR_LOW_WX);
            return;
        }
        JSONObject param;
        try {
            param = new JSONObject(pay_param);
            JSONObject data = param.optJSONObject("data");
            if (data != null) {
                param = data;
            }
        } catch (JSONException | NullPointerException e) {
            Log.e(TAG, "pay param is not JSON: " + pay_param);
            fail(ERROR_PAY_PARAM);
            return;
        }
        PayReq req = new PayReq();
        req.appId = text(param, "appid", "appId");
        if (TextUtils.isEmpty(req.appId)) {
            req.appId = appId;
        }
        req.partnerId = text(param, "partnerid", "partnerId");
        req.prepayId = text(param, "prepayid", "prepayId");
        req.nonceStr = text(param, "noncestr", "nonceStr");
        req.timeStamp = text(param, "timestamp", "timeStamp");
        req.packageValue = text(param, "package", "packageValue");
        req.sign = text(param, "sign", "paySign");
        if (TextUtils.isEmpty(req.partnerId) || TextUtils.isEmpty(req.prepayId)
                || TextUtils.isEmpty(req.nonceStr) || TextUtils.isEmpty(req.timeStamp)
                || TextUtils.isEmpty(req.packageValue) || TextUtils.isEmpty(req.sign)) {
            fail(ERROR_PAY_PARAM);
            return;
        }
        if (!mWXApi.sendReq(req)) {
            fail(ERROR_PAY);
        }
    }

    private void fail(int code) {
        if (mCallback != null) {
            mCallback.onError(code);
            mCallback = null;
        }
    }

    private static String text(JSONObject json, String... keys) {
        for (String key : keys) {
            String value = json.optString(key, "");
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return "";
    }
}
