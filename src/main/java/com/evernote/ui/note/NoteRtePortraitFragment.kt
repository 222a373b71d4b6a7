/*
 * Shows a horizontal strip of collaborator avatars over a note, with a more button that opens a
 * popup listing the adapter's users. onCreateView inflates the layout and wires the adapter,
 * layout manager, click and layout listeners and a reversed child drawing order. Only when the
 * note is not a history note, it also registers a connectivity receiver whose online/offline
 * reports go to a listener built on this fragment. onDestroy unregisters that receiver under the
 * same condition.
 */
package com.evernote.ui.note

import android.animation.ObjectAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.Evernote
import com.evernote.ui.EvernoteFragment
import com.evernote.widget.PortraitPopupWindowUtil
import com.obnevio.lightnote.R
import app.device.LogcatLogger
import android.util.Log

class NoteRtePortraitFragment : EvernoteFragment() {
    internal lateinit var portraitContainer: RelativeLayout
    private lateinit var portraitRecyclerView: RecyclerView
    private lateinit var portraitMore: TextView
    internal lateinit var adapter: RtePortraitAdapter
    private lateinit var layoutManager: RtePortraitLayoutManager
    /**
     * This is null only when the fragment has no arguments; onDestroy checks it together with the
     * receiver so it only unregisters after a registration.
     */
    private var isHistoryNote: Boolean? = false
    private var networkReceiver: NetworkChangeReceiver? = null
    private lateinit var intentFilter: IntentFilter
    private lateinit var animator: ObjectAnimator

    override fun getFragmentName(): String {
        return this.javaClass.name
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.include_note_header_layout_portrait, container, false)
        portraitContainer = view.findViewById(R.id.portraitContainer)
        portraitRecyclerView = view.findViewById(R.id.portraitRV)
        portraitMore = view.findViewById(R.id.portraitMore)
        // The popup reads adapter.userInfos at click time, so it shows whatever list the adapter
        // holds then.
        portraitMore.setOnClickListener {
            PortraitPopupWindowUtil.showPopupWindow(requireContext(), portraitContainer, adapter.userInfos)
        }
        // Alpha goes 1 to 0 to 1 over 1000 ms at constant speed, which is one blink of the more
        // button.
        animator = ObjectAnimator.ofFloat(portraitMore, "alpha", 1f, 0f, 1f)
        animator.duration = 1000
        animator.interpolator = LinearInterpolator()
        layoutManager = RtePortraitLayoutManager(requireContext())
        layoutManager.setOrientation(RecyclerView.HORIZONTAL)
        portraitRecyclerView.layoutManager = layoutManager
        adapter = RtePortraitAdapter(requireContext())
        portraitRecyclerView.adapter = adapter
        // Both listeners get this fragment, so they can reach the internal portraitContainer and
        // adapter from the same module.
        adapter.itemClickListener = AvatarClickListener(this)
        layoutManager.setListener(NoteRtePortraitLayoutListener(this))
        portraitRecyclerView.setChildDrawingOrderCallback(ReverseDrawingOrder)
        portraitRecyclerView.invalidate()
        // Missing arguments give null, which skips the whole block below, so no receiver is
        // registered.
        isHistoryNote = arguments?.getBoolean("EXTRA_IS_HISTORY_NOTE", false)
        isHistoryNote?.let { isHistory ->
            if (LogcatLogger.isLoggable(Log.DEBUG, null)) {
                LogcatLogger.log(Log.DEBUG, null, null, "####### isHistoryNote: $isHistoryNote")
            }
            // The null check stops a second onCreateView, for example after the view is recreated,
            // from registering another receiver while the first is still held.
            if (!isHistory && networkReceiver == null) {
                intentFilter = IntentFilter()
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
                networkReceiver = NetworkChangeReceiver(NetworkStateListener(this))
                // The receiver is registered on the activity, so onDestroy must unregister it on
                // that same activity.
                requireActivity().registerReceiver(networkReceiver, intentFilter)
            }
        }
        return view
    }

    override fun onDestroy() {
        // This mirrors the registration condition, because unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        if (isHistoryNote != null && !isHistoryNote!! && networkReceiver != null) {
            requireActivity().unregisterReceiver(networkReceiver)
        }
        super.onDestroy()
    }

    override fun getDialogId(): Int {
        return 0
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Answers every broadcast by checking the current active network: if it is available the
     * listener hears connected, and otherwise, including when there is no network, it hears
     * disconnected. An exception from the lookup or the listener is only logged at debug level.
     */
    class NetworkChangeReceiver(private val listener: ConnectivityListener?) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val connectivityManager = Evernote.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            try {
                val info = connectivityManager.activeNetworkInfo
                if (info != null && info.isAvailable) {
                    listener?.onConnectivityChanged(true)
                } else {
                    listener?.onConnectivityChanged(false)
                }
            } catch (e: Exception) {
                if (LogcatLogger.isLoggable(Log.DEBUG, null)) {
                    LogcatLogger.log(Log.DEBUG, null, null, "###### e = $e")
                }
            }
        }
    }

    interface ConnectivityListener {
        fun onConnectivityChanged(isConnect: Boolean)
    }
}
