/*
 * Shows the voice-recording panel: a record button, a volume meter, a countdown and the memo's
 * time. Button taps and lifecycle stops become ReviewStateFirst or ReviewStateSecond events for
 * AudioRecordViewModel. The view model's state LiveData drives applyRecordState and then the
 * host's listener, and its amplitude channel feeds the meter and countdown while the fragment is
 * started. The panel grows while recording, and the host reads that height through
 * getPreviewLayoutRes. Microphone permission is requested when the view is created and on a tap
 * when missing, and a denial opens an explanation screen.
 */
package com.obnevio.lightnote.fragment

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.evernote.Evernote
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.messages.PermissionExplanationActivity
import com.obnevio.lightnote.R
import com.obnevio.lightnote.util.DisplayUtil
import com.obnevio.lightnote.util.LightNoteTracker
import com.obnevio.lightnote.viewmodel.AudioRecordViewModel
import com.obnevio.lightnote.viewmodel.RecordState
import com.obnevio.lightnote.viewmodel.ReviewStateBase
import com.obnevio.lightnote.widget.AudioRecordButton
import com.obnevio.lightnote.widget.RecordVolumeView
import java.text.SimpleDateFormat
import java.util.Locale

class MemoRecordFragment : BaseNewMemoFragment() {
    private val viewModel: AudioRecordViewModel by viewModels()
    /**
     * True only when stopRecording caused the current stop; it decides whether the end of a
     * recording closes the host.
     */
    private var stoppedByUser = false

    /**
     * Invoked after applyRecordState, so panelHeight is already updated when the host runs it.
     */
    private var stateListener: ((state: RecordState) -> Unit)? = null
    fun setStateListener(stateListener: ((state: RecordState) -> Unit)?) {
        this.stateListener = stateListener
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_memo_record
    }

    override fun setupListeners() {
        requireView().findViewById<AudioRecordButton>(R.id.audio_record_button)
            .setPlayControlListener(
                View.OnClickListener() {
                    // The first listener starts recording only once the microphone is granted,
                    // otherwise the tap only requests it; the second listener sends the stop
                    // event.
                    if (!PermissionManager.getInstance().isPermissionGranted(Permission.MICROPHONE)) {
                        PermissionManager.getInstance()
                            .requestPermission(Permission.MICROPHONE, mActivity)
                    } else {
                        viewModel.handleEvent(ReviewStateBase.ReviewStateFirst)
                    }
                },
                View.OnClickListener() {
                    viewModel.handleEvent(ReviewStateBase.ReviewStateSecond)
                }
            )
    }

    private val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    /**
     * Held in pixels: 214 dp while idle and 382 dp while recording, recomputed on every state in
     * applyRecordState.
     */
    private var panelHeight = DisplayUtil.dpToPx(Evernote.getInstance()!!, 214f)

    /**
     * The flag is set before the stop event is sent, so the resulting not-recording state does not
     * trigger a back press.
     */
    fun stopRecording() {
        stoppedByUser = true
        viewModel.handleEvent(ReviewStateBase.ReviewStateSecond)
    }

    fun applyRecordState(state: RecordState) {
        // The height changes before the views, so a host reading getPreviewLayoutRes from the
        // state listener sees the new value.
        panelHeight = if (state.isRecording) {
            DisplayUtil.dpToPx(Evernote.getInstance()!!, 382f)
        } else {
            DisplayUtil.dpToPx(Evernote.getInstance()!!, 214f)
        }

        if (state.isRecording) {
            // Clearing the flag here re-arms the back press for the next recording that ends on
            // its own.
            stoppedByUser = false
            requireView().findViewById<FrameLayout>(R.id.volumeView_container).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.seconds_left).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.record_tips).visibility = View.VISIBLE
            requireView().findViewById<AudioRecordButton>(R.id.audio_record_button)
                .startAnimation()
            requireView().findViewById<TextView>(R.id.record_guide).visibility = View.GONE
        } else {
            requireView().findViewById<FrameLayout>(R.id.volumeView_container).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.seconds_left).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.record_tips).visibility = View.GONE
            requireView().findViewById<RecordVolumeView>(R.id.volumeView).reset()
            requireView().findViewById<AudioRecordButton>(R.id.audio_record_button)
                .stopAnimation()
            requireView().findViewById<TextView>(R.id.record_guide).visibility = View.VISIBLE

            // When recording ends without stopRecording having been called, the host is closed
            // through a back press. stoppedByUser is cleared each time a new recording starts.
            if (!stoppedByUser) {
                hostActivity?.onBackPressed()
            }
        }
    }

    override fun getPreviewLayoutRes(): Int {
        return panelHeight
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        var permissionResult =
            PermissionManager.getInstance()
                .checkPermissionResult(Permission.MICROPHONE, permissions, grantResults)
        // A null result or any result other than DENIED is ignored; DENIED opens the microphone
        // explanation screen.
        if (null != permissionResult) {
            when (permissionResult) {
                PermissionManager.PermissionResult.DENIED -> startActivity(
                    PermissionExplanationActivity.createIntent(
                        requireContext(),
                        PermissionExplanationActivity.ExplanationType.MICROPHONE_DENIED
                    )
                )
                else -> {}
            }
        }
    }

    override fun onStop() {
        super.onStop()

        // Sends the stop event whenever the fragment leaves the foreground, without setting
        // stoppedByUser.
        viewModel.handleEvent(ReviewStateBase.ReviewStateSecond)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hands the host-assigned time and replenish flag to the view model before the collectors
        // and observers below start.
        viewModel.startTime2 = time
        viewModel.isRecording = isReplenish
        // Collection suspends while the fragment is below STARTED and ends when the channel
        // closes.
        lifecycleScope.launchWhenStarted {
            for (sample in viewModel.amplitudeChannel) {
                requireView().findViewById<RecordVolumeView>(R.id.volumeView)
                    .addSample(sample.first.toFloat())
                // Each sample pairs an amplitude with elapsed milliseconds against a 60 second
                // limit: 12500 ms leaves 47500 ms, which is 47 seconds, shown as "00:47".
                val millisLeft = 60 * 1000 - sample.second
                val secondsLeft = millisLeft / 1000

                requireView().findViewById<TextView>(R.id.seconds_left).text =
                    String.format("%02d:%02d", secondsLeft / 60, secondsLeft % 60)
            }
        }

        // Bound to the view lifecycle, so state updates reach the panel and the host only while
        // the view exists.
        viewModel.state.observe(viewLifecycleOwner, object : Observer<RecordState> {
            override fun onChanged(newState: RecordState) {
                applyRecordState(newState)
                stateListener?.invoke(newState)
            }
        })

        // The header shows the memo's time as "yyyy-MM-dd HH:mm:ss" in the device's default
        // locale.
        requireView().findViewById<TextView>(R.id.current_time).text =
            timeFormat.format(time)

        if (!PermissionManager.getInstance().isPermissionGranted(Permission.MICROPHONE)) {
            PermissionManager.getInstance().requestPermission(Permission.MICROPHONE, mActivity)
        }

        // Logs a recorder-open show event for the editor page each time the view is created.
        LightNoteTracker.track {
            setCategory("recorder")
            setAction("recorder_open")
            setLabel("homepage")
            setType("show")
            setPage("editor")
        }
    }
}
