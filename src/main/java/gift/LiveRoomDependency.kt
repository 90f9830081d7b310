/*
 * Factories for the gift screens' dependency and for the gift view model's class name, a literal
 * string that renaming that class leaves unchanged.
 */
package gift

/** The gift screens' backend calls, as their view models are handed them. */
class LiveRoomDependency

object LiveRoomDependencyProvider {
    @JvmStatic
    fun create() = LiveRoomDependency()
}

object LiveRoomNameProvider {
    @JvmStatic
    fun getName() = "com.app.hero.ui.page.live.gift.LiveGiftViewModel"
}
