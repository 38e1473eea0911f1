/*
 * Broadcast receiver that turns system broadcasts into app actions. onReceive dispatches on the
 * intent action. A finished self-update shows a toast and a notification, and install results go
 * to installApkUpdateResult. Plugging in power starts the downloader. Headset or Bluetooth
 * connects start the player with autoplay, while disconnects and noisy audio post a headset-out
 * command on the default EventBus. Volume-key changes on the music stream can become vote events.
 * super.onReceive performs Dagger member injection before any branch reads the two injected
 * fields.
 */
package de.MellaNo.ManiDroid.services.globals;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import dagger.android.DaggerBroadcastReceiver;

import de.MellaNo.ManiDroid.AppController;
import de.MellaNo.ManiDroid.R;
import de.MellaNo.ManiDroid.presentation.activities.manidroid.ManiDroidAppActivity;
import de.MellaNo.ManiDroid.services.AnalyticsEventLogger;
import de.MellaNo.ManiDroid.services.NotificationService;
import de.MellaNo.ManiDroid.services.downloader.DownloaderServiceImpl;
import de.MellaNo.ManiDroid.services.events.playback.PlaybackCommandEvents;
import de.MellaNo.ManiDroid.services.helper.AppPreferences;
import de.MellaNo.ManiDroid.services.player.MusicPlayerServiceImpl;
import de.MellaNo.ManiDroid.services.player.VoteReminderProcessHandler;
import de.greenrobot.event.EventBus;

import javax.inject.Inject;

public class GlobalEventsReceiver extends DaggerBroadcastReceiver {

    private static final String TAG = GlobalEventsReceiver.class.getName();

    /**
     * Read only in the volume branch, to check whether volume-key voting is enabled.
     */
    @Inject
    AppPreferences preferences;

    /**
     * Must report that a vote is possible, together with the preference, before any vote event is
     * posted.
     */
    @Inject
    VoteReminderProcessHandler voteReminderProcessHandler;

    /**
     * Lets Dagger create instances, as GlobalEventsReceiver_Factory.newInstance does; the
     * constructor itself sets no fields.
     */
    @Inject
    public GlobalEventsReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Must run first: DaggerBroadcastReceiver injects the fields here, and without it
        // preferences and voteReminderProcessHandler would be null in the volume branch.
        super.onReceive(context, intent);

        // Branches are tested in order and at most one runs per broadcast; an action that matches
        // none does nothing.
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            Toast.makeText(context, "Das Electrobox App-Update erfolgreich durchgeführt!", Toast.LENGTH_LONG ).show();

            AnalyticsEventLogger.logAppUpdates(context);
            NotificationService notifySrv = NotificationService.instance(NotificationService.NOTIFY_ID_NEW_APP_VERSION_AVAILABLE);
            Intent launchIntent = new Intent(context, ManiDroidAppActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The title is the app name from resources followed by the version text given here.
            String msgTitle = String.format("%s v%s wurde erfolgreich installiert.",
                    AppController.getInstance().getString(R.string.app_name),
                    "2.4.0");
            // Tapping the notification opens ManiDroidAppActivity. FLAG_UPDATE_CURRENT refreshes
            // an existing matching PendingIntent with request code 0, and FLAG_IMMUTABLE stops
            // others from filling in the intent.
            notifySrv
                    .intent( PendingIntent.getActivity(AppController.getInstance(), 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE ))
                    .title(msgTitle)
                    .msg("Anklicken zum Starten")
                    .send();

        } else
        if ("Action.app.update_result".equals(intent.getAction()) ){
            // This action's extras are PackageInstaller status values, read by
            // installApkUpdateResult.
            installApkUpdateResult(context, intent);
        }
        else
        if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
            Log.d( TAG, "ACTION_POWER_CONNECTED" );
            // Starts DownloaderServiceImpl each time charging begins.
            startDownloaderService(context);
        }
        else
        if (Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {
            // Only logged; nothing is stopped when charging ends.
            Log.d( TAG, "ACTION_POWER_DISCONNECTED" );
        }
        else
        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())){
            // Android's headset broadcast uses 0 for unplugged and 1 for plugged. A missing extra
            // gives -1, which lands in the default case.
            int headsetState = intent.getIntExtra("state", -1);

            switch (headsetState){
                case 0:
                    Log.d(TAG, "Headset is unplugged");
                    // Subscribers to PlaybackCommandEvents on the default EventBus receive this
                    // headset-out command.
                    EventBus.getDefault().post(new PlaybackCommandEvents(PlaybackCommandEvents.Event.CMD_HEADSET_PLUGGED_OUT));
                    break;

                case 1:
                    Log.d(TAG, "Headset is plugged");
                    // Starts MusicPlayerServiceImpl with the Action.autoplay action.
                    startMusicPlayerService(context, "Action.autoplay");
                    break;

                default:
                    Log.d(TAG, "I have no idea what the headset state is");
            }
        }
        else
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            Log.d(TAG, "ACTION_AUDIO_BECOMING_NOISY");
            // Handled exactly like an unplugged wired headset.
            EventBus.getDefault().post(new PlaybackCommandEvents(PlaybackCommandEvents.Event.CMD_HEADSET_PLUGGED_OUT));
        }
        else
        if ("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED".equals(intent.getAction())) {
            // BluetoothProfile states: 0 disconnected, 1 connecting, 2 connected, 3 disconnecting.
            // A missing extra gives -1, which no case matches, so nothing happens.
            int state = intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1);
            switch (state) {
                case 0:
                    Log.d(TAG, "BluetoothHeadset ACTION_CONNECTION_STATE_CHANGED STATE_DISCONNECTED");
                    EventBus.getDefault().post(new PlaybackCommandEvents(PlaybackCommandEvents.Event.CMD_HEADSET_PLUGGED_OUT));
                    break;

                case 1:
                    Log.d(TAG, "BluetoothHeadset ACTION_CONNECTION_STATE_CHANGED STATE_CONNECTING");
                    break;

                case 2:
                    Log.d(TAG, "BluetoothHeadset ACTION_CONNECTION_STATE_CHANGED STATE_CONNECTED");
                    // Autoplay starts 5000 ms after the link is up. new Handler() binds to the
                    // calling thread's Looper, which for onReceive is the main thread.
                    new Handler().postDelayed(() -> startMusicPlayerService(context, "Action.autoplay"), 5000L);
                    break;

                case 3:
                    Log.d(TAG, "BluetoothHeadset ACTION_CONNECTION_STATE_CHANGED STATE_DISCONNECTING");
                    break;
            }
        }
        else
        if ("android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction())) {
            // Missing extras read as 0. A missing stream type is 0, which is not STREAM_MUSIC (3),
            // so such broadcasts return early below.
            int  newLevel = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 0);
            int oldLevel = intent.getIntExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", 0);
            int stream = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", 0);
            Log.d(TAG, "NewVol for Stream-Type:" + stream + " NewVol:" + newLevel + " oldVol:" + oldLevel);

            // only handle default MUSIC stream
            if (stream!=AudioManager.STREAM_MUSIC)
                return;

            // Votes are posted only if the volume-key preference is on and the vote handler allows
            // a vote; otherwise the two values are only logged.
            if (preferences.getPrefVoteReminderWithVolkeys()
                && voteReminderProcessHandler.isVotePossible() ){
                // The direction of the change decides the vote: 5 to 6 sends VOTE_UP, and 6 to 5
                // sends VOTE_DOWN.
                if (newLevel>oldLevel){
                    Log.d(TAG, "Volume-Key Vote send Vote-UP");
                    EventBus.getDefault().post(new PlaybackCommandEvents(PlaybackCommandEvents.Event.INFO_PLAYER_VOTE_UP));

                } else
                if (newLevel<oldLevel){
                    Log.d(TAG, "Volume-Key Vote send Vote-DOWN");
                    EventBus.getDefault().post(new PlaybackCommandEvents(PlaybackCommandEvents.Event.INFO_PLAYER_VOTE_DOWN));

                } else {
                    // same value, so we check against max-level
                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    int curMax = audioManager.getStreamMaxVolume(stream);

                    // An unchanged level counts as an up vote only at the stream maximum, for
                    // example 15 to 15 with a maximum of 15, because the level cannot rise
                    // further. An unchanged level anywhere else sends nothing.
                    if (newLevel==curMax){
                        Log.d(TAG, "Volume-Key Vote send Vote-UP (max-vol reached)");
                        EventBus.getDefault().post(new PlaybackCommandEvents(PlaybackCommandEvents.Event.INFO_PLAYER_VOTE_UP));
                    }
                }
            }

            else {
                Log.d(TAG, "Volume-Key Vote disabled or not possible: " + preferences.getPrefVoteReminderWithVolkeys() + "/" + voteReminderProcessHandler.isVotePossible());
            }
        }
    }

    /**
     * Both shown callers pass Action.autoplay, which MusicPlayerServiceImpl receives as the intent
     * action.
     */
    private void startMusicPlayerService(Context context, String action) {
        Intent serviceIntent = new Intent(context, MusicPlayerServiceImpl.class);
        serviceIntent.setAction(action);
        context.startService(serviceIntent);
    }

    /**
     * Starts DownloaderServiceImpl with no action or extras.
     */
    private void startDownloaderService(Context context) {
        Intent serviceIntent = new Intent(context, DownloaderServiceImpl.class);
        context.startService(serviceIntent);
    }

    /**
     * Reads the installer's status and message from the extras and reports them by toast. With no
     * extras it shows a warning toast and returns.
     */
    private void installApkUpdateResult(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras==null){
            Toast.makeText(context, "Installation vermutlich fehlgeschlagen oder nicht korrekt gestartet, keine Extras im Intent!", Toast.LENGTH_LONG).show();
            return ;
        }
        // Bundle.getInt returns 0 when EXTRA_STATUS is absent, and 0 equals STATUS_SUCCESS, so
        // such a bundle takes the success branch.
        int status = extras.getInt(PackageInstaller.EXTRA_STATUS);
        String message = extras.getString(PackageInstaller.EXTRA_STATUS_MESSAGE);
        switch (status) {
            case PackageInstaller.STATUS_PENDING_USER_ACTION:
                // The app isn't privileged, so the user has to confirm the install.
                Intent confirmIntent = (Intent) extras.get(Intent.EXTRA_INTENT);
                // confirmIntent is the installer's confirmation screen taken from EXTRA_INTENT.
                // NEW_TASK is required because a receiver's context is not an activity.
                confirmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(confirmIntent);
                break;

            case PackageInstaller.STATUS_SUCCESS:
                Toast.makeText(context, "Install succeeded!", Toast.LENGTH_SHORT ).show();
                break;

            case PackageInstaller.STATUS_FAILURE:
            case PackageInstaller.STATUS_FAILURE_ABORTED:
            case PackageInstaller.STATUS_FAILURE_INVALID:
            case PackageInstaller.STATUS_FAILURE_CONFLICT:
            case PackageInstaller.STATUS_FAILURE_STORAGE:
            case PackageInstaller.STATUS_FAILURE_INCOMPATIBLE:
            case PackageInstaller.STATUS_FAILURE_BLOCKED:
                Toast.makeText(context, "Install failed! " + status + ", " + message, Toast.LENGTH_LONG ).show();
                // The exception is thrown and caught at once so that it carries a stack trace for
                // sendCrashReport; its text holds the status and the message.
                try {
                    throw new Exception( "installApkUpdateResult failed with " + status + " msg=" + message);
                } catch (Exception e) {
                    AnalyticsEventLogger.sendCrashReport(e);
                }
                break;

            default:
                // Covers every status code not listed above, including any added to
                // PackageInstaller later.
                Toast.makeText(context, "Unrecognized status received from installer: " + status, Toast.LENGTH_LONG).show();
                break;

        }
    }
}
