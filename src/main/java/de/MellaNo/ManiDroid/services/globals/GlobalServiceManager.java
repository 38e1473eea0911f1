package de.MellaNo.ManiDroid.services.globals;

import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import dagger.android.DaggerService;

import javax.inject.Inject;

/**
 * Keeps GlobalEventsReceiver registered for the broadcasts that only reach receivers registered
 * at run time, for as long as this service lives.
 */
public class GlobalServiceManager extends DaggerService {

    @Inject
    GlobalEventsReceiver globalEventsReceiver;

    @Override
    public void onCreate() {
        // Injects globalEventsReceiver.
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        // Exported, so the system's broadcasts arrive; Android 14 wants the flag stated.
        ContextCompat.registerReceiver(this, globalEventsReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(globalEventsReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
