/*
 * Implements UsuarioDAO against the Room database. insert binds every given user through one
 * shared insertion adapter inside a single transaction. get binds the key into a pooled query,
 * maps the first cursor row field by field, and frees the cursor and the query however it exits.
 * PodeVerEstoque and PodeVerMov go through the same Converters pair in both directions, so what
 * insert writes is what get reads back.
 */
package com.velnevia.infrastructure.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.velnevia.infrastructure.entities.Usuario;
import com.velnevia.infrastructure.util.Converters;

/**
 * Reads and writes Usuario rows in tbl_usuario. The two branch lists are stored as text through
 * Converters.
 */
public class UsuarioDAO_Impl implements UsuarioDAO {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfUsuario;

  private final Converters __converters = new Converters();

  public UsuarioDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUsuario = new EntityInsertionAdapter<Usuario>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE deletes any existing row that conflicts on a unique or primary key and writes
        // this one in its place, instead of failing the insert.
        return "INSERT OR REPLACE INTO `tbl_usuario`(`CUsuario`,`NUsuario`,`Senha`,`CCliFor`,`CFil`,`PodeVerEstoque`,`PodeVerMov`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Usuario value) {
        stmt.bindLong(1, value.getCUsuario());
        if (value.getNUsuario() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNUsuario());
        }
        if (value.getSenha() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSenha());
        }
        stmt.bindLong(4, value.getCCliFor());
        stmt.bindLong(5, value.getCFil());
        final String _tmp;
        // Both permission lists are written with usuarioFilialToString and read in get with
        // usuarioFilialFromString, so the two converters must stay inverses of each other.
        _tmp = __converters.usuarioFilialToString(value.getPodeVerEstoque());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __converters.usuarioFilialToString(value.getPodeVerMov());
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_1);
        }
      }
    };
  }

  @Override
  public void insert(Usuario... usuario) {
    __db.beginTransaction();
    try {
      // The whole vararg array goes through one adapter call inside the transaction, so with two
      // users either both rows are committed or, if one throws, neither is.
      __insertionAdapterOfUsuario.insert(usuario);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns null when no row has this CUsuario.
   */
  @Override
  public Usuario get(int cUsuario) {
    final String _sql = "SELECT * FROM tbl_usuario WHERE CUsuario = ?";
    // acquire takes a statement from Room's pool sized for one argument; the finally block hands
    // it back with release.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, cUsuario);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Indexes are looked up by name once, before any row is read; a column missing from the
      // table throws here instead of yielding a half-filled user.
      final int _cursorIndexOfCUsuario = _cursor.getColumnIndexOrThrow("CUsuario");
      final int _cursorIndexOfNUsuario = _cursor.getColumnIndexOrThrow("NUsuario");
      final int _cursorIndexOfSenha = _cursor.getColumnIndexOrThrow("Senha");
      final int _cursorIndexOfCCliFor = _cursor.getColumnIndexOrThrow("CCliFor");
      final int _cursorIndexOfCFil = _cursor.getColumnIndexOrThrow("CFil");
      final int _cursorIndexOfPodeVerEstoque = _cursor.getColumnIndexOrThrow("PodeVerEstoque");
      final int _cursorIndexOfPodeVerMov = _cursor.getColumnIndexOrThrow("PodeVerMov");
      final Usuario _result;
      // Only the first row is mapped; if several rows matched, the rest are ignored.
      if(_cursor.moveToFirst()) {
        _result = new Usuario();
        _result.setCUsuario(_cursor.getInt(_cursorIndexOfCUsuario));
        _result.setNUsuario(_cursor.getString(_cursorIndexOfNUsuario));
        _result.setSenha(_cursor.getString(_cursorIndexOfSenha));
        _result.setCCliFor(_cursor.getInt(_cursorIndexOfCCliFor));
        _result.setCFil(_cursor.getInt(_cursorIndexOfCFil));
        // The stored text is turned back into a list by the converter that insert used to write
        // it.
        _result.setPodeVerEstoque(__converters.usuarioFilialFromString(_cursor.getString(_cursorIndexOfPodeVerEstoque)));
        _result.setPodeVerMov(__converters.usuarioFilialFromString(_cursor.getString(_cursorIndexOfPodeVerMov)));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // This runs on both the normal return and an exception, so neither the cursor nor the pooled
      // statement is left open.
      _cursor.close();
      _statement.release();
    }
  }
}
