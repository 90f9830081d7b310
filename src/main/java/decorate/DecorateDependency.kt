package decorate

/** The decoration screens' backend calls, as their view models are handed them. */
class DecorateDependency

object DecorateDependencyProvider {
    @JvmStatic
    fun create() = DecorateDependency()
}

object DecorateNameProvider {
    @JvmStatic
    fun getName() = "com.app.hero.ui.page.live.decorate.DecorateViewModel"
}
