/*
 * Builds Retrofit instances and creates service proxies from them. Every instance uses the Gson
 * from JsonTools, an RxJava2 call adapter and the OkHttpTools client. createApi(Class) gets its
 * base URL from NetEnv and builds a new Retrofit on each call, while createApi(String, Class) goes
 * through getRetrofit, which checks retrofitMap first.
 */
package com.torvitor.pinscomponentremoteprogram.network;

import com.torvitor.base_common.utils.JsonTools;
import com.torvitor.base_net.network.utils.OkHttpTools;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RemoteRetrofitTools {

    /**
     * Keyed by base URL string; getRetrofit reads it.
     */
    private static Map<String, Retrofit> retrofitMap = new HashMap<>(5);

    /**
     * Returns the retrofitMap entry for baseUrl when one exists; on a miss it builds a new
     * instance with createRetrofit.
     */
    public static Retrofit getRetrofit(String baseUrl) {
        Retrofit retrofit = retrofitMap.get(baseUrl);
        if (retrofit == null) {
            retrofit = createRetrofit(baseUrl);
        }
        return retrofit;
    }

    /**
     * Instances differ only in base URL; the converter, call adapter and client are set up the
     * same way each time.
     */
    private static Retrofit createRetrofit(String baseUrl) {
        GsonConverterFactory factory = GsonConverterFactory.create(JsonTools.getGson());
        return new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(factory)
                .client(OkHttpTools.getInstance())
                .baseUrl(baseUrl)
                .build();
    }

    /**
     * 根据service及其对应的url创建实例
     *
     * @param apiService 可以为RemoteApiServe/RemotePinsDevApiService等
     * @param <T>
     * @return apiService的实例
     */
    public static <T> T createApi(Class<T> apiService) {
        return createRetrofit(NetEnv.baseUrl(apiService)).
                create(apiService);
    }

    /**
     * 根据指定的baseUrl创建service实例
     */
    public static <T> T createApi(String baseUrl, Class<T> apiService) {
        return getRetrofit(baseUrl).create(apiService);
    }
}
