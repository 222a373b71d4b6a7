package cesettings

import android.content.Context

/**
 * Settings of the rich-text editor's web view, kept in the app's preferences.
 */
class CeSettings(val context: Context)
