package app.note;

import com.evernote.thrift.OpaqueStruct;

/** Narrows a listing of a business's users. */
public class BusinessUserFilter extends OpaqueStruct<BusinessUserFilter> {
}
