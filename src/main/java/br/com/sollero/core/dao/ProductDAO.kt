/*
 * Keeps a local SQLite copy of product records in the Produto table and reads it back as Product
 * objects. Construction opens the writable database and creates the table and its Original column
 * if needed, and every other method relies on that schema. Writes go through getRow, which maps a
 * Product to column values: updateTable replaces the whole table, updateSync merges per-product
 * changes keyed on CProd, and insert adds one row. Reads run a query, resolve column positions
 * once per cursor, then fill one Product per row in search and in both getProduct overloads. All
 * methods share the one db handle taken at construction.
 */
package br.com.sollero.core.dao

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase

import br.com.sollero.core.extensions.getFromColumn
import br.com.sollero.core.extensions.getTableIndex
import br.com.sollero.core.extensions.toBoolean
import br.com.sollero.core.model.Product

class ProductDAO(context: Context) {
    private val base: BaseDAO = BaseDAO.getInstance(context)
    /**
     * The handle is taken once here and used by every method, so constructing this class can open
     * or create the database file.
     */
    private val db: SQLiteDatabase = base.writableDatabase
    /**
     * Id is filled in by SQLite, and CProd has no unique constraint. Only updateSync keeps CProd
     * unique, by checking exists before it inserts. The column names here must match the keys in
     * getRow and the names read back in search and getProduct.
     */
    private val CREATE_TABLE: String = "CREATE TABLE IF NOT EXISTS 'Produto'  (\n" +
            "\t'Id'\tINTEGER PRIMARY KEY AUTOINCREMENT,\n" +
            "\t'CProd'\tINTEGER,\n" +
            "\t'NProd'\tTEXT,\n" +
            "\t'Tipo'\tTEXT,\n" +
            "\t'Un'\tTEXT,\n" +
            "\t'Ref'\tTEXT,\n" +
            "\t'Marca'\tTEXT,\n" +
            "\t'Fisico'\tREAL,\n" +
            "\t'FisicoF2'\tREAL,\n" +
            "\t'FisicoF3'\tREAL,\n" +
            "\t'FisicoF4'\tREAL,\n" +
            "\t'FisicoF5'\tREAL,\n" +
            "\t'FisicoF6'\tREAL,\n" +
            "\t'FisicoF7'\tREAL,\n" +
            "\t'FisicoF8'\tREAL,\n" +
            "\t'FisicoF9'\tREAL,\n" +
            "\t'Venda'\tREAL,\n" +
            "\t'VVista'\tREAL,\n" +
            "\t'VMinimo'\tREAL,\n" +
            "\t'Local'\tTEXT,\n" +
            "\t'Obs'\tTEXT,\n" +
            "\t'AEspec'\tINTEGER,\n" +
            "\t'NEstoque'\tINTEGER,\n" +
            "\t'CBarra'\tTEXT,\n" +
            "\t'Original'\tTEXT\n" +
            ");"

    init {
        try {
            // This must run before the ALTER. On a fresh install the table is created with
            // Original already in it. Both statements share one try, so if this one failed the
            // ALTER would be skipped too.
            db.execSQL(CREATE_TABLE)
            // Adds the column to tables created before it existed; fails harmlessly otherwise
            db.execSQL("ALTER TABLE Produto ADD COLUMN Original TEXT")

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Replaces every row. The delete and all inserts share one transaction, so an exception rolls
     * back to the previous rows and is only printed, not reported to the caller. An empty list
     * leaves the table empty.
     */
    fun updateTable(products: List<Product>) {
        try {
            db.beginTransaction()
            db.execSQL("DELETE FROM Produto")
            for (product in products) {
                db.insert("Produto", null, getRow(product))
            }
            // This is reached only when no exception occurred. endTransaction in finally commits
            // if this was called and rolls back otherwise.
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * The code is bound as text, but CProd has INTEGER affinity, so SQLite converts "12" to 12
     * before comparing and it matches a stored 12. Inside updateSync this runs on the same
     * connection, so it sees rows inserted earlier in that open transaction. Query errors are not
     * caught here.
     */
    fun exists(CProd: String): Boolean {
        val cursor = db.rawQuery("SELECT * FROM Produto WHERE CProd = ?", arrayOf(CProd))
        val count = cursor.count
        cursor.close()
        return count > 0
    }

    /**
     * Applies changes row by row, keyed on CProd: deletions first, then update-or-insert. If the
     * list repeats a CProd, the first entry inserts and later ones update, so the last entry wins.
     * An exception rolls back the whole batch and reaches the caller, which keeps its sync date.
     */
    fun updateSync(products: List<Product>) {
        try {
            db.beginTransaction()
            for (product in products) {
                // Deleting a CProd that is not in the table removes nothing and is not an error.
                if (product.Excluir) {
                    db.delete("Produto", "CProd = ?", arrayOf(product.CProd.toString()))
                } else if (exists(product.CProd.toString())) {
                    // getRow leaves out Id, so an update keeps the row's existing Id and rewrites
                    // every other column.
                    db.update("Produto", getRow(product), "CProd = ?", arrayOf(product.CProd.toString()))
                } else {
                    db.insert("Produto", null, getRow(product))
                }
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            throw e
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Empties the table inside a transaction. Because Id is AUTOINCREMENT, SQLite keeps its
     * counter, so rows inserted later get Ids above any used before.
     */
    fun truncateTable() {
        try {
            db.beginTransaction()
            db.execSQL("DELETE FROM Produto")
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * A single insert with no transaction and no check on CProd. Calling it for a code already
     * present leaves two rows with that CProd, and the getProduct overloads then return whichever
     * row comes first. Errors are printed and dropped.
     */
    fun insert(product: Product) {
        try {
            db.insert("Produto", null, getRow(product))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun search(filter: String): List<Product> {
        val list = ArrayList<Product>()
        try {
            // Text columns match by prefix: filter "abc" binds "abc%", and "Abcdef" matches
            // because SQLite LIKE ignores ASCII case by default. CProd needs the exact code. An
            // empty filter binds "%", which matches every row whose NProd, Ref, Marca or Original
            // is not null. A % or _ typed in the filter acts as a wildcard.
            val cursor = db.rawQuery("SELECT * FROM Produto WHERE (NProd LIKE ?) OR (CProd = ?) OR (Ref LIKE ?) OR (Marca LIKE ?) OR (Original LIKE ?) ORDER BY NProd", arrayOf("$filter%", "$filter", "$filter%", "$filter%", "$filter%"))
            // Column positions are resolved once per cursor, before the loop, and reused for each
            // row.
            val tableIndex = getTableIndex(cursor)
            // moveToFirst returns false for an empty result, so no Product is built and an empty
            // list is returned.
            if (cursor.moveToFirst()) {
                do {
                    val product = Product()

                    product.Id = cursor.getInt(tableIndex.getFromColumn("Id", cursor))
                    product.CProd = cursor.getInt(tableIndex.getFromColumn("CProd", cursor))
                    product.NProd = cursor.getString(tableIndex.getFromColumn("NProd", cursor))
                    product.Tipo = cursor.getString(tableIndex.getFromColumn("Tipo", cursor))
                    product.Un = cursor.getString(tableIndex.getFromColumn("Un", cursor))
                    product.Ref = cursor.getString(tableIndex.getFromColumn("Ref", cursor))
                    product.Marca = cursor.getString(tableIndex.getFromColumn("Marca", cursor))
                    product.Fisico = cursor.getDouble(tableIndex.getFromColumn("Fisico", cursor))
                    product.FisicoF2 = cursor.getDouble(tableIndex.getFromColumn("FisicoF2", cursor))
                    product.FisicoF3 = cursor.getDouble(tableIndex.getFromColumn("FisicoF3", cursor))
                    product.FisicoF4 = cursor.getDouble(tableIndex.getFromColumn("FisicoF4", cursor))
                    product.FisicoF5 = cursor.getDouble(tableIndex.getFromColumn("FisicoF5", cursor))
                    product.FisicoF6 = cursor.getDouble(tableIndex.getFromColumn("FisicoF6", cursor))
                    product.FisicoF7 = cursor.getDouble(tableIndex.getFromColumn("FisicoF7", cursor))
                    product.FisicoF8 = cursor.getDouble(tableIndex.getFromColumn("FisicoF8", cursor))
                    product.FisicoF9 = cursor.getDouble(tableIndex.getFromColumn("FisicoF9", cursor))
                    product.Venda = cursor.getDouble(tableIndex.getFromColumn("Venda", cursor))
                    product.VVista = cursor.getDouble(tableIndex.getFromColumn("VVista", cursor))
                    product.VMinimo = cursor.getDouble(tableIndex.getFromColumn("VMinimo", cursor))
                    product.Local = cursor.getString(tableIndex.getFromColumn("Local", cursor))
                    product.Obs = cursor.getString(tableIndex.getFromColumn("Obs", cursor))
                    // AEspec and NEstoque come back from the table as integers and are passed
                    // through toBoolean.
                    product.AEspec = toBoolean(cursor.getInt(tableIndex.getFromColumn("AEspec", cursor)))
                    product.NEstoque = toBoolean(cursor.getInt(tableIndex.getFromColumn("NEstoque", cursor)))
                    product.CBarra = cursor.getString(tableIndex.getFromColumn("CBarra", cursor))
                    product.Original = cursor.getString(tableIndex.getFromColumn("Original", cursor))

                    list.add(product)
                } while (cursor.moveToNext())
            }
            cursor.close()
        } catch (e: Exception) {
            // If an exception is thrown, the rows already added stay in the list and are returned.
            e.printStackTrace()
        }

        return list
    }

    fun getProduct(cProd: Int): Product {
        val list = ArrayList<Product>()
        try {
            // There is no ORDER BY, so if several rows share this CProd, the one returned is
            // whichever the cursor yields first.
            val cursor = db.rawQuery("SELECT * FROM Produto WHERE CProd = ?", arrayOf(cProd.toString()))
            val tableIndex = getTableIndex(cursor)
            if (cursor.moveToFirst()) {
                do {
                    val product = Product()

                    product.Id = cursor.getInt(tableIndex.getFromColumn("Id", cursor))
                    product.CProd = cursor.getInt(tableIndex.getFromColumn("CProd", cursor))
                    product.NProd = cursor.getString(tableIndex.getFromColumn("NProd", cursor))
                    product.Tipo = cursor.getString(tableIndex.getFromColumn("Tipo", cursor))
                    product.Un = cursor.getString(tableIndex.getFromColumn("Un", cursor))
                    product.Ref = cursor.getString(tableIndex.getFromColumn("Ref", cursor))
                    product.Marca = cursor.getString(tableIndex.getFromColumn("Marca", cursor))
                    product.Fisico = cursor.getDouble(tableIndex.getFromColumn("Fisico", cursor))
                    product.FisicoF2 = cursor.getDouble(tableIndex.getFromColumn("FisicoF2", cursor))
                    product.FisicoF3 = cursor.getDouble(tableIndex.getFromColumn("FisicoF3", cursor))
                    product.FisicoF4 = cursor.getDouble(tableIndex.getFromColumn("FisicoF4", cursor))
                    product.FisicoF5 = cursor.getDouble(tableIndex.getFromColumn("FisicoF5", cursor))
                    product.FisicoF6 = cursor.getDouble(tableIndex.getFromColumn("FisicoF6", cursor))
                    product.FisicoF7 = cursor.getDouble(tableIndex.getFromColumn("FisicoF7", cursor))
                    product.FisicoF8 = cursor.getDouble(tableIndex.getFromColumn("FisicoF8", cursor))
                    product.FisicoF9 = cursor.getDouble(tableIndex.getFromColumn("FisicoF9", cursor))
                    product.Venda = cursor.getDouble(tableIndex.getFromColumn("Venda", cursor))
                    product.VVista = cursor.getDouble(tableIndex.getFromColumn("VVista", cursor))
                    product.VMinimo = cursor.getDouble(tableIndex.getFromColumn("VMinimo", cursor))
                    product.Local = cursor.getString(tableIndex.getFromColumn("Local", cursor))
                    product.Obs = cursor.getString(tableIndex.getFromColumn("Obs", cursor))
                    product.AEspec = toBoolean(cursor.getInt(tableIndex.getFromColumn("AEspec", cursor)))
                    product.NEstoque = toBoolean(cursor.getInt(tableIndex.getFromColumn("NEstoque", cursor)))
                    product.CBarra = cursor.getString(tableIndex.getFromColumn("CBarra", cursor))
                    product.Original = cursor.getString(tableIndex.getFromColumn("Original", cursor))

                    list.add(product)
                } while (cursor.moveToNext())
            }
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // first() throws NoSuchElementException when no row matched or the query failed. Callers
        // need the code to exist, for instance by checking exists first.
        return list.first()
    }

    fun getProduct(barcode: String): Product {
        val list = ArrayList<Product>()
        try {
            // Short values are product codes, longer ones are barcodes
            val sql = if (barcode.length <= 7) {
                "SELECT * FROM Produto WHERE CProd = ?"
            } else {
                "SELECT * FROM Produto WHERE CBarra = ?"
            }
            // A 13-character scan such as "1234567890123" is looked up in CBarra, while "1234567"
            // is looked up in CProd. An empty string goes to CProd, matches nothing and makes
            // first() below throw.
            val cursor = db.rawQuery(sql, arrayOf(barcode))
            val tableIndex = getTableIndex(cursor)
            if (cursor.moveToFirst()) {
                do {
                    val product = Product()

                    product.Id = cursor.getInt(tableIndex.getFromColumn("Id", cursor))
                    product.CProd = cursor.getInt(tableIndex.getFromColumn("CProd", cursor))
                    product.NProd = cursor.getString(tableIndex.getFromColumn("NProd", cursor))
                    product.Tipo = cursor.getString(tableIndex.getFromColumn("Tipo", cursor))
                    product.Un = cursor.getString(tableIndex.getFromColumn("Un", cursor))
                    product.Ref = cursor.getString(tableIndex.getFromColumn("Ref", cursor))
                    product.Marca = cursor.getString(tableIndex.getFromColumn("Marca", cursor))
                    product.Fisico = cursor.getDouble(tableIndex.getFromColumn("Fisico", cursor))
                    product.FisicoF2 = cursor.getDouble(tableIndex.getFromColumn("FisicoF2", cursor))
                    product.FisicoF3 = cursor.getDouble(tableIndex.getFromColumn("FisicoF3", cursor))
                    product.FisicoF4 = cursor.getDouble(tableIndex.getFromColumn("FisicoF4", cursor))
                    product.FisicoF5 = cursor.getDouble(tableIndex.getFromColumn("FisicoF5", cursor))
                    product.FisicoF6 = cursor.getDouble(tableIndex.getFromColumn("FisicoF6", cursor))
                    product.FisicoF7 = cursor.getDouble(tableIndex.getFromColumn("FisicoF7", cursor))
                    product.FisicoF8 = cursor.getDouble(tableIndex.getFromColumn("FisicoF8", cursor))
                    product.FisicoF9 = cursor.getDouble(tableIndex.getFromColumn("FisicoF9", cursor))
                    product.Venda = cursor.getDouble(tableIndex.getFromColumn("Venda", cursor))
                    product.VVista = cursor.getDouble(tableIndex.getFromColumn("VVista", cursor))
                    product.VMinimo = cursor.getDouble(tableIndex.getFromColumn("VMinimo", cursor))
                    product.Local = cursor.getString(tableIndex.getFromColumn("Local", cursor))
                    product.Obs = cursor.getString(tableIndex.getFromColumn("Obs", cursor))
                    product.AEspec = toBoolean(cursor.getInt(tableIndex.getFromColumn("AEspec", cursor)))
                    product.NEstoque = toBoolean(cursor.getInt(tableIndex.getFromColumn("NEstoque", cursor)))
                    product.CBarra = cursor.getString(tableIndex.getFromColumn("CBarra", cursor))
                    product.Original = cursor.getString(tableIndex.getFromColumn("Original", cursor))

                    list.add(product)
                } while (cursor.moveToNext())
            }
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // As in the other overload, an empty result makes first() throw rather than return null.
        return list.first()
    }

    /**
     * Id is left out, so inserts get a fresh Id from SQLite and updates keep the stored one. Every
     * other column is written, so an update through this row overwrites all of them, including
     * ones the caller may not have set.
     */
    private fun getRow(product: Product): ContentValues {
        val row = ContentValues()
        row.put("CProd", product.CProd)
        row.put("NProd", product.NProd)
        row.put("Tipo", product.Tipo)
        row.put("Un", product.Un)
        row.put("Ref", product.Ref)
        row.put("Marca", product.Marca)
        row.put("Fisico", product.Fisico)
        row.put("FisicoF2", product.FisicoF2)
        row.put("FisicoF3", product.FisicoF3)
        row.put("FisicoF4", product.FisicoF4)
        row.put("FisicoF5", product.FisicoF5)
        row.put("FisicoF6", product.FisicoF6)
        row.put("FisicoF7", product.FisicoF7)
        row.put("FisicoF8", product.FisicoF8)
        row.put("FisicoF9", product.FisicoF9)
        row.put("Venda", product.Venda)
        row.put("VVista", product.VVista)
        row.put("VMinimo", product.VMinimo)
        row.put("Local", product.Local)
        row.put("Obs", product.Obs)
        // ContentValues stores a Boolean, and SQLite keeps it as 1 or 0. That is why the readers
        // fetch these two columns with getInt.
        row.put("AEspec", product.AEspec)
        row.put("NEstoque", product.NEstoque)
        row.put("CBarra", product.CBarra)
        row.put("Original", product.Original)
        return row
    }
}
