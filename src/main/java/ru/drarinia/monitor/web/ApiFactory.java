/*
 * Builds the Retrofit implementation of MonitorApi that HistoryActivity calls. Each getApi call
 * creates a new OkHttpClient with a 15-second connect timeout and a 60-second read timeout, plus a
 * new Retrofit on MonitorApi.baseUrl with a Gson converter for JSON bodies.
 */
package ru.drarinia.monitor.web;

import android.support.annotation.NonNull;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiFactory {
    private static final int TIMEOUT = 60;

    private static final int CONNECT_TIMEOUT = 15;
    /**
     * The read timeout is TIMEOUT, 60 seconds.
     */
    private static final int READ_TIMEOUT = TIMEOUT;

    private static final OkHttpClient CLIENT = new OkHttpClient();

    @NonNull
    public static MonitorApi getApi() {
        return getRetrofit()
                .create(MonitorApi.class);
    }

    @NonNull
    private static Retrofit getRetrofit() {
        OkHttpClient okHttpClient = new OkHttpClient
                .Builder()
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .build();

        return new Retrofit.Builder()
                .baseUrl(MonitorApi.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
    }
}
