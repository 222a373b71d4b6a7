package com.evernote.thrift;

import com.evernote.thrift.protocol.TProtocol;

/** A generated service client, which sends calls through one protocol and reads replies from another. */
public interface TServiceClient {

    TProtocol getInputProtocol();

    TProtocol getOutputProtocol();
}
