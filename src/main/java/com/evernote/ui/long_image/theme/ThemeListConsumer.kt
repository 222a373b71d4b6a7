/*
 * Publishes a loaded theme list to the view model and selects its first placeholder entry, leaving
 * the selection null when there is none.
 */
package com.evernote.ui.long_image.theme

internal class ThemeListConsumer<T>(
    private val viewModel: ThemeViewModel,
) :
    io.reactivex.functions.Consumer<Any> {
    override fun accept(t: Any?) {
        t as List<ThemeData>;
        viewModel.themeList.value = t;
        val select =
            viewModel.selectedTheme;
        select.value = t.find {
            it.isPlaceholder()
        }
    }
}
