/*
 * Stores Venda objects in the tbl_venda SQLite table through Room and reads them back as lists.
 * The constructor builds four statement adapters over the shared RoomDatabase: an
 * abort-on-conflict insert, a replace-on-conflict insert, a delete keyed by Doc and a full-row
 * update keyed by Doc. Each write method wraps one adapter call in a begin,
 * setTransactionSuccessful, endTransaction sequence, so a throw inside the call rolls the write
 * back. The three query methods share one row-mapping shape: bind the arguments, resolve every
 * column index by name, then copy each cursor row into a fresh Venda. A single Converters instance
 * turns DEmis and the Produtos and Parcelas lists into text on the way in and back on the way out,
 * while booleans are stored as 1/0 integers.
 */
package com.velnevia.infrastructure.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.velnevia.infrastructure.entities.Venda;
import com.velnevia.infrastructure.util.Converters;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the VendaDAO contract. Every method talks to the same database handle, and no
 * per-call state is kept between calls apart from the adapters built once in the constructor.
 */
public class VendaDAO_Impl implements VendaDAO {
  /**
   * Database handle shared by all adapters and queries. The write methods use it for transactions,
   * and the queries use it to open cursors.
   */
  private final RoomDatabase __db;

  /**
   * Used only by the single-object insert. Its INSERT OR ABORT makes a constraint conflict throw
   * instead of overwriting the existing row.
   */
  private final EntityInsertionAdapter __insertionAdapterOfVenda;

  /**
   * Used only by the varargs insert. It binds exactly like the abort adapter, but its INSERT OR
   * REPLACE lets a conflicting row be replaced.
   */
  private final EntityInsertionAdapter __insertionAdapterOfVendaReplace;

  /**
   * Deletes by Doc alone, so only the Doc value of the passed Venda matters when removing.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfVenda;

  /**
   * Rewrites every column of the row whose Doc matches the passed object's Doc.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfVenda;

  /**
   * One converter instance reused by every bind and every row mapping. Any change to its text
   * format affects both writing and reading, so both directions must stay compatible with rows
   * already on disk.
   */
  private final Converters __converters = new Converters();

  /**
   * Only creates the adapters, which hold their SQL text and bind logic. No statement touches the
   * database until one of the DAO methods below calls an adapter.
   */
  public VendaDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVenda = new EntityInsertionAdapter<Venda>(__db) {
      @Override
      public String createQuery() {
        // The column list fixes the placeholder order: Doc is parameter 1 and Parcelas is
        // parameter 32. The bind method below must use the same numbering, or values land in the
        // wrong columns.
        return "INSERT OR ABORT INTO `tbl_venda`(`Doc`,`CCliFor`,`NCliFor`,`CCoi`,`SubTot`,`Acresc`,`Desc`,`VDoc`,`CFil`,`End`,`Bair`,`Cid`,`UF`,`CEP`,`Fone1`,`Email`,`Celu`,`CPF`,`RG`,`Obs`,`CUsuario`,`CVend`,`IDMobile`,`Editar`,`Mensagem`,`Lock`,`EnviarEmail`,`DEmis`,`Status`,`Excluido`,`Produtos`,`Parcelas`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Venda value) {
        // A null Doc is bound as SQL NULL rather than skipped, so every placeholder always
        // receives a value.
        if (value.getDoc() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDoc());
        }
        // Primitive int and double getters cannot be null, so these columns are bound without a
        // null check. A default-constructed Venda writes 0 or 0.0 here.
        stmt.bindLong(2, value.getCCliFor());
        if (value.getNCliFor() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNCliFor());
        }
        stmt.bindLong(4, value.getCCoi());
        // Money-like amounts go in as doubles, so the column stores floating-point values, not
        // exact decimals.
        stmt.bindDouble(5, value.getSubTot());
        stmt.bindDouble(6, value.getAcresc());
        stmt.bindDouble(7, value.getDesc());
        stmt.bindDouble(8, value.getVDoc());
        stmt.bindLong(9, value.getCFil());
        if (value.getEnd() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getEnd());
        }
        if (value.getBair() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getBair());
        }
        if (value.getCid() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getCid());
        }
        if (value.getUF() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getUF());
        }
        if (value.getCEP() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getCEP());
        }
        if (value.getFone1() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getFone1());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getEmail());
        }
        if (value.getCelu() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getCelu());
        }
        if (value.getCPF() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getCPF());
        }
        if (value.getRG() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getRG());
        }
        if (value.getObs() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getObs());
        }
        stmt.bindLong(21, value.getCUsuario());
        stmt.bindLong(22, value.getCVend());
        if (value.getIDMobile() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getIDMobile());
        }
        final int _tmp;
        // A boolean is stored as 1 for true and 0 for false. The queries below read any non-zero
        // value back as true.
        _tmp = value.getEditar() ? 1 : 0;
        stmt.bindLong(24, _tmp);
        if (value.getMensagem() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getMensagem());
        }
        final int _tmp_1;
        _tmp_1 = value.getLock() ? 1 : 0;
        stmt.bindLong(26, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getEnviarEmail() ? 1 : 0;
        stmt.bindLong(27, _tmp_2);
        final String _tmp_3;
        // DEmis is stored as text produced by the converter. If the converter returns null, the
        // column gets NULL, and reading back passes that null to fromStringToDate.
        _tmp_3 = __converters.dateToString(value.getDEmis());
        if (_tmp_3 == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, _tmp_3);
        }
        if (value.getStatus() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getStatus());
        }
        final int _tmp_4;
        _tmp_4 = value.getExcluido() ? 1 : 0;
        stmt.bindLong(30, _tmp_4);
        final String _tmp_5;
        // The whole Produtos list is flattened into one text value in a single column. SQL queries
        // therefore cannot filter on individual list entries; only the Java side can, after
        // decoding.
        _tmp_5 = __converters.fromVendaItemListToString(value.getProdutos());
        if (_tmp_5 == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, _tmp_5);
        }
        final String _tmp_6;
        // Parcelas is flattened the same way as Produtos. It is decoded by
        // fromStringToVendaParcelaList when rows are read back.
        _tmp_6 = __converters.fromVendaParcelaListToString(value.getParcelas());
        if (_tmp_6 == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, _tmp_6);
        }
      }
    };
    // This second insert adapter differs from the first only in its conflict clause. The bind
    // logic is a copy, and both copies must be changed together when a column is added or
    // reordered.
    this.__insertionAdapterOfVendaReplace = new EntityInsertionAdapter<Venda>(__db) {
      @Override
      public String createQuery() {
        // On a uniqueness conflict, OR REPLACE deletes the existing conflicting row and inserts
        // the new one. All columns then take the new object's values, including fields left null.
        return "INSERT OR REPLACE INTO `tbl_venda`(`Doc`,`CCliFor`,`NCliFor`,`CCoi`,`SubTot`,`Acresc`,`Desc`,`VDoc`,`CFil`,`End`,`Bair`,`Cid`,`UF`,`CEP`,`Fone1`,`Email`,`Celu`,`CPF`,`RG`,`Obs`,`CUsuario`,`CVend`,`IDMobile`,`Editar`,`Mensagem`,`Lock`,`EnviarEmail`,`DEmis`,`Status`,`Excluido`,`Produtos`,`Parcelas`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Venda value) {
        if (value.getDoc() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDoc());
        }
        stmt.bindLong(2, value.getCCliFor());
        if (value.getNCliFor() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNCliFor());
        }
        stmt.bindLong(4, value.getCCoi());
        stmt.bindDouble(5, value.getSubTot());
        stmt.bindDouble(6, value.getAcresc());
        stmt.bindDouble(7, value.getDesc());
        stmt.bindDouble(8, value.getVDoc());
        stmt.bindLong(9, value.getCFil());
        if (value.getEnd() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getEnd());
        }
        if (value.getBair() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getBair());
        }
        if (value.getCid() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getCid());
        }
        if (value.getUF() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getUF());
        }
        if (value.getCEP() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getCEP());
        }
        if (value.getFone1() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getFone1());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getEmail());
        }
        if (value.getCelu() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getCelu());
        }
        if (value.getCPF() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getCPF());
        }
        if (value.getRG() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getRG());
        }
        if (value.getObs() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getObs());
        }
        stmt.bindLong(21, value.getCUsuario());
        stmt.bindLong(22, value.getCVend());
        if (value.getIDMobile() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getIDMobile());
        }
        final int _tmp;
        _tmp = value.getEditar() ? 1 : 0;
        stmt.bindLong(24, _tmp);
        if (value.getMensagem() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getMensagem());
        }
        final int _tmp_1;
        _tmp_1 = value.getLock() ? 1 : 0;
        stmt.bindLong(26, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getEnviarEmail() ? 1 : 0;
        stmt.bindLong(27, _tmp_2);
        final String _tmp_3;
        _tmp_3 = __converters.dateToString(value.getDEmis());
        if (_tmp_3 == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, _tmp_3);
        }
        if (value.getStatus() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getStatus());
        }
        final int _tmp_4;
        _tmp_4 = value.getExcluido() ? 1 : 0;
        stmt.bindLong(30, _tmp_4);
        final String _tmp_5;
        _tmp_5 = __converters.fromVendaItemListToString(value.getProdutos());
        if (_tmp_5 == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, _tmp_5);
        }
        final String _tmp_6;
        _tmp_6 = __converters.fromVendaParcelaListToString(value.getParcelas());
        if (_tmp_6 == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, _tmp_6);
        }
      }
    };
    // Only Doc is bound, so the other fields of the Venda passed to remove are ignored.
    this.__deletionAdapterOfVenda = new EntityDeletionOrUpdateAdapter<Venda>(__db) {
      @Override
      public String createQuery() {
        // Removes only rows whose Doc equals the bound value. If no row matches, nothing is
        // deleted and no error is raised.
        return "DELETE FROM `tbl_venda` WHERE `Doc` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Venda value) {
        // With a null Doc the condition becomes Doc = NULL, which is never true in SQL, so no row
        // is deleted.
        if (value.getDoc() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDoc());
        }
      }
    };
    // Uses the object's own Doc both as a SET value and as the WHERE key, so this adapter cannot
    // change a row's Doc.
    this.__updateAdapterOfVenda = new EntityDeletionOrUpdateAdapter<Venda>(__db) {
      @Override
      public String createQuery() {
        // There are 33 placeholders: the 32 SET values in column order, then the WHERE Doc. With
        // OR ABORT, a constraint violation throws and leaves the row unchanged.
        return "UPDATE OR ABORT `tbl_venda` SET `Doc` = ?,`CCliFor` = ?,`NCliFor` = ?,`CCoi` = ?,`SubTot` = ?,`Acresc` = ?,`Desc` = ?,`VDoc` = ?,`CFil` = ?,`End` = ?,`Bair` = ?,`Cid` = ?,`UF` = ?,`CEP` = ?,`Fone1` = ?,`Email` = ?,`Celu` = ?,`CPF` = ?,`RG` = ?,`Obs` = ?,`CUsuario` = ?,`CVend` = ?,`IDMobile` = ?,`Editar` = ?,`Mensagem` = ?,`Lock` = ?,`EnviarEmail` = ?,`DEmis` = ?,`Status` = ?,`Excluido` = ?,`Produtos` = ?,`Parcelas` = ? WHERE `Doc` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Venda value) {
        if (value.getDoc() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDoc());
        }
        stmt.bindLong(2, value.getCCliFor());
        if (value.getNCliFor() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNCliFor());
        }
        stmt.bindLong(4, value.getCCoi());
        stmt.bindDouble(5, value.getSubTot());
        stmt.bindDouble(6, value.getAcresc());
        stmt.bindDouble(7, value.getDesc());
        stmt.bindDouble(8, value.getVDoc());
        stmt.bindLong(9, value.getCFil());
        if (value.getEnd() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getEnd());
        }
        if (value.getBair() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getBair());
        }
        if (value.getCid() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getCid());
        }
        if (value.getUF() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getUF());
        }
        if (value.getCEP() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getCEP());
        }
        if (value.getFone1() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getFone1());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getEmail());
        }
        if (value.getCelu() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getCelu());
        }
        if (value.getCPF() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getCPF());
        }
        if (value.getRG() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getRG());
        }
        if (value.getObs() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getObs());
        }
        stmt.bindLong(21, value.getCUsuario());
        stmt.bindLong(22, value.getCVend());
        if (value.getIDMobile() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getIDMobile());
        }
        final int _tmp;
        _tmp = value.getEditar() ? 1 : 0;
        stmt.bindLong(24, _tmp);
        if (value.getMensagem() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getMensagem());
        }
        final int _tmp_1;
        _tmp_1 = value.getLock() ? 1 : 0;
        stmt.bindLong(26, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getEnviarEmail() ? 1 : 0;
        stmt.bindLong(27, _tmp_2);
        final String _tmp_3;
        _tmp_3 = __converters.dateToString(value.getDEmis());
        if (_tmp_3 == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, _tmp_3);
        }
        if (value.getStatus() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getStatus());
        }
        final int _tmp_4;
        _tmp_4 = value.getExcluido() ? 1 : 0;
        stmt.bindLong(30, _tmp_4);
        final String _tmp_5;
        _tmp_5 = __converters.fromVendaItemListToString(value.getProdutos());
        if (_tmp_5 == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, _tmp_5);
        }
        final String _tmp_6;
        _tmp_6 = __converters.fromVendaParcelaListToString(value.getParcelas());
        if (_tmp_6 == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, _tmp_6);
        }
        // Binds Doc a second time as the row key. For example, a Venda with Doc "A1" gets "A1" in
        // parameter 1 and parameter 33, so the row keeps its key. A null Doc matches no row and
        // updates nothing.
        if (value.getDoc() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.getDoc());
        }
      }
    };
  }

  @Override
  public long insert(Venda venda) {
    // The transaction makes the insert all-or-nothing. If the adapter throws,
    // setTransactionSuccessful is skipped, and endTransaction in the finally block rolls the work
    // back.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfVenda.insertAndReturnId(venda);
      // Must run before the return, because endTransaction in finally commits only when the
      // transaction was marked successful.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insert(Venda... venda) {
    __db.beginTransaction();
    try {
      // Returns one id per object, in argument order. For example, passing three objects yields a
      // three-element list, and an empty argument array yields an empty list.
      List<Long> _result = __insertionAdapterOfVendaReplace.insertAndReturnIdsList(venda);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void remove(Venda venda) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfVenda.handle(venda);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void remove(Venda... venda) {
    __db.beginTransaction();
    try {
      // All deletes share one transaction, so a failure partway through undoes the earlier deletes
      // in the same call.
      __deletionAdapterOfVenda.handleMultiple(venda);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(Venda venda) {
    __db.beginTransaction();
    try {
      __updateAdapterOfVenda.handle(venda);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(Venda... venda) {
    __db.beginTransaction();
    try {
      // Updates every passed object in one transaction, so the batch either commits whole or rolls
      // back whole.
      __updateAdapterOfVenda.handleMultiple(venda);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Venda> allStatus(String status, String nCliFor) {
    // nCliFor is used as a pattern, not wrapped in wildcards. A caller that wants a contains-match
    // must pass something like "%abc%", while "abc" alone matches only the whole value,
    // case-insensitively for ASCII under SQLite's LIKE.
    final String _sql = "SELECT * FROM tbl_venda WHERE Status = ? AND NCliFor LIKE ?";
    // Takes a pooled query object sized for two arguments. It must be released in the finally
    // block so it can be reused.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Binding NULL makes Status = NULL, which is never true, so a null status returns an empty
    // list. The same holds for a null nCliFor in the LIKE.
    if (status == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, status);
    }
    _argIndex = 2;
    if (nCliFor == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, nCliFor);
    }
    // Runs outside any explicit transaction, so each query sees the table as it stands when the
    // cursor is filled.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Every column index is resolved by name once, before the loop. A missing column throws
      // IllegalArgumentException, so renaming a table column breaks this mapping immediately.
      final int _cursorIndexOfDoc = _cursor.getColumnIndexOrThrow("Doc");
      final int _cursorIndexOfCCliFor = _cursor.getColumnIndexOrThrow("CCliFor");
      final int _cursorIndexOfNCliFor = _cursor.getColumnIndexOrThrow("NCliFor");
      final int _cursorIndexOfCCoi = _cursor.getColumnIndexOrThrow("CCoi");
      final int _cursorIndexOfSubTot = _cursor.getColumnIndexOrThrow("SubTot");
      final int _cursorIndexOfAcresc = _cursor.getColumnIndexOrThrow("Acresc");
      final int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("Desc");
      final int _cursorIndexOfVDoc = _cursor.getColumnIndexOrThrow("VDoc");
      final int _cursorIndexOfCFil = _cursor.getColumnIndexOrThrow("CFil");
      final int _cursorIndexOfEnd = _cursor.getColumnIndexOrThrow("End");
      final int _cursorIndexOfBair = _cursor.getColumnIndexOrThrow("Bair");
      final int _cursorIndexOfCid = _cursor.getColumnIndexOrThrow("Cid");
      final int _cursorIndexOfUF = _cursor.getColumnIndexOrThrow("UF");
      final int _cursorIndexOfCEP = _cursor.getColumnIndexOrThrow("CEP");
      final int _cursorIndexOfFone1 = _cursor.getColumnIndexOrThrow("Fone1");
      final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("Email");
      final int _cursorIndexOfCelu = _cursor.getColumnIndexOrThrow("Celu");
      final int _cursorIndexOfCPF = _cursor.getColumnIndexOrThrow("CPF");
      final int _cursorIndexOfRG = _cursor.getColumnIndexOrThrow("RG");
      final int _cursorIndexOfObs = _cursor.getColumnIndexOrThrow("Obs");
      final int _cursorIndexOfCUsuario = _cursor.getColumnIndexOrThrow("CUsuario");
      final int _cursorIndexOfCVend = _cursor.getColumnIndexOrThrow("CVend");
      final int _cursorIndexOfIDMobile = _cursor.getColumnIndexOrThrow("IDMobile");
      final int _cursorIndexOfEditar = _cursor.getColumnIndexOrThrow("Editar");
      final int _cursorIndexOfMensagem = _cursor.getColumnIndexOrThrow("Mensagem");
      final int _cursorIndexOfLock = _cursor.getColumnIndexOrThrow("Lock");
      final int _cursorIndexOfEnviarEmail = _cursor.getColumnIndexOrThrow("EnviarEmail");
      final int _cursorIndexOfDEmis = _cursor.getColumnIndexOrThrow("DEmis");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("Status");
      final int _cursorIndexOfExcluido = _cursor.getColumnIndexOrThrow("Excluido");
      final int _cursorIndexOfProdutos = _cursor.getColumnIndexOrThrow("Produtos");
      final int _cursorIndexOfParcelas = _cursor.getColumnIndexOrThrow("Parcelas");
      // Presized to the row count so the list does not grow while rows are added.
      final List<Venda> _result = new ArrayList<Venda>(_cursor.getCount());
      // Builds one new Venda per row and sets every column through its setter. No object is shared
      // between rows.
      while(_cursor.moveToNext()) {
        final Venda _item;
        _item = new Venda();
        final String _tmpDoc;
        _tmpDoc = _cursor.getString(_cursorIndexOfDoc);
        _item.setDoc(_tmpDoc);
        final int _tmpCCliFor;
        // A NULL in an int or double column reads back as 0 through the SQLite cursor, so a NULL
        // cannot be told apart from a stored zero.
        _tmpCCliFor = _cursor.getInt(_cursorIndexOfCCliFor);
        _item.setCCliFor(_tmpCCliFor);
        final String _tmpNCliFor;
        _tmpNCliFor = _cursor.getString(_cursorIndexOfNCliFor);
        _item.setNCliFor(_tmpNCliFor);
        final int _tmpCCoi;
        _tmpCCoi = _cursor.getInt(_cursorIndexOfCCoi);
        _item.setCCoi(_tmpCCoi);
        final double _tmpSubTot;
        _tmpSubTot = _cursor.getDouble(_cursorIndexOfSubTot);
        _item.setSubTot(_tmpSubTot);
        final double _tmpAcresc;
        _tmpAcresc = _cursor.getDouble(_cursorIndexOfAcresc);
        _item.setAcresc(_tmpAcresc);
        final double _tmpDesc;
        _tmpDesc = _cursor.getDouble(_cursorIndexOfDesc);
        _item.setDesc(_tmpDesc);
        final double _tmpVDoc;
        _tmpVDoc = _cursor.getDouble(_cursorIndexOfVDoc);
        _item.setVDoc(_tmpVDoc);
        final int _tmpCFil;
        _tmpCFil = _cursor.getInt(_cursorIndexOfCFil);
        _item.setCFil(_tmpCFil);
        final String _tmpEnd;
        _tmpEnd = _cursor.getString(_cursorIndexOfEnd);
        _item.setEnd(_tmpEnd);
        final String _tmpBair;
        _tmpBair = _cursor.getString(_cursorIndexOfBair);
        _item.setBair(_tmpBair);
        final String _tmpCid;
        _tmpCid = _cursor.getString(_cursorIndexOfCid);
        _item.setCid(_tmpCid);
        final String _tmpUF;
        _tmpUF = _cursor.getString(_cursorIndexOfUF);
        _item.setUF(_tmpUF);
        final String _tmpCEP;
        _tmpCEP = _cursor.getString(_cursorIndexOfCEP);
        _item.setCEP(_tmpCEP);
        final String _tmpFone1;
        _tmpFone1 = _cursor.getString(_cursorIndexOfFone1);
        _item.setFone1(_tmpFone1);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        _item.setEmail(_tmpEmail);
        final String _tmpCelu;
        _tmpCelu = _cursor.getString(_cursorIndexOfCelu);
        _item.setCelu(_tmpCelu);
        final String _tmpCPF;
        _tmpCPF = _cursor.getString(_cursorIndexOfCPF);
        _item.setCPF(_tmpCPF);
        final String _tmpRG;
        _tmpRG = _cursor.getString(_cursorIndexOfRG);
        _item.setRG(_tmpRG);
        final String _tmpObs;
        _tmpObs = _cursor.getString(_cursorIndexOfObs);
        _item.setObs(_tmpObs);
        final int _tmpCUsuario;
        _tmpCUsuario = _cursor.getInt(_cursorIndexOfCUsuario);
        _item.setCUsuario(_tmpCUsuario);
        final int _tmpCVend;
        _tmpCVend = _cursor.getInt(_cursorIndexOfCVend);
        _item.setCVend(_tmpCVend);
        final String _tmpIDMobile;
        _tmpIDMobile = _cursor.getString(_cursorIndexOfIDMobile);
        _item.setIDMobile(_tmpIDMobile);
        final boolean _tmpEditar;
        // Stored 1/0 values become booleans here. A NULL reads as 0 and so becomes false.
        _tmpEditar = _cursor.getInt(_cursorIndexOfEditar) != 0;
        _item.setEditar(_tmpEditar);
        final String _tmpMensagem;
        _tmpMensagem = _cursor.getString(_cursorIndexOfMensagem);
        _item.setMensagem(_tmpMensagem);
        final boolean _tmpLock;
        _tmpLock = _cursor.getInt(_cursorIndexOfLock) != 0;
        _item.setLock(_tmpLock);
        final boolean _tmpEnviarEmail;
        _tmpEnviarEmail = _cursor.getInt(_cursorIndexOfEnviarEmail) != 0;
        _item.setEnviarEmail(_tmpEnviarEmail);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfDEmis);
        // The stored DEmis text, possibly null, is handed to the converter. How it handles null or
        // malformed text decides what DEmis holds on the returned object.
        _item.setDEmis(__converters.fromStringToDate(_tmp));
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final boolean _tmpExcluido;
        _tmpExcluido = _cursor.getInt(_cursorIndexOfExcluido) != 0;
        _item.setExcluido(_tmpExcluido);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfProdutos);
        // Produtos and Parcelas are rebuilt from their single-column text by the same converter
        // that wrote them.
        _item.setProdutos(__converters.fromStringToVendaItemList(_tmp_1));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfParcelas);
        _item.setParcelas(__converters.fromStringToVendaParcelaList(_tmp_2));
        _result.add(_item);
      }
      // Returns an empty list, never null, when no row matches.
      return _result;
    } finally {
      // Closing the cursor first and then releasing the pooled statement in finally frees both,
      // even when a column lookup or a converter throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Venda> allPending() {
    // The status value is fixed in the SQL text. Any change to how that status string is written
    // elsewhere must match this literal character for character.
    final String _sql = "SELECT * FROM tbl_venda WHERE Status = 'aguardando envio'";
    // Zero arguments, since the condition contains no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfDoc = _cursor.getColumnIndexOrThrow("Doc");
      final int _cursorIndexOfCCliFor = _cursor.getColumnIndexOrThrow("CCliFor");
      final int _cursorIndexOfNCliFor = _cursor.getColumnIndexOrThrow("NCliFor");
      final int _cursorIndexOfCCoi = _cursor.getColumnIndexOrThrow("CCoi");
      final int _cursorIndexOfSubTot = _cursor.getColumnIndexOrThrow("SubTot");
      final int _cursorIndexOfAcresc = _cursor.getColumnIndexOrThrow("Acresc");
      final int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("Desc");
      final int _cursorIndexOfVDoc = _cursor.getColumnIndexOrThrow("VDoc");
      final int _cursorIndexOfCFil = _cursor.getColumnIndexOrThrow("CFil");
      final int _cursorIndexOfEnd = _cursor.getColumnIndexOrThrow("End");
      final int _cursorIndexOfBair = _cursor.getColumnIndexOrThrow("Bair");
      final int _cursorIndexOfCid = _cursor.getColumnIndexOrThrow("Cid");
      final int _cursorIndexOfUF = _cursor.getColumnIndexOrThrow("UF");
      final int _cursorIndexOfCEP = _cursor.getColumnIndexOrThrow("CEP");
      final int _cursorIndexOfFone1 = _cursor.getColumnIndexOrThrow("Fone1");
      final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("Email");
      final int _cursorIndexOfCelu = _cursor.getColumnIndexOrThrow("Celu");
      final int _cursorIndexOfCPF = _cursor.getColumnIndexOrThrow("CPF");
      final int _cursorIndexOfRG = _cursor.getColumnIndexOrThrow("RG");
      final int _cursorIndexOfObs = _cursor.getColumnIndexOrThrow("Obs");
      final int _cursorIndexOfCUsuario = _cursor.getColumnIndexOrThrow("CUsuario");
      final int _cursorIndexOfCVend = _cursor.getColumnIndexOrThrow("CVend");
      final int _cursorIndexOfIDMobile = _cursor.getColumnIndexOrThrow("IDMobile");
      final int _cursorIndexOfEditar = _cursor.getColumnIndexOrThrow("Editar");
      final int _cursorIndexOfMensagem = _cursor.getColumnIndexOrThrow("Mensagem");
      final int _cursorIndexOfLock = _cursor.getColumnIndexOrThrow("Lock");
      final int _cursorIndexOfEnviarEmail = _cursor.getColumnIndexOrThrow("EnviarEmail");
      final int _cursorIndexOfDEmis = _cursor.getColumnIndexOrThrow("DEmis");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("Status");
      final int _cursorIndexOfExcluido = _cursor.getColumnIndexOrThrow("Excluido");
      final int _cursorIndexOfProdutos = _cursor.getColumnIndexOrThrow("Produtos");
      final int _cursorIndexOfParcelas = _cursor.getColumnIndexOrThrow("Parcelas");
      // An empty table or no matching status gives an empty list.
      final List<Venda> _result = new ArrayList<Venda>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Venda _item;
        _item = new Venda();
        final String _tmpDoc;
        _tmpDoc = _cursor.getString(_cursorIndexOfDoc);
        _item.setDoc(_tmpDoc);
        final int _tmpCCliFor;
        _tmpCCliFor = _cursor.getInt(_cursorIndexOfCCliFor);
        _item.setCCliFor(_tmpCCliFor);
        final String _tmpNCliFor;
        _tmpNCliFor = _cursor.getString(_cursorIndexOfNCliFor);
        _item.setNCliFor(_tmpNCliFor);
        final int _tmpCCoi;
        _tmpCCoi = _cursor.getInt(_cursorIndexOfCCoi);
        _item.setCCoi(_tmpCCoi);
        final double _tmpSubTot;
        _tmpSubTot = _cursor.getDouble(_cursorIndexOfSubTot);
        _item.setSubTot(_tmpSubTot);
        final double _tmpAcresc;
        _tmpAcresc = _cursor.getDouble(_cursorIndexOfAcresc);
        _item.setAcresc(_tmpAcresc);
        final double _tmpDesc;
        _tmpDesc = _cursor.getDouble(_cursorIndexOfDesc);
        _item.setDesc(_tmpDesc);
        final double _tmpVDoc;
        _tmpVDoc = _cursor.getDouble(_cursorIndexOfVDoc);
        _item.setVDoc(_tmpVDoc);
        final int _tmpCFil;
        _tmpCFil = _cursor.getInt(_cursorIndexOfCFil);
        _item.setCFil(_tmpCFil);
        final String _tmpEnd;
        _tmpEnd = _cursor.getString(_cursorIndexOfEnd);
        _item.setEnd(_tmpEnd);
        final String _tmpBair;
        _tmpBair = _cursor.getString(_cursorIndexOfBair);
        _item.setBair(_tmpBair);
        final String _tmpCid;
        _tmpCid = _cursor.getString(_cursorIndexOfCid);
        _item.setCid(_tmpCid);
        final String _tmpUF;
        _tmpUF = _cursor.getString(_cursorIndexOfUF);
        _item.setUF(_tmpUF);
        final String _tmpCEP;
        _tmpCEP = _cursor.getString(_cursorIndexOfCEP);
        _item.setCEP(_tmpCEP);
        final String _tmpFone1;
        _tmpFone1 = _cursor.getString(_cursorIndexOfFone1);
        _item.setFone1(_tmpFone1);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        _item.setEmail(_tmpEmail);
        final String _tmpCelu;
        _tmpCelu = _cursor.getString(_cursorIndexOfCelu);
        _item.setCelu(_tmpCelu);
        final String _tmpCPF;
        _tmpCPF = _cursor.getString(_cursorIndexOfCPF);
        _item.setCPF(_tmpCPF);
        final String _tmpRG;
        _tmpRG = _cursor.getString(_cursorIndexOfRG);
        _item.setRG(_tmpRG);
        final String _tmpObs;
        _tmpObs = _cursor.getString(_cursorIndexOfObs);
        _item.setObs(_tmpObs);
        final int _tmpCUsuario;
        _tmpCUsuario = _cursor.getInt(_cursorIndexOfCUsuario);
        _item.setCUsuario(_tmpCUsuario);
        final int _tmpCVend;
        _tmpCVend = _cursor.getInt(_cursorIndexOfCVend);
        _item.setCVend(_tmpCVend);
        final String _tmpIDMobile;
        _tmpIDMobile = _cursor.getString(_cursorIndexOfIDMobile);
        _item.setIDMobile(_tmpIDMobile);
        final boolean _tmpEditar;
        _tmpEditar = _cursor.getInt(_cursorIndexOfEditar) != 0;
        _item.setEditar(_tmpEditar);
        final String _tmpMensagem;
        _tmpMensagem = _cursor.getString(_cursorIndexOfMensagem);
        _item.setMensagem(_tmpMensagem);
        final boolean _tmpLock;
        _tmpLock = _cursor.getInt(_cursorIndexOfLock) != 0;
        _item.setLock(_tmpLock);
        final boolean _tmpEnviarEmail;
        _tmpEnviarEmail = _cursor.getInt(_cursorIndexOfEnviarEmail) != 0;
        _item.setEnviarEmail(_tmpEnviarEmail);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfDEmis);
        _item.setDEmis(__converters.fromStringToDate(_tmp));
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final boolean _tmpExcluido;
        _tmpExcluido = _cursor.getInt(_cursorIndexOfExcluido) != 0;
        _item.setExcluido(_tmpExcluido);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfProdutos);
        _item.setProdutos(__converters.fromStringToVendaItemList(_tmp_1));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfParcelas);
        _item.setParcelas(__converters.fromStringToVendaParcelaList(_tmp_2));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Venda> allEditableStatus(String doc) {
    // With <>, a row whose Status or Doc is NULL yields an unknown result and is excluded. For
    // example, with doc "7", rows with Status 'aguardando envio' and Doc "8" are returned, while
    // the row with Doc "7" is not.
    final String _sql = "SELECT * FROM tbl_venda WHERE Status <> 'pedido finalizado' AND Doc <> ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binding NULL makes Doc <> NULL unknown for every row, so a null doc returns an empty list
    // rather than all non-finalized rows.
    if (doc == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, doc);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfDoc = _cursor.getColumnIndexOrThrow("Doc");
      final int _cursorIndexOfCCliFor = _cursor.getColumnIndexOrThrow("CCliFor");
      final int _cursorIndexOfNCliFor = _cursor.getColumnIndexOrThrow("NCliFor");
      final int _cursorIndexOfCCoi = _cursor.getColumnIndexOrThrow("CCoi");
      final int _cursorIndexOfSubTot = _cursor.getColumnIndexOrThrow("SubTot");
      final int _cursorIndexOfAcresc = _cursor.getColumnIndexOrThrow("Acresc");
      final int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("Desc");
      final int _cursorIndexOfVDoc = _cursor.getColumnIndexOrThrow("VDoc");
      final int _cursorIndexOfCFil = _cursor.getColumnIndexOrThrow("CFil");
      final int _cursorIndexOfEnd = _cursor.getColumnIndexOrThrow("End");
      final int _cursorIndexOfBair = _cursor.getColumnIndexOrThrow("Bair");
      final int _cursorIndexOfCid = _cursor.getColumnIndexOrThrow("Cid");
      final int _cursorIndexOfUF = _cursor.getColumnIndexOrThrow("UF");
      final int _cursorIndexOfCEP = _cursor.getColumnIndexOrThrow("CEP");
      final int _cursorIndexOfFone1 = _cursor.getColumnIndexOrThrow("Fone1");
      final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("Email");
      final int _cursorIndexOfCelu = _cursor.getColumnIndexOrThrow("Celu");
      final int _cursorIndexOfCPF = _cursor.getColumnIndexOrThrow("CPF");
      final int _cursorIndexOfRG = _cursor.getColumnIndexOrThrow("RG");
      final int _cursorIndexOfObs = _cursor.getColumnIndexOrThrow("Obs");
      final int _cursorIndexOfCUsuario = _cursor.getColumnIndexOrThrow("CUsuario");
      final int _cursorIndexOfCVend = _cursor.getColumnIndexOrThrow("CVend");
      final int _cursorIndexOfIDMobile = _cursor.getColumnIndexOrThrow("IDMobile");
      final int _cursorIndexOfEditar = _cursor.getColumnIndexOrThrow("Editar");
      final int _cursorIndexOfMensagem = _cursor.getColumnIndexOrThrow("Mensagem");
      final int _cursorIndexOfLock = _cursor.getColumnIndexOrThrow("Lock");
      final int _cursorIndexOfEnviarEmail = _cursor.getColumnIndexOrThrow("EnviarEmail");
      final int _cursorIndexOfDEmis = _cursor.getColumnIndexOrThrow("DEmis");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("Status");
      final int _cursorIndexOfExcluido = _cursor.getColumnIndexOrThrow("Excluido");
      final int _cursorIndexOfProdutos = _cursor.getColumnIndexOrThrow("Produtos");
      final int _cursorIndexOfParcelas = _cursor.getColumnIndexOrThrow("Parcelas");
      // The rows are mapped exactly as in allStatus, so a change to one mapping copy must be
      // repeated in the other two.
      final List<Venda> _result = new ArrayList<Venda>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Venda _item;
        _item = new Venda();
        final String _tmpDoc;
        _tmpDoc = _cursor.getString(_cursorIndexOfDoc);
        _item.setDoc(_tmpDoc);
        final int _tmpCCliFor;
        _tmpCCliFor = _cursor.getInt(_cursorIndexOfCCliFor);
        _item.setCCliFor(_tmpCCliFor);
        final String _tmpNCliFor;
        _tmpNCliFor = _cursor.getString(_cursorIndexOfNCliFor);
        _item.setNCliFor(_tmpNCliFor);
        final int _tmpCCoi;
        _tmpCCoi = _cursor.getInt(_cursorIndexOfCCoi);
        _item.setCCoi(_tmpCCoi);
        final double _tmpSubTot;
        _tmpSubTot = _cursor.getDouble(_cursorIndexOfSubTot);
        _item.setSubTot(_tmpSubTot);
        final double _tmpAcresc;
        _tmpAcresc = _cursor.getDouble(_cursorIndexOfAcresc);
        _item.setAcresc(_tmpAcresc);
        final double _tmpDesc;
        _tmpDesc = _cursor.getDouble(_cursorIndexOfDesc);
        _item.setDesc(_tmpDesc);
        final double _tmpVDoc;
        _tmpVDoc = _cursor.getDouble(_cursorIndexOfVDoc);
        _item.setVDoc(_tmpVDoc);
        final int _tmpCFil;
        _tmpCFil = _cursor.getInt(_cursorIndexOfCFil);
        _item.setCFil(_tmpCFil);
        final String _tmpEnd;
        _tmpEnd = _cursor.getString(_cursorIndexOfEnd);
        _item.setEnd(_tmpEnd);
        final String _tmpBair;
        _tmpBair = _cursor.getString(_cursorIndexOfBair);
        _item.setBair(_tmpBair);
        final String _tmpCid;
        _tmpCid = _cursor.getString(_cursorIndexOfCid);
        _item.setCid(_tmpCid);
        final String _tmpUF;
        _tmpUF = _cursor.getString(_cursorIndexOfUF);
        _item.setUF(_tmpUF);
        final String _tmpCEP;
        _tmpCEP = _cursor.getString(_cursorIndexOfCEP);
        _item.setCEP(_tmpCEP);
        final String _tmpFone1;
        _tmpFone1 = _cursor.getString(_cursorIndexOfFone1);
        _item.setFone1(_tmpFone1);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        _item.setEmail(_tmpEmail);
        final String _tmpCelu;
        _tmpCelu = _cursor.getString(_cursorIndexOfCelu);
        _item.setCelu(_tmpCelu);
        final String _tmpCPF;
        _tmpCPF = _cursor.getString(_cursorIndexOfCPF);
        _item.setCPF(_tmpCPF);
        final String _tmpRG;
        _tmpRG = _cursor.getString(_cursorIndexOfRG);
        _item.setRG(_tmpRG);
        final String _tmpObs;
        _tmpObs = _cursor.getString(_cursorIndexOfObs);
        _item.setObs(_tmpObs);
        final int _tmpCUsuario;
        _tmpCUsuario = _cursor.getInt(_cursorIndexOfCUsuario);
        _item.setCUsuario(_tmpCUsuario);
        final int _tmpCVend;
        _tmpCVend = _cursor.getInt(_cursorIndexOfCVend);
        _item.setCVend(_tmpCVend);
        final String _tmpIDMobile;
        _tmpIDMobile = _cursor.getString(_cursorIndexOfIDMobile);
        _item.setIDMobile(_tmpIDMobile);
        final boolean _tmpEditar;
        _tmpEditar = _cursor.getInt(_cursorIndexOfEditar) != 0;
        _item.setEditar(_tmpEditar);
        final String _tmpMensagem;
        _tmpMensagem = _cursor.getString(_cursorIndexOfMensagem);
        _item.setMensagem(_tmpMensagem);
        final boolean _tmpLock;
        _tmpLock = _cursor.getInt(_cursorIndexOfLock) != 0;
        _item.setLock(_tmpLock);
        final boolean _tmpEnviarEmail;
        _tmpEnviarEmail = _cursor.getInt(_cursorIndexOfEnviarEmail) != 0;
        _item.setEnviarEmail(_tmpEnviarEmail);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfDEmis);
        _item.setDEmis(__converters.fromStringToDate(_tmp));
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final boolean _tmpExcluido;
        _tmpExcluido = _cursor.getInt(_cursorIndexOfExcluido) != 0;
        _item.setExcluido(_tmpExcluido);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfProdutos);
        _item.setProdutos(__converters.fromStringToVendaItemList(_tmp_1));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfParcelas);
        _item.setParcelas(__converters.fromStringToVendaParcelaList(_tmp_2));
        _result.add(_item);
      }
      // The rows come back in whatever order SQLite returns them, since the query has no ORDER BY.
      return _result;
    } finally {
      // Same cleanup order as the other queries, which keeps the pooled query object from leaking
      // when mapping fails.
      _cursor.close();
      _statement.release();
    }
  }
}
