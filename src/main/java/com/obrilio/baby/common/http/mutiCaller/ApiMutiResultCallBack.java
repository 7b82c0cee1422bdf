/*
 * Receives ApiMutiCaller's outcome: all calls with responses in matching order, or the calls with
 * an error.
 */
package com.obrilio.baby.common.http.mutiCaller;

import retrofit2.Call;
import retrofit2.Response;

public interface ApiMutiResultCallBack {

    /**
     * 所有请求成功后结果回调
     */
    void onSuccess(Call[] calls, Response[] responses);

    /**
     * 请求不成功
     */
    void onFailed(Call[] calls, Throwable t);

}
