package com.obnevio.profile.presenter

/**
 * Runs one operation of the note sharing service by its name, with its arguments in order; the
 * answer is posted on the bus.
 */
interface SharingPresenter {
    fun execute(operation: String, vararg args: Any?)
}
