/*
 * Builds one shared Retrofit instance on the first call to getClient and returns that same
 * instance on every later call. The method is synchronized, so threads making the first call at
 * the same moment cannot each build one. The instance converts bodies with a lenient Gson and
 * sends requests through an OkHttp client whose connect, write and read timeouts are each 300
 * seconds.
 */
package com.example.what.NetworkRelatedClass;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitApiClient {

    private static final String BASE_URL = "https://what-api.example/demo/what/webadmin/";
    private static Retrofit retrofit = null;
    /**
     * Lenient mode lets Gson accept slightly malformed JSON that strict parsing would reject.
     */
    private static Gson gson = new GsonBuilder()
            .setLenient()
            .create();

    private RetrofitApiClient() {
    }

    public static synchronized Retrofit getClient() {
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(300, TimeUnit.SECONDS)
                    .writeTimeout(300, TimeUnit.SECONDS)
                    .readTimeout(300, TimeUnit.SECONDS).build();
            // Relative endpoint paths resolve against BASE_URL, and Retrofit expects a base URL
            // like this one to end in a slash.
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(client)
                    .build();
        }
        return retrofit;
    }
}
