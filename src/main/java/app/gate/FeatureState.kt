package app.gate

/** A feature that is available only at times. */
interface FeatureState {
    fun isAvailable(): Boolean
}
