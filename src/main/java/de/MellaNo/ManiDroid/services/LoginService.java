/*
 * Logs in against the remote API built from the injected URL and stores the returned user id, auth
 * token and roles in the default shared preferences. checkLogin reuses the stored credentials and
 * reports success at once. It then runs a real login on the io scheduler; errors are retried once
 * the network reports a connection, and the final error is turned into a status event. login takes
 * new credentials and also saves them on success. Both paths write through saveLoginResult, which
 * ignores any event that is not a success.
 */
package de.MellaNo.ManiDroid.services;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;

import de.MellaNo.ManiDroid.AppController;
import de.MellaNo.ManiDroid.services.events.login.ManitobaLoginResultEvent;
import de.MellaNo.ManiDroid.services.helper.AppPreferences;
import de.MellaNo.ManiDroid.services.helper.PreferencesLookup;
import de.zaltevio.mischungxl.rest.client.MxlAPI;
import de.zaltevio.mischungxl.rest.client.MxlClientBuilder;
import de.zaltevio.mischungxl.rest.client.model.MischungxlLoginResponse;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;

import org.reactivestreams.Publisher;

public class LoginService {

	private final AppNetworkUtils networkUtils;
	private final AppPreferences preferences;
	private final MxlAPI mxlAPI;

	@Inject
	public LoginService(AppNetworkUtils networkUtils, AppPreferences preferences, @Named("DJ-Junkies-API-URL") String apiURL) {
		this.networkUtils = networkUtils;
		this.preferences = preferences;
		// The client is created once per service, so every call goes to this one URL.
		this.mxlAPI = new MxlClientBuilder().create(apiURL);
	}

	/**
	 * @return NO_CREDENTIALS if the user never logged in. Otherwise an immediate SUCCESS, followed by
	 * the result of a real login (only if its status differs), which is retried once the network is connected.
	 */
	public Flowable<ManitobaLoginResultEvent> checkLogin() {
		if (!preferences.isAlreadyLoggedIn()) {
			return Flowable.just(new ManitobaLoginResultEvent(ManitobaLoginResultEvent.LoginStatus.NO_CREDENTIALS, ""));
		}
		Flowable<ManitobaLoginResultEvent> finalEvent = mxlAPI.login(
				preferences.getPrefManitobaUsername(), preferences.getPrefManitobaPassword())
				.subscribeOn(Schedulers.io())
				.map(response -> new ManitobaLoginResultEvent(ManitobaLoginResultEvent.LoginStatus.SUCCESS, response))
				.doOnNext(result -> saveLoginResult(result, null, null))
				.compose(withRetryOnError(networkUtils.connectedObserver(), 3))
				.onErrorReturn(this::mapToErrorResult);
			// The immediate SUCCESS is emitted first, and distinct by status drops a later SUCCESS
			// from the real login. Subscribers therefore see a second event only when that login
			// ends in another status, e.g. SUCCESS followed by NO_CONNECTION.
			return Flowable.mergeDelayError(
					Flowable.just(new ManitobaLoginResultEvent(ManitobaLoginResultEvent.LoginStatus.SUCCESS, "")),
					finalEvent
			).distinct(ManitobaLoginResultEvent::getStatus);
	}

	/**
	 * The retryWhen handler does not subscribe to the error stream until networkConnector emits.
	 * Each error is then paired with a counter from 1 to limit. An HttpException, or a counter
	 * that has reached limit, rethrows the error and ends the retries; otherwise the next attempt
	 * waits 2^count seconds. With limit 3, the retries come after 2 s and 4 s, and the third error
	 * is passed on.
	 */
	private static <T> FlowableTransformer<T, T> withRetryOnError(Publisher<?> networkConnector, int limit) {
		return t -> t.retryWhen(errors ->
				errors.delaySubscription(networkConnector)
						.doOnSubscribe(subscription -> Log.d("DEBUG", "retry-networkConnector onSubscribe: " + subscription))
						.zipWith(Flowable.range(1, limit), (throwable, retryCount) -> {
							if (throwable instanceof HttpException || retryCount >= limit) {
								throw (Exception) throwable;
							}
							Log.d("DEBUG", "retry " + retryCount);
							return retryCount;
						})
						.flatMap(retryCount -> Flowable.timer((int) Math.pow(2, retryCount), TimeUnit.SECONDS))
		);
	}

	private ManitobaLoginResultEvent mapToErrorResult(Throwable throwable) {
		// Any exception whose class is in the java.net package counts as a missing connection.
		if (throwable.getClass().getName().startsWith("java.net")) {
			return new ManitobaLoginResultEvent(ManitobaLoginResultEvent.LoginStatus.NO_CONNECTION, throwable.getMessage());
		}
		// Only HTTP 401 means the credentials were rejected; other HTTP codes and all remaining
		// errors become UNKNOWN.
		if (throwable instanceof HttpException &&
				((HttpException) throwable).code() == 401) {
			return new ManitobaLoginResultEvent(ManitobaLoginResultEvent.LoginStatus.FAILED, throwable.getMessage());
		}
		return new ManitobaLoginResultEvent(ManitobaLoginResultEvent.LoginStatus.UNKNOWN, throwable.getMessage());
	}

	/**
	 * Unlike checkLogin, this applies no scheduler, retry or error mapping, so errors reach the
	 * subscriber unchanged.
	 */
	public Observable<ManitobaLoginResultEvent> login(final String username, final String password) {
		return mxlAPI.login(username, password)
				.map(response -> new ManitobaLoginResultEvent(ManitobaLoginResultEvent.LoginStatus.SUCCESS, response))
				.doOnNext(result -> saveLoginResult(result, username, password))
				.toObservable();
	}

	private void saveLoginResult(ManitobaLoginResultEvent loginResultEvent, String username, String password) {
		if (loginResultEvent.getStatus() != ManitobaLoginResultEvent.LoginStatus.SUCCESS) return;
		MischungxlLoginResponse result = loginResultEvent.getLoginResult();
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppController.getInstance()).edit();
		// checkLogin passes null for both, so the stored credentials are only overwritten by an
		// explicit login.
		if (username != null && password != null) {
			editor.putString(PreferencesLookup.PREF_MANITOBA_LOGIN, username);
			editor.putString(PreferencesLookup.PREF_MANITOBA_PASSWORD, password);
		}
		// Roles are stored as a set of the map's values, so the keys are dropped and duplicate
		// role names collapse into one.
		editor.putInt(PreferencesLookup.PREF_MANITOBA_UID, result.getUser().getUserId())
				.putString(PreferencesLookup.PREF_MANITOBA_AUTHTOKEN, result.getUser().getAuthToken())
				.putStringSet(PreferencesLookup.PREF_MANITOBA_USER_ROLES, new HashSet<>(result.getUser().getRoles().values()))
				.apply();
	}
}
