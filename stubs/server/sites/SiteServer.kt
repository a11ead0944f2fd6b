/**
 * Stand-in for the sites the app talks to (Instagram's `p/{code}?__a=1`, Pinterest's short links and
 * pin pages, Twitch's OAuth token, helix videos/clips and HLS playlists): a small HTTP server on this
 * machine's loopback that answers from the data files it is given. It is compiled with the tests
 * (never into the app); the start command and the tests start it and point the app's base-URL
 * settings at [url] (see [pointAppAt]).
 *
 * A request `/a/b/?x=1` is answered from the first file that exists of `a/b_x=1` and `a/b`, each
 * tried as is and with `.json`, `.m3u8` or `.html` added; a `.redirect` file answers 301 with its
 * text as the location. `{base}` in a file stands for this server's address (without the last
 * slash). Anything else is 404.
 */
package sites

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLConnection

class SiteServer(private val root: File) : Closeable {

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The requests answered so far, as "METHOD /path?query", with " cookie=..." when cookies came along. */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())

    /** The server's address; the loopback address as digits, which the app's web-address checks take. */
    val url: String get() = "http://${server.address.address.hostAddress}:${server.address.port}/"

    init {
        server.createContext("/") { answer(it) }
        server.start()
    }

    /** Points the app's base-URL settings at this server. */
    fun pointAppAt(): SiteServer {
        SETTINGS.forEach { (key, path) -> System.setProperty(key, url + path) }
        return this
    }

    private fun answer(exchange: HttpExchange) {
        exchange.use {
            val path = it.requestURI.rawPath.trimEnd('/')
            val query = it.requestURI.rawQuery
            requests.add(it.requestMethod + " " + path + (query?.let { q -> "?$q" } ?: "") +
                    (it.requestHeaders.getFirst("Cookie")?.let { c -> " cookie=$c" } ?: ""))
            val names = listOfNotNull(query?.let { q -> path + "_" + q.replace(Regex("[^A-Za-z0-9=_.-]"), "_") }, path)
            for (name in names) {
                val redirect = File(root, "$name.redirect")
                if (redirect.isFile) {
                    it.responseHeaders.add("Location", text(redirect).trim())
                    it.sendResponseHeaders(301, -1)
                    return
                }
                for (ext in EXTENSIONS.keys) {
                    val file = File(root, name + ext)
                    if (file.isFile) {
                        // a media file (a post's image) goes out as it is
                        val media = URLConnection.guessContentTypeFromName(file.name)?.takeIf { type -> ext.isEmpty() && !type.startsWith("text") }
                        val body = if (media != null) file.readBytes() else text(file).toByteArray()
                        it.responseHeaders.add("Content-Type", media ?: EXTENSIONS.getValue(ext))
                        it.sendResponseHeaders(200, body.size.toLong())
                        it.responseBody.write(body)
                        return
                    }
                }
            }
            it.sendResponseHeaders(404, -1)
        }
    }

    private fun text(file: File) = file.readText().replace("{base}", url.trimEnd('/'))

    override fun close() {
        SETTINGS.keys.forEach { System.clearProperty(it) }
        server.stop(0)
    }

    companion object {
        private val EXTENSIONS = linkedMapOf(
            "" to "text/plain", ".json" to "application/json",
            ".m3u8" to "application/vnd.apple.mpegurl", ".html" to "text/html"
        )

        /** The app's base-URL settings (system properties read where the base URLs are built). */
        val SETTINGS = mapOf(
            "sites.instagram" to "instagram/",
            "sites.twitch.id" to "twitch-id/",
            "sites.twitch.api" to "twitch-api/",
            "sites.pinterest.pin" to "pinterest/pin/%s/",
        )

        /** A server answering from the test data `sites/` on the class path. */
        fun fromTestData(): SiteServer =
            SiteServer(File(SiteServer::class.java.classLoader.getResource("sites")!!.toURI()))
    }
}
