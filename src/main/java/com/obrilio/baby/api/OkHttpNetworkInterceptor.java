/*
 * OkHttp interceptor that logs each call on both sides of chain.proceed. The outgoing entry holds
 * the URL, connection, a sequence number, the form's reqid and all form fields, and the headers.
 * The incoming entry repeats the sequence and reqid, then adds the body, the elapsed time and the
 * headers. The static counter keeps sequence numbers distinct across threads, so the two entries
 * of one call can be paired. The response is passed back as received.
 */
package com.obrilio.baby.api;

import com.obrilio.baby.common.utils.Logger;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * OkHttpClient 拦截器（用于日志打印）
 */
public class OkHttpNetworkInterceptor implements Interceptor {
    private final static String TAG = "OkHttpNetworkInterceptor";

    /**
     * Static and atomic, so concurrent calls through any client draw distinct, increasing numbers
     * starting at 0.
     */
    private static final AtomicLong sRequestId = new AtomicLong();

    @Override
    public Response intercept(Chain chain) throws IOException {
        String reqSequence = String.valueOf(sRequestId.getAndIncrement());
        Request request = chain.request();
        String[] params = getRequestParams(request);

        // nanoTime measures elapsed time rather than wall time; the difference divided by 1e6 is
        // milliseconds, e.g. 152,300,000 ns logs as 152.3 ms.
        long requestTime = System.nanoTime();
        Logger.d(TAG, String.format("-->>>>>>Sending request %s on %s %nSequence: %s %nReqId: %s %nParams: %s %n%s%s%n",
                request.url(), chain.connection(), reqSequence, params[0], params[1],
                request.headers(), ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>"));
        Response response = chain.proceed(request);

        long responseTime = System.nanoTime();
        // 获得返回的缓存Body 用于输出Body日志
        ResponseBody responseBody = response.peekBody(1024 * 1024 * 2);
        // peekBody buffers up to 2 MiB (1024*1024*2 bytes) separately, so calling string() here
        // leaves the returned response's own body unread; text beyond that limit is cut from the
        // log.
        Logger.d(TAG, String.format("<<<<<<--Received response for %s %nSequence: %s %nReqId: %s %nBody: %s %nDuration: %.1f ms %n%s%s%n",
                response.request().url(), reqSequence, params[0], new String(responseBody.string().getBytes(), "UTF-8"),
                (responseTime - requestTime) / 1e6d, response.headers(),"<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<"));

        return response;
    }

    /**
     * Returns two slots: [0] is the value of the first reqid field and [1] is every field joined
     * as name=value with &, e.g. a=1, reqid=7 gives {"7", "a=1&reqid=7"}. Both stay null for
     * non-POST requests, bodies that are not non-empty forms, or any exception, and are then
     * logged as null.
     */
    private String[] getRequestParams(Request request) {
        String[] params = new String[2];
        try {
            String method =  request.method();
            if (!"POST".equals(method)) {
                return params;
            }

            RequestBody body = request.body();
            if (body == null ||
                !(body instanceof FormBody)) {
                return params;
            }

            FormBody formBody = (FormBody) body;
            int len = formBody.size();
            if (len <= 0) {
                return params;
            }

            StringBuilder sb = new StringBuilder();
            String name, value;
            boolean reqId = false;
            for (int i = 0; i < len; i ++) {
                name = formBody.name(i);
                value = formBody.value(i);
                if (!reqId && "reqid".equals(name)) {
                    params[0] = value;
                    reqId = true;
                }
                sb.append(name).append("=").append(value);
                if (i < len - 1) {
                    sb.append("&");
                }
            }
            params[1] = sb.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return params;
    }
}
