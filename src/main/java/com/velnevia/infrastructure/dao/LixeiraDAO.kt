/*
 * Declares the Room insert for Lixeira rows, implemented by LixeiraDAO_Impl.
 */
package com.velnevia.infrastructure.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert

import com.velnevia.infrastructure.entities.Lixeira

@Dao
interface LixeiraDAO {
	@Insert
	fun insert(lixeira: Lixeira)
}
