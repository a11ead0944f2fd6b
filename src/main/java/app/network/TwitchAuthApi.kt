/*
 * Retrofit endpoints that obtain OAuth tokens from Twitch. All three POST to the same path with
 * the same parameters and return a TwitchToken stream, so only the grant type and credentials the
 * caller passes tell them apart.
 */
package app.network

import com.code.data.model.twitch.TwitchToken
import io.reactivex.rxjava3.core.Flowable
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit interface for Twitch authentication and token management.
 */
interface TwitchAuthApi {

  /**
   * Credentials travel as query parameters, not in a form body.
   */
  @POST("oauth2/token")
  fun requestToken(
    @Query("client_id") clientId: String,
    @Query("client_secret") clientSecret: String,
    @Query("grant_type") grantType: String,
    @Header("User-Agent") userAgent: String
  ): Flowable<TwitchToken>

  @POST("oauth2/token")
  fun refreshToken(
    @Query("client_id") clientId: String,
    @Query("client_secret") clientSecret: String,
    @Query("grant_type") grantType: String,
    @Header("User-Agent") userAgent: String
  ): Flowable<TwitchToken>

  /**
   * Identical in request shape to requestToken; the grantType argument alone determines which
   * token the server issues.
   */
  @POST("oauth2/token")
  fun requestAppToken(
    @Query("client_id") clientId: String,
    @Query("client_secret") clientSecret: String,
    @Query("grant_type") grantType: String,
    @Header("User-Agent") userAgent: String
  ): Flowable<TwitchToken>
}
