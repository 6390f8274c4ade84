/*
 * Gson fills the fields by the keys in @SerializedName. SimpleCallback and HttpUtils.compose read
 * only isSuccess, getRetCode, getData and getToast. A reply with no retcode key leaves retCode at
 * 0 and so counts as a success.
 */
package com.landaRen.support.http;

import com.google.gson.annotations.SerializedName;

/**
 * The server's reply envelope: {@code {"retcode": 0, "message": "OK", "data": {...}}}.
 * retcode 0 is success; any other code is an error described by message (see
 * {@link APIException} for the codes).
 */
public class BaseResponse<T> {
    @SerializedName("retcode")
    private int retCode;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private T data;

    public int getRetCode() {
        return retCode;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return retCode == 0;
    }

    /** The server's message, the text shown to the user when the call failed. */
    public String getToast() {
        return message;
    }
}
