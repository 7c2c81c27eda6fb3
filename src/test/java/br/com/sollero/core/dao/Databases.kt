package br.com.sollero.core.dao

import com.velnevia.infrastructure.util.AppDatabase

/** Robolectric gives each test new app-data and external storage folders, so the cached database helpers are dropped between tests. */
fun resetDatabaseSingletons() = listOf(BaseDAO::class.java, AppDatabase::class.java).forEach {
    it.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
}
