package com.obrilio.baby.common.http;

/**
 * Unchecked, so that the converter can rethrow it from convert() and Retrofit hands it to
 * onFailure.
 */
public class ApiException extends RuntimeException {

    private final int errCode;

    public ApiException(int code, String msg) {
        super(msg);
        this.errCode = code;
    }

    public int getErrCode() {
        return errCode;
    }

    /** 服务端返回的 code 不是 200 */
    public static class ResultException extends ApiException {
        public ResultException(int code, String msg) {
            super(code, msg);
        }
    }

    /** 请求失败或返回内容为空 */
    public static class ResponseException extends ApiException {
        public ResponseException(String msg) {
            super(-1, msg);
        }
    }
}
