/*
 * Builds one shared Room database over the Lixeira, Venda, Usuario and Cliente entities, stored in
 * the file app.db, and hands out its DAOs. getInstance creates it lazily under a lock and attaches
 * an open callback. That callback copies each sale returned by SaleDAO.loadSales into tbl_venda
 * and then removes it from SaleDAO. Lists and dates in entity columns pass through Converters, and
 * the callback serializes installments with the same converter Room later uses to read them.
 */
package com.velnevia.infrastructure.util

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.Database
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.arch.persistence.room.TypeConverters
import android.content.Context

import br.com.sollero.core.dao.BaseDAO
import br.com.sollero.core.dao.SaleDAO

import com.velnevia.infrastructure.dao.LixeiraDAO
import com.velnevia.infrastructure.dao.UsuarioDAO
import com.velnevia.infrastructure.dao.VendaDAO
import com.velnevia.infrastructure.entities.Cliente
import com.velnevia.infrastructure.entities.Lixeira
import com.velnevia.infrastructure.entities.Usuario
import com.velnevia.infrastructure.entities.Venda
import com.velnevia.infrastructure.entities.VendaParcela

import com.google.gson.Gson

/**
 * The schema is at version 1 with schema export off, so changing an entity's columns needs a
 * version bump and a migration before an existing file will open.
 */
@Database(
		entities = [
			Lixeira::class,
			Venda::class,
			Usuario::class,
			Cliente::class
		],
		version = 1,
		exportSchema = false)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
	abstract fun vendaDAO(): VendaDAO
	abstract fun usuarioDAO(): UsuarioDAO
	abstract fun lixeiraDAO(): LixeiraDAO

	companion object {
		@Volatile
		private var instance: AppDatabase? = null

		fun getInstance(context: Context): AppDatabase {
			// Double-checked locking: once the database is built, the outer check skips the lock,
			// and the inner check stops a thread that waited on the lock from building a second
			// copy.
			if(instance == null) {
				synchronized(this) {
					// This runs before the inner check, so a thread that loses the race still
					// builds a SaleDAO; the callback captures the one made by the thread that
					// builds the database.
					val saleDAO = SaleDAO(context)

					if(instance == null) {
						// This is called with the same file name before the builder opens the
						// file.
						BaseDAO.moveFromSharedStorage(context, "app.db")
						// allowMainThreadQueries lets callers query on the UI thread, so this open
						// and the copy loop in its callback can run there.
						instance = Room.databaseBuilder(
								context,
								AppDatabase::class.java,
								"app.db")
								.allowMainThreadQueries()
								.addCallback(object : Callback() {
									// Room calls this on every open, not only on creation, so
									// sales left in SaleDAO are copied whenever the database
									// opens.
									override fun onOpen(db: SupportSQLiteDatabase) {
										super.onOpen(db)

										val gson = Gson()
										val vendasPendentes = saleDAO.loadSales()

										// Moves the pending sales from the legacy store into tbl_venda
										for(v in vendasPendentes) {
											try {
												// Products are serialized with a default Gson,
												// without the DateAdapter that installments use.
												val produtos = gson.toJson(v.produtos)
												// Maps each legacy installment to VendaParcela,
												// taking the form code from forma.NForma, and
												// serializes it through Converters so that
												// fromStringToVendaParcelaList can parse the stored
												// JSON.
												val parcelas = Converters().fromVendaParcelaListToString(v.parcelas.map { VendaParcela(it.id, it.dVenc, it.valor, it.forma.NForma, it.numero) })
												// Values bind by position, so the arguments must
												// follow the column order of tbl_venda; the fixed
												// status string takes the 29th place.
												db.execSQL("INSERT INTO tbl_venda VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", arrayOf(
														v.doc,
														v.cCliFor,
														v.nCliFor,
														v.cCoi,
														v.subTot,
														v.acresc,
														v.desc,
														v.vDoc,
														v.cFil,
														v.end,
														v.bair,
														v.cid,
														v.uf,
														v.cep,
														v.fone1,
														v.email,
														v.celu,
														v.cpf,
														v.rg,
														v.obs,
														v.cUsuario,
														v.cVend,
														v.idMobile,
														v.editar,
														v.mensagem,
														v.lock,
														v.enviarEmail,
														v.dEmis,
														"pedido pendente",
														v.excluido,
														produtos,
														parcelas))
												// The removal runs only after the insert returns, so
												// a sale whose insert throws stays in SaleDAO and is
												// tried again on the next open.
												saleDAO.removeSale(v, true)
											} catch (e: Exception) {
												// A failing sale is printed and skipped, so the
												// remaining sales and the open itself go ahead.
												e.printStackTrace()
											}
										}
									}
								})
								.build()
					}
				}
			}

			// instance is non-null here, because either the first check found it or the locked
			// block assigned it.
			return instance!!
		}
	}
}
