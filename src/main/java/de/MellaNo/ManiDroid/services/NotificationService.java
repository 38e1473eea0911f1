/*
 * Builds and posts one Android notification per integer ID, deriving its channel, icon, title, tap
 * intent and dismiss intent from that ID in the constructor. Callers get a shared object through
 * instance(), chain setters that change the underlying NotificationCompat builder, then call
 * send(), which posts under the same ID so each send replaces the shown notification. Action
 * buttons are kept as named Runnables and wired to broadcasts; the nested receiver finds the
 * object again by ID in the static map and runs the named Runnable. Dismissal broadcasts and
 * cancel() remove the object from that map, and createNotificationChannels registers the four
 * channel IDs the builders refer to.
 */
package de.MellaNo.ManiDroid.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import de.MellaNo.ManiDroid.AppController;
import de.MellaNo.ManiDroid.R;
import de.MellaNo.ManiDroid.presentation.activities.manidroid.ManiDroidAppActivity;

import java.util.HashMap;
import java.util.Map;

public class NotificationService {
    /**
     * Action strings and extra keys shared by the pending intents built here and by the receiver
     * that parses them, so both sides must change together.
     */
    static final String ACTION_CANCEL_NOTIFICATION_SERVICE = "CancelNotificationService";
    static final String ACTION_NOTIFICATION_SERVICE_CMD = "Cmd4NotificationService";
    static final String ACTION_NOTIFICATION_SERVICE_CMD_NAME = "method";
    static final String ACTION_NOTIFICATION_SERVICE_ID = "notifyID";
    /**
     * Channel IDs used both when choosing a channel for a notification and when registering the
     * channels.
     */
    private static final String NOTIFY_CHANNEL_DEFAULT = "DEFAULT";
    private static final String NOTIFY_CHANNEL_DOWNLOAD = "DOWNLOAD";
    private static final String NOTIFY_CHANNEL_PLAYER = "PLAYER";
    private static final String NOTIFY_CHANNEL_SYNC = "SYNC";
    /**
     * Fixed notification IDs; any ID at or above NOTIFY_ID_DOWNLOAD_JOB, such as 5003, is routed
     * to the download channel by getChannelForNotify.
     */
    public static final int NOTIFY_ID_DB_CLEANUP_JOB = 9;
    public static final int NOTIFY_ID_DELETE_SETS_JOB = 7;
    public static final int NOTIFY_ID_DELETE_TRACKS_JOB = 2;
    public static final int NOTIFY_ID_DOWNLOAD_JOB = 5000;
    public static final int NOTIFY_ID_FETCH_FILTER_JOB = 6;
    public static final int NOTIFY_ID_FETCH_MODIFIED_ARTISTS = 8;
    public static final int NOTIFY_ID_FETCH_MODIFIED_SCORES = 10;
    public static final int NOTIFY_ID_FETCH_MODIFIED_SETS = 4;
    public static final int NOTIFY_ID_NEW_APP_VERSION_AVAILABLE = 5;
    public static final int NOTIFY_ID_PLAYER_PANEL = 1;
    /**
     * Live objects keyed by notification ID, shared process-wide and touched only through the
     * synchronized instance() and release(); the receiver depends on it to reach the Runnables
     * behind a tapped button.
     */
    private static Map<Integer, NotificationService> notificationServiceMap = new HashMap<>();
    /**
     * Accumulated expanded text: bigmsg replaces it, addBigMsg appends to it, addSummary reuses it
     * and cancel clears it.
     */
    private String bigMsg;
    /**
     * Runnables keyed by button label; adding an existing label again replaces the stored Runnable
     * but still adds another button to the builder.
     */
    private Map<String, Runnable> actions = new HashMap<>();
    private NotificationCompat.Builder builder;
    /**
     * Taken from the application singleton, so an object can be created without a Context
     * argument.
     */
    private NotificationManager notifyManager = (NotificationManager) AppController.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    private int notifyID;

    /**
     * For IDs not handled by the helpers, the tap intent is null and the title is an empty string
     * until title() or intent() is called.
     */
    public NotificationService(int notifyID) {
        this.notifyID = notifyID;
        builder = new NotificationCompat.Builder(AppController.getInstance(), getChannelForNotify(notifyID))
                .setSmallIcon(getIcon4Notify(notifyID))
                .setContentIntent(getIntent4Notify(notifyID))
                .setContentTitle(getTitle4Notify(notifyID))
                .setDeleteIntent(getIntent4Delete(notifyID));
    }

    public NotificationService title(String title) {
        builder.setContentTitle(title);
        return this;
    }

    public NotificationService style(NotificationCompat.Style style) {
        builder.setStyle(style);
        return this;
    }

    public NotificationService intent(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    public NotificationService addAction(String name, int icon, Runnable runner) {
        // Gives each button its own request code so the system keeps separate PendingIntents with
        // their own extras; for example ID 4 with two actions already added gets 42.
        int requestCode = (notifyID * 10) + actions.size();
        actions.put(name, runner);
        // The broadcast carries both ID and label, which is all the receiver needs to route the
        // tap back to callAction.
        PendingIntent pendingIntent1 = PendingIntent.getBroadcast(AppController.getInstance(), requestCode, new Intent(AppController.getInstance(), NotificationServiceReceiver.class).setAction(ACTION_NOTIFICATION_SERVICE_CMD).putExtra(ACTION_NOTIFICATION_SERVICE_ID, notifyID).putExtra(ACTION_NOTIFICATION_SERVICE_CMD_NAME, name), PendingIntent.FLAG_IMMUTABLE);
        builder = builder.addAction(icon, name, pendingIntent1);
        return this;
    }

    /**
     * Unknown labels do nothing; an exception from the Runnable is shown as a long toast with the
     * label and message instead of escaping into the receiver.
     */
    private void callAction(String name) {
        Runnable callable = actions.get(name);
        if (callable != null) {
            try {
                callable.run();
            } catch (Exception e) {
                Toast.makeText(AppController.getInstance(), "Fehler beim Notify-Command: " + name + ":" + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    public NotificationService clearActions() {
        return this;
    }

    public NotificationService msg(String msg) {
        builder.setContentText(msg);
        return this;
    }

    /**
     * Replaces the accumulated text and shows it both as the collapsed line and as the expanded
     * BigTextStyle body.
     */
    public NotificationService bigmsg(String msg) {
        bigMsg = msg;
        builder.setContentText(msg).setStyle(new NotificationCompat.BigTextStyle().bigText(bigMsg));
        return this;
    }

    /**
     * Appends on a new line, e.g. "a" then "b" gives an expanded body of "a\nb" while the
     * collapsed line shows only "b".
     */
    public NotificationService addBigMsg(String msg) {
        if (bigMsg == null) {
            bigMsg = msg;
        } else {
            bigMsg += "\n" + msg;
        }
        builder.setContentText(msg).setStyle(new NotificationCompat.BigTextStyle().bigText(bigMsg));
        return this;
    }

    /**
     * Keeps the accumulated body and adds a summary line under it.
     */
    public NotificationService addSummary(String msg) {
        builder.setContentText(msg).setStyle(new NotificationCompat.BigTextStyle().bigText(bigMsg).setSummaryText(msg));
        return this;
    }

    public NotificationService msg(String msg, int max, int progress, boolean indeterminate) {
        builder.setContentText(msg).setProgress(max, progress, indeterminate);
        return this;
    }

    public NotificationService subtext(String msg) {
        builder.setSubText(msg);
        return this;
    }

    public NotificationService progress(int max, int progress, boolean indeterminate) {
        builder.setProgress(max, progress, indeterminate);
        return this;
    }

    public Notification build() {
        return builder.build();
    }

    /**
     * Posting again under the same ID updates the visible notification in place instead of adding
     * a second one.
     */
    public void send() {
        notifyManager.notify(notifyID, build());
    }

    /**
     * Removes it from the tray and from the cache, so the next instance() for this ID builds a
     * fresh object with no actions or text.
     */
    public void cancel() {
        notifyManager.cancel(notifyID);
        bigMsg = null;
        release(notifyID);
    }

    /**
     * IDs not listed, including the player and download IDs, fall back to the small cloud icon.
     */
    private int getIcon4Notify(int notifyID) {
        switch (notifyID) {
            case NOTIFY_ID_DELETE_SETS_JOB:
            case NOTIFY_ID_DELETE_TRACKS_JOB:
                return R.drawable.ic_delete_white_24dp;
            case NOTIFY_ID_FETCH_FILTER_JOB:
                return R.drawable.ic_cloud_download_white_24dp;
            case NOTIFY_ID_FETCH_MODIFIED_ARTISTS:
            case NOTIFY_ID_FETCH_MODIFIED_SETS:
                return R.drawable.ic_sync_white_24dp;
            case NOTIFY_ID_NEW_APP_VERSION_AVAILABLE:
                return R.drawable.ic_cloud_done_white_24dp;
            default:
                return R.drawable.ic_cloud_white_18dp;
        }
    }

    /**
     * Only the delete and fetch job IDs open the main activity when tapped; with request code 0
     * and identical intents they share one PendingIntent.
     */
    private PendingIntent getIntent4Notify(int notifyID) {
        switch (notifyID) {
            case NOTIFY_ID_DELETE_SETS_JOB:
            case NOTIFY_ID_DELETE_TRACKS_JOB:
            case NOTIFY_ID_FETCH_FILTER_JOB:
            case NOTIFY_ID_FETCH_MODIFIED_ARTISTS:
            case NOTIFY_ID_FETCH_MODIFIED_SETS:
                return PendingIntent.getActivity(
                        AppController.getInstance(),
                        0,
                        new Intent(AppController.getInstance(), ManiDroidAppActivity.class),
                        PendingIntent.FLAG_IMMUTABLE
                );
        }
        return null;
    }

    /**
     * Explicit IDs are matched first, then the range test: 10 gives SYNC, 5 gives DEFAULT, 5002
     * gives DOWNLOAD and 9 gives DEFAULT.
     */
    public static String getChannelForNotify(int notifyID) {
        switch (notifyID) {
            case NOTIFY_ID_FETCH_MODIFIED_SETS:
            case NOTIFY_ID_FETCH_FILTER_JOB:
            case NOTIFY_ID_FETCH_MODIFIED_ARTISTS:
            case NOTIFY_ID_FETCH_MODIFIED_SCORES:
                return NOTIFY_CHANNEL_SYNC;
            case NOTIFY_ID_PLAYER_PANEL:
                return NOTIFY_CHANNEL_PLAYER;
            case NOTIFY_ID_NEW_APP_VERSION_AVAILABLE:
                return NOTIFY_CHANNEL_DEFAULT;
        }
        if (notifyID >= NOTIFY_ID_DOWNLOAD_JOB) return NOTIFY_CHANNEL_DOWNLOAD;
        return NOTIFY_CHANNEL_DEFAULT;
    }

    /**
     * Fires when the user dismisses the notification; using notifyID as request code keeps one
     * PendingIntent per ID with its own extra.
     */
    private PendingIntent getIntent4Delete(int notifyID) {
        return PendingIntent.getBroadcast(AppController.getInstance(), notifyID, new Intent(AppController.getInstance(), NotificationServiceReceiver.class).setAction(ACTION_CANCEL_NOTIFICATION_SERVICE).putExtra(ACTION_NOTIFICATION_SERVICE_ID, notifyID), PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Titles exist for only four IDs; the rest start with an empty title.
     */
    private String getTitle4Notify(int notifyID) {
        switch (notifyID) {
            case NOTIFY_ID_FETCH_MODIFIED_SETS:
                return "Set Datenbank Aktualisierung";
            case NOTIFY_ID_FETCH_MODIFIED_ARTISTS:
                return "Artist Datenbank Aktualisierung";
            case NOTIFY_ID_FETCH_MODIFIED_SCORES:
                return "Set-Scores Aktualisierung";
            case NOTIFY_ID_DB_CLEANUP_JOB:
                return "DB-Bereinigung";
        }
        return "";
    }

    /**
     * Returns the cached object for the ID or creates and caches a new one, so repeated calls
     * share the same builder and actions.
     */
    public static synchronized NotificationService instance(int notifyID) {
        if (notificationServiceMap.containsKey(notifyID)) {
            return notificationServiceMap.get(notifyID);
        }
        NotificationService notificationService = new NotificationService(notifyID);
        notificationServiceMap.put(notifyID, notificationService);
        return notificationService;
    }

    public static synchronized void release(int notifyID) {
        notificationServiceMap.remove(notifyID);
    }

    /**
     * Handles the dismiss and button broadcasts built above; registering it in the manifest is
     * needed for those explicit intents to arrive.
     */
    public static class NotificationServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                switch (intent.getAction()) {
                    case NotificationService.ACTION_CANCEL_NOTIFICATION_SERVICE:
                        // Only forgets the object; the notification is already gone from the tray.
                        release(intent.getExtras().getInt(ACTION_NOTIFICATION_SERVICE_ID));
                        break;
                    case NotificationService.ACTION_NOTIFICATION_SERVICE_CMD:
                        // If the ID is no longer cached, instance() creates a new object with no
                        // actions, and callAction then finds nothing to run.
                        NotificationService srv = instance(intent.getExtras().getInt(ACTION_NOTIFICATION_SERVICE_ID));
                        if (srv != null) {
                            String actionName = intent.getExtras().getString(ACTION_NOTIFICATION_SERVICE_CMD_NAME);
                            srv.callAction(actionName);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Creates the player, sync, download and default channels, all with low importance, taking
     * names and descriptions from string resources.
     */
    public static void createNotificationChannels(Context context) {
        // Register the channel with the system; you can't change the importance
        // or other notification behaviors after this.
        NotificationManager notificationManager =
                context.getSystemService(NotificationManager.class);
        {
            CharSequence name = context.getString(R.string.player_channel_name);
            String description = context.getString(R.string.player_channel_description);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(NOTIFY_CHANNEL_PLAYER, name, importance);
            channel.setDescription(description);
            notificationManager.createNotificationChannel(channel);
        }
        {
            CharSequence name = context.getString(R.string.sync_channel_name);
            String description = context.getString(R.string.sync_channel_description);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(NOTIFY_CHANNEL_SYNC, name, importance);
            channel.setDescription(description);
            notificationManager.createNotificationChannel(channel);
        }
        {
            CharSequence name = context.getString(R.string.download_channel_name);
            String description = context.getString(R.string.download_channel_description);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(NOTIFY_CHANNEL_DOWNLOAD, name, importance);
            channel.setDescription(description);
            notificationManager.createNotificationChannel(channel);
        }
        {
            CharSequence name = context.getString(R.string.default_channel_name);
            String description = context.getString(R.string.default_channel_description);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(NOTIFY_CHANNEL_DEFAULT, name, importance);
            channel.setDescription(description);
            notificationManager.createNotificationChannel(channel);
        }
    }

}
