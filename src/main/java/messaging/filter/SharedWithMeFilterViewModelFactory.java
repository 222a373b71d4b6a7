/*
 * Dagger factory that builds a new SharedWithMeFilterViewModel on each get() call. It passes in
 * whatever MessageUtil the injected provider returns at that moment, and holds no view model of
 * its own.
 */
package messaging.filter;

import com.evernote.messaging.MessageUtil;
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterViewModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SharedWithMeFilterViewModelFactory implements Factory<SharedWithMeFilterViewModel> {
    private final Provider<MessageUtil> messageUtilProvider;

    public SharedWithMeFilterViewModelFactory(Provider<MessageUtil> messageUtilProvider) {
        this.messageUtilProvider = messageUtilProvider;
    }

    @Override
    public SharedWithMeFilterViewModel get() {
        Provider<MessageUtil> provider = this.messageUtilProvider;
        return new SharedWithMeFilterViewModel(provider.get());
    }
}
