package app.api;

import com.evernote.thrift.OpaqueStruct;

/** A device's credentials for sync push notifications. */
public class Credentials extends OpaqueStruct<Credentials> {
}
