/*
 * Keeps a set of ad host names and answers whether a URL points at one of them or at a subdomain
 * of one. init starts two background tasks on AsyncTask's thread pool. One reads the host list,
 * preferring a previously downloaded copy in filesDir over the bundled asset, while the other
 * refreshes that copy from the network when it is missing or stale. A refreshed list reaches the
 * set only on a later load. The set is synchronized because the loader thread fills it while
 * WebView threads query it.
 */
package com.code.data.scrapper.adblock

import android.annotation.TargetApi
import android.content.Context
import android.os.AsyncTask
import android.os.Build
import android.text.TextUtils
import android.webkit.WebResourceResponse
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okio.BufferedSink
import okio.buffer
import okio.sink
import okio.source
import timber.log.Timber
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.util.Collections
import java.util.HashSet

object AdBlocker {
   /**
    * 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms; a downloaded list younger than this is kept.
    */
   private const val DOWNLOAD_DATA_LIST_INTERVAL: Long = 3 * 24 * 60 * 60 * 1000 // 3 days

   private const val AD_HOSTS_FILE = "pgl.yoyo.org.txt"
   private const val BLOCK_DATA_LIST_URL = "https://pgl.yoyo.org/adservers/serverlist.php?hostformat=nohtml&showintro=1"

   private val AD_HOSTS: MutableSet<String> = Collections.synchronizedSet(HashSet())

   @TargetApi(Build.VERSION_CODES.HONEYCOMB)
   fun createEmptyResource(): WebResourceResponse {
      return WebResourceResponse("text/plain", "utf-8", ByteArrayInputStream("".toByteArray()))
   }

   fun init(context: Context) {
      loadDataList(context)
      // Both tasks run concurrently, so isAd may answer false for listed hosts until the first
      // load has finished.
      tryDownloadLatestData(context)
   }

   /**
    * Tests the host and then each parent domain by cutting up to the first dot. For "a.ads.com" it
    * checks "a.ads.com", then "ads.com", then stops at "com" with false because "com" has no dot.
    * A host without any dot is never matched.
    */
   private fun isAdHost(host: String): Boolean {
      if (TextUtils.isEmpty(host)) {
         return false
      }
      val index = host.indexOf(".")
      return index >= 0 && (AD_HOSTS.contains(host) || index + 1 < host.length && isAdHost(host.substring(index + 1)))
   }

   fun isAd(url: String): Boolean {
      return try {
         // Non-HTTP(S) or malformed URLs parse to null, which gives an empty host and false.
         isAdHost(url.toHttpUrlOrNull()?.host.orEmpty())
      } catch (e: Throwable) {
         Timber.d(e)
         false
      }
   }

   private fun loadDataList(context: Context) {
      AdBlockLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context)
   }

   @Throws(IOException::class)
   private fun loadFromAssets(context: Context)
   {
      val file = File(context.filesDir, AD_HOSTS_FILE)
      lateinit var inputStream: InputStream
      inputStream = if (file.exists()) {
         FileInputStream(file)
      } else {
         context.assets.open(AD_HOSTS_FILE)
      }
      inputStream.source().buffer().use { bufferedSource ->
         var line: String? = bufferedSource.readUtf8Line()

         while (line != null) {
            AD_HOSTS.add(line)
            line = bufferedSource.readUtf8Line()
         }
      }
   }

   private fun loadFromCloud(context: Context)
   {
      val file = File(context.filesDir, AD_HOSTS_FILE)
      if (!file.exists()) {
         downloadLatestData(context)
      } else {
         val lastModified = file.lastModified()
         if (System.currentTimeMillis() - lastModified >= DOWNLOAD_DATA_LIST_INTERVAL) {
            downloadLatestData(context)
         }
      }
   }

   private fun downloadLatestData(context: Context)
   {
      try {
         val client = OkHttpClient()
         val request = Request.Builder()
            .url(BLOCK_DATA_LIST_URL)
            .build()

         val response: Response = client.newCall(request).execute()
         if (!response.isSuccessful) {
            response.close()
            return
         }
         // Writing to the cache directory first and copying afterwards replaces the filesDir list
         // only after the full body is saved. The copy also resets its modification time, which
         // restarts the interval.
         val fileToBeDownloaded = File(context.cacheDir, AD_HOSTS_FILE)
         val bufferedSink: BufferedSink = fileToBeDownloaded.sink().buffer()
         bufferedSink.write(response.body!!.bytes())
         bufferedSink.close()

         if (fileToBeDownloaded.exists()) {
            FileUtils.copyFile(fileToBeDownloaded.absolutePath, File(context.filesDir, AD_HOSTS_FILE).absolutePath, true)
         }
      } catch (error: Throwable) {
         Timber.d(error)
      }
   }

   private fun tryDownloadLatestData(context: Context)
   {
      AdBlockCloudLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context)
   }

   class AdBlockLoader : AsyncTask<Context, Void, Void>() {
      override fun doInBackground(vararg params: Context): Void? {
         try {
            loadFromAssets(params[0])
         } catch (e: IOException) {
         }
         return null
      }
   }

   class AdBlockCloudLoader : AsyncTask<Context, Void, Void>() {
      override fun doInBackground(vararg params: Context): Void? {
         try {
            loadFromCloud(params[0])
         } catch (e: IOException) {
         }
         return null
      }
   }
}
