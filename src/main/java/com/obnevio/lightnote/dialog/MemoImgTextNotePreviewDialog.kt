/*
 * Bottom sheet that previews an image-and-text memo. onCreate applies the ShareNoteDialog theme,
 * and onCreateView inflates the layout and caches its child views in lateinit fields. onStart
 * resizes the sheet container once the dialog exists. The more button gets a listener object that
 * receives this fragment.
 */
package com.obnevio.lightnote.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.room.entity.MemoRelation
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obnevio.lightnote.R
import com.obnevio.lightnote.util.DisplayUtil
import com.obnevio.lightnote.widget.UnderlinedTextView

class MemoImgTextNotePreviewDialog : BottomSheetDialogFragment() {

    /**
     * These fields are set only in onCreateView, so reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var rootView: View
    private lateinit var moreButton: ImageView
    private lateinit var photoList: RecyclerView
    private lateinit var timeText: TextView
    private lateinit var contentText: UnderlinedTextView

    /**
     * The memo to preview, assigned by the caller; this class only holds it.
     */
    var memoRelation: MemoRelation? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Style 0 is STYLE_NORMAL, so only the theme changes.
        setStyle(0, R.style.ShareNoteDialog)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.dialog_memo_img_text_note_preview, container, false)
        moreButton = rootView.findViewById(R.id.iv_preview_memo_more)
        timeText = rootView.findViewById(R.id.tv_preview_memo_time)
        contentText = rootView.findViewById(R.id.tv_preview_memo_content)
        photoList = rootView.findViewById(R.id.rv_preview_memo_photo)

        moreButton.setOnClickListener(MemoPreviewShareListener(this))
        return rootView
    }

    override fun onStart() {
        super.onStart()
        // Any failure here, such as a null dialog tripping the !!, is swallowed and the sheet
        // keeps its default size.
        kotlin.runCatching {
            val view = dialog?.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
            val bottomSheetBehavior = BottomSheetBehavior.from(view)
            // The collapsed sheet shows 400 dp. Full height is the screen height minus 140 dp; for
            // example, 2400 px at density 3 gives 2400 − 420 = 1980 px.
            bottomSheetBehavior.peekHeight = DisplayUtil.dpToPx(requireContext(), 400f)
            view.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            view.layoutParams.height = resources.displayMetrics.heightPixels - DisplayUtil.dpToPx(requireContext(), 140f)
            // Forcing the collapsed state makes the sheet open at the 400 dp peek height.
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
