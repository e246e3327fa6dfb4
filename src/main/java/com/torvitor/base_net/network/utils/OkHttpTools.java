package com.torvitor.base_net.network.utils;

import com.torvitor.base_net.network.HeaderInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * The one OkHttpClient that the Retrofit services share. Each request goes through the header
 * interceptor last given to init; an HTTP 401 answer is passed to the OkHttpListener. A client
 * from getBound keeps the interceptor given before it was made (a service that installs its own
 * headers keeps them when another installs others).
 */
public class OkHttpTools {
    private static OkHttpClient client;
    private static HeaderInterceptor headerInterceptor;
    private static OkHttpListener okHttpListener;

    public static void init(HeaderInterceptor interceptor) {
        headerInterceptor = interceptor;
    }

    public static void setOkHttpListener(OkHttpListener listener) {
        okHttpListener = listener;
    }

    public static synchronized OkHttpClient getInstance() {
        if (client == null) {
            client = build(null);
        }
        return client;
    }

    public static OkHttpClient getBound() {
        return build(headerInterceptor);
    }

    private static OkHttpClient build(HeaderInterceptor bound) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);
        builder.addInterceptor(chain -> {
            HeaderInterceptor interceptor = bound != null ? bound : headerInterceptor;
            return interceptor == null ? chain.proceed(chain.request()) : interceptor.intercept(chain);
        });
        builder.addInterceptor(chain -> {
            Response response = chain.proceed(chain.request());
            if (response.code() == 401 && okHttpListener != null) {
                okHttpListener.onErrorCode(401);
            }
            return response;
        });
        return builder.build();
    }
}
