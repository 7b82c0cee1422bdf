/*
 * Adapts Retrofit's callback into overridable hooks: only a non-cancelled response with a
 * successful status and non-null body reaches onSuccess. Anything else is rerouted through
 * onFailure as a ResponseException, so transport errors and bad responses share one failure path.
 * That path ends in onFail(Call, Throwable), which reduces the error to a message for
 * onFail(String).
 */
package com.obrilio.baby.common.http;

import android.text.TextUtils;

import com.obrilio.baby.MyApplication;
import com.obrilio.baby.common.utils.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiCallBack<T> implements Callback<T>{


    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        if (call.isCanceled()){
            Logger.e("ApiCallBack", ""+ call.request().url().toString() + " is isCanceled");
            return;
        }

        if (response != null && response.body() != null && response.isSuccessful())
            onSuccess(call, response);
        else
            onFailure(call, new ApiException.ResponseException("response body is null or response no successful"));

    }

    @Override
    public final void onFailure(Call<T> call, Throwable t) {
        if(t!=null){
            // A ResultException with code 10000 triggers the application's loginTokenTimeOut, and
            // then the usual failure handling still runs.
            if(t instanceof ApiException.ResultException && ((ApiException.ResultException) t).getErrCode()==10000){
                //代表token过期，服务端拒绝了
                MyApplication.getApplication().loginTokenTimeOut();
            }
        }

        Logger.e("ApiCallBack", "onFailure call=" + call.request().toString() + " t=" + t.toString());
        if (call.isCanceled()){
            Logger.e("ApiCallBack", ""+ call.request().url().toString() + " is isCanceled");
            return;
        }
        onFail(call, t);
    }


    public void onSuccess(Call<T> call, Response<T> response) {

    }

    public void onFail(String errorMessage) {


    }


    public void onFail(Call<T> call, Throwable t) {
        String msg = t.getMessage() == null ? "" : t.getMessage();
        // Only a ResultException keeps its own message; any other throwable gets a fixed
        // network-failure text, and an empty message falls back to another fixed text.
        if (!(t instanceof ApiException.ResultException))
            msg = "网络请求失败";

        if (TextUtils.isEmpty(msg))
            msg = "获取任务列表异常";
        onFail(msg);
    }

}
