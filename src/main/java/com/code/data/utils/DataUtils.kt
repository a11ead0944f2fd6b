/*
 * Wraps a single Gson instance to write objects as JSON files, either under the app's files
 * directory or to any given file, and to read them back by class or reflected Type. The internal
 * methods log every failure and return null or do nothing, so callers cannot tell a missing file
 * from a corrupt one. Only the public string deserialize lets Gson exceptions reach the caller.
 */
package com.code.data.utils

import android.content.Context
import com.google.gson.internal.Primitives
import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.reflect.TypeToken
import timber.log.Timber
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.io.Reader
import java.io.StringReader
import java.io.Writer
import java.lang.reflect.Type

class DataUtils
{
   private val gson = Gson()

   fun <T> deserialize(json: String, type: Class<T>): T? {
      return gson.fromJson(json, type)
   }

   internal fun <T> deserialize(context: Context, fileName: String, clazz: Class<T>): T? {
      var reader: Reader? = null
      try {
         val file = File(context.filesDir, fileName)
         if (!file.exists()) {
            return null
         }
         reader = FileReader(file)
         // Primitives.wrap maps a primitive class such as int to its box Integer, so the cast
         // succeeds when a primitive class is passed.
         return Primitives.wrap(clazz).cast(gson.fromJson(reader, TypeToken.get(clazz) as TypeToken<T>))
      } catch (error: Throwable) {
         Timber.d(error)
      } finally {
         try {
            reader?.close()
         } catch (error: Throwable) {
            Timber.d(error)
         }
      }
      return null
   }

   internal fun serialize(context: Context, obj: Any, fileName: String) {
      serialize(context, obj, File(context.filesDir, fileName))
   }

   internal fun serialize(context: Context, obj: Any, file: File) {
      var writer: Writer? = null

      try {
         writer = FileWriter(file)
         @Suppress("DEPRECATION")
         try {
            // An IOException is rewrapped here and then caught by the outer handler, so it is only
            // logged.
            gson.toJson(obj, obj.javaClass, gson.newJsonWriter(writer))
         } catch (e: IOException) {
            throw JsonIOException(e)
         }
      } catch (error: Throwable) {
         Timber.d(error)
      }
      // The writer is flushed and closed even after a failed write, which can leave a partial
      // file.
      writer?.let {
         try {
            writer.use { it.flush() }
         } catch (error: Throwable) {
            Timber.d(error)
         }
      }
   }

   internal fun <T> deserialize(context: Context, file: File, type: Type): T? {
      var reader: Reader? = null
      try {
         if (!file.exists()) {
            return null
         }
         reader = FileReader(file)
         // Gson returns null for an empty file, so null here does not always mean failure.
         return gson.fromJson(reader, TypeToken.get(type) as TypeToken<T>)
      } catch (error: Throwable) {
         Timber.d(error)
      }
      finally {
         try {
            reader?.close()
         } catch (error: Throwable) {
            Timber.d(error)
         }
      }
      return null
   }

   internal fun <T> deserialize(jsonString: String, type: Type): T? {
      try {
         return gson.fromJson(jsonString.reader(), TypeToken.get(type) as TypeToken<T>)
      } catch (error: Throwable) {
         Timber.d(error)
      }
      return null
   }

   companion object
}
