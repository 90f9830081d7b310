/*
 * Sets the HttpService on any instance that is an HttpServiceHolder and leaves every other
 * instance untouched, without error.
 */
package inject

import network.HttpService
import repository.AccountRepository

/** What talks to the backend through the app's HttpService, which the dependency graph hands in. */
interface HttpServiceHolder {
    var httpService: HttpService
}

object HttpServiceInjector {
    @JvmStatic
    fun injectHttpService(instance: Any, httpService: HttpService) {
        (instance as? HttpServiceHolder)?.httpService = httpService
    }
}

/** The account is handed to what holds one; nothing in the live room keeps it yet. */
object AccountRepositoryInjector {
    @JvmStatic
    fun injectAccountRepository(instance: Any, accountRepository: AccountRepository) {
    }
}
