/*
 * Reads device state for job scheduling: a battery snapshot from the sticky battery-changed
 * broadcast, and a JobRequest.NetworkType chosen from the active network's connected, metered and
 * roaming flags. Both methods are static and keep no state, so each call queries the system
 * afresh.
 */
package app.device;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.core.net.ConnectivityManagerCompat;

import com.evernote.android.job.JobRequest;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class DeviceStateUtils {

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static BatteryState getBatteryState(Context context) {
        // Registering a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent
        // without subscribing; when there is none, the default state (not charging, full) is
        // returned.
        Intent intentBattery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intentBattery == null) {
            return BatteryState.DEFAULT;
        }
        int level = intentBattery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intentBattery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // The level is a fraction of the reported scale: level 40 with scale 100 gives 0.4, which
        // BatteryState compares against 0.15.
        float batteryLevel = level / (float) scale;

        int chargingStatus = intentBattery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        // Only AC, USB or wireless plugging counts as charging; a missing extra defaults to 0 and
        // so counts as not charging.
        boolean isCharging = chargingStatus == BatteryManager.BATTERY_PLUGGED_AC
                || chargingStatus == BatteryManager.BATTERY_PLUGGED_USB
                || chargingStatus == BatteryManager.BATTERY_PLUGGED_WIRELESS;

        return new BatteryState(isCharging, batteryLevel);
    }

    /**
     * Checks the current network type. Returns {@link JobRequest.NetworkType#ANY} if no network is connected
     * or the active network can't be determined.
     *
     * @param context Any {@link android.content.Context} will do.
     * @return The current network type.
     */
    @NonNull
    public static JobRequest.NetworkType getNetworkType(@NonNull Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo;
        try {
            // Any failure while reading the active network is treated like having no network and
            // yields ANY.
            networkInfo = cm.getActiveNetworkInfo();
        } catch (Throwable t) {
            return JobRequest.NetworkType.ANY;
        }

        // Not connected gives ANY, unmetered gives UNMETERED, metered and roaming gives CONNECTED,
        // and metered but not roaming gives NOT_ROAMING.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {

            boolean isMetered = ConnectivityManagerCompat.isActiveNetworkMetered(cm);

            if (isMetered) {
                boolean isRoaming;

                // Below API 28 the NetworkInfo roaming flag is used; from 28 on, roaming means the
                // active network lacks NET_CAPABILITY_NOT_ROAMING, falling back to NetworkInfo if
                // that lookup throws.
                if (Build.VERSION.SDK_INT < 28) {
                    isRoaming = networkInfo.isRoaming();
                } else {
                    try {
                        Network activeNetwork = cm.getActiveNetwork();
                        isRoaming = !cm.getNetworkCapabilities(activeNetwork).hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING);
                    } catch (Exception e) {
                        isRoaming = networkInfo.isRoaming();
                    }
                }
                if (isRoaming) {
                    return JobRequest.NetworkType.CONNECTED;
                } else {
                    return JobRequest.NetworkType.NOT_ROAMING;
                }
            } else {
                return JobRequest.NetworkType.UNMETERED;
            }

        } else {
            return JobRequest.NetworkType.ANY;
        }
    }

}
