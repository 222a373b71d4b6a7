/*
 * Builds a detached footer view whose content depends on showQrCode, the theme flag and the
 * signature view model. That view is measured to the source bitmap's width, or to the screen width
 * when there is none. On each draw call it is rendered into its own bitmap and stretched across
 * the bottom strip of the target canvas. measuredHeight is set only in init and is exposed through
 * getMeasuredHeight.
 */
package app.canvasdraw

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil

import com.evernote.Evernote
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.long_image.signature.SignatureSelectorViewModel
import com.obnevio.lightnote.R
import com.obnevio.lightnote.databinding.LongImageFooterBinding
import com.obnevio.lightnote.widget.calendar.CalendarUtils

/**
 * Inflates, binds, measures and lays out the footer view once in init. draw then renders that
 * view and pins it to the bottom of the canvas.
 */
class FooterPainter(
    private val bitmap: Bitmap?,
    private val showQrCode: Boolean,
    private val shareText: String?,
    private val isDarkTheme: Boolean,
    private val signatureViewModel: SignatureSelectorViewModel
) : LongImagePainter {

    /**
     * Used as both the width and the height of the QR bitmap.
     */
    private val qrSize = CalendarUtils.dpToPx(76)
    private val binding: LongImageFooterBinding
    /**
     * Stays 0 until init measures the root. After that it is the footer height in pixels, which
     * draw uses both as the offscreen bitmap height and as the offset up from the canvas bottom.
     */
    internal var measuredHeight = 0
    private var measuredWidth = 0
    private val context = Evernote.getEvernoteApplicationContext()

    init {
        val inflater = LayoutInflater.from(context)
        // Inflated with no parent, so the view is never attached to a window; that is why it is
        // measured and laid out by hand at the end of init.
        binding = DataBindingUtil.inflate(inflater, R.layout.long_image_footer, null, false)
        binding.signatureViewModel = signatureViewModel

        // When the QR card is shown, the QR encodes shareText in black on white. If
        // createQRCodeBitmap returns null, the image view keeps what the layout gives it.
        if (showQrCode) {
            binding.cardQrcode.visibility = View.VISIBLE
            val qrCodeColor = Color.parseColor("#000000")
            val qrCodeBackgroundColor = Color.parseColor("#ffffff")
            val qrcodeBitmap =
                NetworkUtils.createQRCodeBitmap(shareText, qrSize, qrSize, null, null, "2", qrCodeColor, qrCodeBackgroundColor)
            qrcodeBitmap?.run {
                binding.ivQrcode.setImageBitmap(this)
            }

            // 只有二维码展示的时候，claim that 顶部距离改为 10dp
            val lp = binding.tvClaim.layoutParams as LinearLayout.LayoutParams
            lp.topMargin = CalendarUtils.dpToPx(10)
            binding.tvClaim.layoutParams = lp
        } else {
            // With no QR card, the claim text gets a 16dp top margin instead of 10dp.
            binding.cardQrcode.visibility = View.GONE
            val lp = binding.tvClaim.layoutParams as LinearLayout.LayoutParams
            lp.topMargin = CalendarUtils.dpToPx(16)
            binding.tvClaim.layoutParams = lp
        }

        // The small logo and product text are shown only when the QR card is hidden.
        binding.ivEverNoteSmall.visibility = if (showQrCode) View.GONE else View.VISIBLE
        binding.tvEverNote.visibility = if (showQrCode) View.GONE else View.VISIBLE

        // The "?.value == true" checks here and below treat a null LiveData or a null value as
        // false, which hides the view.
        binding.tvCreateTime.visibility =
            if (signatureViewModel.secondaryEnabled?.value == true) View.VISIBLE else View.GONE

        binding.tvNickname.text = context.getString(
            R.string.preview_long_image_nickname_from,
            signatureViewModel.titleText?.value ?: ""
        )
        binding.tvNickname.visibility = if (signatureViewModel.primaryEnabled?.value == true) View.VISIBLE else View.GONE

        // The note count is always formatted with 0.
        binding.tvNoteCount.text = context.getString(R.string.preview_long_image_note_count_2, 0)
        binding.tvRegisterDuration.visibility = if (signatureViewModel.primaryVisible?.value == true) View.VISIBLE else View.GONE
        binding.tvNoteCount.visibility = if (signatureViewModel.secondaryVisible?.value == true) View.VISIBLE else View.GONE
        // The dot is shown only when primaryVisible and secondaryVisible are both true.
        binding.ivDot.visibility = if (signatureViewModel.primaryVisible?.value == true && signatureViewModel.secondaryVisible?.value == true) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // The dark theme uses one grey for all texts and the dark logo. The light theme uses three
        // greys and the light logo.
        if (isDarkTheme) {
            binding.tvScanTip.setTextColor(ContextCompat.getColor(context, R.color.yxcommon_day_b3b3b3))
            binding.tvQrCodeEverNote.setTextColor(ContextCompat.getColor(context, R.color.yxcommon_day_b3b3b3))
            binding.tvEverNote.setTextColor(ContextCompat.getColor(context, R.color.yxcommon_day_b3b3b3))
            binding.tvNickname.setTextColor(ContextCompat.getColor(context, R.color.yxcommon_day_b3b3b3))
            binding.tvCreateTime.setTextColor(ContextCompat.getColor(context, R.color.yxcommon_day_b3b3b3))
            binding.tvRegisterDuration.setTextColor(ContextCompat.getColor(context, R.color.yxcommon_day_b3b3b3))
            binding.tvNoteCount.setTextColor(ContextCompat.getColor(context, R.color.yxcommon_day_b3b3b3))
            binding.ivLogo.setImageResource(R.drawable.ic_preview_long_image_logo)
            binding.ivEverNoteSmall.setImageResource(R.drawable.ic_preview_long_image_logo)
        } else {
            binding.tvScanTip.setTextColor(ContextCompat.getColor(context, R.color.yxcommon_day_7e7e7e))
            binding.tvQrCodeEverNote.setTextColor(ContextCompat.getColor(context, R.color.yxcommon_day_7e7e7e))
            binding.tvEverNote.setTextColor(ContextCompat.getColor(context, R.color.yxcommon_day_383838))
            binding.tvNickname.setTextColor(ContextCompat.getColor(context, R.color.yxcommon_day_a7a7a7))
            binding.tvCreateTime.setTextColor(ContextCompat.getColor(context, R.color.yxcommon_day_a7a7a7))
            binding.tvRegisterDuration.setTextColor(ContextCompat.getColor(context, R.color.yxcommon_day_a7a7a7))
            binding.tvNoteCount.setTextColor(ContextCompat.getColor(context, R.color.yxcommon_day_a7a7a7))
            binding.ivLogo.setImageResource(R.drawable.ic_preview_long_image_logo_light)
            binding.ivEverNoteSmall.setImageResource(R.drawable.ic_preview_long_image_logo_light)
        }
        // Applies the view-model bindings now, so the measure below sees the bound text and
        // visibility.
        binding.executePendingBindings()
        // For example, a 1080px-wide source bitmap gives a footer exactly 1080px wide; with no
        // bitmap the display width is used.
        val width = bitmap?.run { width } ?: context.resources.displayMetrics.widthPixels
        val measuredWidth = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
        // (1 shl 30) - 1 is the largest size a MeasureSpec can carry. With AT_MOST, the footer
        // therefore takes its natural height.
        val measuredHeight = View.MeasureSpec.makeMeasureSpec((1 shl 30) - 1, View.MeasureSpec.AT_MOST)
        binding.root.measure(measuredWidth, measuredHeight)
        // The locals above shadow the fields and hold specs, not sizes, so this. is needed to
        // store the measured results.
        this.measuredWidth = binding.root.measuredWidth
        this.measuredHeight = binding.root.measuredHeight
        binding.root.layout(0, 0, this.measuredWidth, this.measuredHeight)
    }

    override fun draw(canvas: Canvas) {
        // A new ARGB bitmap is created and drawn on every call.
        val bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888)
        val c = Canvas(bitmap)
        binding.root.draw(c)

        // For example, a 2000px canvas with a 300px footer draws into y 1700..2000. The full
        // canvas width is the destination, so the footer is stretched horizontally if the canvas
        // is wider than the measured width.
        val t = canvas.height - measuredHeight
        val src = Rect(0, 0, bitmap.width, bitmap.height)
        val dst = Rect(0, t, canvas.width, canvas.height)
        canvas.drawBitmap(bitmap, src, dst, Paint())
    }

    fun getMeasuredHeight() = measuredHeight
}
