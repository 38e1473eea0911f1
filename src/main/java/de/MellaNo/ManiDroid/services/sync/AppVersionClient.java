/*
 * Builds the update-service API from a configurable base URL, an OkHttp client with one-minute
 * timeouts and logging, RxJava2 adaptation and Gson conversion.
 */
package de.MellaNo.ManiDroid.services.sync;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import de.zaltevio.mischungxl.rest.client.Gson;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AppVersionClient {
	/**
	 * System property that replaces the update server URL, for example
	 * "http://127.0.0.1:8765/" for the local stand-in. It must end with a slash as well.
	 */
	public static final String UPDATE_URL_PROPERTY = "manidroid.update.url";
	/**
	 * Fallback when the property is unset; its trailing slash lets the relative endpoint paths
	 * resolve beneath it.
	 */
	public static final String DEFAULT_UPDATE_URL = "https://updates.example/~maker/";

	public static AppVersionApi create() {
		// The property is read on each call, so changing it affects only clients created
		// afterwards; BASIC logging records request and response lines, not bodies.
		Retrofit retrofit = new Retrofit.Builder()
			.baseUrl(System.getProperty(UPDATE_URL_PROPERTY, DEFAULT_UPDATE_URL))
			.client(new OkHttpClient()
				.newBuilder()
				.addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
				.readTimeout(1, TimeUnit.MINUTES)
				.connectTimeout(1, TimeUnit.MINUTES)
				.build())
			.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
			.addConverterFactory(GsonConverterFactory.create(Gson.create()))
			.build();
		return retrofit.create(AppVersionApi.class);
	}
}
