/*
 * Once the logo video is prepared, scales it to fill the view with cropping and registers an info
 * listener that clears the view's background when the first frame renders. It then starts
 * playback. The listener is set before start(), so the rendering-start event cannot arrive before
 * it is registered.
 */
package com.evernote.ui;

import android.graphics.Color;
import android.media.MediaPlayer;

class HomeVideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final HomeActivity activity;

    HomeVideoPreparedListener(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
        this.activity.logoVideo.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            public boolean onInfo(MediaPlayer mediaPlayer, int i, int i2) {
                // The background becomes transparent only once the first frame renders.
                if (i != MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    return true;
                }
                HomeVideoPreparedListener.this.activity.logoVideo.setBackgroundColor(Color.TRANSPARENT);
                return true;
            }
        });
        this.activity.logoVideo.start();
    }
}
