package com.evernote.client;

import io.reactivex.Observable;

/**
 * An account's entry in the component registry that supplies the token the web store's price list
 * asks for. While no entry is registered, prices are fetched for the main SKUs only.
 */
public interface AppAccountComponent {
    SkuComponent getComponent();

    interface SkuComponent {
        Observable<String> getSkuSource();
    }
}
