/*
 * Exercises the app's Retrofit ApiService and ApiCallBack without any screen. It asks for an SMS
 * code, tries a wrong code and then the printed one, and checks that the returned token parses
 * back to the same mobile. Each call is enqueued, and TestSupport.until runs the main looper until
 * that call's callback has written its slot in result.
 */
package com.obrilio.baby;

import com.obrilio.baby.api.RestApiAdapter;
import com.obrilio.baby.common.http.ApiCallBack;
import com.obrilio.baby.common.http.ApiResponse;
import com.obrilio.baby.common.utils.ParseToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    /** A code from the SMS gateway logs in and the token carries the mobile; a wrong code fails with the server's message. */
    @Test
    public void verifyCodeLoginGivesTokenWithMobile() throws Exception {
        TestSupport.startServer();
        final String mobile = "13900001000";
        // One slot per request: the sent marker, the wrong-code outcome, then the token or a fail
        // message; a null slot means that callback has not run yet.
        final String[] result = new String[3];
        RestApiAdapter.apiService().getVerifyCode(mobile).enqueue(new ApiCallBack<ApiResponse<String>>() {
            @Override
            public void onSuccess(Call<ApiResponse<String>> call, Response<ApiResponse<String>> response) {
                result[0] = "sent";
            }
        });
        TestSupport.until(new Callable<Boolean>() {
            public Boolean call() {
                return result[0] != null;
            }
        });
        String code = TestSupport.smsCode(mobile);
        assertNotNull(code);

        // The wrong code only has to differ from the printed one: 0000, unless 0000 was printed,
        // in which case 1111.
        String wrong = code.equals("0000") ? "1111" : "0000";
        // The logins override onFail as well as onSuccess, so a refusal writes the server's
        // message into the slot instead of leaving the wait to time out.
        RestApiAdapter.apiService().mobileLogin(mobile, wrong).enqueue(new ApiCallBack<ApiResponse<String>>() {
            @Override
            public void onSuccess(Call<ApiResponse<String>> call, Response<ApiResponse<String>> response) {
                result[1] = "token " + response.body().data;
            }

            @Override
            public void onFail(String errorMessage) {
                result[1] = errorMessage;
            }
        });
        TestSupport.until(new Callable<Boolean>() {
            public Boolean call() {
                return result[1] != null;
            }
        });
        assertEquals("验证码错误", result[1]);

        RestApiAdapter.apiService().mobileLogin(mobile, code).enqueue(new ApiCallBack<ApiResponse<String>>() {
            @Override
            public void onSuccess(Call<ApiResponse<String>> call, Response<ApiResponse<String>> response) {
                result[2] = response.body().data;
            }

            @Override
            public void onFail(String errorMessage) {
                result[2] = "fail " + errorMessage;
            }
        });
        TestSupport.until(new Callable<Boolean>() {
            public Boolean call() {
                return result[2] != null;
            }
        });
        // ParseToken reads the mobile back out of the token, so a token issued for another account
        // would fail this check.
        assertEquals(mobile, ParseToken.parseToken(result[2]).getMobile());
    }
}
