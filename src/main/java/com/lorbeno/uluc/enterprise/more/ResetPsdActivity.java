/*
 * Resets the password with an SMS code. The user enters a phone number, with a country code picked
 * in CountryCodeChooseActivity, requests an OTP, then submits the number, the code and a new
 * password. Both requests are RxJava observables that run on the io scheduler, deliver on the main
 * thread, are bound to the lifecycle, and hand their Disposable to addDisposable. The reset counts
 * as done only when the JSON body has code 100000, and then the screen closes; otherwise the
 * server's message is shown.
 */
package com.lorbeno.uluc.enterprise.more;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.baseui.widget.EditViewPlus;
import com.lorbeno.uluc.enterprise.baseui.widget.OTPButton;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.HttpErrorException;
import com.lorbeno.uluc.enterprise.login.CountryCodeChooseActivity;
import com.lorbeno.uluc.enterprise.utils.Log;
import com.lorbeno.uluc.enterprise.utils.NetUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class ResetPsdActivity extends BaseActivity implements View.OnClickListener {
    private Button btVerify;
    private EditText etOtp;
    private EditText passwordEt;
    private OTPButton btRequest;
    /**
     * Phone input with a country-code prefix; its code is updated from the picker result and
     * decides the OTP type.
     */
    private EditViewPlus etInput;

    @Override
    public void initView(Bundle savedInstanceState) {
        btVerify = bind(R.id.btVerify);
        etOtp = bind(R.id.etOTP);
        btRequest = bind(R.id.btRequest);
        etInput = bind(R.id.customEt);
        etInput.setHint(getString(R.string.hint_mobile));
        etInput.setCodeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ResetPsdActivity.this, CountryCodeChooseActivity.class);
                // The picker result arrives in onActivityResult, which reads the
                // "country_code_result" extra.
                startActivityForResult(intent, 16);
            }
        });

        passwordEt = bind(R.id.etPassword);

        initListener(this, R.id.btRequest, R.id.btVerify, R.id.left_back);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, requestCode + "  " + resultCode);

        // Any returned Intent is taken as a country-code result, whatever the request or result
        // code. A picker that returns no data leaves the code unchanged.
        if (data != null) {
            etInput.setCountryCode(data.getStringExtra("country_code_result"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btRequest:
                // Both checks run before the button starts its countdown, so a missing network or
                // an empty number neither sends a request nor starts the timer.
                if (!NetUtil.isNetworkAvailable(this)) {
                    showToast(getString(R.string.check_network));
                    return;
                }

                if (TextUtils.isEmpty(etInput.getText())) {
                    showToast("请先输入手机号");
                    return;
                }

                // otpRequest runs from the button's callback. The type it passes is not used,
                // because the OTP type is derived from the country code.
                btRequest.click(new OTPButton.OnRequestTypeListener() {
                    @Override
                    public void clickType(String type) {
                        otpRequest(etInput.getText().toString());
                    }
                });
                break;
            case R.id.btVerify:
                // The three fields are sent as typed, with no client-side check for empty values.
                resetPwd(etInput.getText().toString(), etOtp.getText().toString(), passwordEt.getText().toString());

                break;
            case R.id.left_back:
                finish();
                break;
            default:
                break;
        }
    }

    public void otpRequest(String str) {
        String countryCode = etInput.getCountryCode();
        // "86" maps to RESET_PWD, and every other code to RESET_PWD_FOREIGN, e.g. "44" gives
        // RESET_PWD_FOREIGN.
        String otpType = "86".equals(countryCode) ? "RESET_PWD" : "RESET_PWD_FOREIGN";
        // throttleFirst passes the first response and drops any other that comes within 3 seconds
        // of it.
        ApiManager.getInstance().request_otp(str, otpType, countryCode)
                .throttleFirst(3, TimeUnit.SECONDS)
                .compose(this.<ResponseBody>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onComplete() {
                        Log.i("otpRequest", "onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i("otpRequest", "onError");
                        // The countdown is cancelled on failure so the user can request a new code
                        // at once. On success only a toast is shown and the body is not read.
                        btRequest.cancelCountDown();
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        Log.i(TAG, "otpRequest onNext");
                        showToast("发送成功");

                    }
                });
    }

    private void resetPwd(String phoneNumber, String otp, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("phoneNumber", phoneNumber);
        params.put("otp", otp);
        params.put("newPwd", password);

        // throttleFirst here drops any emission within 2 seconds of the first; the order puts it
        // after the lifecycle binding but before the switch to the main thread.
        ApiManager.getInstance().resetPwd(params)
                .subscribeOn(Schedulers.io())
                .compose(this.<ResponseBody>bindToLifecycle())
                .throttleFirst(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onComplete() {
                        Log.i(TAG, "修改密码成功");
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport and HTTP failures land here: the handled message is logged and
                        // a generic failure toast is shown.
                        String msg = HttpErrorException.handErrorMessage(e);
                        Log.e(TAG, msg);
                        showToast("修改密码失败");
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        Log.i(TAG);

                        String resultStr = "";

                        try {
                            // The body can be read only once, so it is kept in resultStr for both
                            // parsing and the log below.
                            resultStr = responseBody.string();

                            JSONObject jsonObject = new JSONObject(resultStr);

                            int resultCode = jsonObject.optInt("code");

                            // Only 100000 counts as success. For any other code, the server's
                            // "message" is shown and the screen stays open so the user can retry.
                            if (100000 == resultCode) {
                                showToast("修改成功");
                                finish();
                            } else {
                                String message = jsonObject.optString("message");
                                showToast(message);
                            }

                        } catch (Exception e) {
                        }

                        Log.i(TAG, "get file result:" + resultStr);
                    }

                });
    }

    @Override
    protected void setTopBar() {
        // Unlike RecoverySettingActivity, the back arrow is not set here; initView registers it
        // through initListener.
        super.setTopBar();
        ((TextView) bind(R.id.titleCenter)).setText(R.string.reset_password);
        bind(R.id.titleRight).setVisibility(View.GONE);
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_reset_psd;
    }
}
