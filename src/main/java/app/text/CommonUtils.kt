/*
 * Collects stateless helpers that share no state and do not call each other. They map compression
 * and trim-path codes, fetch or copy layer-type arrays from EngineFlags, build strings, inflate
 * views and fill tracking builders. getCompressionName and getCompressionType convert between
 * codes 1 and 2 and the names NONE and GZIP.
 */
package app.text

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.itextpdf.text.pdf.PdfName
import com.obnevio.lightnote.util.LightNoteTrackParam
import engine.EngineFlags
import java.io.IOException

object CommonUtils {

    @JvmStatic
    fun getCompressionName(i:Int): String{
        // Code 1 gives "NONE" and 2 gives "GZIP"; any other code throws NullPointerException.
        return if (i == 1) {
            "NONE"
        } else if (i == 2) {
            "GZIP"
        } else {
            throw NullPointerException()
        }
    }

    @JvmStatic
    fun copyLayerTypes2(): IntArray {
        // The result is a new array of the same size, so writes to it do not reach the array
        // EngineFlags returned.
        val intArray = EngineFlags.getLayerTypes(2)
        return IntArray(intArray.size).also { newArray ->
            intArray.copyInto(newArray)
        }
    }

    @JvmStatic
    fun putFourIndexes(
        index1: Int,
        map: HashMap<String, Int>,
        arg1: String,
        index2: Int,
        arg2: String,
        index3: Int,
        arg3: String,
        index4: Int,
        arg4: String,
    ) {
        // Later keys overwrite earlier ones: if arg1 equals arg3, that key ends up mapped to
        // index3.
        map[arg1] = index1
        map[arg2] = index2
        map[arg3] = index3
        map[arg4] = index4
    }

    @JvmStatic
    fun appendStringAndChar(stringBuilder: StringBuilder, str: String, char: Char): String {
        // The builder is changed in place, and its whole content is returned, not only the
        // appended part.
        stringBuilder.append(str)
        stringBuilder.append(char)
        return stringBuilder.toString()
    }

    @JvmStatic
    fun getTrimPathType(i: Int): Int {
        // Codes 1 and 2 map to themselves; any other code, such as 3, throws
        // IllegalArgumentException naming the value.
        return if (i != 1) {
            if (i == 2) {
                2
            } else {
                throw IllegalArgumentException("Unknown trim path type $i")
            }
        } else {
            1
        }
    }

    @JvmStatic
    fun getLayerTypes11(): IntArray {
        return EngineFlags.getLayerTypes(11)
    }

    @JvmStatic
    fun getLayerTypes17(): IntArray {
        return EngineFlags.getLayerTypes(17)
    }

    // The first object is built and discarded; only the second is returned.
    fun createPdfObjects(
        str2: String,
        str3: String
    ): PdfName {
        PdfName(str2, true)
        return PdfName(str3, true)
    }

    @JvmStatic
    fun getCompressionType(str: String): Int {
        // Matching ignores case, so "gzip" gives 2; every other string, "NONE" included, gives 1.
        return if ("GZIP".equals(str, ignoreCase = true)) {
            2
        } else {
            1
        }
    }

    @JvmStatic
    fun getLayerTypes3(): IntArray {
        return EngineFlags.getLayerTypes(3)
    }

    @JvmStatic
    fun appendExceptionMessage(e: IOException, sb: StringBuilder): String {
        // A null message is appended as the text "null".
        sb.append(e.message)
        return sb.toString()
    }

    @JvmStatic
    fun inflateView(parent: ViewGroup, layoutId: Int, container: ViewGroup?, attachToParent: Boolean): View {
        // Only the parent's context is used; when attachToParent is true, the view is attached to
        // container, not to parent.
        return LayoutInflater.from(parent.context)
            .inflate(layoutId, container, attachToParent)
    }

    @JvmStatic
    fun concatWithFragment(prefix: String, fragment: Fragment, suffix: String): String {
        // The fragment is turned into text through its toString.
        return prefix + fragment +suffix
    }

    @JvmStatic
    fun appendThreeStrings(sb: StringBuilder, a: String, b: String, c: String): String {
        sb.append(a)
        sb.append(b)
        sb.append(c)
        return sb.toString()
    }

    @JvmStatic
    fun getText(editText: EditText): String = editText.text.toString()

    @JvmStatic
    fun newStringBuilder(initial: String): StringBuilder {
        return StringBuilder().append(initial)
    }

    @JvmStatic
    fun <T : LightNoteTrackParam.Builder> populateFieldsChecked(param: T, paramType: String, category: String, action: String, type: String, value: String) {
            // The builder is changed in place and nothing is returned; value is stored as the
            // page.
            param.category = category
            param.action = action
            param.type = type
            param.page = value
        }

        @JvmStatic
        fun <T : LightNoteTrackParam.Builder> populateFields(param: T, category: String, action: String, type: String, value: String) {
            param.category = category
            param.action = action
            param.type = type
            param.page = value
        }
}
