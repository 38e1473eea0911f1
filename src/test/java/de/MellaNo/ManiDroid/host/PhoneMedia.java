package de.MellaNo.ManiDroid.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's media side: its decoder, which tells MediaPlayer how long each source plays (the stand-in's
 * tracks are WAVs of 8000 bytes a second after a 44-byte header; a source that can't be read fails as
 * MEDIA_ERROR_IO), its media notification buttons, its media-button routing to the app's session and its
 * audio-route broadcasts (headset, noisy audio, Bluetooth A2DP, volume).
 */
public final class PhoneMedia {

    private PhoneMedia() {
    }

    static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(PhoneMedia::decode);
    }

    private static ShadowMediaPlayer.MediaInfo decode(DataSource source) {
        long bytes = -1;
        try {
            Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            String s = (String) f.get(source);
            if (s.startsWith("http")) {
                HttpURLConnection c = (HttpURLConnection) new URL(s).openConnection();
                c.setRequestMethod("HEAD");
                bytes = c.getResponseCode() == 200 ? c.getContentLengthLong() : -1;
                c.disconnect();
            } else {
                File file = new File(s.startsWith("file:") ? s.substring(5) : s);
                bytes = file.isFile() ? file.length() : -1;
            }
        } catch (Exception e) {
            bytes = -1;
        }
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo((int) Math.max(0, (bytes - 44) / 8), 200);
        if (bytes < 44) {
            info.scheduleErrorAtOffset(0, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
        return info;
    }

    /** The media notification (the player's, id 1), as the status bar shows it. */
    public static Notification notification(Application app) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
    }

    /**
     * What the status bar's media controls show: the player session's title, artist and album (its metadata,
     * which the MediaStyle notification points to) and the notification's buttons; null without a notification.
     */
    public static String describe(Application app, Service player) {
        Notification n = notification(app);
        if (n == null) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        android.support.v4.media.MediaMetadataCompat meta = metadata(player);
        if (meta != null) {
            out.append('"').append(meta.getString(android.support.v4.media.MediaMetadataCompat.METADATA_KEY_TITLE))
                    .append("\" by \"").append(meta.getString(android.support.v4.media.MediaMetadataCompat.METADATA_KEY_ARTIST))
                    .append("\" on \"").append(meta.getString(android.support.v4.media.MediaMetadataCompat.METADATA_KEY_ALBUM)).append("\" ");
        }
        out.append(n.actions == null ? 0 : n.actions.length).append(" buttons:");
        for (Notification.Action action : n.actions == null ? new Notification.Action[0] : n.actions) {
            out.append(" [").append(action.title).append(']');
        }
        return out.toString();
    }

    /** The metadata the player's media session publishes (title, artist, album, ...). */
    public static android.support.v4.media.MediaMetadataCompat metadata(Service player) {
        try {
            Object impl = field(session(player), "mImpl");
            return (android.support.v4.media.MediaMetadataCompat) field(impl, "mMetadata");
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static android.support.v4.media.session.MediaSessionCompat session(Service player) throws ReflectiveOperationException {
        Field compat = player.getClass().getDeclaredField("mediaSession");
        compat.setAccessible(true);
        return (android.support.v4.media.session.MediaSessionCompat) compat.get(player);
    }

    private static Object field(Object of, String name) throws ReflectiveOperationException {
        for (Class<?> c = of.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(of);
            } catch (NoSuchFieldException e) {
                // in a superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** What the player plays from: a file's path or a URL. */
    public static String source(Service player) throws ReflectiveOperationException {
        return (String) field(shadowOf((MediaPlayer) field(player, "mp")).getDataSource(), "dataSource");
    }

    /** The sounds the player's SoundPool played so far (the vote samples; loop: the repeats asked for). */
    @SuppressWarnings("unchecked")
    public static List<ShadowSoundPool.Playback> sounds(Service player) {
        try {
            return new ArrayList<>((List<ShadowSoundPool.Playback>) field(shadowOf((SoundPool) field(player, "soundPool")), "playedSounds"));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A finger on the media notification: on the action button with this title, or on the notification itself (null). */
    static void tapNotification(Application app, String title) {
        Notification n = notification(app);
        if (n == null) {
            throw new IllegalArgumentException("no media notification");
        }
        if (title == null || title.isEmpty()) {
            send(n.contentIntent);
            return;
        }
        StringBuilder titles = new StringBuilder();
        for (Notification.Action action : n.actions) {
            if (title.contentEquals(action.title)) {
                send(action.actionIntent);
                return;
            }
            titles.append(action.title).append(", ");
        }
        throw new IllegalArgumentException("no button " + title + " on the media notification: " + titles);
    }

    private static void send(PendingIntent intent) {
        try {
            intent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A media key pressed (and held for 1.2 s if long) on a headset: the system routes it to the app's active
     * media session, whose callback stub receives it as the media-button intent.
     */
    static void mediaKey(Service player, int keyCode, boolean longPress) throws ReflectiveOperationException {
        Object stub = field(session(player).getMediaSession(), "mCbStub");
        Method onMediaButton = stub.getClass().getDeclaredMethod("onMediaButton", String.class, int.class, int.class,
                Intent.class, int.class, android.os.ResultReceiver.class);
        onMediaButton.setAccessible(true);
        long down = SystemClock.uptimeMillis();
        onMediaButton.invoke(stub, "com.android.systemui", 1000, 1000, new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(down, down, KeyEvent.ACTION_DOWN, keyCode, 0)), 0, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(longPress ? 1200 : 100));
        onMediaButton.invoke(stub, "com.android.systemui", 1000, 1000, new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, keyCode, 0)), 0, null);
    }

    /** Whether the player's media session is active, as it is while the app holds the audio focus. */
    public static boolean sessionActive(Service player) {
        try {
            return session(player).isActive();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * What the phone does and broadcasts when the audio route changes: "headset in|out", "noisy",
     * "bluetooth on|off", "volume up|down" (a volume key on the music stream); and "focus lost": another
     * app takes the audio focus for good.
     */
    static void audio(Application app, String what) {
        AudioManager am = app.getSystemService(AudioManager.class);
        switch (what) {
            case "headset in":
            case "headset out":
                am.setWiredHeadsetOn(what.endsWith("in"));
                app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", what.endsWith("in") ? 1 : 0)
                        .putExtra("name", "Headset"));
                break;
            case "noisy":
                app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
                break;
            case "bluetooth on":
            case "bluetooth off":
                am.setBluetoothA2dpOn(what.endsWith("on"));
                app.sendBroadcast(new Intent("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED")
                        .putExtra("android.bluetooth.profile.extra.STATE", what.endsWith("on") ? 2 : 0));
                break;
            case "volume up":
            case "volume down": {
                int old = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                int now = Math.max(0, Math.min(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), old + (what.endsWith("up") ? 1 : -1)));
                am.setStreamVolume(AudioManager.STREAM_MUSIC, now, 0);
                app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
                        .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC)
                        .putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", now)
                        .putExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", old));
                break;
            }
            case "focus lost":
                shadowOf(am).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
                break;
            default:
                throw new IllegalArgumentException("unknown audio event: " + what);
        }
    }
}
