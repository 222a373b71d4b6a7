package app.requests;

import com.evernote.thrift.OpaqueStruct;

/** A promotion and whether the user has seen it. */
public class Promotion extends OpaqueStruct<Promotion> {
}
