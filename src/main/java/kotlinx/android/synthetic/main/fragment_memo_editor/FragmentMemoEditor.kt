// The view accessors that the synthetic-view plug-in makes for res/layout/fragment_memo_editor.xml, written by hand:
// the plug-in does not run at Kotlin 1.9. Each gives the view with its id, as the layout declares it.
package kotlinx.android.synthetic.main.fragment_memo_editor

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.camera.view.PreviewView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.lightnote.R
import com.obnevio.lightnote.editor.MemoEditorComposer
import kotlinx.android.synthetic.SyntheticViews

val Fragment.memo_editor get() = SyntheticViews.find<MemoEditorComposer>(view, R.id.memo_editor)
val Fragment.preview_container get() = SyntheticViews.find<FrameLayout>(view, R.id.preview_container)
val Fragment.preview_view get() = SyntheticViews.find<PreviewView>(view, R.id.preview_view)
val Fragment.rv_ocr_text get() = SyntheticViews.find<RecyclerView>(view, R.id.rv_ocr_text)
val Fragment.container get() = SyntheticViews.find<LinearLayout>(view, R.id.container)
val Fragment.insert_text_container get() = SyntheticViews.find<LinearLayout>(view, R.id.insert_text_container)
val Fragment.iv_back_ocr get() = SyntheticViews.find<ImageView>(view, R.id.iv_back_ocr)
val Fragment.iv_close_ocr get() = SyntheticViews.find<ImageView>(view, R.id.iv_close_ocr)
val Fragment.tv_insert_ocr_text get() = SyntheticViews.find<TextView>(view, R.id.tv_insert_ocr_text)
val Fragment.tv_apply_ocr_text get() = SyntheticViews.find<TextView>(view, R.id.tv_apply_ocr_text)
