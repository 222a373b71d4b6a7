/*
 * Builds a WorkspaceDetailRepository from five providers, for a Dagger graph that asks this
 * factory for one.
 */
package com.evernote.ui.workspace.detail

import com.evernote.client.AccountManager
import com.evernote.util.FeatureAvailability
import com.evernote.util.FeatureFlags
import dagger.internal.Factory
import javax.inject.Provider
import kotlinx.coroutines.CoroutineDispatcher
import util.system.UuidProvider

class WorkspaceDetailRepositoryFactory(
    private val accountManagerProvider: Provider<AccountManager>,
    private val featuresProvider: Provider<FeatureAvailability>,
    private val dispatcherProvider: Provider<CoroutineDispatcher>,
    private val idGeneratorProvider: Provider<UuidProvider>,
    private val featureFlagsProvider: Provider<FeatureFlags>
) : Factory<WorkspaceDetailRepository> {
    /**
     * Each call asks every provider again and returns a new repository, so whether the
     * dependencies are shared depends on how the providers are scoped; the arguments follow the
     * order of the repository's constructor.
     */
    override fun get(): WorkspaceDetailRepository = WorkspaceDetailRepository(
        accountManagerProvider.get(), featuresProvider.get(), dispatcherProvider.get(),
        idGeneratorProvider.get(), featureFlagsProvider.get()
    )
}
