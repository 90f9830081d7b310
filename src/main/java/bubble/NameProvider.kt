/*
 * Returns a fixed class name, exposed as static for Java callers.
 */
package bubble

/** The view-model key of com.app.hero.ui.page.live.bubble.LuckyBubbleViewModel, by its class name. */
object NameProvider {
    @JvmStatic
    fun getName() = "com.app.hero.ui.page.live.bubble.LuckyBubbleViewModel"
}
