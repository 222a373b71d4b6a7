/*
 * Four edge insets for a tree view: left, top, right and bottom, as whole numbers.
 */
package app.tree

interface LayoutInsets {
    val leftInset: Int
    val topInset: Int
    val rightInset: Int
    val bottomInset: Int
}
