/*
 * Immutable snapshot of whether the device is charging and its charge as a fraction from 0 to 1.
 * Low battery means below 0.15 while not charging.
 */
package app.device;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class BatteryState {

    public static final BatteryState DEFAULT = new BatteryState(false, 1.f);

    private final boolean charging;

    private final float level;

    BatteryState(boolean charging, float level) {
        this.charging = charging;
        this.level = level;
    }

    public boolean isLowBattery() {
        return level < 0.15f && !charging;
    }

    public boolean isCharging() {
        return charging;
    }

}
