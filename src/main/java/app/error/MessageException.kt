/*
 * Exception that carries only a message string, with no cause or extra fields.
 */
package app.error

class MessageException(errorMsg: String) : Exception(errorMsg)
