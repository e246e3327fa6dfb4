package com.torvitor.base_net.network.utils;

import com.torvitor.base_common.utils.JsonTools;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * One Retrofit per base URL, with the JsonTools Gson, an OkHttpTools client with the headers
 * installed before it was built (its callers install their own right before) and RxJava2 calls;
 * calls typed String (the parser service's) receive their body as text.
 */
public class RetrofitTools {
    private static final Map<String, Retrofit> retrofitMap = new HashMap<>();

    /**
     * Builds the Retrofit for this base URL ahead of its first use.
     */
    public static void init(String baseUrl) {
        getRetrofit(baseUrl);
    }

    public static synchronized Retrofit getRetrofit(String baseUrl) {
        Retrofit retrofit = retrofitMap.get(baseUrl);
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(JsonTools.getGson()))
                    .client(OkHttpTools.getBound())
                    .baseUrl(baseUrl)
                    .build();
            retrofitMap.put(baseUrl, retrofit);
        }
        return retrofit;
    }

    public static <T> T createApi(String baseUrl, Class<T> apiService) {
        return getRetrofit(baseUrl).create(apiService);
    }
}
