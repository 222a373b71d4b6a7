package app.requests;

import com.evernote.thrift.OpaqueStruct;

/** The rich-text content that goes with a note update. */
public class RteContent extends OpaqueStruct<RteContent> {
}
