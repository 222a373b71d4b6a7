package network

/**
 * The device's network, as the account manager is handed it.
 */
class NetworkInfo
