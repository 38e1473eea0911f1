/*
 * Declares the two Retrofit calls for one release channel: its version descriptor as JSON and its
 * APK as a raw body.
 */
package de.MellaNo.ManiDroid.services.sync;

import io.reactivex.Single;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Path;

public interface AppVersionApi {
	@GET("ebox/{release}/ManiDroid.json")
	Single<AppVersionDto> getVersion(@Path("release") String release);

	@GET("ebox/{release}/ManiDroid.apk")
	Single<ResponseBody> download(@Path("release") String release);
}
