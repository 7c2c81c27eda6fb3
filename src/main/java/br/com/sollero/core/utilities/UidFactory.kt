/*
 * Builds ids from the prefix MB and part of a random UUID.
 */
package br.com.sollero.core.utilities

import java.util.UUID

class UidFactory {

    companion object {

        fun generate(): String {
            // Removing the hyphens leaves 32 hex digits, and keeping the last 16 gives an
            // 18-character id.
            return "MB" + UUID.randomUUID().toString().replace("-", "").takeLast(16)
        }
    }
}
