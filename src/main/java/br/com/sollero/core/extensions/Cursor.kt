/*
 * Resolves cursor column indexes by name. getTableIndex maps each column name to its position
 * once, and getFromColumn reads that map, falling back to the cursor's own lookup (-1 when
 * absent).
 */
package br.com.sollero.core.extensions

import android.database.Cursor

fun Cursor.getTableIndex(): HashMap<String, Int>
{
    val hashMap = HashMap<String, Int>()
    for (i in 0..columnCount-1)
    {
        val nameColumn = getColumnName(i)
        // If two columns share a name, the later index wins.
        hashMap[nameColumn] = i
    }

    return hashMap
}

@JvmName("tableIndexOf") fun getTableIndex(cursor: Cursor): HashMap<String, Int> = cursor.getTableIndex()

fun HashMap<String, Int>.getFromColumn(columName: String, cursor: Cursor): Int
{
  return this[columName] ?: cursor.getColumnIndex(columName)
}
