/*
 * Boolean property delegate that hides the fragment's overlay when the value turns true and shows
 * it when the value turns false.
 */
package com.obnevio.library

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * 值变化时切换浮层显示
 */
class SelectModeObserver(initialValue: Boolean, private val fragment: MyLibraryFragment) : ObservableProperty<Boolean>(initialValue) {

    override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
        // Assigning the same value again does nothing.
        if (oldValue != newValue) {
            if (newValue) {
                fragment.hideOverlay()
            } else {
                fragment.showOverlay()
            }
        }
    }
}
