/*
 * Returns the MD5 digest of the UTF-8 bytes of s as 32 lowercase hex characters. It returns ""
 * only when MD5 is unavailable. A null input throws, because only NoSuchAlgorithmException is
 * caught.
 */
package app.hash

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

import timber.log.Timber

object Md5Hasher {
    @JvmStatic
    fun md5Hex(s: String?): String {
        return try {
            val instance = MessageDigest.getInstance("MD5")
            val bytes = s!!.toByteArray(Charsets.UTF_8)
            instance.update(bytes)
            val digest = instance.digest()
            val sb = StringBuilder()
            for (b in digest) {
                // Masking with 0xFF makes the byte unsigned: -1 becomes 255, which gives "ff". The
                // loop pads short results, so 10 gives "a" and then "0a".
                val sb2 = StringBuilder(Integer.toHexString(b.toInt() and 0xFF))
                while (sb2.length < 2) {
                    sb2.insert(0, "0")
                }
                sb.append(sb2)
            }
            sb.toString()
        } catch (e: NoSuchAlgorithmException) {
            Timber.d(e)
            ""
        }
    }
}
