/*
 * Loads one archived stream by id as a Result and exposes the paged archive as a Flow driven by
 * ArchiveEventsPagingSource.
 */
package berlin.unitedwestream.app.data

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import berlin.unitedwestream.app.api.WebService
import berlin.unitedwestream.app.data.common.Result
import kotlinx.coroutines.flow.Flow
import retrofit2.HttpException
import timber.log.Timber

class ArchiveEventsRepo constructor(
		private val webService: WebService
) {

	suspend fun fetchStreamDataById(
			id: String
	): Result<Error, List<Data>> {
		try {
			val response = webService.getStreamDataById(id)
			// A successful status without a body or data is still an error wrapping the response's
			// HttpException.
			return if (response.isSuccessful) {
				response.body()?.data?.let { stream -> Result.Success(stream) }
						?: Result.Error(Error(HttpException(response)))
			} else {
				Result.Error(Error(HttpException(response)))
			}
		} catch (ex: Exception) {
			Timber.e(ex)
			return Result.Error(Error(ex))
		}
	}


	fun archiveEvents(): Flow<PagingData<Data>> {
		// The factory makes a fresh source on each invalidation, since Paging cannot reuse one.
		return Pager(
				config = PagingConfig(pageSize = 6),
				pagingSourceFactory = {
					ArchiveEventsPagingSource(webService)
				}
		).flow
	}

}
