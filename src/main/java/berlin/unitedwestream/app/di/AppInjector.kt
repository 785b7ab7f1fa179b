/*
 * Builds the app's object graph as Koin modules. A single Retrofit-backed WebService is created
 * eagerly when this file loads. Alongside it sit a Room database and its DAO, repositories built
 * from those, and dispatchers under string qualifiers. An HTTP data source factory feeds
 * PlayerController, and view models pull a repository plus the "io" dispatcher. Definitions find
 * each other by type at get() time, so every module supplying a looked-up type must be loaded
 * together.
 */
package berlin.unitedwestream.app.di

import androidx.room.Room
import berlin.unitedwestream.app.R
import berlin.unitedwestream.app.api.WebService
import berlin.unitedwestream.app.data.ArchiveEventsRepo
import berlin.unitedwestream.app.data.UpcomingEventsRepo
import berlin.unitedwestream.app.db.AppDatabase
import berlin.unitedwestream.app.db.DataDao
import berlin.unitedwestream.app.ui.about.AboutViewModel
import berlin.unitedwestream.app.ui.archive.ArchiveViewModel
import berlin.unitedwestream.app.ui.home.HomeViewModel
import berlin.unitedwestream.app.util.ErrorController
import berlin.unitedwestream.app.util.PlayerController
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.util.Util
import kotlinx.coroutines.Dispatchers
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Built during top-level initialization, before Koin starts, so the api.base.url property must
 * already be set when this file is first loaded.
 */
private val retrofit = createNetworkClient()

/**
 * networkModule hands out this one instance rather than Koin creating its own.
 */
internal val webService = retrofit.create(WebService::class.java)

val repositoryModule = module {
    single { UpcomingEventsRepo(get<AppDatabase>(), get<WebService>()) }
    single { ArchiveEventsRepo(get<WebService>()) }
}

val networkModule = module {
    single { webService }
}

val commonModule = module {
    // The qualifier strings must match the named() calls in the view model module.
    single(named("io")) { Dispatchers.IO }
    single(named("default")) { Dispatchers.Default }
}

val databaseModule = module {
    single {
        // When the schema version changes without a migration, Room drops and recreates the
        // tables, losing stored data.
        Room.databaseBuilder(
            androidContext(),
            AppDatabase::class.java,
            "unitedwestream-db"
        )
            .fallbackToDestructiveMigration()
            .build()
    }
    single<DataDao> {
        get<AppDatabase>().dataDao()
    }
}

val controllerModule = module {
    single { ErrorController() }
    // The data source factory is resolved from factoryModule, so that module must be loaded as
    // well.
    single { PlayerController(androidContext(), get<DefaultHttpDataSourceFactory>()) }
}

val viewModelModule = module {
    viewModel { HomeViewModel(get<UpcomingEventsRepo>(), get(named("io"))) }
    viewModel { ArchiveViewModel(get<ArchiveEventsRepo>(), get(named("io"))) }
    viewModel { AboutViewModel() }
}

val factoryModule = module {
    single {
        DefaultHttpDataSourceFactory(
            Util.getUserAgent(
                androidContext(),
                androidContext().getString(R.string.app_name)
            )
        )
    }
}

private fun createNetworkClient(): Retrofit {
    return Retrofit.Builder().baseUrl(System.getProperty("api.base.url", "https://api.example"))
        .addConverterFactory(MoshiConverterFactory.create())
        .build()
}
