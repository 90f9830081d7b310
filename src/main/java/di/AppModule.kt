/*
 * Factory objects that hand the dependency graph its app-level objects: an HttpService, the
 * AppDatabase and what is read from or built over it, the context's content resolver and
 * resources, the app-wide event bus, and the view model component's live-state provider. The
 * repository and DAO providers all take the AppDatabase that provideDatabase builds, so the graph
 * needs the database before any of them.
 */
package di

import android.content.ContentResolver
import android.content.Context
import android.content.res.Resources
import com.app.hero.model.AppDatabase
import event.EventBus
import event.InjectedService
import network.HttpService
import repository.AccountRepository
import repository.SongRepository
import state.LiveStateProvider

/** The app's singletons, as the dependency graph builds them. */
object ProvideHttpServiceFactory {
    /**
     * Each call builds a new HttpService.
     */
    @JvmStatic
    fun provideHttpService(context: Context) = HttpService()
}

object ProvideDatabaseFactory {
    /**
     * Each call opens a new AppDatabase over the context.
     */
    @JvmStatic
    fun provideDatabase(context: Context) = AppDatabase(context)
}

object ProvideUserRepositoryFactory {
    /**
     * Returns the database's liveDao property rather than building a repository.
     */
    @JvmStatic
    fun provideUserRepository(database: AppDatabase) = database.liveDao
}

object ProvideAccountRepositoryFactory {
    @JvmStatic
    fun provideAccountRepository(database: AppDatabase) = AccountRepository(database)
}

object ProvideBgMusicDaoFactory {
    @JvmStatic
    fun provideBgMusicDao(database: AppDatabase) = database.bgMusicDao
}

object ProvideSongRepositoryFactory {
    @JvmStatic
    fun provideSongRepository(database: AppDatabase) = SongRepository(database)
}

object ProvideContentResolverFactory {
    @JvmStatic
    fun provideContentResolver(context: Context): ContentResolver = context.contentResolver
}

object ProvideResourcesFactory {
    @JvmStatic
    fun provideResources(context: Context): Resources = context.resources
}

/** The app-wide bus; the service it is built over holds the HttpService, which the bus itself doesn't use. */
object ProvideEventBusFactory {
    /**
     * Returns EventBus.getDefault(), the same instance on every call.
     */
    @JvmStatic
    fun provideEventBus(service: InjectedService): EventBus = EventBus.getDefault()
}

/** The view model component's own bindings. */
class ViewModelCModule

object ProvideLiveStateFactory {
    /**
     * Each call builds a new LiveStateProvider over the context.
     */
    @JvmStatic
    fun provideLiveState(module: ViewModelCModule, context: Context) = LiveStateProvider(context)
}
