/*
 * Starts several Retrofit calls in parallel, using itself as the shared callback, and reports
 * their combined outcome to an ApiMutiResultCallBack. Each successful response is stored under its
 * request's hash code. When the map holds as many entries as there are calls, the responses are
 * put back in the order of the calls array and delivered together. A failure reports onFailed,
 * except for the cancellation error, and cancels every call.
 */
package com.obrilio.baby.common.http.mutiCaller;

import com.obrilio.baby.common.http.ApiCallBack;
import com.obrilio.baby.common.http.ApiException;
import com.obrilio.baby.common.utils.Logger;

import java.io.IOException;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 并发请求
 */
public class ApiMutiCaller extends ApiCallBack {

    private ApiMutiResultCallBack callBack;
    private Call[] calls;
    private HashMap<Integer, Response> responsesMap = new HashMap<>();

    /**
     * 需要并发请求的call集合
     */
    public ApiMutiCaller(Call[] calls, ApiMutiResultCallBack callBack) {
        this.callBack = callBack;
        this.calls = calls;
    }

    /**
     * 停止所有请求
     */
    public void cancel() {
        if(calls!=null && calls.length>0){
            for (Call call : calls)
                call.cancel();
        }
    }

    /**
     * 请求入口
     */
    public void call(){
        if(calls!=null && calls.length>0){
            for (Call call : calls)
                call.enqueue(this);
        }
    }

    @Override
    public void onSuccess(Call call, Response response) {
        if (call.request() == null){
            onFail(null, new ApiException(-1, "Call request missed."));
            Logger.e("ApiMutiCaller", "Call request missed.");
            return;
        }
        // Keying by the request's hash code lets responses that arrive in any order be matched
        // back to their call in the loop below.
        responsesMap.put(call.request().hashCode(), response);
        if (responsesMap.size() == calls.length) {
            if (callBack != null) {
                Response[] responses = new Response[calls.length];
                for (int i=0; i<calls.length; i++)
                    responses[i] = responsesMap.get(calls[i].request().hashCode());
                callBack.onSuccess(calls, responses);
            }
        }
    }

    @Override
    public void onFail(Call call, Throwable t) {
        // Calls that are already cancelled are stopped in ApiCallBack before this point, and the
        // message check also skips an IOException carrying the cancellation text.
        if (callBack != null){
            //忽略主动停止事件
            if (!(t instanceof IOException) || t.getMessage() == null || !(t.getMessage().equalsIgnoreCase("java.io.IOException: Canceled")))
                callBack.onFailed(calls, t);
        }
        // Cancelling the remaining calls makes their later callbacks end early in ApiCallBack, so
        // none of them reach onSuccess.
        cancel();
    }

}
