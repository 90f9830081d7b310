/*
 * HttpServiceInjector sets httpService after create; reading it before then throws.
 */
package event

import inject.HttpServiceHolder
import network.HttpService

/** The service that the app's event bus is built over. */
class InjectedService : HttpServiceHolder {
    override lateinit var httpService: HttpService
}

object InjectedServiceFactory {
    @JvmStatic
    fun create() = InjectedService()
}
