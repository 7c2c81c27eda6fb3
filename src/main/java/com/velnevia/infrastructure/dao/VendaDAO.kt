/*
 * Declares Room access to sales in tbl_venda: single and batch insert, delete and update, and
 * three status queries. The single insert returns the new row id and fails on conflict, while the
 * batch insert replaces conflicting rows and returns one id per sale.
 */
package com.velnevia.infrastructure.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update

import com.velnevia.infrastructure.entities.Venda

@Dao
interface VendaDAO {
	@Insert
	fun insert(venda: Venda): Long

	@Insert(onConflict = OnConflictStrategy.REPLACE)
	fun insert(vararg venda: Venda): List<Long>

	@Delete
	fun remove(venda: Venda)

	@Delete
	fun remove(vararg venda: Venda)

	@Update
	fun update(venda: Venda)

	@Update
	fun update(vararg venda: Venda)

	/**
	 * nCliFor is matched with LIKE, so % and _ in the passed value act as wildcards.
	 */
	@Query("SELECT * FROM tbl_venda WHERE Status = :status AND NCliFor LIKE :nCliFor")
	fun allStatus(status: String, nCliFor: String): List<Venda>

	@Query("SELECT * FROM tbl_venda WHERE Status = 'aguardando envio'")
	fun allPending(): List<Venda>

	@Query("SELECT * FROM tbl_venda WHERE Status <> 'pedido finalizado' AND Doc <> :doc")
	fun allEditableStatus(doc: String): List<Venda>
}
