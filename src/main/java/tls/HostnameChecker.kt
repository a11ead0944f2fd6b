package tls

import java.security.cert.X509Certificate
import okhttp3.internal.tls.OkHostnameVerifier

/**
 * The host name checks of SslHostnameVerifier for hosts that are not on the whitelist: the name
 * must be a plain ASCII host name, and the server certificate must be issued for it (subject
 * alternative names, with wildcards, as OkHttp checks them).
 */
object HostnameChecker {

    /** False for an empty name and for names with characters outside printable ASCII. */
    fun isAcceptedHost(hostname: String): Boolean =
        hostname.isNotEmpty() && hostname.all { it in '!'..'~' }

    fun matchesCertificate(hostname: String, certificate: X509Certificate): Boolean =
        OkHostnameVerifier.verify(hostname, certificate)
}
