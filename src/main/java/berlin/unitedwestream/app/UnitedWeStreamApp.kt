/*
 * Sets up the app process before any screen starts. It plants a Timber debug tree so log calls
 * print, then starts Koin with the application context and the seven modules listed below. Any
 * later Koin lookup, such as GlobalContext.get() in the tests, resolves against this graph.
 */
package berlin.unitedwestream.app

import android.app.Application
import berlin.unitedwestream.app.di.commonModule
import berlin.unitedwestream.app.di.controllerModule
import berlin.unitedwestream.app.di.databaseModule
import berlin.unitedwestream.app.di.factoryModule
import berlin.unitedwestream.app.di.networkModule
import berlin.unitedwestream.app.di.repositoryModule
import berlin.unitedwestream.app.di.viewModelModule
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import timber.log.Timber

class UnitedWeStreamApp : Application() {

    override fun onCreate() {
        super.onCreate()
        Timber.plant(Timber.DebugTree())

        // startKoin runs in onCreate, before any activity or service is created. A second
        // startKoin in the same process throws, which is why the tests call stopApp between apps.
        startKoin {
            // Level.ERROR keeps Koin's own log output to errors only.
            androidLogger(Level.ERROR)
            androidContext(this@UnitedWeStreamApp)
            modules(
                listOf(
                    repositoryModule,
                    networkModule,
                    commonModule,
                    databaseModule,
                    controllerModule,
                    viewModelModule,
                    factoryModule
                )
            )
        }
    }
}
