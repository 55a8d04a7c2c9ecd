package com.lorbeno.uluc.enterprise.http.response;

/**
 * The backend's envelope {"code": 100000, "message": "...", "data": ...} as read by Gson for the
 * typed Retrofit services. Open, so fixed payload types can subclass it (StringResponse,
 * DepListResponse).
 */
public class BaseResponse<T> {

    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "BaseResponse{code=" + code + ", message='" + message + "', data=" + data + "}";
    }
}
