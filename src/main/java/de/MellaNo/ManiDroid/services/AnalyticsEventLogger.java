/*
 * Sends app events to Firebase Analytics and ties crash reports to the logged-in user through
 * Firebase Crashlytics. Each static method gets the Analytics instance from the given context,
 * fills a Bundle with a few string or int parameters and logs one named event. The class keeps no
 * state of its own, so the methods can be called in any order. Only the login method also sets a
 * user id and an email property, which Firebase then attaches to later events and crash reports.
 */
package de.MellaNo.ManiDroid.services;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.MellaNo.ManiDroid.services.db.ManitobaSet;
import de.MellaNo.ManiDroid.services.events.login.ManitobaLoginResultEvent;
import de.MellaNo.ManiDroid.services.playlist.PlaylistItem;

public class AnalyticsEventLogger {
    public static void logLoginResult(final Context context, final ManitobaLoginResultEvent loginResultEvent) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // User id and email are set on both Analytics and Crashlytics only when the result and its
        // user exist. A failed login clears nothing, so any earlier identity stays in place, and
        // the login event below is still logged.
        if (loginResultEvent.getLoginResult()!=null && loginResultEvent.getLoginResult().getUser()!=null) {
            final String username = loginResultEvent.getLoginResult().getUser().getName();
            final String userEmail = loginResultEvent.getLoginResult().getUser().getEmail();
            firebaseAnalytics.setUserId(username);
            firebaseAnalytics.setUserProperty("email", userEmail);
            FirebaseCrashlytics.getInstance().setUserId(username);
            FirebaseCrashlytics.getInstance().setCustomKey("email", userEmail);
        }

        Bundle bundle = new Bundle();
        // getStatus() is dereferenced without a check, so the event must carry a status; the enum
        // constant's name becomes the status parameter.
        bundle.putString("status", loginResultEvent.getStatus().name());
        firebaseAnalytics.logEvent("login", bundle);
    }

    public static void logGotoFragment(final Context context, final String currentScreen) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        // screen_view with a screen_name parameter follows Firebase's naming for screen tracking.
        bundle.putString("screen_name", currentScreen);
        firebaseAnalytics.logEvent("screen_view", bundle);
    }

    public static void logPlayEvent(final Context context, final PlaylistItem playlistItem) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        // playlistItem and its track must not be null; artist and title go in as plain strings.
        bundle.putString("artist", playlistItem.getTrack().getArtist());
        bundle.putString("title", playlistItem.getTrack().getTitle());
        firebaseAnalytics.logEvent("Play", bundle);
    }

    public static void logDownloadSetEvent(final Context context, final ManitobaSet manitobaSet) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putInt("item_id", manitobaSet.getId());
        bundle.putString("item_name", manitobaSet.getTitle());
        firebaseAnalytics.logEvent("DownloadSet", bundle);
    }

    public static void logVoteSetEvent(final Context context, final ManitobaSet manitobaSet) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putInt("item_id", manitobaSet.getId());
        bundle.putString("item_name", manitobaSet.getTitle());
        // Same item_id and item_name payload as the download event; only the event name differs.
        firebaseAnalytics.logEvent("VoteSet", bundle);
    }
    public static void logAppUpdates(final Context context) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        // Both parameters are fixed literals, so every call logs the same values.
        bundle.putInt("item_id", 2104021371);
        bundle.putString("item_name", "2.4.0");
        firebaseAnalytics.logEvent("AppUpdated", bundle);
    }

    public static void sendCrashReport(final Throwable throwable) {
        // Writes the stack trace to logcat under the ERROR tag, then records it in Crashlytics as
        // a non-fatal exception.
        Log.e("ERROR", throwable.getMessage(), throwable);
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }
}
