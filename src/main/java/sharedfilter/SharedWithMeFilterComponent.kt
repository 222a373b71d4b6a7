package sharedfilter

import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment
import messaging.filter.FilterComponent

/** The filter's graph: it injects the filter screen's view model factory and scheduler. */
interface SharedWithMeFilterComponent : FilterComponent {
    fun inject(fragment: SharedWithMeFilterFragment)

    override fun inject3(fragment: SharedWithMeFilterFragment) = inject(fragment)

    interface Builder : FilterComponent.Builder {
        override fun setFragment(fragment: SharedWithMeFilterFragment): Builder
        override fun build(): SharedWithMeFilterComponent
    }
}
