/*
 * Closed set of exactly two singleton states, matchable exhaustively with when.
 */
package com.obnevio.lightnote.viewmodel

sealed class ReviewStateBase {

    object ReviewStateSecond : ReviewStateBase()

    object ReviewStateFirst : ReviewStateBase()

}
