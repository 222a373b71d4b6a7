/*
 * Turns accelerometer readings into a shake callback. Construction registers the listener at game
 * rate, and events keep arriving until unregisterSensor is called. Each event at least 50 ms after
 * the last accepted one is compared with the stored previous reading, and onShake fires when the
 * scaled rate of change reaches the threshold.
 */
package com.obnevio.lightnote.util

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.sqrt

class ShakeDetector(private val context: Context) : SensorEventListener {

    private var sensorManager: SensorManager? = null

    private var lastX = 0f
    private var lastY = 0f
    private var lastZ = 0f

    private var lastShakeTime = 0L

    private var shakeListener: OnShakeListener? = null

    init {
        registerSensor()
    }

    fun setOnShakeListener(listener: OnShakeListener?) {
        this.shakeListener = listener
    }

    fun registerSensor() {
        sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
        val accelerometer: Sensor? = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        accelerometer?.let {
            sensorManager?.registerListener(this, it, SensorManager.SENSOR_DELAY_GAME)
        }
    }

    fun unregisterSensor() {
        sensorManager?.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent) {
        val currentTime = System.currentTimeMillis()
        val timeDiff = currentTime - lastShakeTime
        // Dropping events within 50 ms also keeps timeDiff from being zero in the division below.
        if (timeDiff < 50) return // 限制检测频率

        lastShakeTime = currentTime

        val values = event.values
        val x = values[0]
        val y = values[1]
        val z = values[2]

        val deltaX = x - lastX
        val deltaY = y - lastY
        val deltaZ = z - lastZ

        lastX = x
        lastY = y
        lastZ = z

        // Change-vector length per millisecond times 10,000: a change of 1 over 50 ms gives 200,
        // so reaching 5000 needs a change of about 25 in one step.
        val speed = sqrt((deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ).toDouble()) / timeDiff * 10000
        if (speed >= SHAKE_THRESHOLD) {
            shakeListener?.onShake()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
    }

    interface OnShakeListener {
        fun onShake()
    }

    companion object {
        private const val SHAKE_THRESHOLD = 5000
    }
}
