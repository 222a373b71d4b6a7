/*
 * Runnable that NoteListener.requestSnippetThumbnail starts on a new thread. run decodes through
 * NoteListener.decodeThumbnail, with width and height passed through NetworkUtils.toPixels and the
 * current account, then delivers the bitmap to the callback on that same thread if the callback is
 * still reachable.
 */
package com.evernote.ui.helper;

import android.content.Context;
import android.graphics.Bitmap;

import com.evernote.util.Global;

import java.lang.ref.WeakReference;

/**
 * Decodes a snippet thumbnail off the main thread and hands it to the weakly held callback.
 */
class ThumbnailTask implements Runnable {

	final Context context;
	final String resourceGuid;
	final boolean useCache;
	final String mimeType;
	final String extra;
	final int typeCode;
	final int width;
	final int height;
	/**
	 * Raw WeakReference; run casts its referent to ThumbnailCallback.
	 */
	final WeakReference callbackRef;


	ThumbnailTask(Context context, String resourceGuid, boolean useCache, String mimeType, String extra, int bitMask, int typeCode, int width, int height, WeakReference callbackRef) {
		this.context = context;
		this.resourceGuid = resourceGuid;
		this.useCache = useCache;
		this.mimeType = mimeType;
		this.extra = extra;
		this.typeCode = typeCode;
		this.width = width;
		this.height = height;
		this.callbackRef = callbackRef;
	}

	@Override
	public void run() {
		Bitmap bitmap = NoteListener.decodeThumbnail(this.context, this.resourceGuid, this.useCache, this.mimeType, this.extra, this.typeCode, NetworkUtils.toPixels(this.width), NetworkUtils.toPixels(this.height), Global.accountManager().getAccount());

		NoteListener.ThumbnailCallback callback = (NoteListener.ThumbnailCallback)this.callbackRef.get();
		// A collected callback means the decoded bitmap is simply dropped.
		if(callback == null) {

			NoteListener.logger.logDebug("getSnippetThumbnailAsync - weak reference to callback contains nothing; aborting", null);
		} else {
			callback.onBitmapReady(bitmap);
		}
	}
}
