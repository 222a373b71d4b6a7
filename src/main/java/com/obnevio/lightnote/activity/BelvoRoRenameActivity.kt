/*
 * Shows a rename screen whose text field is prefilled with the tagName of the BelvoRo passed in
 * the "belvoRo" extra. The close and submit listeners and the text watcher each get this activity.
 * Once tagViewModel.renamedName emits a non-null name, the screen publishes it as the selected
 * tag, schedules MemoRefreshConsumer, and finishes with RESULT_OK.
 */
package com.obnevio.lightnote.activity

import android.app.ProgressDialog
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.activity.viewModels
import com.evernote.android.room.entity.BelvoRo
import com.obnevio.base.BaseActivity
import com.obnevio.lightnote.R
import com.obnevio.lightnote.viewmodel.BelvoRoViewModel
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class BelvoRoRenameActivity : BaseActivity() {
    internal val tagViewModel: BelvoRoViewModel by viewModels()

    internal var belvoRo: BelvoRo? = null

    private val progressDialog: ProgressDialog by lazy {
        ProgressDialog(this).apply {
            setMessage(getString(R.string.profile_uploading))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_memo_tag_rename)
        setStatusBarGrayBg()

        // When the extra is missing, belvoRo stays null and the field starts empty.
        belvoRo = intent.getParcelableExtra("belvoRo")
        val existName = belvoRo?.tagName
        findViewById<EditText>(R.id.et_update_new_name).setText(existName)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(TagRenameCloseListener(this))
        findViewById<Button>(R.id.btn_update_name).setOnClickListener(TagRenameSubmitListener(this))
        findViewById<EditText>(R.id.et_update_new_name).addTextChangedListener(TagNameEnableWatcher(this))

        // A null emission is ignored, so the screen stays open until a real name arrives.
        tagViewModel.renamedName.observe(this) {
            if (it != null) {
                tagViewModel.selectedTagName.postValue(it)
                // The one-second timer runs on the io scheduler and is not disposed with this
                // activity, so MemoRefreshConsumer still runs after finish().
                Observable.timer(1L, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .subscribe(MemoRefreshConsumer)
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
