package app.api;

import com.evernote.thrift.OpaqueStruct;

/** The answer to a registration for sync push notifications. */
public class PushRegistrationResult extends OpaqueStruct<PushRegistrationResult> {
}
