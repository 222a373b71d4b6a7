package logs

/**
 * The part of a component that hands out the app's log files, for diagnostics reports.
 */
interface LogsComponent {
    fun logFileStore(): LogFileStore
}
