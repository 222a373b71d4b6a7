/*
 * Supplies the ProcessType as a Dagger Factory. The value recorded by ProcessNameProvider wins,
 * otherwise a lazily created ProcessDetector is asked, and if both give null the call throws
 * IllegalStateException.
 */
package com.evernote.android.arch.appstart

import dagger.Lazy
import dagger.internal.DoubleCheck
import dagger.internal.Factory
import javax.inject.Provider

class ProcessProvider(
    private val detectorProvider: Provider<ProcessDetector>
) : Factory<ProcessType> {
    override fun get(): ProcessType = resolveProcess(DoubleCheck.lazy(detectorProvider))

    companion object {
        @JvmStatic
        fun resolveProcess(legacyProcessResolver: Lazy<ProcessDetector>): ProcessType {
            return ProcessType.currentProcess ?: legacyProcessResolver.get().findCurrentProcess()
                ?: error("The process cannot be null")
        }
    }
}
