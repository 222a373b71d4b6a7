/*
 * Load status values for the material list, each with an integer id.
 */
package com.obnevio.library.viewmodel

enum class LoadState(val id: Int) {
    NORMAL(0),
    LOADING(1),
    EMPTY(2),
    ERROR(3)
}
