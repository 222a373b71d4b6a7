package recorder;

import android.content.Context;
import android.media.MediaRecorder;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone to an AMR file in the app's cache, up to a size: reaching it runs the
 * size callback, and a recording that ends by itself or fails runs the finished one.
 */
public class AudioRecorder {
    private static final String FILE_NAME = "recording.amr";
    @Nullable
    private MediaRecorder recorder;

    public synchronized void start(Context context, @Nullable Runnable onFinished, @Nullable Runnable onMaxSizeReached, long maxSize)
            throws IOException {
        MediaRecorder mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediaRecorder.setOutputFile(getOutputFile(context).getPath());
        if (maxSize > 0) {
            mediaRecorder.setMaxFileSize(maxSize);
        }
        mediaRecorder.setOnInfoListener((mr, what, extra) -> {
            Runnable callback = what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED ? onMaxSizeReached
                    : what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED ? onFinished : null;
            if (callback != null) {
                callback.run();
            }
        });
        mediaRecorder.setOnErrorListener((mr, what, extra) -> {
            if (onFinished != null) {
                onFinished.run();
            }
        });
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            mediaRecorder.release();
            throw e;
        }
        recorder = mediaRecorder;
    }

    /** Ends the recording, if one runs. */
    public synchronized void stop() {
        if (recorder != null) {
            try {
                recorder.stop();
            } finally {
                recorder.release();
                recorder = null;
            }
        }
    }

    public File getOutputFile(Context context) {
        return new File(context.getCacheDir(), FILE_NAME);
    }

    /** Ends the recording and hands back its file. */
    public File stopRecording(Context context) {
        stop();
        return getOutputFile(context);
    }
}
