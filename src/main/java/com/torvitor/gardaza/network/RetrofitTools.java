/*
 * Builds Retrofit instances wired with RxJava2 call adapters, a scalars-then-Gson converter chain
 * and the shared OkHttp client, and turns them into API proxies.
 */
package com.torvitor.gardaza.network;

import com.torvitor.utils.JsonTools;
import com.torvitor.utils.OkHttpTools;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitTools {
    private static Map<String, Retrofit> retrofitMap = new HashMap<>(5);

    /**
     * 获取retrofit，先查找base url对应的retrofit，没有时新建一个。
     * @param baseUrl （比如ApiService就用baseUrl）
     * @return 可使用Retrofit的create产生各个API接口。
     */
    public static Retrofit getRetrofit(String baseUrl) {
        // On a miss a fresh instance is built and returned.
        Retrofit retrofit = retrofitMap.get(baseUrl);
        if (retrofit == null) {
            retrofit = createRetrofit(baseUrl);
        }
        return retrofit;
    }

    private static Retrofit createRetrofit(String baseUrl)
    {
        GsonConverterFactory factory = GsonConverterFactory.create(JsonTools.getGson());
        // Scalars is registered before Gson, and Retrofit uses the first converter that accepts a
        // type, so String and primitive bodies are handled raw and every other type goes through
        // the shared Gson.
        return new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(factory)
                .client(OkHttpTools.getInstance())
                .baseUrl(baseUrl)
                .build();
    }

    public static void init(String testBaseUrl) {

    }

    /**
     * 生成API接口文件，base url取自NetEnv中的注册。
     */
    public static <T> T createApi(Class<T> retrofitService) {
        // Builds a new Retrofit on each call from the URL registered in NetEnv, without going
        // through getRetrofit.
        return createRetrofit(NetEnv.baseUrl(retrofitService)).create(retrofitService);
    }

    /**
     * 使用指定的base url生成API接口文件。
     */
    public static <T> T createApi(String baseUrl, Class<T> retrofitService) {
        return getRetrofit(baseUrl).create(retrofitService);
    }

}
