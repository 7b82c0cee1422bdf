/*
 * GET helpers over one lazily created OkHttpClient with default settings. The one-argument
 * getString blocks the calling thread and returns the body text, while the overload enqueues the
 * call and reports through the callback on OkHttp's dispatcher threads.
 */
package com.obrilio.baby.api;

import java.io.IOException;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp请求
 *
 * */
public class OkHttpRequestor {
    private static OkHttpClient sClient = null;

    /**
     * Builds the shared client on first use and hands back the same instance afterwards.
     */
    private static OkHttpClient createClient() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder().build();
        }
        return sClient;
    }

    /**
     * GET请求，返回字符串
     * @param url
     * @return
     * @throws IOException
     */
    public static String getString(String url) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .build();
        Response response = createClient().newCall(request).execute();
        return response.body().string();
    }

    /**
     * GET请求，返回字符串（异步）
     * @param url
     * @param listener
     */
    public static void getString(String url, Callback listener) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        createClient().newCall(request).enqueue(listener);
    }
}
