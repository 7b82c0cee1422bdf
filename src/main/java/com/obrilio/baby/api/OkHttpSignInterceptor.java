/*
 * OkHttp interceptor that passes a request's parameters to ApiConstants.ApiParamHelper.singParams
 * and rewrites the request with the returned map before sending it on. Form bodies are rebuilt as
 * a new POST form. Other non-multipart bodies keep their body and get a rebuilt URL query.
 * Requests with no body or a multipart body go through untouched. Any exception along the way is
 * logged and rethrown wrapped in an IOException, the only checked type intercept may throw.
 */
package com.obrilio.baby.api;

import com.obrilio.baby.common.utils.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpSignInterceptor implements Interceptor {
    private final static String TAG = "OkHttpSignInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        try {
            // 发起请求
            Request originalRequest = chain.request();
            final RequestBody body = originalRequest.body();

            if (body == null) {
                return chain.proceed(originalRequest);
            }
            // A helper's replacement request is used only when it is non-null; otherwise the
            // original is sent.
            if (body instanceof FormBody) {
                FormBody formBody = (FormBody) body;
                Request newRequest = buildPostRequest(originalRequest, formBody);
                if (newRequest != null) {
                    originalRequest = newRequest;
                }
            } else if (!(body instanceof MultipartBody)) {
                // 上传图片（MultipartBody）不做签名
                Request newRequest = buildGetRequest(originalRequest);
                if(newRequest != null){
                    originalRequest = newRequest;
                }
            }
            return chain.proceed(originalRequest);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "error in client interceptor:" + e.getMessage());
            throw new IOException(e);
        }
    }

    private Request buildGetRequest(Request originalRequest){
        HttpUrl originalUrl = originalRequest.url();
        // 获取URL的参数
        Set<String> paramsSet = originalUrl.queryParameterNames();
        // queryParameterNames gives distinct names, and queryParameter returns the first value for
        // a name, so ?a=1&a=2 puts only a=1 in the map.
        if (paramsSet == null) {
            return null;
        }

        Map<String, String> params = new HashMap<>();
        for (String parName : paramsSet) {
            params.put(parName, originalUrl.queryParameter(parName));
        }
        // 参数签名
        Map<String, Object> mergeParams = ApiConstants.ApiParamHelper.singParams(params);
        // The builder starts from the original URL, so its existing query is kept and each entry
        // of the signed map is appended after it.
        HttpUrl.Builder urlBuilder = originalUrl.newBuilder();
        Set<String> keys = mergeParams.keySet();
        if (keys != null) {
            for (String key : keys) {
                urlBuilder.addQueryParameter(key, String.valueOf(mergeParams.get(key)));
            }
        }
        HttpUrl newUrl = urlBuilder.build();
        return originalRequest.newBuilder().url(newUrl).build();
    }

    private Request buildPostRequest(Request originalRequest, FormBody formBody) {
        FormBody.Builder builder = new FormBody.Builder();
        // 获取Post请求的参数
        Map<String, String> params = new HashMap<>();
        // The HashMap keeps the last value of a repeated field name, and the rebuilt form lists
        // fields in the signed map's key order, not the original order.
        for (int i = 0; i < formBody.size(); ++i) {
            params.put(formBody.name(i), formBody.value(i));
        }
        // 参数签名
        Map<String, Object> mergeParams = ApiConstants.ApiParamHelper.singParams(params);
        Set<String> newKeys = mergeParams.keySet();
        if (newKeys != null) {
            for (String key : newKeys) {
                builder.add(key, String.valueOf(mergeParams.get(key)));
            }
        }

        // post() replaces the body and sets the method to POST, while the URL and headers carry
        // over from the original request.
        return originalRequest.newBuilder().post(builder.build()).build();
    }
}
