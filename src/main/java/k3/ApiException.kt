package k3

/** An API call's failure, as the older view models name it. */
typealias ApiException = com.app.hero.model.ApiException
