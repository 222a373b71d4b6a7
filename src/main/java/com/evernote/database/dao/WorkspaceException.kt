/*
 * Exception carrying the ImportErrorCode given when it is thrown.
 */
package com.evernote.database.dao

class WorkspaceException(val error: ImportErrorCode) : Exception()
