/*
 * Declares Usuario access for Room: a replacing insert of any number of users and a single-user
 * lookup by CUsuario, both implemented in UsuarioDAO_Impl.
 */
package com.velnevia.infrastructure.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query

import com.velnevia.infrastructure.entities.Usuario

@Dao
interface UsuarioDAO {
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	fun insert(vararg usuario: Usuario)

	@Query("SELECT * FROM tbl_usuario WHERE CUsuario = :cUsuario")
	fun get(cUsuario: Int): Usuario
}
