/*
 * Small stream and file helpers that report failures through logging rather than exceptions, apart
 * from convertStreamToString.
 */
package com.code.data.scrapper.adblock

import timber.log.Timber
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream

object FileUtils {
   @Throws(Exception::class)
   fun convertStreamToString(inStream: InputStream): String {
      // Reads with the platform default charset and appends "\n" after every line, so "a\r\nb"
      // becomes "a\nb\n" and an empty stream gives an empty string.
      val reader = BufferedReader(InputStreamReader(inStream))
      val sb = StringBuilder()
      var line: String?

      while (reader.readLine().also { line = it } != null) {
         sb.append(line).append("\n")
      }

      reader.close()

      return sb.toString()
   }

   /**
    * Overwrites outputFile with the bytes of inputFile and creates missing parent directories; a
    * missing input returns without doing anything.
    */
   fun copyFile(inputFile: String, outputFile: String, deleteInput: Boolean) {
      val inputFileObject = File(inputFile)

      if (!inputFileObject.exists()) {
         return
      }

      var `in`: InputStream? = null
      var out: OutputStream? = null

      try {
         val outputFileObject = File(outputFile)

         val parentDir = outputFileObject.parentFile
         if (!parentDir.exists()) {
            parentDir.mkdirs()
         }

         `in` = FileInputStream(inputFileObject)
         out = FileOutputStream(outputFileObject)

         val buffer = ByteArray(1024)
         var read: Int
         while (`in`.read(buffer).also { read = it } != -1) {
            out.write(buffer, 0, read)
         }

         out.flush()

         // Reached only after a complete copy, so an error leaves the input in place.
         if (deleteInput) {
            inputFileObject.delete()
         }
      } catch (error: Throwable) {
         Timber.d(error)
      }

      // The streams are closed separately so that a failing close on one still closes the other.
      try {
         if (`in` != null) {
            `in`.close()
         }
      } catch (e2: IOException) {
         Timber.d(e2)
      }

      try {
         if (out != null) {
            out.close()
         }
      } catch (e2: IOException) {
         Timber.d(e2)
      }

   }
}
