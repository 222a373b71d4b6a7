/*
 * Lets the user edit their display name. The field starts with the account's display name, or with
 * the username when no display name is set. The update button checks the trimmed text, shows a
 * progress dialog and asks the view model to update the profile. Results come back through the
 * view model's status LiveData to a separate observer, which gets to the dialog and view model
 * through the internal getters. Five taps on the screen background within three seconds show the
 * account's user id in a long toast.
 */
package com.obnevio.lightnote.activity

import android.app.ProgressDialog
import android.os.Bundle
import android.text.InputFilter
import android.view.MotionEvent
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.activity.viewModels
import com.evernote.util.Global
import com.evernote.util.ToastUtils
import com.obnevio.base.BaseActivity
import com.obnevio.lightnote.R
import com.obnevio.lightnote.viewmodel.MemoSettingViewModel
import com.obnevio.lightnote.widget.SimpleTitleBar

class MemoUserNameUpdateActivity : BaseActivity() {

    private val viewModel: MemoSettingViewModel by viewModels()

    /**
     * Holds the text the field had right after setup. Outside code can read it only through
     * currentNameOf.
     */
    private var currentName = ""

    companion object {
        fun currentNameOf(activity: MemoUserNameUpdateActivity) = activity.currentName
    }

    internal fun getViewModel() = viewModel

    internal fun getProgressDialog() = progressDialog

    /**
     * The dialog is built lazily, so none exists until an update is tried or getProgressDialog is
     * called.
     */
    private val progressDialog: ProgressDialog by lazy {
        ProgressDialog(this).apply {
            setMessage(getString(R.string.profile_uploading))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_memo_update_user_name)

        setStatusBarGrayBg()

        val username = if (account.info().hasDisplayName()) {
            account.info().getDisplayName()
        } else {
            account.info().getUsername()
        }

        findViewById<EditText>(R.id.et_update_new_name).setText(username)
        currentName = findViewById<EditText>(R.id.et_update_new_name).text.toString()
        // The length filter is added after setText, so a stored name longer than ten characters
        // still shows in full. The filter limits only later edits.
        findViewById<EditText>(R.id.et_update_new_name)
            .filters = arrayOf(InputFilter.LengthFilter(10))

        viewModel.status.observe(this, NameUpdateStateObserver(this))

        findViewById<SimpleTitleBar>(R.id.title_bar).setBackClickListener { finish() }

        findViewById<Button>(R.id.btn_update_name)
            .setOnClickListener {
                val newName = findViewById<EditText>(R.id.et_update_new_name).text.toString()
                // The checks use trimmed text, but the untrimmed text is sent. For example, " a "
                // trims to "a", length 1, which gives the too-short toast. Spaces alone give the
                // empty-name toast.
                if (newName.trim().isNotEmpty()) {
                    if (newName.trim().length < 2) {
                        ToastUtils.showToast(R.string.nickname_verify_short)
                    } else {
                        // Only a synchronous throw from updateProfile lands here. The dialog is then
                        // closed with no toast. Asynchronous failures arrive through
                        // the status LiveData instead.
                        kotlin.runCatching {
                            progressDialog.show()
                            viewModel.updateProfile(null, newName)
                        }.getOrElse {
                            progressDialog.dismiss()
                        }
                    }
                } else {
                    ToastUtils.showToast(R.string.nickname_verify_no_empty)
                }
            }

        findViewById<EditText>(R.id.et_update_new_name).addTextChangedListener(
            UserNameTextWatcher(this)
        )
    }

    /**
     * Counts ACTION_UP and ACTION_CANCEL events that reach the activity itself, not ones consumed
     * by child views.
     */
    private var tapCount = 0
    private val resetTapCountTask = Runnable {
        tapCount = 0
    }

    private val resetDelayMillis = 3 * 1000L
    private val tapThreshold = 5

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                // The first tap schedules the reset three seconds ahead, so all five taps must
                // fall inside that window or the count starts from zero.
                if (tapCount == 0) {
                    mHandler.postDelayed(resetTapCountTask, resetDelayMillis)
                }
                // On the fifth tap the pending reset is cancelled and the count is cleared before
                // the id is shown, so the next sequence starts fresh.
                if (++tapCount == tapThreshold) {
                    mHandler.removeCallbacks(resetTapCountTask)
                    tapCount = 0
                    Global.accountManager().account.let {
                        ToastUtils.showToastText(
                            it.userId
                                .toString(),
                            Toast.LENGTH_LONG
                        )
                    }
                }
                // Up and cancel events return false here, so they are never passed to the
                // superclass.
                return false
            }
        }
        return super.onTouchEvent(event)
    }

    override fun onDestroy() {
        // Drops a pending reset so the handler does not run it after the activity is destroyed.
        mHandler.removeCallbacks(resetTapCountTask)
        super.onDestroy()
    }
}
