package ru.drarinia.monitor.web;

import android.support.annotation.NonNull;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiFactory {
    private static final int TIMEOUT = 60;

    private static final int CONNECT_TIMEOUT = 15;
    private static final int WRITE_TIMEOUT = TIMEOUT;

    private static final OkHttpClient CLIENT = new OkHttpClient();

    @NonNull
    public static MonitorApi getApi() {
        return getDachaApi()
                .create(MonitorApi.class);
    }

    @NonNull
    private static Retrofit getDachaApi() {
        OkHttpClient okHttpClient = new OkHttpClient
                .Builder()
                .readTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .build();

        return new Retrofit.Builder()
                .baseUrl(MonitorApi.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
    }
}
