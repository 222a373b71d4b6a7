/*
 * Binds the back camera's preview and image analysis to the fragment's lifecycle and adds
 * tap-to-focus on the preview view. When run, it shows the preview container and builds a Preview
 * and an ImageAnalysis, both sized screenWidth by previewHeight. It stores the analysis on the
 * fragment and calls attachAnalyzer before binding, so the bound analysis is the one the fragment
 * holds. The touch listener then uses the bound camera's control to start focus and metering.
 */
package com.obnevio.lightnote.fragment

import android.util.Size
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView

internal class CameraPreviewBinder(
    private val fragment: BaseMemoEditorFragment,
    private val cameraProvider: ProcessCameraProvider,
) : Runnable {

    override fun run() {
        val previewContainer = fragment.requireView().findViewById<FrameLayout>(com.obnevio.lightnote.R.id.preview_container)
        if (previewContainer.visibility != View.VISIBLE) {
            fragment.requireView().findViewById<FrameLayout>(com.obnevio.lightnote.R.id.preview_container).visibility = View.VISIBLE
        }
        val previewView = Preview.Builder()
            .setTargetResolution(Size(fragment.screenWidth, fragment.previewHeight))
            .build()
            .also {
                it.setSurfaceProvider(fragment.requireView().findViewById<PreviewView>(com.obnevio.lightnote.R.id.preview_view).surfaceProvider)
            }

        // STRATEGY_KEEP_ONLY_LATEST drops frames that arrive while the analyzer is busy, so
        // analysis gets the newest frame instead of a growing queue.
        fragment.imageAnalysis = ImageAnalysis.Builder()
            .setTargetResolution(Size(fragment.screenWidth, fragment.previewHeight))
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build()

        // Runs after imageAnalysis is assigned and before binding, and the same
        // fragment.imageAnalysis instance is then passed to bindToLifecycle below.
        fragment.attachAnalyzer()

        val cameraSelector = CameraSelector.Builder()
            .requireLensFacing(CameraSelector.LENS_FACING_BACK).build()

        // The fragment is the LifecycleOwner, so the camera starts and stops with it. The returned
        // Camera is captured by the touch listener for focus control.
        val camera = cameraProvider.bindToLifecycle(
            fragment,
            cameraSelector,
            previewView,
            fragment.imageAnalysis,
        )
        // COMPATIBLE makes PreviewView render through a TextureView rather than a SurfaceView.
        fragment.requireView().findViewById<PreviewView>(com.obnevio.lightnote.R.id.preview_view).implementationMode =
            PreviewView.ImplementationMode.COMPATIBLE
        // Focus and metering move to the tapped point when the finger lifts. Returning true for the
        // down event keeps the rest of the gesture coming to this listener.
        fragment.requireView().findViewById<PreviewView>(com.obnevio.lightnote.R.id.preview_view).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_UP) {
                    val cameraControl = camera.cameraControl
                    val factory = fragment.requireView().findViewById<PreviewView>(com.obnevio.lightnote.R.id.preview_view).meteringPointFactory
                    // createPoint converts the tap's view coordinates into a metering point that
                    // the camera control can use.
                    val point = factory.createPoint(event.x, event.y)
                    val action = FocusMeteringAction.Builder(point).build()
                    cameraControl.startFocusAndMetering(action)
                }
                return event.action == MotionEvent.ACTION_DOWN
            }
        })
    }
}
