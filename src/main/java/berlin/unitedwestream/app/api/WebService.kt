/*
 * Declares Retrofit suspend endpoints that return raw Responses carrying StreamDataResponse bodies
 * for archived, upcoming and single archived events.
 */
package berlin.unitedwestream.app.api

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface WebService {

	/**
	 * Retrofit drops a null page query, so the first page is requested.
	 */
	@GET("/v1/archive/")
	suspend fun getArchivedEvents(@Query("page") nextPage: String? = null): Response<StreamDataResponse>

	@GET("/v1/streams/")
	suspend fun getUpcomingEvents(): Response<StreamDataResponse>

	@GET("/v1/archive/{id}")
	suspend fun getStreamDataById(@Path("id") eventId: String): Response<StreamDataResponse>
}
