package de.MellaNo.ManiDroid.host;

import android.media.PlayerBase;
import android.media.VolumeShaper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's audio mixer for VolumeShapers: each shaper that is not closed scales its player's volume
 * along its curve (linear between the points, as time runs from PLAY over its duration, holding the last
 * point afterwards), and the shapers of a player multiply. {@link #playerVolume()} is what a listener hears,
 * as a part of the full volume.
 */
@Implements(VolumeShaper.class)
public class PhoneAudio {

    private static final List<PhoneAudio> OPEN = new ArrayList<>();

    private VolumeShaper.Configuration configuration;
    private long playedAt = -1;

    @Implementation
    protected void __constructor__(VolumeShaper.Configuration configuration, PlayerBase player) {
        this.configuration = configuration;
        synchronized (OPEN) {
            OPEN.add(this);
        }
    }

    @Implementation
    protected void apply(VolumeShaper.Operation operation) {
        if (VolumeShaper.Operation.PLAY.equals(operation)) {
            playedAt = SystemClock.uptimeMillis();
        }
    }

    @Implementation
    protected float getVolume() {
        float[] times = configuration.getTimes();
        float[] volumes = configuration.getVolumes();
        float t = playedAt < 0 ? 0 : Math.min(1f, (SystemClock.uptimeMillis() - playedAt) / (float) Math.max(1, configuration.getDuration()));
        for (int i = 1; i < times.length; i++) {
            if (t <= times[i]) {
                return volumes[i - 1] + (volumes[i] - volumes[i - 1]) * (t - times[i - 1]) / (times[i] - times[i - 1]);
            }
        }
        return volumes[volumes.length - 1];
    }

    @Implementation
    protected void close() {
        synchronized (OPEN) {
            OPEN.remove(this);
        }
    }

    /** The music's volume now, as a part of the stream's volume: the product of all open shapers. */
    public static float playerVolume() {
        float volume = 1f;
        synchronized (OPEN) {
            for (PhoneAudio shaper : OPEN) {
                volume *= shaper.getVolume();
            }
        }
        return volume;
    }

    @Resetter
    public static void reset() {
        synchronized (OPEN) {
            OPEN.clear();
        }
    }
}
