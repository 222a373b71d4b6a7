package com.obnevio.lightnote.fragment

import android.view.View
import androidx.fragment.app.Fragment
import kotlinx.android.synthetic.SyntheticViews

/**
 * The view with the id in this fragment's view, or null while it has none: the lookup that the
 * synthetic-view plug-in adds to each fragment using its accessors.
 */
fun Fragment.findCachedViewById(id: Int) = SyntheticViews.find<View>(view, id)
