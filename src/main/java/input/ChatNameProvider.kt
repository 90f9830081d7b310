/*
 * Returns a literal class-name string, which renaming that class won't update.
 */
package input

/** The view-model key of com.app.hero.ui.page.live.input.InputViewModel, by its class name. */
object ChatNameProvider {
    @JvmStatic
    fun getName() = "com.app.hero.ui.page.live.input.InputViewModel"
}
