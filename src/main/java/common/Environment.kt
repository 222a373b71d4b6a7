package common

/**
 * Where the app runs.
 */
interface Environment
