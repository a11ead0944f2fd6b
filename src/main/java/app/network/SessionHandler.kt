/*
 * Contract for getting, refreshing and clearing an access session and its client id.
 */
package app.network

interface SessionHandler {
  fun getAccessToken(): String
  fun refreshSession()
  fun clearSession()
  fun getClientId(): String
}
