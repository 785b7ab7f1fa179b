package berlin.unitedwestream.app.data

import androidx.paging.PagingSource
import androidx.paging.PagingState
import berlin.unitedwestream.app.api.WebService
import java.io.IOException
import retrofit2.HttpException

class ArchiveEventsPagingSource(
	private val webService: WebService
) : PagingSource<String, Data>() {

	// A refresh always reloads from the first page.
	override fun getRefreshKey(state: PagingState<String, Data>): String? = null

	override suspend fun load(params: LoadParams<String>): LoadResult<String, Data> {
		return try {
			// Only Append passes its key, so a refresh always reloads from the first page.
			val response = webService.getArchivedEvents(nextPage = (params as? LoadParams.Append)?.key)
			// Retrofit returns an HTTP error status instead of throwing it; it is an error result too.
			if (!response.isSuccessful) throw HttpException(response)
			val body = response.body()

			// A missing body gives an empty page, and a null nextPage ends paging; prevKey is
			// never set.
			LoadResult.Page(
					data = body?.data ?: listOf(),
					prevKey = null,
					nextKey = body?.meta?.nextPage,
			)
		} catch (exception: IOException) {
			LoadResult.Error(exception)
		} catch (exception: HttpException) {
			LoadResult.Error(exception)
		}
	}
}
