package network

/** How the app reaches its service: 0, the production network (the one mode this build has). */
object NetworkConfig {
    const val MODE = 0
}
