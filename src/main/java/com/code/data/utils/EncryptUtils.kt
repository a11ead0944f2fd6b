/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, carrying ciphertext as
 * Base64 text. The key comes from deriveKey, using the given password or the native getEncK value
 * together with the given or default salt. The IV is fixed, so the same text, password and salt
 * always give the same output. Decryption succeeds only with the password and salt used to
 * encrypt, and any failure is logged and returns an empty string.
 */
package com.code.data.utils

import android.util.Base64
import timber.log.Timber
import java.nio.charset.Charset
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

object EncryptUtils {

   /**
    * Resolved from a native library. If none is loaded, the call throws UnsatisfiedLinkError,
    * which encrypt and decrypt catch before returning an empty string.
    */
   external fun getEncK(): String

   object CipherHelper {

      fun encrypt(
         text: String,
         password: String? = null,
         salt: String? = null,
      ): String {
         var encryptedText = ""
         try {
            val aesKey = deriveKey(
               password ?: getEncK(),
               salt ?: "ryOkbnFYMOiKoiu4WG5IFhWk",
            )

            val skeySpec = SecretKeySpec(aesKey, "AES")
            val clsCipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            // AES/CBC requires a 16-byte IV, and encrypt and decrypt must keep this value
            // identical.
            val iv = "8119745113154120".toByteArray()

            clsCipher.init(Cipher.ENCRYPT_MODE, skeySpec, IvParameterSpec(iv))
            val encryptedData = clsCipher.doFinal(text.toByteArray())
            if (encryptedData != null) {
               // Base64.DEFAULT inserts line breaks, which the DEFAULT decoding in decrypt
               // accepts.
               encryptedText = Base64.encodeToString(encryptedData, Base64.DEFAULT)
            }
         } catch (e: Throwable) {
            Timber.d(e)
         }
         return encryptedText
      }

      fun decrypt(
         textToDecrypt: String,
         password: String? = null,
         salt: String? = null
      ): String {
         var decryptedText = ""
         try {
            val encryptedText = Base64.decode(textToDecrypt, Base64.DEFAULT)

            val aesKey = deriveKey(
               password ?: getEncK(),
               salt ?: "ryOkbnFYMOiKoiu4WG5IFhWk",
            )

            val skeySpec = SecretKeySpec(aesKey, "AES")
            val clsCipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            val iv = "8119745113154120".toByteArray()

            clsCipher.init(Cipher.DECRYPT_MODE, skeySpec, IvParameterSpec(iv))

            val decryptedData = clsCipher.doFinal(encryptedText)
            if (decryptedData != null) {
               // Kotlin's toByteArray in encrypt uses UTF-8, which is also the Android default
               // charset, so text round-trips.
               decryptedText = String(decryptedData, Charset.defaultCharset())
            }
         } catch (e: Throwable) {
            Timber.d(e)
         }
         return decryptedText
      }

      /**
       * Derives a cryptographic key from the provided password and salt using PBKDF2.
       *
       * @param password The password to derive the key from.
       * @param salt     The salt to use in the key derivation process.
       * @return The derived cryptographic key as a byte array.
       */
      fun deriveKey(password: String, salt: String): ByteArray {
         try {
            val iterations = 10
            val algorithm = "PBKDF2WithHmacSHA1"
            // 128 bits gives a 16-byte key, which selects AES-128. On failure the empty array
            // makes SecretKeySpec throw, so encrypt and decrypt return empty strings.
            val keyLength = 128

            val factory = SecretKeyFactory.getInstance(algorithm)
            val spec = PBEKeySpec(password.toCharArray(), salt.toByteArray(), iterations, keyLength)
            val key = factory.generateSecret(spec)
            return key.encoded
         } catch (e: Throwable) {
            Timber.d(e)
         }

         return byteArrayOf()
      }
   }
}
