/*
 * Retrofit converter that reads the whole body as a string and parses it with Gson into the target
 * type. If the result is an ApiResponse whose code isn't 200, it throws ResultException, so
 * ApiCallBack treats the reply as a failure. Any exception during conversion, including that one,
 * is logged and the exception is rethrown. Before that, the body is parsed again as an Error and
 * its message is shown as a toast on the UI thread.
 */
package com.obrilio.baby.common.http;

import android.widget.Toast;

import com.google.gson.Gson;
import com.obrilio.baby.MyApplication;
import com.obrilio.baby.base.BaseActivity;
import com.obrilio.baby.common.utils.Logger;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class GsonResponseBodyConverter<T> extends BaseActivity implements Converter<ResponseBody, T> {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private final Gson gson;
    private final Type type;

    GsonResponseBodyConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // The body can be consumed only once, so it is kept as a string for the second parse in
        // the catch block.
        String response = value.string();
        try{
            Object prodModel = gson.fromJson(response, type);
            if (prodModel instanceof ApiResponse) {
                ApiResponse r = (ApiResponse) prodModel;
                if (r.code != 200)
                    throw new ApiException.ResultException(r.code, r.msg + "");

            }
            return (T) prodModel;
        }catch (Exception e){
            Logger.d("GsonResponseBodyConverter","response>>" + response);

            final com.obrilio.baby.model.Error error = new Gson().fromJson(response, com.obrilio.baby.model.Error.class);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MyApplication.getApplication(), ""+error.getMsg(),Toast.LENGTH_SHORT).show();
                }
            });
            e.printStackTrace();
            throw e;

        }
    }

}
