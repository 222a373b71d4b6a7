/*
 * The intent overloads all end in the pair-array form of createIntent, which passes each pair to
 * putExtra; startActivity and launchScreen build the same intent and start it at once. The dialog
 * overloads turn string resources into text and end in buildDialog. Every member is JvmStatic, so
 * Java code calls it on DialogHelper without INSTANCE.
 */
package intents

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.evernote.util.Global
import java.io.Serializable

/**
 * Screen and dialog helpers: intents for an activity class with extras, simple confirm dialogs,
 * a progress dialog, error log lines and Parcel string fields.
 */
object DialogHelper {

    /**
     * An intent with no extras; newIntent and launchScreen come back to this form.
     */
    @JvmStatic
    fun createIntent(context: Context, activityClass: Class<*>): Intent = Intent(context, activityClass)

    /** An intent for [activityClass] carrying each pair as an extra. */
    @JvmStatic
    fun createIntent(context: Context, activityClass: Class<*>, params: Array<out Pair<String, Any?>>): Intent =
        Intent(context, activityClass).also { intent -> params.forEach { putExtra(intent, it.first, it.second) } }

    /**
     * A single pair goes through the same array path, so it gets the same type checks.
     */
    @JvmStatic
    fun createIntent(context: Context, activityClass: Class<*>, param: Pair<String, Any?>): Intent =
        createIntent(context, activityClass, arrayOf(param))

    @JvmStatic
    fun newIntent(context: Context, activityClass: Class<*>): Intent = createIntent(context, activityClass)

    @JvmStatic
    fun startActivity(context: Context, activityClass: Class<*>) {
        context.startActivity(createIntent(context, activityClass))
    }

    @JvmStatic
    fun startActivity(context: Context, activityClass: Class<*>, params: Array<out Pair<String, Any?>>) {
        context.startActivity(createIntent(context, activityClass, params))
    }

    @JvmStatic
    fun launchScreen(context: Context, activityClass: Class<*>) = startActivity(context, activityClass)

    /**
     * Branch order matters: String before CharSequence and Bundle before Parcelable pick the
     * narrower putExtra overload, since a String is a CharSequence and a Bundle is Parcelable. A
     * value of no listed type, such as a plain Object, throws IllegalArgumentException.
     */
    private fun putExtra(intent: Intent, key: String, value: Any?) {
        when (value) {
            // A bare null would match several putExtra overloads, so it is cast to Serializable
            // and stored as a null extra.
            null -> intent.putExtra(key, null as Serializable?)
            is Int -> intent.putExtra(key, value)
            is Long -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            is Float -> intent.putExtra(key, value)
            is Double -> intent.putExtra(key, value)
            is String -> intent.putExtra(key, value)
            is CharSequence -> intent.putExtra(key, value)
            is Bundle -> intent.putExtra(key, value)
            is Parcelable -> intent.putExtra(key, value)
            is Serializable -> intent.putExtra(key, value)
            else -> throw IllegalArgumentException("Extra $key has unsupported type ${value.javaClass.name}")
        }
    }

    /**
     * A dialog with a title, a message and a positive button; [negativeRes] 0 leaves out the
     * negative button. Each button runs its action, when given, and closes the dialog.
     */
    @JvmStatic
    fun showDialog(activity: Activity, title: CharSequence, @StringRes messageRes: Int, @StringRes positiveRes: Int,
                   @StringRes negativeRes: Int, onPositive: Runnable?, onNegative: Runnable?): AlertDialog =
        buildDialog(activity, title, activity.getString(messageRes), activity.getString(positiveRes),
            if (negativeRes == 0) null else activity.getString(negativeRes), onPositive, onNegative)

    /**
     * Resolves the title resource, then defers to the form that takes the title as text.
     */
    @JvmStatic
    fun showDialog(activity: Activity, @StringRes titleRes: Int, @StringRes messageRes: Int, @StringRes positiveRes: Int,
                   @StringRes negativeRes: Int, onPositive: Runnable?, onNegative: Runnable?): AlertDialog =
        showDialog(activity, activity.getString(titleRes), messageRes, positiveRes, negativeRes, onPositive, onNegative)

    /** As the other forms, on the activity in front. */
    @JvmStatic
    fun showDialog(@StringRes titleRes: Int, @StringRes messageRes: Int, @StringRes positiveRes: Int,
                   @StringRes negativeRes: Int, onPositive: Runnable?, onNegative: Runnable?): AlertDialog {
        // With no activity in front this throws IllegalStateException instead of returning a
        // dialog.
        val activity = Global.visibility().getCurrentActivity() ?: throw IllegalStateException("No activity to show a dialog on")
        return showDialog(activity, titleRes, messageRes, positiveRes, negativeRes, onPositive, onNegative)
    }

    /** A dialog whose texts are given; a null or empty negative text leaves out that button. */
    @JvmStatic
    fun buildDialog(activity: Activity, title: CharSequence, message: CharSequence, positive: CharSequence,
                    negative: CharSequence?, onPositive: Runnable?, onNegative: Runnable?): AlertDialog {
        val builder = AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(positive) { _, _ -> onPositive?.run() }
        // An empty title is not set, so the dialog shows no title.
        if (title.isNotEmpty()) builder.setTitle(title)
        if (!negative.isNullOrEmpty()) builder.setNegativeButton(negative) { _, _ -> onNegative?.run() }
        // create() only builds the dialog; every showDialog form returns it unshown, and the
        // caller calls show().
        return builder.create()
    }

    @JvmStatic
    fun showProgressDialog(activity: Activity, message: CharSequence, title: CharSequence?): ProgressDialog =
        ProgressDialog(activity).apply {
            setMessage(message)
            title?.let { setTitle(it) }
            // The back button cannot cancel it, so the caller must dismiss it; it is returned
            // unshown as well.
            setCancelable(false)
        }

    /** An error line tagged with the class of [owner]. */
    @JvmStatic
    fun logError(owner: Any, message: String, throwable: Throwable?) {
        // The tag is the simple class name of owner, so a call made with a DialogHelper owner logs
        // under DialogHelper; throwable may be null.
        Log.e(owner.javaClass.simpleName, message, throwable)
    }

    /**
     * These pass straight through to Parcel; a null written here reads back as null.
     */
    @JvmStatic
    fun writeString(parcel: Parcel, value: String?) {
        parcel.writeString(value)
    }

    @JvmStatic
    fun readString(parcel: Parcel): String? = parcel.readString()
}
