/*
 * Checks a runtime permission and, when it is granted, runs the given callback at once. Otherwise,
 * from an Activity, it asks the user and parks the callback in a static map under a fresh request
 * code. A permission-result handler can then test that code with isRequestCodeAvailable and take
 * the callback out with removeRunnable, which also drops the entry.
 */
package de.MellaNo.ManiDroid.services.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PermissionChecker {
    /**
     * Shared by every caller; getAndIncrement hands each request its own code, counting up from 0.
     */
    private static AtomicInteger requestCodes = new AtomicInteger(0);
    private static ConcurrentHashMap<Integer, Runnable> permissionRequests = new ConcurrentHashMap<>();

    public static boolean checkPermission(String permission, Context context, Runnable runnable) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            if (runnable != null) {
                runnable.run();
            }
            return true;
        } else {
            // From a non-Activity context nothing is requested or stored, so the call only reports
            // false.
            if (context instanceof Activity) {
                int requestCode = requestCodes.getAndIncrement();
                permissionRequests.put(requestCode, runnable);
                ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, requestCode);
            }
            return false;
        }
    }

    public static boolean isRequestCodeAvailable(int requestCode) {
        return permissionRequests.containsKey(requestCode);
    }

    /**
     * Returns the parked callback once and drops it from the map; null if the code is unknown.
     */
    public static Runnable removeRunnable(int requestCode) {
        return permissionRequests.remove(requestCode);
    }
}
