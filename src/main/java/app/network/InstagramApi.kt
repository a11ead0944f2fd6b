/*
 * Retrofit endpoint that fetches an Instagram post page by its media id. The response is decoded
 * into InstagramResponse, and the caller sets the "__a" query value and the User-Agent on each
 * call.
 */
package app.network

import com.code.data.model.instagram.InstagramResponse
import io.reactivex.rxjava3.core.Flowable
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit interface for Instagram post pages.
 */
interface InstagramApi {

  /**
   * The relative path is resolved against the Retrofit base URL, so "p/abc" is appended to that
   * base.
   */
  @GET("p/{mediaId}")
  fun getMediaPage(
    @Path("mediaId") mediaId: String,
    @Query("__a") format: Int,
    @Header("User-Agent") userAgent: String
  ): Flowable<InstagramResponse>
}
