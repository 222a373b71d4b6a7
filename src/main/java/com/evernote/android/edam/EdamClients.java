package com.evernote.android.edam;

import com.evernote.thrift.TServiceClient;
import com.evernote.thrift.transport.TTransport;

/**
 * Closing the service clients that EdamClientFactory makes.
 */
public final class EdamClients {

    private EdamClients() {
    }

    /** Closes the client's transports, input and output. */
    public static void close(TServiceClient client) {
        close(client.getInputProtocol().getTransport());
        close(client.getOutputProtocol().getTransport());
    }

    private static void close(TTransport transport) {
        if (transport != null) {
            transport.close();
        }
    }
}
