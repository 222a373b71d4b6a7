package com.evernote.ui.helper;

/**
 * Delivers a loaded snippet or thumbnail to the owner's listener on the callback handler.
 */
class ThumbnailCallbackRunner implements Runnable {

	final NoteListener owner;
	final String guid;
	final int messageType;
	final Object payload;


	ThumbnailCallbackRunner(NoteListener owner, String guid, int messageType, Object payload) {
		this.owner = owner;
		this.guid = guid;
		this.messageType = messageType;
		this.payload = payload;
	}

	/**
	 * Runs on callbackHandler. The decrement balances the count taken in handleMessage and lets
	 * throttling ease. It is posted only when listener was non-null.
	 */
	@Override
	public void run() {
		synchronized (this.owner.counterLock) {
			this.owner.completedCount--;
		}

		this.owner.listener.onThumbnailReady(guid,  messageType, payload);
	}
}
