/*
 * Builder contract for the filter component: setFragment supplies a SharedWithMeFilterFragment
 * before build returns the component, and inject3 takes the same fragment type.
 */
package messaging.filter

import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment

interface FilterComponent {
    interface Builder {
        fun setFragment(fragment: SharedWithMeFilterFragment): Builder
        fun build(): FilterComponent
    }

    fun inject3(fragment: SharedWithMeFilterFragment)
}
