package uri

import com.evernote.provider.ThirdPartyIntegrationProvider

/** Gives the provider that other apps read an account's data through its dependencies. */
interface UriHandler {
    fun injectThirdPartyProvider(thirdPartyIntegrationProvider: ThirdPartyIntegrationProvider)
}
