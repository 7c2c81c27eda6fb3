/*
 * Implements LixeiraDAO.insert by running one prepared INSERT inside a transaction. The
 * constructor builds a single insertion adapter whose query and bind steps are reused for every
 * insert. bind maps the entity onto the four placeholders, with the date turned into text by
 * Converters.
 */
package com.velnevia.infrastructure.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;

import com.velnevia.infrastructure.entities.Lixeira;
import com.velnevia.infrastructure.util.Converters;

/**
 * Writes Lixeira rows to tbl_lixeira. An id of 0 lets SQLite assign the next one.
 */
public class LixeiraDAO_Impl implements LixeiraDAO {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfLixeira;

  private final Converters __converters = new Converters();

  public LixeiraDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLixeira = new EntityInsertionAdapter<Lixeira>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a conflicting row fail the statement with an exception, so insert never
        // reaches setTransactionSuccessful and the write is rolled back.
        return "INSERT OR ABORT INTO `tbl_lixeira`(`id`,`type`,`json`,`date`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Lixeira value) {
        stmt.bindLong(1, value.getId());
        if (value.getType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getType());
        }
        if (value.getJson() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getJson());
        }
        final String _tmp;
        // Whatever text dateToString produces is what gets stored, so reading the date back
        // depends on the matching converter.
        _tmp = __converters.dateToString(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
      }
    };
  }

  @Override
  public void insert(Lixeira lixeira) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfLixeira.insert(lixeira);
      // This is reached only when the adapter call did not throw; otherwise endTransaction ends
      // the transaction without committing.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
