package com.obrilio.baby.model;

/**
 * Error reply of the server: {"code":..,"msg":".."}.
 */
public class Error extends BaseModel {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
