/*
 * Dagger factory that builds a new TemplateEndpoints for the account its provider gives on each
 * get call.
 */
package endpoint

import app.template.endpoint.TemplateEndpoints
import com.evernote.client.Account
import dagger.internal.Factory
import javax.inject.Provider

class TemplateEndpointsProviderFactory(private val account: Provider<Account>) : Factory<TemplateEndpoints> {
    override fun get() = TemplateEndpoints(account.get())
}
