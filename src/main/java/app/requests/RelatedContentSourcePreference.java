package app.requests;

import com.evernote.thrift.OpaqueStruct;

/** A source of related content and the user's choice for it. */
public class RelatedContentSourcePreference extends OpaqueStruct<RelatedContentSourcePreference> {
}
