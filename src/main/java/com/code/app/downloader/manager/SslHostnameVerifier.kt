/*
 * Accepts a TLS hostname if it is on the configured whitelist. Otherwise the host must pass
 * HostnameChecker's acceptance check and then match the peer certificate.
 */
package com.code.app.downloader.manager

import tls.HostnameChecker
import java.security.cert.X509Certificate
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLException
import javax.net.ssl.SSLSession

class SslHostnameVerifier(private val owner: TotalDownloadManager) : HostnameVerifier {

    override fun verify(hostname: String, session: SSLSession): Boolean {
        // An entry matches the host itself or any subdomain. For example, example.com accepts
        // example.com and a.example.com but not badexample.com. Empty entries and a null list
        // match nothing.
        var verified = owner.config.downloadWhitelistHostnames?.any {
            it.isNotEmpty() &&
                (hostname.equals(it, ignoreCase = true) ||
                    hostname.endsWith(".$it", ignoreCase = true))
        } ?: false
        if (verified) return true
        verified =
            if (HostnameChecker.isAcceptedHost(hostname)) {
                try {
                    // Only the first peer certificate is checked. An SSLException while reading
                    // the certificates yields false.
                    val certificate = session.peerCertificates[0]
                    HostnameChecker.matchesCertificate(hostname, certificate as X509Certificate)
                } catch (e: SSLException) {
                    false
                }
            } else {
                false
            }
        return verified
    }
}
