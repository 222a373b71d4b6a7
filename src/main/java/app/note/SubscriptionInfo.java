package app.note;

import com.evernote.thrift.OpaqueStruct;

/** An account's subscription, as the user store reports it. */
public class SubscriptionInfo extends OpaqueStruct<SubscriptionInfo> {
}
