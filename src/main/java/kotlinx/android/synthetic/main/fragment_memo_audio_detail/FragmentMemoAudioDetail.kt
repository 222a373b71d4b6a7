// The view accessors that the synthetic-view plug-in makes for res/layout/fragment_memo_audio_detail.xml, written by hand:
// the plug-in does not run at Kotlin 1.9. Each gives the view with its id, as the layout declares it.
package kotlinx.android.synthetic.main.fragment_memo_audio_detail

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.obnevio.lightnote.R
import com.obnevio.lightnote.widget.AudioWaveView
import kotlinx.android.synthetic.SyntheticViews

val Fragment.play_audio get() = SyntheticViews.find<ImageView>(view, R.id.play_audio)
val Fragment.pause_audio get() = SyntheticViews.find<ImageView>(view, R.id.pause_audio)
val Fragment.transcribe get() = SyntheticViews.find<LinearLayout>(view, R.id.transcribe)
val Fragment.seconds_left get() = SyntheticViews.find<TextView>(view, R.id.seconds_left)
val Fragment.seconds_total get() = SyntheticViews.find<TextView>(view, R.id.seconds_total)
val Fragment.seconds_duration get() = SyntheticViews.find<TextView>(view, R.id.seconds_duration)
val Fragment.audio_wave_view get() = SyntheticViews.find<AudioWaveView>(view, R.id.audio_wave_view)
