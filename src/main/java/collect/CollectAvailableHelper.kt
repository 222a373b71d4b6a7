package collect

/** Tells whether the collect feature is offered now, and how it is set up; null when it is not. */
interface CollectAvailableHelper {
    fun currentConfig(): FeatureConfig?
}
