package collect

/** How the collect feature (saving newly taken photos for review) is set up: on or off. */
data class FeatureConfig(val enabled: Boolean)
