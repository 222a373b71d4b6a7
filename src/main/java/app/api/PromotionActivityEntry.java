package app.api;

import com.evernote.thrift.OpaqueStruct;

/** A promotion activity's entry. */
public class PromotionActivityEntry extends OpaqueStruct<PromotionActivityEntry> {
}
