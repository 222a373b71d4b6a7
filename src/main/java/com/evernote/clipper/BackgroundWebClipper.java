package com.evernote.clipper;

import android.content.Context;
import android.os.Handler;

/** Clips web pages in the background for the app, reporting on the handler's thread. */
public class BackgroundWebClipper {

    private final Context context;
    private final Handler handler;

    public BackgroundWebClipper(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }
}
