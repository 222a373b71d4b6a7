package app.requests;

import com.evernote.thrift.OpaqueStruct;

/** Feedback the user sends about the app. */
public class AppFeedback extends OpaqueStruct<AppFeedback> {
}
