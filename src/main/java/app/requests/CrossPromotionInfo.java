package app.requests;

import com.evernote.thrift.OpaqueStruct;

/** What the service knows of the other apps the user has. */
public class CrossPromotionInfo extends OpaqueStruct<CrossPromotionInfo> {
}
