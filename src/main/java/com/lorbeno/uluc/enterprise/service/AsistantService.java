package com.lorbeno.uluc.enterprise.service;

import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.HttpErrorException;

import org.json.JSONObject;

import java.util.Locale;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Assistant calls of the moments feed: translates a post's text through the app server
 * (POST app/translate {text, to}, answer {code:100000, data:{text}}).
 */
public class AsistantService {

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static AsistantService instance;

    /** Result of one translation; called on a background thread. */
    public interface OnTransLateResultListener {
        /** data is the whole reply; the translated text is data.data.text. */
        void success(JSONObject data);

        void failed(String msg, int errCode);
    }

    interface TranslateApi {
        @POST("app/translate")
        Observable<ResponseBody> translate(@Body RequestBody body);
    }

    private AsistantService() {
    }

    public static synchronized AsistantService getInstance() {
        if (instance == null) {
            instance = new AsistantService();
        }
        return instance;
    }

    /**
     * Translates text into the device language.
     */
    public void translate(String text, final OnTransLateResultListener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("text", text == null ? "" : text);
            body.put("to", Locale.getDefault().getLanguage());
        } catch (Exception ignored) {
        }
        ApiManager.getInstance().getRetrofit().create(TranslateApi.class)
                .translate(RequestBody.create(JSON_TYPE, body.toString()))
                .subscribeOn(Schedulers.io())
                .subscribe(responseBody -> {
                    JSONObject reply = new JSONObject(responseBody.string());
                    int code = reply.optInt("code");
                    if (code == ApiManager.SUCCESS_CODE && reply.optJSONObject("data") != null) {
                        listener.success(reply);
                    } else {
                        listener.failed(reply.optString("message"), code);
                    }
                }, throwable -> listener.failed(HttpErrorException.handErrorMessage(throwable), -1));
    }
}
