/*
 * Retrofit endpoints for Twitch Helix video and clip lookups by id. Each call needs an
 * Authorization header value, a Client-ID and a User-Agent supplied by the caller, for example
 * from a SessionHandler's access token and client id. The three video methods send identical
 * requests to helix/videos, and the three clip methods send identical requests to helix/clips.
 * Every method decodes into the same TwitchVideoResponse type.
 */
package app.network

import com.code.data.model.twitch.TwitchVideoResponse
import io.reactivex.rxjava3.core.Flowable
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

/**
 * Retrofit interface for Twitch API video and clip endpoints.
 */
interface TwitchVideoApi {

  /**
   * The Authorization value is sent exactly as passed, so the caller must supply the complete
   * header value, including any scheme prefix.
   */
  @GET("helix/videos")
  fun getVideoInfo(
    @Query("id") videoId: String,
    @Header("Authorization") bearer: String,
    @Header("Client-ID") clientId: String,
    @Header("User-Agent") userAgent: String
  ): Flowable<TwitchVideoResponse>

  @GET("helix/videos")
  fun getVideoDetails(
    @Query("id") videoId: String,
    @Header("Authorization") bearer: String,
    @Header("Client-ID") clientId: String,
    @Header("User-Agent") userAgent: String
  ): Flowable<TwitchVideoResponse>

  /**
   * Same request as getVideoInfo; differences lie only in how callers use the result.
   */
  @GET("helix/videos")
  fun getVideoStatus(
    @Query("id") videoId: String,
    @Header("Authorization") bearer: String,
    @Header("Client-ID") clientId: String,
    @Header("User-Agent") userAgent: String
  ): Flowable<TwitchVideoResponse>

  /**
   * Clip ids go to helix/clips but share the video response model, so the response fields are read
   * through the same type.
   */
  @GET("helix/clips")
  fun getClipInfo(
    @Query("id") clipId: String,
    @Header("Authorization") bearer: String,
    @Header("Client-ID") clientId: String,
    @Header("User-Agent") userAgent: String
  ): Flowable<TwitchVideoResponse>

  @GET("helix/clips")
  fun getClipDetails(
    @Query("id") clipId: String,
    @Header("Authorization") bearer: String,
    @Header("Client-ID") clientId: String,
    @Header("User-Agent") userAgent: String
  ): Flowable<TwitchVideoResponse>

  /**
   * Same request as getClipInfo, kept as a separate method name for callers.
   */
  @GET("helix/clips")
  fun getClipStatus(
    @Query("id") clipId: String,
    @Header("Authorization") bearer: String,
    @Header("Client-ID") clientId: String,
    @Header("User-Agent") userAgent: String
  ): Flowable<TwitchVideoResponse>
}
