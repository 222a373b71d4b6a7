/*
 * Wraps a click listener in an ExpandableNotebookItem built from empty values.
 */
package com.evernote.ui

import android.view.View

class RemoveFromSpaceFooter(val listener: View.OnClickListener) : ExpandableNotebookItem("", "", emptyList(), null)
