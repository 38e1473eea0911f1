// Stand-in for Firebase Crashlytics (unusable here: it needs the app's google-services configuration and Google's servers), written from the app's calls; it logs them.
package com.google.firebase.crashlytics;

import android.util.Log;

/** Writes every crash-report call to the Android log under the tag "FirebaseCrashlytics". */
public final class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /** Logs the throwable as a non-fatal report, with its stack trace. */
    public void recordException(Throwable throwable) {
        Log.w(TAG, "recordException", throwable);
    }

    public void setUserId(String id) {
        Log.i(TAG, "setUserId " + id);
    }

    public void setCustomKey(String key, String value) {
        Log.i(TAG, "setCustomKey " + key + "=" + value);
    }
}
