/*
 * Detects when the device stops shaking by watching the linear acceleration sensor while the
 * auto-capture consumer is started and enabled. Each event's summed absolute axis values go into a
 * five-slot ring buffer. Once the buffer is full, its sum is compared with a threshold derived
 * from the lowest sum seen since the last reset. The shaking flag is recomputed on each event, and
 * a drop from shaking to not shaking is logged and clears the buffer, so a fresh window must fill.
 * startSensors and stopSensors toggle listener registration, and startSensors also resets all
 * window state.
 */
package com.evernote.android.multishotcamera.analyze;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Arrays;

import app.log.AppLogger;

@Deprecated
class AutoCaptureShakeDetector {
    private float mMaxDifSum;
    private float mMinDifSum;
    private int mDifIndex;
    private int mCollectedEvents;
    private boolean mShaking;
    private boolean mSensorsStarted;

    /**
     * Ring buffer of per-event magnitudes. Its length of 5 sets both the window size and each
     * sample's share of the threshold.
     */
    private final float[] mDifs;
    private final Context mContext;
    private final AutoCaptureConsumer mAutoCaptureConsumer;
    private final Sensor mAccelerationSensor;

    private final SensorEventListener mCallback = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (!mAutoCaptureConsumer.isStarted() || !mAutoCaptureConsumer.isEnabled()) {
                return;
            }

            synchronized (mCallback) {
                if (event.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) {
                    // Measurement is not reliable, so just skip it.
                    return;
                }
                float eventDif = 0;

                for (int i = 0; i < event.values.length; i++) {
                    // Sum of absolute axis components; for example, values (0.2, -0.5, 0.1) give
                    // 0.8.
                    eventDif += Math.abs(event.values[i]);
                }

                mDifs[mDifIndex] = eventDif;

                mDifIndex = (mDifIndex + 1) % mDifs.length;
                mCollectedEvents++;

                // Until five events have arrived since the last reset, no shaking decision is made
                // and the previous flag stays as it is.
                if (mCollectedEvents < mDifs.length) {
                    return;
                }

                float difSum = getDifSum();

                mMinDifSum = Math.min(difSum, mMinDifSum);
                mMaxDifSum = Math.max(difSum, mMaxDifSum);

                float threshold = getAccelerationThreshold();

                boolean shaking = difSum >= threshold;
                // Slot mDifIndex - 1 holds the sample just written, because the index has already
                // advanced; with mDifIndex 0 the two slots checked are 4 and 3. If both latest
                // samples are under threshold / 5, the high sum comes from older samples, and the
                // device is treated as already still.
                boolean shaking2 = shaking && (mDifs[(mDifIndex - 1 + mDifs.length) % mDifs.length] < threshold / mDifs.length
                        && mDifs[(mDifIndex - 2 + mDifs.length) % mDifs.length] < threshold / mDifs.length);

                if (shaking2) {
                    shaking = false;
                }

                final boolean wasShaking = mShaking;
                mShaking = shaking;

                // Only the shaking-to-still edge resets the window. A window that never crossed
                // the threshold keeps sliding.
                if (!mShaking && wasShaking) {
                    AppLogger.Companion.debug("Shake event, max %f, threshold %f, sum %f, ignoreThreshold %b", mMaxDifSum, threshold, difSum, shaking2);
                    resetDifArray();
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    public AutoCaptureShakeDetector(Context context, AutoCaptureConsumer autoCaptureConsumer) {
        mContext = context;
        mAutoCaptureConsumer = autoCaptureConsumer;
        mAccelerationSensor = getSensorManager().getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        mDifs = new float[5];
    }

    private SensorManager getSensorManager() {
        return (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
    }

    private void resetDifArray() {
        Arrays.fill(mDifs, 0);
        mDifIndex = 0;
        mCollectedEvents = 0;
        // Float.MAX_VALUE makes the first full-window sum become the new minimum.
        mMinDifSum = Float.MAX_VALUE;
        mShaking = false;
    }

    /**
     * Returns -1 before the window is full. Otherwise it clamps the minimum sum to 0.45..1.3 and
     * multiplies by 10, so a minimum of 0.2 gives 4.5 and a minimum of 0.8 gives 8.0. The bar
     * rises with the quietest window observed since the last reset.
     */
    public float getAccelerationThreshold() {
        if (mCollectedEvents < mDifs.length) {
            return -1f;
        }

        float dif = Math.min(Math.max(mMinDifSum, 0.45f), 1.3f);
        return 10f * dif;
    }

    public float getDifSum() {
        float sum = 0;

        for (int i = 0; i < mDifs.length; i++) {
            sum += mDifs[i];
        }

        return sum;
    }

    public boolean isShaking() {
        return mShaking;
    }

    public synchronized void startSensors() {
        if (mSensorsStarted) {
            // already started
            return;
        }

        resetDifArray();

        // Without a linear acceleration sensor nothing is registered, but the started flag is
        // still set, so isShaking stays false.
        if (mAccelerationSensor != null) {
            getSensorManager().registerListener(mCallback, mAccelerationSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        mSensorsStarted = true;
    }

    public synchronized void stopSensors() {
        if (!mSensorsStarted) {
            // already stopped
            return;
        }

        mSensorsStarted = false;

        getSensorManager().unregisterListener(mCallback);
    }
}
