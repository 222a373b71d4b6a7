/*
 * Redraws the AudioRecordButton it holds on every animation frame; stopAnimation attaches it to
 * the corner-radius animation.
 */
package com.obnevio.lightnote.widget;

import android.animation.ValueAnimator;

/*synthetic*/
public final
class AudioRecordButtonUpdateListener
  implements ValueAnimator.AnimatorUpdateListener{
  public final AudioRecordButton button;
  public AudioRecordButtonUpdateListener(AudioRecordButton button){
    this.button=button;
  }
  @Override
  public final void onAnimationUpdate(ValueAnimator animator){
    int initial=AudioRecordButton.INITIAL;
    this.button.invalidate();
  }
}
