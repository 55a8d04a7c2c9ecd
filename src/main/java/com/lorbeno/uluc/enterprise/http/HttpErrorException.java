/*
 * Turns any request failure into a user-facing message, and carries a backend error code with its
 * message. handErrorMessage tests the throwable against known types in a fixed order. It prefers
 * messages from the app's own exceptions and from the JSON body of an HTTP error answer. Otherwise
 * it picks text by HTTP status or network failure type, and finally unwraps the cause.
 */
package com.lorbeno.uluc.enterprise.http;

import com.lorbeno.uluc.enterprise.ResponseException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;

import javax.net.ssl.SSLException;

import okhttp3.ResponseBody;
import retrofit2.HttpException;

/**
 * A failed backend call, and the text shown to the user for any failure of a request.
 */
public class HttpErrorException extends Exception {

    private final int code;

    public HttpErrorException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * A readable message for the throwable an Rx onError (or a callback call) received.
     */
    public static String handErrorMessage(Throwable e) {
        // A null throwable gets the generic unknown-error text instead of throwing.
        if (e == null) {
            return "未知错误";
        }
        if (e instanceof HttpErrorException) {
            return e.getMessage();
        }
        if (e instanceof ResponseException) {
            String msg = ((ResponseException) e).getMsg();
            // A null or empty msg falls back to text built from the code, e.g. code 1002 gives
            // text ending in "(1002)".
            return msg == null || msg.isEmpty() ? "请求失败(" + ((ResponseException) e).getCode() + ")" : msg;
        }
        if (e instanceof HttpException) {
            HttpException http = (HttpException) e;
            // A message in the error body wins over any status-based text, so a 401 whose body
            // holds "message":"token expired" reads "token expired(401)".
            String serverMessage = serverMessage(http);
            if (serverMessage != null) {
                return serverMessage;
            }
            int status = http.code();
            if (status == 401 || status == 403) {
                return "登录已失效，请重新登录(" + status + ")";
            }
            if (status == 404) {
                return "请求的地址不存在(404)";
            }
            // Covers every 5xx status; others such as 400 or 429 get the generic network text with
            // the status attached.
            if (status >= 500) {
                return "服务器错误(" + status + ")";
            }
            return "网络错误(" + status + ")";
        }
        // SocketTimeoutException is an InterruptedIOException, so this check must stay above the
        // interruption branch or timeouts would get that message.
        if (e instanceof SocketTimeoutException) {
            return "网络连接超时，请稍后重试";
        }
        if (e instanceof ConnectException || e instanceof UnknownHostException
                || e instanceof NoRouteToHostException) {
            return "无法连接服务器，请检查网络";
        }
        if (e instanceof SSLException) {
            return "安全连接失败";
        }
        if (e instanceof SocketException || e instanceof InterruptedIOException) {
            return "网络连接中断，请稍后重试";
        }
        if (e instanceof JSONException || e instanceof ParseException
                || e instanceof com.google.gson.JsonParseException
                || e instanceof com.alibaba.fastjson.JSONException) {
            return "数据解析错误";
        }
        // Unwrapping lets a known cause inside an unknown wrapper get its specific text; the
        // identity check keeps a self-referencing cause from recursing forever.
        if (e.getCause() != null && e.getCause() != e) {
            return handErrorMessage(e.getCause());
        }
        String msg = e.getMessage();
        return msg == null || msg.isEmpty() ? "未知错误：" + e.getClass().getSimpleName() : msg;
    }

    /** The envelope's message in an HTTP error answer, if it carries one. */
    private static String serverMessage(HttpException http) {
        try {
            if (http.response() == null) {
                return null;
            }
            ResponseBody body = http.response().errorBody();
            if (body == null) {
                return null;
            }
            // body.string() consumes the one-shot body, so the error body cannot be read again
            // after this.
            JSONObject envelope = new JSONObject(body.string());
            // "description" is used only when "message" is absent or null; a present but empty
            // "message" yields null.
            String msg = envelope.optString("message", envelope.optString("description"));
            return msg.isEmpty() ? null : msg + "(" + http.code() + ")";
        } catch (Exception ignored) {
            return null;
        }
    }
}
