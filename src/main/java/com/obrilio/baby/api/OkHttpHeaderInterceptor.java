package com.obrilio.baby.api;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the login token as the "token" header when there is one.
 */
public class OkHttpHeaderInterceptor implements Interceptor {

    public static String token;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (token != null && token.length() > 0) {
            request = request.newBuilder().header("token", token).build();
        }
        return chain.proceed(request);
    }
}
