/*
 * Decodes an activation key and checks it against a phone identifier and an expiry date. decode
 * removes dashes and builds a digit string from the ASCII codes of a fixed password. It then XORs
 * each pair of hex digits in the key with the next character of that string, stopping after ten
 * characters. validate reads the decoded text as four phone digits followed by a ddMMyy date. It
 * accepts the key only when those digits match the end of phoneId and the date is still ahead.
 */
package sollero.com.br.partnermobile.utilities

import android.annotation.SuppressLint
import java.text.ParsePosition
import java.text.SimpleDateFormat

class KeyActivator {
    companion object {
        fun decode(key: String): String {
            val stringWithoutDash = key.replace("-", "")
            val password = "ACTIVATION_KEY_PLACEHOLDER"
            var stringPassword = ""
            var addPassword = 0
            var passwordIndex = 0
            var keyTemp: Byte
            var retorno = ""

            // Monta uma sequência com os códigos ASCII de cada caractere da senha
            try {
                password.toByteArray(Charsets.US_ASCII).forEach { char ->
                    run {
                        addPassword = char.toInt()
                        stringPassword += "$addPassword"
                    }
                }

                /*percorre a chave em pares de dígitos hexadecimais*/
                for (index in 0..stringWithoutDash.length step 2) {
                    // ao fim da sequência recomeça a partir da segunda posição
                    if (passwordIndex >= stringPassword.length)
                        // Wrapping restarts at index 1, so the first digit of the sequence is used
                        // only on the first pass.
                        passwordIndex = 1
                    // The value is the ASCII code of the digit character, not the digit itself:
                    // pair "41" (65) XOR '3' (51) gives 114, which is 'r'.
                    keyTemp = stringPassword.substring(passwordIndex, passwordIndex + 1)
                        .toByteArray(Charsets.US_ASCII)[0]

                    //a chave decodificada tem no máximo 10 caracteres (20 dígitos hexadecimais)
                    if (index == 20)
                        return retorno
                    // When the loop reaches the key's end or an odd leftover, substring throws;
                    // parseInt throws on non-hex text. In both cases the catch keeps the
                    // characters decoded so far.
                    var substringKey = stringWithoutDash
                        .substring(index, index + 2)
                    val intKey = Integer.parseInt(substringKey, 16)

                    retorno += (keyTemp.toInt() xor intKey).toChar()
                    passwordIndex++
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return retorno
        }

        @SuppressLint("SimpleDateFormat")
        fun validate(decodedKey: String?, phoneId: String?): Boolean {
            var isValid = false
            // Null inputs or decoded text shorter than four characters always yield false.
            if (decodedKey != null && decodedKey.length >= 4 && phoneId != null) {
                val phoneNumber = decodedKey.substring(0, 4)
                val validationDate = decodedKey.substring(
                    4, decodedKey.length)

                val currentDate = System.currentTimeMillis()
                val formatter = SimpleDateFormat("ddMMyy")
                // With a ParsePosition, parse returns null on unreadable text instead of throwing,
                // and it ignores trailing characters.
                val date = formatter.parse(validationDate, ParsePosition(0)) ?: return false

                if (phoneNumber == phoneId.takeLast(4)) {
                    // The parsed date falls at midnight in the default time zone and must be
                    // strictly after the current moment.
                    if (date.time > currentDate)
                        isValid = true
                }
            }
            return isValid
        }
    }
}
