/*
 * Binds the music player and downloader services for the lifetime of the view model and exposes
 * each bound service through LiveData. Both bindings start in the constructor. Each
 * ServiceConnection unwraps the local binder and posts the service, or posts null once the
 * connection is lost. Observers therefore see no value until the system reports the connection,
 * and must handle null after a disconnect. onCleared releases both bindings with the same
 * connection objects that were bound.
 */
package de.MellaNo.ManiDroid.presentation.activities.manidroid;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import de.MellaNo.ManiDroid.services.downloader.DownloaderService;
import de.MellaNo.ManiDroid.services.downloader.DownloaderServiceImpl;
import de.MellaNo.ManiDroid.services.player.MusicPlayerService;
import de.MellaNo.ManiDroid.services.player.MusicPlayerServiceImpl;

public class ManiDroidViewModel extends AndroidViewModel {

	private static final String TAG = "ManiDroidViewModel";
	/**
	 * Holds the bound player; it is empty until onServiceConnected runs and null after a
	 * disconnect.
	 */
	private MutableLiveData<MusicPlayerService> musicPlayerService = new MutableLiveData<>();
	private MutableLiveData<DownloaderService> downloaderService = new MutableLiveData<>();

	private ServiceConnection musicPlayerConnection;
	private ServiceConnection downloaderConnection;

	public ManiDroidViewModel(Application application) {
		super(application);

		// BIND_AUTO_CREATE creates the service if it is not running, so binding alone is enough to
		// start it. The connection is kept in a field because unbindService must receive the same
		// instance.
		this.musicPlayerConnection = this.createMusicPlayerServiceConnection();
		getApplication().bindService(new Intent(getApplication(), MusicPlayerServiceImpl.class), this.musicPlayerConnection, Context.BIND_AUTO_CREATE);

		this.downloaderConnection = this.createDownloaderServiceConnection();
		getApplication().bindService(new Intent(getApplication(), DownloaderServiceImpl.class), this.downloaderConnection, Context.BIND_AUTO_CREATE);
	}

	public LiveData<MusicPlayerService> getMusicPlayerService() {
		return this.musicPlayerService;
	}

	public MutableLiveData<DownloaderService> getDownloaderService() {
		return downloaderService;
	}


	private ServiceConnection createMusicPlayerServiceConnection() {
		return new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName unusedName, IBinder service) {
				Log.d(TAG, "MusicPlayerService Connected");
				// The cast only succeeds when the service returns its own local binder, which
				// means it runs in this process.
				MusicPlayerServiceImpl.MusicPlayerServiceBinder binder = (MusicPlayerServiceImpl.MusicPlayerServiceBinder) service;
				MusicPlayerService mp = binder.getService();
				// postValue hands the service to observers on the main thread.
				musicPlayerService.postValue(mp);
			}

			@Override
			public void onServiceDisconnected(ComponentName unusedName) {
				Log.d(TAG, "MusicPlayerService Disconnected");
				musicPlayerService.postValue(null);
			}
		};
	}

	private ServiceConnection createDownloaderServiceConnection() {
		return new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName unusedName, IBinder service) {
				Log.d(TAG, "DownloaderService Connected");
				DownloaderServiceImpl.DownloaderServiceBinder binder = (DownloaderServiceImpl.DownloaderServiceBinder) service;
				downloaderService.postValue(binder.getService());
			}

			@Override
			public void onServiceDisconnected(ComponentName unusedName) {
				Log.d(TAG, "DownloaderService Disconnected");
				downloaderService.postValue(null);
			}
		};
	}

	@Override
	protected void onCleared() {
		super.onCleared();
		// Once a bound-only service has no clients left, the system may destroy it.
		getApplication().unbindService(this.musicPlayerConnection);
		getApplication().unbindService(this.downloaderConnection);
	}
}
