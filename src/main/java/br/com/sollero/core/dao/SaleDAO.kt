/*
 * Keeps sales in SQLite in two parallel sets of tables. Venda, VendaStatus, VendaItem and
 * VendaParcela hold a list that updateTable replaces as a whole. Their _Offline twins hold sales
 * saved on the device through insertOffline. A sale is a header row keyed by its Doc text, plus
 * status, item and installment rows that carry the same Doc. Every sale write, replace and delete
 * runs in a transaction on the one database handle taken at construction. Building the object runs
 * migrations, and the write paths run it again inside their transactions. Readers walk the header
 * cursor and, for each sale, query its status, its items joined to Produto for names, and its
 * installments matched to forms from FormaDAO.
 */
package br.com.sollero.core.dao

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteException

import br.com.sollero.core.extensions.getFromColumn
import br.com.sollero.core.extensions.getTableIndex
import br.com.sollero.core.extensions.toBoolean
import br.com.sollero.core.extensions.toDate
import br.com.sollero.core.extensions.toDateString
import br.com.sollero.core.model.Sale
import br.com.sollero.core.model.SaleInstallment
import br.com.sollero.core.model.SaleItem
import br.com.sollero.core.utilities.UidFactory

/**
 * Takes a Context only to reach the database through BaseDAO and to build a FormaDAO while reading
 * installments; all SQL goes through the db field. Each construction repeats the schema steps in
 * init, which leave existing tables and their rows as they are.
 */
class SaleDAO(val context: Context) {
    /**
     * Header table for the list that updateTable replaces as a whole. Doc is the text primary key
     * that ties each header to its VendaStatus, VendaItem and VendaParcela rows. Those child
     * tables carry Doc as a plain column with no foreign key, so removing children is done
     * explicitly by removeSale and updateTable.
     */
    private val CREATE_TABLE_SALE = """CREATE TABLE IF NOT EXISTS `Venda` (
	`Doc`	TEXT,
	`CCliFor`	INTEGER,
	`NCliFor`	TEXT,
	`CCoi`	INTEGER,
	`SubTot`	REAL,
	`Acresc`	REAL,
	`Desc`	REAL,
	`VDoc`	REAL,
	`CFil`	INTEGER,
	`End`	TEXT,
	`Bair`	TEXT,
	`Cid`	TEXT,
	`UF`	TEXT,
	`CEP`	TEXT,
	`Fone1`	TEXT,
	`Email`	TEXT,
	`Celu`	TEXT,
	`CPF`	TEXT,
	`RG`	TEXT,
	`Obs`	TEXT,
	`CUsuario`	INTEGER,
	`CVend`	INTEGER,
	`IDMobile`	TEXT,
	`DEmis`	TEXT,
	`Finalizado`	INTEGER,
	`Status`	TEXT,
	`Excluido`	INTEGER,
	PRIMARY KEY(`Doc`)
);"""

    /**
     * One status row per Doc, enforced by the primary key; Editar is read back as an integer and
     * passed through toBoolean.
     */
    private val CREATE_TABLE_SALE_STATUS = """CREATE TABLE IF NOT EXISTS `VendaStatus` (
	`Doc`	TEXT,
	`Mensagem`	TEXT,
	`Editar`	INTEGER,
	PRIMARY KEY(`Doc`)
);"""

    /**
     * Item lines of a sale. Id is assigned by SQLite and never written by getSaleItemRow, any
     * number of rows may share one Doc, and product names are not stored here but joined from
     * Produto on read.
     */
    private val CREATE_TABLE_ITEM = """CREATE TABLE IF NOT EXISTS `VendaItem` (
	`Id`	INTEGER PRIMARY KEY AUTOINCREMENT,
	`Doc`	TEXT,
	`CProd`	INTEGER,
	`Quant`	REAL,
	`VUn1`	REAL,
	`VUn2`	REAL,
	`VTot`	REAL
);"""

    /**
     * Installments of a sale; DVenc is text produced by toDateString, and Forma is the text of the
     * payment form, matched back to a form by name when read.
     */
    private val CREATE_TABLE_INSTALLMENT = """CREATE TABLE IF NOT EXISTS `VendaParcela` (
	`Id`	INTEGER PRIMARY KEY AUTOINCREMENT,
	`Doc`	TEXT,
	`DVenc`	TEXT,
	`Valor`	REAL,
	`Forma`	TEXT
);"""

    /**
     * Same columns as Venda, for sales saved on the device and read back by loadSales,
     * loadPendingSales and search with PENDING. getSaleRow fills both tables, so the two column
     * lists must stay identical.
     */
    private val CREATE_TABLE_SALE_OFFLINE = """CREATE TABLE IF NOT EXISTS `Venda_Offline` (
	`Doc`	TEXT,
	`CCliFor`	INTEGER,
	`NCliFor`	TEXT,
	`CCoi`	INTEGER,
	`SubTot`	REAL,
	`Acresc`	REAL,
	`Desc`	REAL,
	`VDoc`	REAL,
	`CFil`	INTEGER,
	`End`	TEXT,
	`Bair`	TEXT,
	`Cid`	TEXT,
	`UF`	TEXT,
	`CEP`	TEXT,
	`Fone1`	TEXT,
	`Email`	TEXT,
	`Celu`	TEXT,
	`CPF`	TEXT,
	`RG`	TEXT,
	`Obs`	TEXT,
	`CUsuario`	INTEGER,
	`CVend`	INTEGER,
	`IDMobile`	TEXT,
	`DEmis`	TEXT,
	`Finalizado`	INTEGER,
	`Status`	TEXT,
	`Excluido`	INTEGER,
	PRIMARY KEY(`Doc`)
);"""

    /**
     * Status twin of VendaStatus; updateSaleStatus writes only to this table.
     */
    private val CREATE_TABLE_SALE_STATUS_OFFLINE = """CREATE TABLE IF NOT EXISTS `VendaStatus_Offline` (
	`Doc`	TEXT,
	`Mensagem`	TEXT,
	`Editar`	INTEGER,
	PRIMARY KEY(`Doc`)
);"""

    /**
     * Item twin; updateOffline deletes and reinserts a sale's rows here, and checkStock sums Quant
     * across all rows.
     */
    private val CREATE_TABLE_ITEM_OFFLINE = """CREATE TABLE IF NOT EXISTS `VendaItem_Offline` (
	`Id`	INTEGER PRIMARY KEY AUTOINCREMENT,
	`Doc`	TEXT,
	`CProd`	INTEGER,
	`Quant`	REAL,
	`VUn1`	REAL,
	`VUn2`	REAL,
	`VTot`	REAL
);"""

    /**
     * Installment twin, replaced per sale by updateOffline in the same way as the items.
     */
    private val CREATE_TABLE_INSTALLMENT_OFFLINE = """CREATE TABLE IF NOT EXISTS `VendaParcela_Offline` (
	`Id`	INTEGER PRIMARY KEY AUTOINCREMENT,
	`Doc`	TEXT,
	`DVenc`	TEXT,
	`Valor`	REAL,
	`Forma`	TEXT
);"""

    private val ADD_FIELD_DEmis = "ALTER TABLE Venda ADD COLUMN DEmis TEXT;"

    private val ADD_FIELD_DEmis_OFFLINE = "ALTER TABLE Venda_Offline ADD COLUMN DEmis TEXT;"

    private val base = BaseDAO.getInstance(context)
    /**
     * Taken once at construction and used for every query and write in this class, reads included.
     */
    private val db = base.writableDatabase

    /**
     * Runs on every construction, so each new SaleDAO executes all CREATE IF NOT EXISTS and ALTER
     * statements before any other call can reach the tables.
     */
    init {
        migrations()
    }

    // Creates the tables and adds columns missing from older schemas; a failing create ends the run
    private fun migrations() {
        return try {
            db.execSQL(CREATE_TABLE_SALE)
            db.execSQL(CREATE_TABLE_SALE_STATUS)
            db.execSQL(CREATE_TABLE_ITEM)
            db.execSQL(CREATE_TABLE_INSTALLMENT)
            db.execSQL(CREATE_TABLE_SALE_OFFLINE)
            db.execSQL(CREATE_TABLE_SALE_STATUS_OFFLINE)
            db.execSQL(CREATE_TABLE_ITEM_OFFLINE)
            db.execSQL(CREATE_TABLE_INSTALLMENT_OFFLINE)
            // Each column is tried on its own, so a table that already has some of them (a freshly
            // created Venda already has DEmis) still gets the rest.
            try { db.execSQL(ADD_FIELD_DEmis) } catch (e: SQLiteException) { }
            try { db.execSQL(ADD_FIELD_DEmis_OFFLINE) } catch (e: SQLiteException) { }
            // On a table just created above, these ALTERs fail and are skipped. On an older table
            // they add Status, Finalizado and Excluido, which getSaleRow writes and loadSales
            // reads by name.
            addField("Venda_Offline", "Status", "TEXT")
            addField("Venda_Offline", "Finalizado", "INTEGER")
            addField("Venda", "Status", "TEXT")
            addField("Venda", "Finalizado", "INTEGER")
            addField("Venda_Offline", "Excluido", "INTEGER")
            addField("Venda", "Excluido", "INTEGER")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The names are spliced into the SQL. The ALTER fails when the column already exists, which is
     * the usual case, so that failure is passed over.
     */
    private fun addField(tableName: String, fieldName: String, fieldType: String) {
        try {
            db.execSQL("ALTER TABLE $tableName ADD COLUMN $fieldName $fieldType")
        } catch (e: SQLiteException) {
        }
    }

    /**
     * Replaces the whole contents of Venda, VendaStatus, VendaItem and VendaParcela with itens
     * inside one transaction; the offline tables are not touched. If anything throws,
     * setTransactionSuccessful is skipped, endTransaction rolls back, and the previous contents
     * remain. The error is only printed, so the caller cannot tell that the replace failed.
     */
    fun updateTable(itens: List<Sale>) {
        return try {
            db.beginTransaction()
            migrations()
            // With an empty itens, these deletes still commit and leave the four tables empty.
            db.execSQL("DELETE FROM Venda")
            db.execSQL("DELETE FROM VendaStatus")
            db.execSQL("DELETE FROM VendaItem")
            db.execSQL("DELETE FROM VendaParcela")
            for (sale in itens) {
                // insert, unlike insertOrThrow, returns -1 for a rejected row instead of throwing.
                // A second sale with the same Doc is therefore dropped from Venda and VendaStatus,
                // while its items and installments are still written.
                db.insert("Venda", null, getSaleRow(sale))
                db.insert("VendaStatus", null, getSaleStatusRow(sale))
                for (item in sale.produtos) {
                    // doc!! throws for a sale without a Doc that has items or installments, and
                    // that rolls back the whole replace.
                    db.insert("VendaItem", null, getSaleItemRow(item, sale.doc!!))
                }
                for (installment in sale.parcelas) {
                    db.insert("VendaParcela", null, getSaleInstallmentRow(installment, sale.doc!!))
                }
            }
            // Reached only when every statement above has returned; endTransaction in finally then
            // commits.
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Saves a sale locally. A non-null message from isValid is thrown as the exception text, and
     * nothing is written. A Doc already in Venda_Offline turns the call into an update marked with
     * status pedido pendente and finalizado. Otherwise a missing Doc is filled from UidFactory
     * before insert. Database errors from either path reach the caller.
     */
    @Throws(Exception::class)
    fun insertOffline(sale: Sale) {
        val isValid = sale.isValid()
        // The lookup runs before the validation result is checked, so it happens even for an
        // invalid sale.
        val rowExists = rowExists("Venda_Offline", "Doc", sale.doc)
        if (isValid != null) {
            throw Exception(isValid)
        } else if (rowExists) {
            // Both fields are set on the passed object itself, so the caller sees them changed,
            // and getSaleRow then stores them in the header.
            sale.status = "pedido pendente"
            sale.finalizado = true
            updateOffline(sale)
        } else {
            // The generated Doc is written back into sale, so after the call the caller holds the
            // key that insert used for every child row.
            if (sale.doc == null) {
                sale.doc = UidFactory.generate()
            }
            insert(sale)
        }
    }

    /**
     * Header, items, installments and status are written in one transaction. An exception rolls
     * all of them back and reaches the caller of insertOffline.
     */
    private fun insert(sale: Sale) {
        return try {
            db.beginTransaction()
            // Running migrations here creates the offline tables, if they were missing, before the
            // first insertOrThrow.
            migrations()
            // insertOrThrow makes a duplicate Doc raise a constraint error instead of returning
            // -1, so a clash aborts and rolls back the whole sale.
            db.insertOrThrow("Venda_Offline", null, getSaleRow(sale))
            for (item in sale.produtos) {
                db.insertOrThrow("VendaItem_Offline", null, getSaleItemRow(item, sale.doc!!))
            }
            for (installment in sale.parcelas) {
                db.insertOrThrow("VendaParcela_Offline", null, getSaleInstallmentRow(installment, sale.doc!!))
            }
            // The status row is written last; a failure here still undoes the header, items and
            // installments written above.
            db.insertOrThrow("VendaStatus_Offline", null, getSaleStatusRow(sale))
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            throw e
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Rewrites an existing offline sale in place, keyed by Doc. Header and status rows are
     * updated, while items and installments are deleted and inserted again from the sale's lists.
     * Their Id values therefore come out new: a sale whose items had Ids 4 and 5 gets, for
     * instance, 9 and 10 after one update.
     */
    @Throws(Exception::class)
    private fun updateOffline(sale: Sale) {
        val isValid = sale.isValid()
        if (isValid != null) {
            throw Exception(isValid)
        }
        try {
            db.beginTransaction()
            // Doc is part of the row too, but it equals the WHERE value, so the key itself does
            // not change.
            db.update("Venda_Offline", getSaleRow(sale), "Doc = ?", arrayOf(sale.doc))
            // Deleting by Doc before reinserting means an item removed from sale.produtos
            // disappears from the table, and an unchanged item is stored again as a new row.
            db.delete("VendaItem_Offline", "Doc = ?", arrayOf(sale.doc))
            for (item in sale.produtos) {
                db.insertOrThrow("VendaItem_Offline", null, getSaleItemRow(item, sale.doc!!))
            }
            db.delete("VendaParcela_Offline", "Doc = ?", arrayOf(sale.doc))
            for (installment in sale.parcelas) {
                db.insertOrThrow("VendaParcela_Offline", null, getSaleInstallmentRow(installment, sale.doc!!))
            }
            // update changes only an existing status row; if none exists for this Doc, zero rows
            // change and no status row is added.
            db.update("VendaStatus_Offline", getSaleStatusRow(sale), "Doc = ?", arrayOf(sale.doc))
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            // Database errors are rolled back and reach the caller, as a validation failure does.
            throw e
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Table and column names are spliced into the SQL text, while the value is bound as a
     * parameter after toString. Returns true when at least one row matches, and finally closes the
     * cursor on every path.
     */
    private fun rowExists(tableName: String, fieldName: String, fieldValue: Any?): Boolean {
        var exists = false
        val cursor = db.rawQuery("SELECT $fieldName FROM $tableName WHERE $fieldName = ?", arrayOf(fieldValue.toString()))
        try {
            if (cursor.count > 0) exists = true
        } catch (e: Exception) {
            throw e
        } finally {
            cursor.close()
        }
        return exists
    }

    /**
     * Adds up Quant of every item row for product cProd across all offline sales, whatever their
     * status or flags. SUM yields exactly one row, so the loop reads a single value: items of
     * product 7 with Quant 2 and 3.5 give 5.5. With no matching rows the sum is SQL NULL. A query
     * error is printed, and 0.0 is returned.
     */
    fun checkStock(cProd: Int): Double {
        var quant = 0.0
        try {
            val cursor = db.rawQuery("SELECT SUM(Quant) as Quantidade FROM VendaItem_Offline WHERE CProd = ?",
                    arrayOf(cProd.toString()))
            if (cursor.moveToFirst()) {
                do {
                    quant = cursor.getDouble(0)
                } while (cursor.moveToNext())
            }
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return quant
    }

    /**
     * Builds full Sale objects whose customer name contains filter, from the table set chosen by
     * saleType. Each header row leads to three more queries, for the status, items and
     * installments of that Doc. An exception at any point is printed, and the sales collected so
     * far are returned, so the result can be partial.
     */
    fun search(filter: String, saleType: SaleType): List<Sale> {
        val sales = ArrayList<Sale>()
        try {
            val cursor: Cursor = when (saleType) {
                SaleType.FINISHED -> {
                    // FINISHED reads Venda but drops any Doc that also has a row in Venda_Offline:
                    // the LEFT JOIN leaves V2.Doc NULL only for headers without an offline twin.
                    db.rawQuery("SELECT V1.* FROM Venda AS V1 " +
                            "LEFT JOIN Venda_Offline AS V2 ON V2.Doc = V1.Doc " +
                            "WHERE V1.NCliFor LIKE ? " +
                            "AND V2.Doc IS NULL",
                            arrayOf("%" + filter + "%")
                    )
                }
                SaleType.PENDING -> {
                    // As in the FINISHED query, filter is wrapped in % on both sides, so Ana
                    // becomes %Ana% and matches Mariana. SQLite's LIKE ignores ASCII case by
                    // default, an empty filter matches every non-null name, and % or _ inside
                    // filter act as wildcards.
                    db.rawQuery("SELECT * FROM Venda_Offline WHERE NCliFor LIKE ?",
                            arrayOf("%" + filter + "%")
                    )
                }
            }
            // Column positions are resolved once for this cursor and reused for every row.
            val colIndex = getTableIndex(cursor)
            if (cursor.moveToFirst()) {
                do {
                    val sale = Sale()
                    sale.doc = cursor.getString(colIndex.getFromColumn("Doc", cursor))
                    sale.cCliFor = cursor.getInt(colIndex.getFromColumn("CCliFor", cursor))
                    sale.nCliFor =
                        cursor.getString(colIndex.getFromColumn("NCliFor", cursor))
                    sale.cCoi = cursor.getInt(colIndex.getFromColumn("CCoi", cursor))
                    sale.subTot = cursor.getDouble(colIndex.getFromColumn("SubTot", cursor))
                    sale.acresc = cursor.getDouble(colIndex.getFromColumn("Acresc", cursor))
                    sale.desc = cursor.getDouble(colIndex.getFromColumn("Desc", cursor))
                    sale.vDoc = cursor.getDouble(colIndex.getFromColumn("VDoc", cursor))
                    sale.cFil = cursor.getInt(colIndex.getFromColumn("CFil", cursor))
                    sale.end = cursor.getString(colIndex.getFromColumn("End", cursor))
                    sale.bair = cursor.getString(colIndex.getFromColumn("Bair", cursor))
                    sale.cid = cursor.getString(colIndex.getFromColumn("Cid", cursor))
                    sale.uf = cursor.getString(colIndex.getFromColumn("UF", cursor))
                    sale.cep = cursor.getString(colIndex.getFromColumn("CEP", cursor))
                    sale.fone1 = cursor.getString(colIndex.getFromColumn("Fone1", cursor))
                    sale.email = cursor.getString(colIndex.getFromColumn("Email", cursor))
                    sale.celu = cursor.getString(colIndex.getFromColumn("Celu", cursor))
                    sale.cpf = cursor.getString(colIndex.getFromColumn("CPF", cursor))
                    sale.rg = cursor.getString(colIndex.getFromColumn("RG", cursor))
                    sale.obs = cursor.getString(colIndex.getFromColumn("Obs", cursor))
                    sale.cUsuario = cursor.getInt(colIndex.getFromColumn("CUsuario", cursor))
                    sale.cVend = cursor.getInt(colIndex.getFromColumn("CVend", cursor))
                    sale.idMobile = cursor.getString(colIndex.getFromColumn("IDMobile", cursor))
                    // The header read above leaves DEmis, Status, Finalizado and Excluido as a new
                    // Sale has them; loadSales and loadPendingSales do read those columns.
                    val saleStatusCursor: Cursor = when (saleType) {
                        SaleType.FINISHED -> {
                            db.rawQuery("SELECT * FROM VendaStatus WHERE DOC = ?",
                                    arrayOf(sale.doc))
                        }
                        else -> {
                            db.rawQuery("SELECT * FROM VendaStatus_Offline WHERE DOC = ?",
                                    arrayOf(sale.doc))
                        }
                    }
                    val saleStatusColIndex = getTableIndex(saleStatusCursor)
                    if (saleStatusCursor.moveToFirst()) {
                        do {
                            // Doc is the primary key of the status tables, so this loop runs at
                            // most once; with no status row, mensagem and editar keep the values a
                            // new Sale has.
                            sale.mensagem = saleStatusCursor.getString(
                                saleStatusColIndex.getFromColumn("Mensagem", saleStatusCursor)
                            )
                            sale.editar = saleStatusCursor.getInt(
                                saleStatusColIndex.getFromColumn("Editar", saleStatusCursor)
                            ).toBoolean()
                        } while (saleStatusCursor.moveToNext())
                    }
                    saleStatusCursor.close()
                    val saleItemCursor: Cursor = when (saleType) {
                        SaleType.FINISHED -> {
                            // The inner JOIN with Produto drops any item whose CProd has no
                            // Produto row, and it supplies NProd, which the item tables do not
                            // store.
                            db.rawQuery("SELECT VendaItem.*, Produto.NProd FROM VendaItem " +
                                    "JOIN Produto ON Produto.CProd = VendaItem.CProd " +
                                    "WHERE Doc = ?",
                                    arrayOf(sale.doc)
                            )
                        }
                        else -> {
                            db.rawQuery("SELECT VendaItem_Offline.*, Produto.NProd FROM VendaItem_Offline " +
                                    "JOIN Produto ON Produto.CProd = VendaItem_Offline.CProd " +
                                    "WHERE Doc = ?",
                                    arrayOf(sale.doc)
                            )
                        }
                    }
                    val saleItemColIndex = getTableIndex(saleItemCursor)
                    // Items are appended to sale.produtos in cursor order; the query has no ORDER
                    // BY, so that order is whatever SQLite returns.
                    if (saleItemCursor.moveToFirst()) {
                        do {
                            val item = SaleItem()
                            item.Quant = saleItemCursor.getDouble(
                                saleItemColIndex.getFromColumn("Quant", saleItemCursor)
                            )
                            item.CProd = saleItemCursor.getInt(
                                saleItemColIndex.getFromColumn("CProd", saleItemCursor)
                            )
                            item.NProd = saleItemCursor.getString(
                                saleItemColIndex.getFromColumn("NProd", saleItemCursor)
                            )
                            item.VTot = saleItemCursor.getDouble(
                                saleItemColIndex.getFromColumn("VTot", saleItemCursor)
                            )
                            item.ID = saleItemCursor.getInt(
                                saleItemColIndex.getFromColumn("Id", saleItemCursor)
                            )
                            item.VUn1 = saleItemCursor.getDouble(
                                saleItemColIndex.getFromColumn("VUn1", saleItemCursor)
                            )
                            item.VUn2 = saleItemCursor.getDouble(
                                saleItemColIndex.getFromColumn("VUn2", saleItemCursor)
                            )
                            sale.produtos.add(item)
                        } while (saleItemCursor.moveToNext())
                    }
                    saleItemCursor.close()
                    val saleInstallmentCursor: Cursor = when (saleType) {
                        SaleType.FINISHED -> {
                            db.rawQuery("SELECT * FROM VendaParcela WHERE Doc = ?",
                                    arrayOf(sale.doc))
                        }
                        else -> {
                            db.rawQuery("SELECT * FROM VendaParcela_Offline WHERE Doc = ?",
                                    arrayOf(sale.doc))
                        }
                    }
                    val saleInstallmentColIndex = getTableIndex(saleInstallmentCursor)
                    // A new FormaDAO is built for every sale, and its formas list is the set that
                    // each stored Forma text is looked up in.
                    val formas = FormaDAO(context).formas
                    if (saleInstallmentCursor.moveToFirst()) {
                        do {
                            val installment = SaleInstallment()
                            installment.id = saleInstallmentCursor.getInt(
                                saleInstallmentColIndex.getFromColumn("Id", saleInstallmentCursor)
                            )
                            installment.valor = saleInstallmentCursor.getDouble(
                                saleInstallmentColIndex.getFromColumn(
                                    "Valor",
                                    saleInstallmentCursor
                                )
                            )
                            // DVenc goes back through toDate, the counterpart of the toDateString
                            // used when writing, so the two must keep the same text format.
                            installment.dVenc = saleInstallmentCursor.getString(
                                saleInstallmentColIndex.getFromColumn(
                                    "DVenc",
                                    saleInstallmentCursor
                                )
                            ).toDate()
                            // first throws when no form's NForma equals the stored Forma text,
                            // which aborts the whole search through the outer catch. The round
                            // trip relies on getSaleInstallmentRow storing forma.toString(), which
                            // must equal the form's NForma.
                            installment.forma = formas.first {
                                it.NForma == saleInstallmentCursor.getString(
                                        saleInstallmentColIndex.getFromColumn(
                                                "Forma",
                                                saleInstallmentCursor
                                        )
                                )
                            }
                            sale.parcelas.add(installment)
                        } while (saleInstallmentCursor.moveToNext())
                    }
                    saleInstallmentCursor.close()
                    sales.add(sale)
                } while (cursor.moveToNext())
            }
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return sales
    }

    /**
     * Reads every offline sale in the same header-then-children way as search with PENDING, and
     * also fills DEmis, Status, Finalizado and Excluido. Errors are printed, and the sales built
     * so far are returned.
     */
    fun loadSales(): List<Sale> {
        val sales = ArrayList<Sale>()
        try {
            // There is no WHERE clause, so sales flagged Excluido or finalizado are returned too,
            // with those flags set for the caller to check.
            val cursor = db.rawQuery("SELECT * FROM Venda_Offline", null)
            val colIndex = getTableIndex(cursor)
            if (cursor.moveToFirst()) {
                do {
                    val sale = Sale()
                    sale.doc = cursor.getString(colIndex.getFromColumn("Doc", cursor))
                    sale.cCliFor = cursor.getInt(colIndex.getFromColumn("CCliFor", cursor))
                    sale.nCliFor =
                        cursor.getString(colIndex.getFromColumn("NCliFor", cursor))
                    sale.cCoi = cursor.getInt(colIndex.getFromColumn("CCoi", cursor))
                    sale.subTot = cursor.getDouble(colIndex.getFromColumn("SubTot", cursor))
                    sale.acresc = cursor.getDouble(colIndex.getFromColumn("Acresc", cursor))
                    sale.desc = cursor.getDouble(colIndex.getFromColumn("Desc", cursor))
                    sale.vDoc = cursor.getDouble(colIndex.getFromColumn("VDoc", cursor))
                    sale.cFil = cursor.getInt(colIndex.getFromColumn("CFil", cursor))
                    sale.end = cursor.getString(colIndex.getFromColumn("End", cursor))
                    sale.bair = cursor.getString(colIndex.getFromColumn("Bair", cursor))
                    sale.cid = cursor.getString(colIndex.getFromColumn("Cid", cursor))
                    sale.uf = cursor.getString(colIndex.getFromColumn("UF", cursor))
                    sale.cep = cursor.getString(colIndex.getFromColumn("CEP", cursor))
                    sale.fone1 = cursor.getString(colIndex.getFromColumn("Fone1", cursor))
                    sale.email = cursor.getString(colIndex.getFromColumn("Email", cursor))
                    sale.celu = cursor.getString(colIndex.getFromColumn("Celu", cursor))
                    sale.cpf = cursor.getString(colIndex.getFromColumn("CPF", cursor))
                    sale.rg = cursor.getString(colIndex.getFromColumn("RG", cursor))
                    sale.obs = cursor.getString(colIndex.getFromColumn("Obs", cursor))
                    sale.cUsuario = cursor.getInt(colIndex.getFromColumn("CUsuario", cursor))
                    sale.cVend = cursor.getInt(colIndex.getFromColumn("CVend", cursor))
                    sale.idMobile = cursor.getString(colIndex.getFromColumn("IDMobile", cursor))
                    // These columns are read by name; on a table from an older schema they exist
                    // only after migrations has added them.
                    sale.dEmis = cursor.getString(colIndex.getFromColumn("DEmis", cursor))
                    sale.status = cursor.getString(colIndex.getFromColumn("Status", cursor))
                    sale.finalizado = cursor.getInt(colIndex.getFromColumn("Finalizado", cursor))
                            .toBoolean()
                    sale.excluido = cursor.getInt(colIndex.getFromColumn("Excluido", cursor))
                        .toBoolean()
                    // These are the same per-sale status, item and installment queries as in
                    // search, always against the _Offline tables.
                    val saleStatusCursor =
                        db.rawQuery("SELECT * FROM VendaStatus_Offline WHERE DOC = ?",
                            arrayOf(sale.doc)
                        )
                    val saleStatusColIndex = getTableIndex(saleStatusCursor)
                    if (saleStatusCursor.moveToFirst()) {
                        do {
                            sale.mensagem = saleStatusCursor.getString(
                                saleStatusColIndex.getFromColumn("Mensagem", saleStatusCursor)
                            )
                            sale.editar = saleStatusCursor.getInt(
                                saleStatusColIndex.getFromColumn("Editar", saleStatusCursor)
                            ).toBoolean()
                        } while (saleStatusCursor.moveToNext())
                    }
                    saleStatusCursor.close()
                    val saleItemCursor =
                        db.rawQuery("SELECT VendaItem_Offline.*, Produto.NProd FROM VendaItem_Offline " +
                            "JOIN Produto ON Produto.CProd = VendaItem_Offline.CProd " +
                            "WHERE Doc = ?",
                            arrayOf(sale.doc)
                        )
                    val saleItemColIndex = getTableIndex(saleItemCursor)
                    if (saleItemCursor.moveToFirst()) {
                        do {
                            val item = SaleItem()
                            item.Quant = saleItemCursor.getDouble(
                                saleItemColIndex.getFromColumn("Quant", saleItemCursor)
                            )
                            item.CProd = saleItemCursor.getInt(
                                saleItemColIndex.getFromColumn(
                                    "CProd",
                                    saleItemCursor
                                )
                            )
                            item.NProd = saleItemCursor.getString(
                                saleItemColIndex.getFromColumn(
                                    "NProd",
                                    saleItemCursor
                                )
                            )
                            item.VTot = saleItemCursor.getDouble(
                                saleItemColIndex.getFromColumn(
                                    "VTot",
                                    saleItemCursor
                                )
                            )
                            item.ID = saleItemCursor.getInt(
                                saleItemColIndex.getFromColumn(
                                    "Id",
                                    saleItemCursor
                                )
                            )
                            item.VUn1 = saleItemCursor.getDouble(
                                saleItemColIndex.getFromColumn(
                                    "VUn1",
                                    saleItemCursor
                                )
                            )
                            item.VUn2 = saleItemCursor.getDouble(
                                saleItemColIndex.getFromColumn(
                                    "VUn2",
                                    saleItemCursor
                                )
                            )
                            sale.produtos.add(item)
                        } while (saleItemCursor.moveToNext())
                    }
                    saleItemCursor.close()
                    val saleInstallmentCursor =
                        db.rawQuery("SELECT * FROM VendaParcela_Offline WHERE Doc = ?",
                            arrayOf(sale.doc)
                        )
                    val saleInstallmentColIndex = getTableIndex(saleInstallmentCursor)
                    // The form lookup works as in search: a Forma text with no matching NForma
                    // stops the load, and the returned list holds only the sales completed before
                    // it.
                    val formas = FormaDAO(context).formas
                    if (saleInstallmentCursor.moveToFirst()) {
                        do {
                            val installment = SaleInstallment()
                            installment.id = saleInstallmentCursor.getInt(
                                saleInstallmentColIndex.getFromColumn("Id", saleInstallmentCursor)
                            )
                            installment.valor = saleInstallmentCursor.getDouble(
                                saleInstallmentColIndex.getFromColumn(
                                    "Valor",
                                    saleInstallmentCursor
                                )
                            )
                            installment.dVenc = saleInstallmentCursor.getString(
                                saleInstallmentColIndex.getFromColumn(
                                    "DVenc",
                                    saleInstallmentCursor
                                )
                            ).toDate()
                            installment.forma = formas.first {
                                it.NForma == saleInstallmentCursor.getString(
                                        saleInstallmentColIndex.getFromColumn(
                                                "Forma",
                                                saleInstallmentCursor
                                        )
                                )
                            }
                            sale.parcelas.add(installment)
                        } while (saleInstallmentCursor.moveToNext())
                    }
                    saleInstallmentCursor.close()
                    sales.add(sale)
                } while (cursor.moveToNext())
            }
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return sales
    }

    /**
     * Same reading as loadSales, limited to offline headers whose Status is exactly the text
     * aguardando envio. The = comparison is case-sensitive under SQLite's default collation, and
     * rows with NULL Status are excluded. A sale re-saved through insertOffline carries pedido
     * pendente, so it is not returned here unless its status changes again.
     */
    fun loadPendingSales(): List<Sale> {
        val sales = ArrayList<Sale>()
        try {
            val cursor = db.rawQuery("SELECT * FROM Venda_Offline WHERE Status = 'aguardando envio'", null)
            val colIndex = getTableIndex(cursor)
            if (cursor.moveToFirst()) {
                do {
                    val sale = Sale()
                    sale.doc = cursor.getString(colIndex.getFromColumn("Doc", cursor))
                    sale.cCliFor = cursor.getInt(colIndex.getFromColumn("CCliFor", cursor))
                    sale.nCliFor =
                        cursor.getString(colIndex.getFromColumn("NCliFor", cursor))
                    sale.cCoi = cursor.getInt(colIndex.getFromColumn("CCoi", cursor))
                    sale.subTot = cursor.getDouble(colIndex.getFromColumn("SubTot", cursor))
                    sale.acresc = cursor.getDouble(colIndex.getFromColumn("Acresc", cursor))
                    sale.desc = cursor.getDouble(colIndex.getFromColumn("Desc", cursor))
                    sale.vDoc = cursor.getDouble(colIndex.getFromColumn("VDoc", cursor))
                    sale.cFil = cursor.getInt(colIndex.getFromColumn("CFil", cursor))
                    sale.end = cursor.getString(colIndex.getFromColumn("End", cursor))
                    sale.bair = cursor.getString(colIndex.getFromColumn("Bair", cursor))
                    sale.cid = cursor.getString(colIndex.getFromColumn("Cid", cursor))
                    sale.uf = cursor.getString(colIndex.getFromColumn("UF", cursor))
                    sale.cep = cursor.getString(colIndex.getFromColumn("CEP", cursor))
                    sale.fone1 = cursor.getString(colIndex.getFromColumn("Fone1", cursor))
                    sale.email = cursor.getString(colIndex.getFromColumn("Email", cursor))
                    sale.celu = cursor.getString(colIndex.getFromColumn("Celu", cursor))
                    sale.cpf = cursor.getString(colIndex.getFromColumn("CPF", cursor))
                    sale.rg = cursor.getString(colIndex.getFromColumn("RG", cursor))
                    sale.obs = cursor.getString(colIndex.getFromColumn("Obs", cursor))
                    sale.cUsuario = cursor.getInt(colIndex.getFromColumn("CUsuario", cursor))
                    sale.cVend = cursor.getInt(colIndex.getFromColumn("CVend", cursor))
                    sale.idMobile = cursor.getString(colIndex.getFromColumn("IDMobile", cursor))
                    sale.dEmis = cursor.getString(colIndex.getFromColumn("DEmis", cursor))
                    sale.status = cursor.getString(colIndex.getFromColumn("Status", cursor))
                    sale.finalizado = cursor.getInt(colIndex.getFromColumn("Finalizado", cursor))
                            .toBoolean()
                    sale.excluido = cursor.getInt(colIndex.getFromColumn("Excluido", cursor))
                            .toBoolean()
                    val saleStatusCursor =
                        db.rawQuery("SELECT * FROM VendaStatus_Offline WHERE DOC = ?",
                                arrayOf(sale.doc)
                        )
                    val saleStatusColIndex = getTableIndex(saleStatusCursor)
                    if (saleStatusCursor.moveToFirst()) {
                        do {
                            sale.mensagem = saleStatusCursor.getString(
                                    saleStatusColIndex.getFromColumn("Mensagem", saleStatusCursor)
                            )
                            sale.editar = saleStatusCursor.getInt(
                                    saleStatusColIndex.getFromColumn("Editar", saleStatusCursor)
                            ).toBoolean()
                        } while (saleStatusCursor.moveToNext())
                    }
                    saleStatusCursor.close()
                    val saleItemCursor =
                        db.rawQuery("SELECT VendaItem_Offline.*, Produto.NProd FROM VendaItem_Offline " +
                                "JOIN Produto ON Produto.CProd = VendaItem_Offline.CProd " +
                                "WHERE Doc = ?",
                                arrayOf(sale.doc)
                        )
                    val saleItemColIndex = getTableIndex(saleItemCursor)
                    if (saleItemCursor.moveToFirst()) {
                        do {
                            val item = SaleItem()
                            item.Quant = saleItemCursor.getDouble(
                                    saleItemColIndex.getFromColumn("Quant", saleItemCursor)
                            )
                            item.CProd = saleItemCursor.getInt(
                                    saleItemColIndex.getFromColumn(
                                            "CProd",
                                            saleItemCursor
                                    )
                            )
                            item.NProd = saleItemCursor.getString(
                                    saleItemColIndex.getFromColumn(
                                            "NProd",
                                            saleItemCursor
                                    )
                            )
                            item.VTot = saleItemCursor.getDouble(
                                    saleItemColIndex.getFromColumn(
                                            "VTot",
                                            saleItemCursor
                                    )
                            )
                            item.ID = saleItemCursor.getInt(
                                    saleItemColIndex.getFromColumn(
                                            "Id",
                                            saleItemCursor
                                    )
                            )
                            item.VUn1 = saleItemCursor.getDouble(
                                    saleItemColIndex.getFromColumn(
                                            "VUn1",
                                            saleItemCursor
                                    )
                            )
                            item.VUn2 = saleItemCursor.getDouble(
                                    saleItemColIndex.getFromColumn(
                                            "VUn2",
                                            saleItemCursor
                                    )
                            )
                            sale.produtos.add(item)
                        } while (saleItemCursor.moveToNext())
                    }
                    saleItemCursor.close()
                    val saleInstallmentCursor =
                        db.rawQuery("SELECT * FROM VendaParcela_Offline WHERE Doc = ?",
                                arrayOf(sale.doc)
                        )
                    val saleInstallmentColIndex = getTableIndex(saleInstallmentCursor)
                    val formas = FormaDAO(context).formas
                    if (saleInstallmentCursor.moveToFirst()) {
                        do {
                            val installment = SaleInstallment()
                            installment.id = saleInstallmentCursor.getInt(
                                    saleInstallmentColIndex.getFromColumn("Id", saleInstallmentCursor)
                            )
                            installment.valor = saleInstallmentCursor.getDouble(
                                    saleInstallmentColIndex.getFromColumn(
                                            "Valor",
                                            saleInstallmentCursor
                                    )
                            )
                            installment.dVenc = saleInstallmentCursor.getString(
                                    saleInstallmentColIndex.getFromColumn(
                                            "DVenc",
                                            saleInstallmentCursor
                                    )
                            ).toDate()
                            installment.forma = formas.first {
                                it.NForma == saleInstallmentCursor.getString(
                                        saleInstallmentColIndex.getFromColumn(
                                                "Forma",
                                                saleInstallmentCursor
                                        )
                                )
                            }
                            sale.parcelas.add(installment)
                        } while (saleInstallmentCursor.moveToNext())
                    }
                    saleInstallmentCursor.close()
                    sales.add(sale)
                } while (cursor.moveToNext())
            }
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return sales
    }

    /**
     * Deletes a sale's status, items, installments and header, from the offline set by default or
     * from the Venda set when offline is false. All four deletes run in one transaction, so either
     * all apply or none do. A Doc with no rows simply deletes nothing, and errors are only
     * printed.
     */
    fun removeSale(sale: Sale, offline: Boolean = true) {
        try {
            db.beginTransaction()
            if (offline) {
                db.delete("VendaStatus_Offline", "Doc = ?", arrayOf(sale.doc))
                db.delete("VendaItem_Offline", "Doc = ?", arrayOf(sale.doc))
                db.delete("VendaParcela_Offline", "Doc = ?", arrayOf(sale.doc))
                db.delete("Venda_Offline", "Doc = ?", arrayOf(sale.doc))
            } else {
                db.delete("VendaStatus", "Doc = ?", arrayOf(sale.doc))
                db.delete("VendaItem", "Doc = ?", arrayOf(sale.doc))
                db.delete("VendaParcela", "Doc = ?", arrayOf(sale.doc))
                db.delete("Venda", "Doc = ?", arrayOf(sale.doc))
            }
            db.setTransactionSuccessful()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Writes the sale's mensagem and editar into its existing VendaStatus_Offline row; the header
     * is not touched, and a Doc with no status row changes nothing. The single statement runs in a
     * transaction, and a failure is only printed.
     */
    fun updateSaleStatus(sale: Sale) {
        try {
            db.beginTransaction()
            db.update("VendaStatus_Offline", getSaleStatusRow(sale), "Doc = ?", arrayOf(sale.doc))
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Builds one installment row for either table set; doc comes from the caller rather than the
     * installment, and Id is left for SQLite to assign.
     */
    private fun getSaleInstallmentRow(item: SaleInstallment, doc: String): ContentValues {
        val row = ContentValues()
        row.put("Doc", doc)
        row.put("DVenc", item.dVenc.toDateString())
        row.put("Valor", item.valor)
        row.put("Forma", item.forma.toString())
        return row
    }

    /**
     * Column names match both item tables. NProd is not stored; the read paths get it from the
     * Produto join.
     */
    private fun getSaleItemRow(item: SaleItem, doc: String): ContentValues {
        val row = ContentValues()
        row.put("Doc", doc)
        row.put("CProd", item.CProd)
        row.put("Quant", item.Quant)
        row.put("VUn1", item.VUn1)
        row.put("VUn2", item.VUn2)
        row.put("VTot", item.VTot)
        return row
    }

    /**
     * Shared by updateTable, insert, updateOffline and updateSaleStatus. Doc is included, so an
     * update rewrites it with the same value used in its WHERE clause.
     */
    private fun getSaleStatusRow(sale: Sale): ContentValues {
        val row = ContentValues()
        row.put("Doc", sale.doc)
        row.put("Mensagem", sale.mensagem)
        row.put("Editar", sale.editar)
        return row
    }

    /**
     * Maps every column of Venda and Venda_Offline from the sale and serves both tables, since
     * their schemas are identical. A new header column needs both CREATE statements, an addField
     * call for existing tables, a put here, and reads in loadSales and loadPendingSales.
     */
    private fun getSaleRow(sale: Sale): ContentValues {
        val row = ContentValues()
        row.put("Doc", sale.doc)
        row.put("CCliFor", sale.cCliFor)
        row.put("NCliFor", sale.nCliFor)
        row.put("CCoi", sale.cCoi)
        row.put("SubTot", sale.subTot)
        row.put("Acresc", sale.acresc)
        row.put("Desc", sale.desc)
        row.put("VDoc", sale.vDoc)
        row.put("CFil", sale.cFil)
        row.put("End", sale.end)
        row.put("Bair", sale.bair)
        row.put("Cid", sale.cid)
        row.put("UF", sale.uf)
        row.put("CEP", sale.cep)
        row.put("Fone1", sale.fone1)
        row.put("Email", sale.email)
        row.put("Celu", sale.celu)
        row.put("CPF", sale.cpf)
        row.put("RG", sale.rg)
        row.put("Obs", sale.obs)
        row.put("CUsuario", sale.cUsuario)
        row.put("CVend", sale.cVend)
        row.put("IDMobile", sale.idMobile)
        row.put("DEmis", sale.dEmis)
        row.put("Finalizado", sale.finalizado)
        row.put("Status", sale.status)
        row.put("Excluido", sale.excluido)
        return row
    }

    /**
     * Selects the table set that search reads: FINISHED for Venda and its children, PENDING for
     * the _Offline tables.
     */
    enum class SaleType {
        FINISHED,
        PENDING
    }
}
