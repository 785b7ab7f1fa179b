/*
 * Tests ArchiveEventsPagingSource and ArchiveEventsRepo against the shared API stub, through a
 * Retrofit client set up like the app's. The paging source is checked for its page keys, the paths
 * it requests, and both kinds of failure: an HTTP 404 from a rewritten path and an IOException
 * while the stub is stopped. The repo is checked for a found id, an unknown id and a stopped stub,
 * with each failure wrapped in a Result.Error.
 */
package berlin.unitedwestream.app.data

import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import berlin.unitedwestream.app.TestStub
import berlin.unitedwestream.app.api.WebService
import berlin.unitedwestream.app.data.common.Result
import berlin.unitedwestream.app.ui.archive.pastEvents
import java.io.IOException
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/** The data layer alone: a plain Application, so no Koin to stop. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ArchiveEventsRepoTest {

    /** The app's Retrofit set-up against the stub; [missing] sends every call to a path the stub answers 404. */
    private fun api(missing: Boolean = false) = Retrofit.Builder().baseUrl(TestStub.stub.baseUrl)
        .client(OkHttpClient.Builder().addInterceptor { chain ->
            chain.proceed(chain.request().let { if (missing) it.newBuilder().url("${TestStub.stub.baseUrl}/missing").build() else it })
        }.build())
        .addConverterFactory(MoshiConverterFactory.create()).build().create(WebService::class.java)

    /** With a new client: one that just talked to the stub may wait out its read timeout on a stale connection. */
    private fun <T> stubDown(block: suspend (WebService) -> T): T {
        // The client is built before the stub stops, so the block runs with it while nothing
        // listens.
        val fresh = api()
        TestStub.stop()
        // finally restarts the stub on the same port even when the block throws, so later tests
        // still reach it.
        try { return runBlocking { block(fresh) } } finally { TestStub.restart() }
    }

    @Test
    fun pagingSourceKeysAndErrors() = runBlocking {
        // The assertions below expect eight archive events with ids a1 to a8.
        TestStub.serve(pastEvents(8))
        val source = ArchiveEventsPagingSource(api())
        // The request count is taken before loading, so only this test's requests are compared
        // below.
        val before = TestStub.stub.requests.size

        // A refresh with key "5" and load size 6 still yields a1 to a6, nextKey "2" and no
        // prevKey. The path list below shows that this first request carries no page query.
        val first = source.load(LoadParams.Refresh("5", 6, false)) as LoadResult.Page
        assertEquals((1..6).map { "a$it" }, first.data.map { it.id })
        assertEquals("2", first.nextKey)
        assertNull(first.prevKey)
        // Appending with key "2" requests ?page=2 and gets the remaining two of eight; a null
        // nextKey ends paging.
        val last = source.load(LoadParams.Append("2", 6, false)) as LoadResult.Page
        assertEquals(listOf("a7", "a8"), last.data.map { it.id })
        assertNull(last.nextKey)
        assertEquals(listOf("/v1/archive/", "/v1/archive/?page=2"), TestStub.stub.requests.drop(before))

        // Every request goes to /missing, which the stub answers with 404. load then returns a
        // LoadResult.Error holding Retrofit's HttpException instead of throwing.
        val httpError = ArchiveEventsPagingSource(api(missing = true)).load(LoadParams.Refresh(null, 6, false))
        assertEquals(404, ((httpError as LoadResult.Error).throwable as HttpException).code())

        // With nothing listening, the connection fails and the error carries an IOException.
        val down = stubDown { ArchiveEventsPagingSource(it).load(LoadParams.Refresh(null, 6, false)) }
        assertTrue((down as LoadResult.Error).throwable is IOException)
    }

    @Test
    fun fetchStreamDataByIdSuccessNotFoundAndNetworkError() = runBlocking {
        TestStub.serve(pastEvents(2))
        val repo = ArchiveEventsRepo(api())

        // Success holds a single event whose stream url is the stub's base url plus /a2.m3u8.
        val found = repo.fetchStreamDataById("a2") as Result.Success
        assertEquals("${TestStub.stub.baseUrl}/a2.m3u8", found.successValue.single().stream.url)

        // An unknown id gets a 404, which arrives as the cause of the Result.Error.
        val notFound = repo.fetchStreamDataById("nope") as Result.Error
        assertEquals(404, (notFound.errorValue.cause as HttpException).code())

        val down = stubDown { ArchiveEventsRepo(it).fetchStreamDataById("a2") }
        assertTrue((down as Result.Error).errorValue.cause is IOException)
    }
}
