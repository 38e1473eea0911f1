/*
 * Tracks connectivity with a broadcast receiver registered on the application context for
 * connectivity changes. Each broadcast posts a NetworkConnectionChangeEvent on the default
 * EventBus and pushes the connected flag into a BehaviorSubject, which the two Flowable methods
 * expose. The boolean checks instead query the ConnectivityManager on each call. They combine the
 * active network's type with the Wi-Fi-only preferences for streaming and for downloads.
 */
package de.MellaNo.ManiDroid.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.MellaNo.ManiDroid.services.events.NetworkConnectionChangeEvent;
import de.MellaNo.ManiDroid.services.helper.AppPreferences;
import de.greenrobot.event.EventBus;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * implementation of AppNetworkUtils
 */
public class NetworkUtilImpl implements AppNetworkUtils {

	private final Context context;
	private final AppPreferences preferences;

	/**
	 * Holds the last flag pushed by the receiver and replays it to each new subscriber; it holds
	 * nothing until the first broadcast.
	 */
	private BehaviorSubject<Boolean> connectionChanged = BehaviorSubject.create();

	public NetworkUtilImpl(Context context, AppPreferences preferences) {
		this.context = context;
		this.preferences = preferences;
		context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				boolean connected = isConnected(context);
				NetworkInfo netInfo = getNetworkInfo();
				EventBus.getDefault().post(new NetworkConnectionChangeEvent(netInfo));
				connectionChanged.onNext(connected);
			}
		}, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public Flowable<Boolean> isConnectionChanged() {
		// DROP discards values that a slow subscriber has not requested instead of buffering them.
		return connectionChanged.toFlowable(BackpressureStrategy.DROP);
	}

	@Override
	public Flowable<Boolean> connectedObserver() {
		// Only true values pass, so a subscriber waiting on this reacts to a connected state and
		// ignores disconnects.
		return connectionChanged.toFlowable(BackpressureStrategy.DROP).filter(connected -> connected);
	}

	private boolean isConnected(Context context) {
		NetworkInfo netInfo = getNetworkInfo();

		// A network that is still connecting counts as connected; no active network gives false.
		return (netInfo != null && netInfo.isConnectedOrConnecting());
	}

	private NetworkInfo getNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		return cm.getActiveNetworkInfo();
	}

	@Override
	public boolean isConnectedForStreaming() {
		NetworkInfo netInfo = getNetworkInfo();

		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			// Streaming is allowed when the Wi-Fi-only preference is off, or when the active
			// network is Wi-Fi or Ethernet. For example, a mobile connection with the preference
			// on returns false.
			if (!preferences.getPrefManitobaStreamingOnlyWithWifi() ||
					netInfo.getType() == android.net.ConnectivityManager.TYPE_WIFI ||
					netInfo.getType() == android.net.ConnectivityManager.TYPE_ETHERNET) {
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean isConnectedForDownload() {
		NetworkInfo netInfo = getNetworkInfo();

		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			if (!preferences.getPrefDownloadOnlyWithWiFi() ||
					netInfo.getType() == android.net.ConnectivityManager.TYPE_WIFI ||
					netInfo.getType() == android.net.ConnectivityManager.TYPE_ETHERNET) {
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean isConnectedForAutoDownload() {
		// Uses the same rules as manual downloads, including the download Wi-Fi-only preference.
		return isConnectedForDownload();
	}
}
