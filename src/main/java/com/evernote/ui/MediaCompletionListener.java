/*
 * When playback ends, it calls continueAfterPrivacy if a main redirect is already pending;
 * otherwise it only sets mainReady on the activity.
 */
package com.evernote.ui;

import android.media.MediaPlayer;

class MediaCompletionListener implements MediaPlayer.OnCompletionListener {

	final HomeActivity activity;
	
	MediaCompletionListener(HomeActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		if(activity.pendingMainRedirect) {
			HomeActivity.continueAfterPrivacy(activity);
		}
		else {
			activity.mainReady = true;
		}
	}

}
