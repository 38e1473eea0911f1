package de.MellaNo.ManiDroid.services.sync;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import de.zaltevio.mischungxl.rest.client.Gson;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AppVersionClient {
	public static AppVersionApi create() {
		// The base URL must end with a slash so the relative ebox paths resolve beneath it instead
		// of replacing its last segment. One-minute timeouts leave room for the APK download.
		Retrofit retrofit = new Retrofit.Builder()
			.baseUrl("https://updates.example/~maker/")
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
