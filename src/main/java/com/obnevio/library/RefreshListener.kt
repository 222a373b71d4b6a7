/*
 * Single refresh hook that implementers call or receive on refresh.
 */
package com.obnevio.library

interface RefreshListener {
    fun onRefresh2()
}
