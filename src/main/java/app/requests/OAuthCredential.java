package app.requests;

import com.evernote.thrift.OpaqueStruct;

/** An OAuth credential the service keeps for the user. */
public class OAuthCredential extends OpaqueStruct<OAuthCredential> {
}
