package header

import navigation.DestinationProvider

/**
 * The screen that heads the app's notification settings, as the application hands it out to
 * the collect notifications.
 */
interface HeaderProvider : DestinationProvider {

    /** The application, which hands out the header provider in use. */
    interface Listener {
        fun getHeaderProvider(): HeaderProvider
    }
}
