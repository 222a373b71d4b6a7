package app.di

/**
 * Marks the holder of the app's started Koin container.
 */
interface KoinProvider
