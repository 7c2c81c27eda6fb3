/*
 * Produces an uppercase hexadecimal SHA-512 digest of a password prefixed with a fixed salt,
 * through one lazily created shared instance. encodePassword hashes the UTF-8 bytes of salt plus
 * input, and convertToHex turns the 64 digest bytes into 128 hex digits.
 */
package sollero.com.br.partnermobile.utilities

import java.security.MessageDigest

class HashFactory {
    private val salt = "HASH_SALT_PLACEHOLDER"
    private object Holder { val instance = HashFactory() }
    companion object {
        val instance: HashFactory by lazy { Holder.instance }
    }

    private fun convertToHex(data: ByteArray): String {
        val buffer = StringBuilder()
        for (b in data) {
            // The first pass writes the high nibble and the second pass writes the low one; the
            // mask removes sign extension, so byte -81 (0xAF) gives 'a' then 'f'.
            var halfByte = (b.toInt().ushr(4) and 0x0F)
            var twoHalfBytes = 0
            do {
                if (0 <= halfByte && halfByte <= 9)
                    buffer.append(('0'.toInt() + halfByte).toChar())
                else
                    buffer.append(('a'.toInt() + (halfByte - 10)).toChar())
                halfByte = b.toInt() and 0x0F
            } while (twoHalfBytes++ < 1)
        }
        return buffer.toString()
    }

    fun encodePassword(data: String): String {
        val salted = salt + data
        val md = MessageDigest.getInstance("SHA-512")
        var byteData = salted.toByteArray()
        md.update(byteData, 0, byteData.size)
        byteData = md.digest()
        var result = convertToHex(byteData)
        return result.toUpperCase()
    }
}
