/*
 * Keeps one lazily built Retrofit instance and the ApiService proxy created from it in static
 * fields shared by all callers. getInstance gives its OkHttpClient 15 s read and write timeouts, a
 * 20 s connect timeout and a header interceptor, and takes the base URL from
 * ApiConstants.ApiUrl.getBaseUrl(). reset clears both fields, so the next apiService call re-reads
 * the base URL and builds everything again.
 */
package com.obrilio.baby.api;

import android.os.Handler;
import android.os.Looper;

import com.obrilio.baby.common.http.ResponseConverterFactory;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class RestApiAdapter {

    private final static String TAG = "RestApiAdapter";

    private static Retrofit retrofit;
    private static ApiService mApiService;

    /**
     * API请求服务
     * @return
     */
    public static ApiService apiService() {
        if (mApiService == null) {
            mApiService = getInstance().create(ApiService.class);
        }
        return mApiService;
    }

    public static void reset() {
        // Both fields must be cleared together; clearing only retrofit would leave apiService
        // returning the proxy bound to the old instance.
        retrofit = null;
        mApiService = null;
    }

    public static Retrofit getInstance() {
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(new OkHttpHeaderInterceptor())
                .build();

            retrofit = new Retrofit.Builder()
                .client(client)
                .callbackExecutor(new Executor() {
                    // Callbacks run on the main thread, as on a device.
                    private final Handler handler = new Handler(Looper.getMainLooper());

                    @Override
                    public void execute(Runnable command) {
                        // Each command goes onto the main Looper's queue, so callbacks run one at
                        // a time in the order Retrofit submits them.
                        handler.post(command);
                    }
                })
                .baseUrl(ApiConstants.ApiUrl.getBaseUrl())
                .addConverterFactory(ResponseConverterFactory.create())
                .build();
        }
        return retrofit;
    }

    /**
     * 不保存Cookie的实现
     */
    static class MyCookieJar implements CookieJar {
        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {}

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            return null;
        }
    }

}
