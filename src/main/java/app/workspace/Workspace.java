package app.workspace;

import com.evernote.thrift.OpaqueStruct;

/** A workspace as the utility service takes and returns it. */
public class Workspace extends OpaqueStruct<Workspace> {
}
