package com.evernote.client;

import com.evernote.thrift.TServiceClient;

/** A client of one of the service's stores, held for some calls and then closed. */
public class ConnectionHandle<T extends TServiceClient> {
    private final T client;

    public ConnectionHandle(T client) {
        this.client = client;
    }

    public T getClient() {
        return client;
    }

    /** Ends the use of the client; its transport is let go. */
    public void release() {
        client.getInputProtocol().getTransport().close();
    }
}
