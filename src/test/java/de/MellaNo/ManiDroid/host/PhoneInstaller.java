package de.MellaNo.ManiDroid.host;

import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageInstaller;

/**
 * The phone's package installer, as far as it goes here: when an app that is no privileged installer
 * commits a session, the system asks the user first, so it answers the session's status receiver
 * with STATUS_PENDING_USER_ACTION and the intent of its confirmation screen (filled into the
 * receiver's PendingIntent, as far as that one allows). The confirmation screen and the install
 * itself are the system's and are not played here.
 */
@Implements(PackageInstaller.Session.class)
public class PhoneInstaller extends ShadowPackageInstaller.ShadowSession {

    static final String ACTION_CONFIRM_INSTALL = "android.content.pm.action.CONFIRM_INSTALL";

    @Implementation
    @Override
    protected void commit(IntentSender statusReceiver) {
        Intent status = new Intent()
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, new Intent(ACTION_CONFIRM_INSTALL));
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                statusReceiver.sendIntent(RuntimeEnvironment.getApplication(), 0, status, null, null);
            } catch (IntentSender.SendIntentException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
