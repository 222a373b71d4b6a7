/*
 * Produces random waveform values for one attachment off the main thread and reports them on the
 * main thread. run computes the list on the io scheduler; on success the listener gets the list,
 * and on error it gets an empty list. Both paths pass a null hash.
 */
package app.wave

import com.evernote.note.composer.Attachment
import io.reactivex.Single
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.random.Random
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class WaveDataTask(
    private val attachment: Attachment,
    private val callback: AttachmentListener,
    private val index: Int,
) {
    fun run() {
        Single.create<List<Double>> {
            it.onSuccess(computeWaveData(index))
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                callback.onAttachment(null, attachment, it)
            }, {
                // The queue's listener still calls processNext here, so a failed computation does
                // not stall later tasks.
                callback.onAttachment(null, attachment, emptyList<Double>())
            })
    }

    /**
     * nextInt(10) / 10 - 0.5 yields values from -0.5 to 0.4.
     */
    private val sampleCount = 10

    // One random value in [-0.5, 0.5), rounded to one decimal, for each step from 0 to i
    fun computeWaveData(i: Int): MutableList<Double> {
        val array = mutableListOf<Double>()
        for (step in 0..i) {
            val format = DecimalFormat("#.0", DecimalFormatSymbols(Locale.ROOT))
            val format2 =
                format.format((Random.nextInt(sampleCount) * 1.0 / sampleCount) - 0.5).toDouble()
            array.add(format2)
        }
        return array
    }

}
