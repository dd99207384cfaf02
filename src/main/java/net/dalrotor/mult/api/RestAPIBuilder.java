package net.dalrotor.mult.api;

import android.content.Context;

import net.dalrotor.mult.Constants;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the web service's client. The base URL is Constants.BASE_URL with the slash that Retrofit
 * needs, unless the "pref" preferences point the app at another server under BASE_URL_PREF.
 */
public class RestAPIBuilder {

    public static final String BASE_URL_PREF = "baseUrl";

    public static ApiService retrofitServiceJson(Context context) {
        String baseUrl = context.getSharedPreferences("pref", Context.MODE_PRIVATE)
                .getString(BASE_URL_PREF, Constants.BASE_URL + "/");
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }
}
