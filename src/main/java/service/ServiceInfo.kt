package service

/** Where an account's service is. */
interface ServiceInfo {
    val serviceHost: String
}
