/*
 * Retrofit converter factory that hands every response type a GsonResponseBodyConverter sharing
 * one lenient Gson. Instances are only made through create.
 */
package com.obrilio.baby.common.http;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Parses every reply with the tolerant Gson through GsonResponseBodyConverter.
 */
public class ResponseConverterFactory extends Converter.Factory {

    private final Gson gson;

    private ResponseConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static ResponseConverterFactory create() {
        return new ResponseConverterFactory(ToleranceDeserializerFactory.create());
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // A converter is returned for any type, so Retrofit never asks factories registered after
        // this one about response bodies.
        return new GsonResponseBodyConverter<>(gson, type);
    }
}
