/*
 * Callback contract for code that acts on a possibly null HomeActivity.
 */
package com.evernote.ui

interface HomeActivityVisitor {
    fun visit(activity: HomeActivity?)
}
