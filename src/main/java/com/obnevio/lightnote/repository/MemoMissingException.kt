/*
 * Thrown when a memo is not found; the message is fixed.
 */
package com.obnevio.lightnote.repository

class MemoMissingException : Exception("轻记不存在！")
