/*
 * Room entity row pairing a type label with JSON text, whose date defaults to the moment the
 * object is built.
 */
package com.velnevia.infrastructure.entities

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import java.util.Date

@Entity(tableName = "tbl_lixeira")
data class Lixeira(
    @PrimaryKey(autoGenerate = true)
    val id: Long,
    val type: String,
    val json: String,
    val date: Date = Date()
)
