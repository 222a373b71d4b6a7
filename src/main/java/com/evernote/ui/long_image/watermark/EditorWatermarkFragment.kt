/*
 * Shows a watermark text editor capped at 20 characters, with a live character counter, a back
 * button that pops the parent back stack, and a save button handled by EditorSaveClickListener.
 * The fragment registers itself as the TextWatcher of the edit field. onTextChanged trims any
 * overflow and afterTextChanged refreshes the counter after each edit. The view model's
 * watermarkText is observed through WatermarkTextObserver for as long as the view exists.
 */
package com.evernote.ui.long_image.watermark

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.evernote.ui.EvernoteFragment
import com.evernote.util.ActivityHelper
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R

class EditorWatermarkFragment : EvernoteFragment(), TextWatcher {
    /**
     * Scoped to this fragment, so the same view model survives configuration changes while the
     * fragment exists.
     */
    val viewModel: EditWaterMarkViewModel by lazy {
        ViewModelProvider(this)[EditWaterMarkViewModel::class.java];
    }
    override fun getFragmentName(): String {
        return "EditorWatermarkFragment";
    }

    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
    }

    override fun getDialogId(): Int {
        return 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_edit_watermark, container, false)
    }
    @SuppressLint("SetTextI18n")
    override fun afterTextChanged(p0: Editable?) {
        requireView().findViewById<TextView>(R.id.counter).text = "${p0?.length}/20"
    }

    /**
     * Pasting 25 characters deletes positions 20 to 25, leaving 20; that deletion fires this
     * callback again with length 20, which does nothing, so there is no loop.
     */
    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        val length: Int = p0?.length ?: 0
        if (length > 20) {
            ToastUtils.makeToast(R.string.only_supports_20_characters, Toast.LENGTH_SHORT).show()
            requireView().findViewById<EditText>(R.id.edit_text).also { editText -> editText.text.delete(20, length) }
        }
    }

    override fun onDestroyView() {
        // The keyboard is hidden before super tears the view down, while the host activity is
        // still reachable.
        ActivityHelper.hideKeyboard(getHostActivity());
        super.onDestroyView()
    }
    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<EditText>(R.id.edit_text)
            .run {
                addTextChangedListener(this@EditorWatermarkFragment)
            }
        requireView().findViewById<TextView>(R.id.save)
            .apply { setOnClickListener(EditorSaveClickListener(this@EditorWatermarkFragment)) }
        requireView().findViewById<ImageView>(R.id.back).apply { setOnClickListener {
            parentFragmentManager.popBackStack();
        }         }

        // Sets the counter before any typing, because afterTextChanged only runs once the text
        // changes.
        requireView().findViewById<TextView>(R.id.counter).text = "0/20"
        // Bound to viewLifecycleOwner, so the observer is removed in onDestroyView and is not
        // stacked when the view is recreated.
        viewModel.watermarkText.observe(this.viewLifecycleOwner, WatermarkTextObserver(
            this
        )
        );

    }

    /**
     * Read only on first access; a missing extra_guid argument then throws
     * IllegalArgumentException.
     */
    private val guid by lazy {
        requireArguments().getString("extra_guid") ?: throw IllegalArgumentException("guid is null")
    }

}
