/*
 * Drives the note list's SwipeRefreshLayout spinner. showLoadingForFirstTime acts only while a
 * stored preference flag is false. It sets the flag, then, if the container is a
 * SwipeRefreshLayout that is not already refreshing, starts the spinner, calls onRefresh and hides
 * the spinner 5 seconds later on the main thread. attachTouchListener watches finger movement on
 * an empty-state view through the shared lastTouchY: a downward drag refreshes MainActivity's home
 * and, in home mode 1, runs a 3-second spinner; an upward drag enables action mode on the home
 * fragment.
 */
package app.notelist2

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evernote.ui.NoteListFragment
import com.obnevio.lightnote.R
import com.obnevio.main.activity.MainActivity
import com.obnevio.utils.AccountPrefs
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object PullRefreshHelper : AnkoLogger {
    /**
     * Lives on the singleton, so every TouchListener shares it. It is reset to 0 on ACTION_UP, so
     * a MOVE at y=35 with no new DOWN counts as a 35-pixel downward drag.
     */
    private var lastTouchY = 0.0f

    fun attachTouchListener(context: Context?, fragment: Fragment?, emptyViewGroup: ViewGroup) {
        emptyViewGroup.setOnTouchListener(TouchListener(context, fragment))
    }

    fun showLoadingForFirstTime(fragment: NoteListFragment) {
        val key = "sp_is_shown_loading_for_first"
        val context = fragment.context
        val shownLoadingForFirst =
            AccountPrefs.getBoolean3(context, key, false)
        info {
            "showLoadingMoment:::$shownLoadingForFirst"
        }
        if (shownLoadingForFirst) return
        // The flag is written before the view lookup, so later calls return early even if the
        // container was not a SwipeRefreshLayout this time.
        AccountPrefs.putBoolean(context, key, true)
        val tmp =
            fragment.listContainer.findViewById<View>(R.id.pull_to_refresh_container)
        if (tmp is SwipeRefreshLayout) {
            val layout = tmp
            if (!layout.isRefreshing) {
                layout.isRefreshing = true
                fragment.onRefresh()
                // Observed on the main thread because RefreshCompleteConsumer changes the layout.
                Observable.timer(5, TimeUnit.SECONDS)
                    .doOnError(ErrorLogConsumer)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(RefreshCompleteConsumer(layout, fragment))
            }
        }
    }

    /**
     * Stops the spinner when the timer fires, and leaves it alone if a refresh already ended
     * elsewhere; the fragment argument is accepted but not stored.
     */
    private class RefreshCompleteConsumer(
        private val layout: SwipeRefreshLayout,
        fragment: NoteListFragment
    ) : Consumer<Long> {
        override fun accept(aLong: Long) {
            if (layout.isRefreshing) {
                layout.isRefreshing = false
            }
        }

    }

    /**
     * Logs whatever reaches doOnError as text through the helper's AnkoLogger info.
     */
    private object ErrorLogConsumer : Consumer<Any?> {
        override fun accept(throwable: Any?) {
            PullRefreshHelper.info {
                throwable.toString()
            }
        }

    }

    private class TouchListener(
        private val context: Context?,
        private val fragment: Fragment?
    ) : View.OnTouchListener {

        @SuppressLint("CheckResult")
        override fun onTouch(v: View?, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> lastTouchY = event.y
                MotionEvent.ACTION_UP -> lastTouchY = 0F
                MotionEvent.ACTION_MOVE -> {
                    val moveY = event.y
                    // Downward drag: e.g. DOWN at 100 and MOVE at 121 gives 21, which is more than
                    // 20. This branch runs on every MOVE past the threshold, so refreshHome can
                    // repeat within one drag, while the isRefreshing check below stops a second
                    // onRefresh.
                    if (moveY - lastTouchY > 20) {
                        if (context !is MainActivity) {
                            return false
                        }
                        context.refreshHome()
                        val homeMode = context.getHomeMode()
                        // Mode 0 stops after refreshHome; modes other than 0 and 1 fall through to
                        // the final return false.
                        if (homeMode == 0) {
                            return false
                        }
                        if (homeMode == 1) {
                            if (fragment is NoteListFragment) {
                                val tmp =
                                    fragment.listContainer.findViewById<View>(R.id.pull_to_refresh_container)
                                // The cast throws if the container view is missing or is not a
                                // SwipeRefreshLayout.
                                val layout = tmp as SwipeRefreshLayout
                                if (!layout.isRefreshing) {
                                    layout.isRefreshing = true
                                    fragment.onRefresh()
                                    Observable.timer(3L, TimeUnit.SECONDS)
                                        .doOnError(NestedErrorLogConsumer)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(RefreshStopConsumer(layout))
                                }
                                return false
                            }
                            return false
                        }
                    } else if (lastTouchY - moveY > 20) {
                        // Upward drag of more than 20 pixels; any exception from getHomeFragment
                        // or actionModeEnabled is logged and swallowed.
                        if (context is MainActivity) {
                            try {
                                context.getHomeFragment().actionModeEnabled()
                            } catch (e: Exception) {
                                context.info {
                                    e.toString()
                                }
                            }
                        }
                    }
                }
            }
            // Every path returns false, so the listener never consumes the event and the view
            // still handles it.
            return false
        }

        private object NestedErrorLogConsumer : Consumer<Any?> {
            override fun accept(e: Any?) {
                //默认打印log
                PullRefreshHelper.info {
                    e.toString()
                }
            }
        }

        /**
         * Same timer ending as RefreshCompleteConsumer, without the unused fragment.
         */
        private class RefreshStopConsumer(private val layout: SwipeRefreshLayout) :
            Consumer<Long> {
            override fun accept(aLong: Long) {
                if (layout.isRefreshing) {
                    layout.isRefreshing = false
                }
            }
        }

    }
}
