// Stand-in for Anko's intent helpers (org.jetbrains.anko): only the members this app calls.
package org.jetbrains.anko

import android.content.Context
import android.content.Intent

/** An explicit intent for the component T of this app. */
inline fun <reified T : Any> Context.intentFor(): Intent = Intent(this, T::class.java)
