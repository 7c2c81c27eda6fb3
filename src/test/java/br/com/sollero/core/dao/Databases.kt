package br.com.sollero.core.dao

import com.velnevia.infrastructure.util.AppDatabase

/** Robolectric gives each test a new external storage folder, so the cached database helpers are dropped between tests. */
fun resetDatabaseSingletons() = listOf(BaseDAO::class.java, AppDatabase::class.java).forEach {
    it.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
}
