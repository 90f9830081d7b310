/*
 * create returns a new GiftDependency on each call; the two name providers return the car and
 * live-car view models' class names.
 */
package car

/** The car and gift screens' backend calls, as their view models are handed them. */
class GiftDependency

object GiftDependencyProvider {
    @JvmStatic
    fun create() = GiftDependency()
}

object GiftNameProvider {
    @JvmStatic
    fun getName() = "com.app.hero.ui.page.live.car.CarViewModel"
}

object GiftPanelNameProvider {
    @JvmStatic
    fun getName() = "com.app.hero.ui.page.live.car.LiveCarViewModel"
}
