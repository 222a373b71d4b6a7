/*
 * Error codes carried by WorkspaceException: no error, or a bad name or description format.
 */
package com.evernote.database.dao

enum class ImportErrorCode {
    NO_ERROR,
    BAD_DATA_FORMAT_NAME,
    BAD_DATA_FORMAT_DESC
}
