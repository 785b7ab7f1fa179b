/*
 * Loads upcoming events from the web service into the local database, then reads them back either
 * once as a list or as LiveData that follows later changes.
 */
package berlin.unitedwestream.app.data

import androidx.lifecycle.LiveData
import berlin.unitedwestream.app.api.WebService
import berlin.unitedwestream.app.data.common.Result
import berlin.unitedwestream.app.db.AppDatabase
import timber.log.Timber

class UpcomingEventsRepo(
        private val appDatabase: AppDatabase,
        private val webService: WebService
) {
    suspend fun fetchDataFromRemote(): Result<Error, Boolean> {
        return try {
            val response = webService.getUpcomingEvents()
            if (response.isSuccessful) {
                // Success holds true only when updateDataSet returns a non-empty result, and a
                // missing body is passed to it as null.
                Result.Success(appDatabase.updateDataSet(response.body()?.data).isNotEmpty())
            } else {
                Result.Error(Error("response not successfull status code: ${response.code()}"))
            }
        } catch (e: Exception) {
            Timber.e(e)
            Result.Error(Error(e))
        }
    }

    fun getAllData(): LiveData<List<Data>> {
        return appDatabase.dataDao().getAllVenuesLiveData()
    }

    fun getLocalData(): List<Data> {
        return appDatabase.dataDao().getAllVenues()
    }
}
