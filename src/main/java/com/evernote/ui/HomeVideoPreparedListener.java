package com.evernote.ui;

import android.media.MediaPlayer;

class HomeVideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final HomeActivity activity;

    HomeVideoPreparedListener(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    public void onPrepared(MediaPlayer mediaPlayer) {
        // 2 is VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING.
        mediaPlayer.setVideoScalingMode(2);
        this.activity.logoVideo.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            public boolean onInfo(MediaPlayer mediaPlayer, int i, int i2) {
                // 3 is MEDIA_INFO_VIDEO_RENDERING_START. The background becomes transparent only
                // once the first frame renders.
                if (i != 3) {
                    return true;
                }
                HomeVideoPreparedListener.this.activity.logoVideo.setBackgroundColor(0);
                return true;
            }
        });
        this.activity.logoVideo.start();
    }
}
