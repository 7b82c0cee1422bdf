/*
 * Gson envelope for server replies: a status code that stays -1 when the JSON has none, a message,
 * and a typed data payload.
 */
package com.obrilio.baby.common.http;

import com.google.gson.annotations.SerializedName;
import com.obrilio.baby.model.BaseModel;

public class ApiResponse<T> extends BaseModel {

    @SerializedName("code")
    public int code = -1;

    @SerializedName("msg")
    public String msg;

    @SerializedName("data")
    public T data;

    public ApiResponse() {

    }

    public ApiResponse(T data) {
        this.data = data;
    }

}
