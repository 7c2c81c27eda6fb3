/*
 * Builds and opens the app's SQLite database through Room. createOpenHelper wires a RoomOpenHelper
 * whose delegate creates four tables, checks their on-disk schema after a migration, and runs
 * registered callbacks on create and open. The open path stores the database handle and starts
 * invalidation tracking over the same four tables that createInvalidationTracker lists. Table
 * names must therefore stay in step across createAllTables, dropAllTables, validateMigration,
 * clearAllTables and that tracker. The DAO accessors build each DAO lazily, once per database
 * instance, and pass this database in so the DAOs share its helper and transactions.
 */
package com.velnevia.infrastructure.util;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.velnevia.infrastructure.dao.LixeiraDAO;
import com.velnevia.infrastructure.dao.LixeiraDAO_Impl;
import com.velnevia.infrastructure.dao.UsuarioDAO;
import com.velnevia.infrastructure.dao.UsuarioDAO_Impl;
import com.velnevia.infrastructure.dao.VendaDAO;
import com.velnevia.infrastructure.dao.VendaDAO_Impl;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public class AppDatabase_Impl extends AppDatabase {
  // Cached DAOs are volatile so that the unlocked null check in each accessor sees a fully built
  // instance written by another thread.
  private volatile LixeiraDAO _lixeiraDAO;

  private volatile VendaDAO _vendaDAO;

  private volatile UsuarioDAO _usuarioDAO;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 1 is the schema version. The first string after the delegate is the same
    // identity hash that createAllTables writes into room_master_table, and RoomOpenHelper
    // compares against it on open to detect a schema that no longer matches.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every column is NOT NULL. Only tbl_lixeira uses an AUTOINCREMENT integer key; tbl_venda
        // keys on the Doc text, and tbl_usuario and tbl_cliente key on the integers CUsuario and
        // CCliFor.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tbl_lixeira` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` TEXT NOT NULL, `json` TEXT NOT NULL, `date` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tbl_venda` (`Doc` TEXT NOT NULL, `CCliFor` INTEGER NOT NULL, `NCliFor` TEXT NOT NULL, `CCoi` INTEGER NOT NULL, `SubTot` REAL NOT NULL, `Acresc` REAL NOT NULL, `Desc` REAL NOT NULL, `VDoc` REAL NOT NULL, `CFil` INTEGER NOT NULL, `End` TEXT NOT NULL, `Bair` TEXT NOT NULL, `Cid` TEXT NOT NULL, `UF` TEXT NOT NULL, `CEP` TEXT NOT NULL, `Fone1` TEXT NOT NULL, `Email` TEXT NOT NULL, `Celu` TEXT NOT NULL, `CPF` TEXT NOT NULL, `RG` TEXT NOT NULL, `Obs` TEXT NOT NULL, `CUsuario` INTEGER NOT NULL, `CVend` INTEGER NOT NULL, `IDMobile` TEXT NOT NULL, `Editar` INTEGER NOT NULL, `Mensagem` TEXT NOT NULL, `Lock` INTEGER NOT NULL, `EnviarEmail` INTEGER NOT NULL, `DEmis` TEXT NOT NULL, `Status` TEXT NOT NULL, `Excluido` INTEGER NOT NULL, `Produtos` TEXT NOT NULL, `Parcelas` TEXT NOT NULL, PRIMARY KEY(`Doc`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tbl_usuario` (`CUsuario` INTEGER NOT NULL, `NUsuario` TEXT NOT NULL, `Senha` TEXT NOT NULL, `CCliFor` INTEGER NOT NULL, `CFil` INTEGER NOT NULL, `PodeVerEstoque` TEXT NOT NULL, `PodeVerMov` TEXT NOT NULL, PRIMARY KEY(`CUsuario`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tbl_cliente` (`CCliFor` INTEGER NOT NULL, `NCliFor` TEXT NOT NULL, `Fant` TEXT NOT NULL, `Logradouro` TEXT NOT NULL, `Numero` TEXT NOT NULL, `Complemento` TEXT NOT NULL, `Bair` TEXT NOT NULL, `Cid` TEXT NOT NULL, `UF` TEXT NOT NULL, `CEP` TEXT NOT NULL, `Fone1` TEXT NOT NULL, `CpfCnpj` TEXT NOT NULL, `IE` TEXT NOT NULL, `RG` TEXT NOT NULL, `Pessoa` TEXT NOT NULL, `Email` TEXT NOT NULL, `Celu` TEXT NOT NULL, `CUsuario` INTEGER NOT NULL, `CPais` INTEGER NOT NULL, `NPais` TEXT NOT NULL, `Excluir` INTEGER NOT NULL, `Parc` TEXT NOT NULL, PRIMARY KEY(`CCliFor`))");
        // room_master_table holds the identity hash that must match the string passed to
        // RoomOpenHelper. INSERT OR REPLACE on a fixed id keeps it a single row even if this runs
        // against a table that already exists.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"335275fc8480f7ad9b74538d3d5dd49f\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the four entity tables and leaves room_master_table in place; a later
        // createAllTables replaces its row through INSERT OR REPLACE.
        _db.execSQL("DROP TABLE IF EXISTS `tbl_lixeira`");
        _db.execSQL("DROP TABLE IF EXISTS `tbl_venda`");
        _db.execSQL("DROP TABLE IF EXISTS `tbl_usuario`");
        _db.execSQL("DROP TABLE IF EXISTS `tbl_cliente`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks may be null when no callbacks were registered. Otherwise each callback
        // receives the new database in list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored and invalidation tracking is set up before the user callbacks run,
        // so a callback that writes through this database already has a working tracker.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each expected table is rebuilt here as a Room TableInfo. The map capacity equals the
        // column count (4 here), the boolean marks NOT NULL, and the last argument is the column's
        // position in the primary key: 1 for the key column and 0 otherwise.
        final HashMap<String, TableInfo.Column> _columnsTblLixeira = new HashMap<String, TableInfo.Column>(4);
        _columnsTblLixeira.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTblLixeira.put("type", new TableInfo.Column("type", "TEXT", true, 0));
        _columnsTblLixeira.put("json", new TableInfo.Column("json", "TEXT", true, 0));
        _columnsTblLixeira.put("date", new TableInfo.Column("date", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTblLixeira = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTblLixeira = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTblLixeira = new TableInfo("tbl_lixeira", _columnsTblLixeira, _foreignKeysTblLixeira, _indicesTblLixeira);
        // TableInfo.read loads the schema actually on disk. Any difference in columns, types,
        // nullability, key position, foreign keys or indices makes equals false and aborts
        // opening, with both descriptions in the message. For example, a migration that leaves
        // Desc in tbl_venda as INTEGER instead of REAL stops here rather than failing at query
        // time.
        final TableInfo _existingTblLixeira = TableInfo.read(_db, "tbl_lixeira");
        if (! _infoTblLixeira.equals(_existingTblLixeira)) {
          throw new IllegalStateException("Migration didn't properly handle tbl_lixeira(com.velnevia.infrastructure.entities.Lixeira).\n"
                  + " Expected:\n" + _infoTblLixeira + "\n"
                  + " Found:\n" + _existingTblLixeira);
        }
        // tbl_venda has 32 columns, with Doc as the only primary-key column. Keep these entries in
        // step with the CREATE statement, because a schema changed in one place only makes every
        // migrated database fail this check.
        final HashMap<String, TableInfo.Column> _columnsTblVenda = new HashMap<String, TableInfo.Column>(32);
        _columnsTblVenda.put("Doc", new TableInfo.Column("Doc", "TEXT", true, 1));
        _columnsTblVenda.put("CCliFor", new TableInfo.Column("CCliFor", "INTEGER", true, 0));
        _columnsTblVenda.put("NCliFor", new TableInfo.Column("NCliFor", "TEXT", true, 0));
        _columnsTblVenda.put("CCoi", new TableInfo.Column("CCoi", "INTEGER", true, 0));
        _columnsTblVenda.put("SubTot", new TableInfo.Column("SubTot", "REAL", true, 0));
        _columnsTblVenda.put("Acresc", new TableInfo.Column("Acresc", "REAL", true, 0));
        _columnsTblVenda.put("Desc", new TableInfo.Column("Desc", "REAL", true, 0));
        _columnsTblVenda.put("VDoc", new TableInfo.Column("VDoc", "REAL", true, 0));
        _columnsTblVenda.put("CFil", new TableInfo.Column("CFil", "INTEGER", true, 0));
        _columnsTblVenda.put("End", new TableInfo.Column("End", "TEXT", true, 0));
        _columnsTblVenda.put("Bair", new TableInfo.Column("Bair", "TEXT", true, 0));
        _columnsTblVenda.put("Cid", new TableInfo.Column("Cid", "TEXT", true, 0));
        _columnsTblVenda.put("UF", new TableInfo.Column("UF", "TEXT", true, 0));
        _columnsTblVenda.put("CEP", new TableInfo.Column("CEP", "TEXT", true, 0));
        _columnsTblVenda.put("Fone1", new TableInfo.Column("Fone1", "TEXT", true, 0));
        _columnsTblVenda.put("Email", new TableInfo.Column("Email", "TEXT", true, 0));
        _columnsTblVenda.put("Celu", new TableInfo.Column("Celu", "TEXT", true, 0));
        _columnsTblVenda.put("CPF", new TableInfo.Column("CPF", "TEXT", true, 0));
        _columnsTblVenda.put("RG", new TableInfo.Column("RG", "TEXT", true, 0));
        _columnsTblVenda.put("Obs", new TableInfo.Column("Obs", "TEXT", true, 0));
        _columnsTblVenda.put("CUsuario", new TableInfo.Column("CUsuario", "INTEGER", true, 0));
        _columnsTblVenda.put("CVend", new TableInfo.Column("CVend", "INTEGER", true, 0));
        _columnsTblVenda.put("IDMobile", new TableInfo.Column("IDMobile", "TEXT", true, 0));
        _columnsTblVenda.put("Editar", new TableInfo.Column("Editar", "INTEGER", true, 0));
        _columnsTblVenda.put("Mensagem", new TableInfo.Column("Mensagem", "TEXT", true, 0));
        _columnsTblVenda.put("Lock", new TableInfo.Column("Lock", "INTEGER", true, 0));
        _columnsTblVenda.put("EnviarEmail", new TableInfo.Column("EnviarEmail", "INTEGER", true, 0));
        _columnsTblVenda.put("DEmis", new TableInfo.Column("DEmis", "TEXT", true, 0));
        _columnsTblVenda.put("Status", new TableInfo.Column("Status", "TEXT", true, 0));
        _columnsTblVenda.put("Excluido", new TableInfo.Column("Excluido", "INTEGER", true, 0));
        _columnsTblVenda.put("Produtos", new TableInfo.Column("Produtos", "TEXT", true, 0));
        _columnsTblVenda.put("Parcelas", new TableInfo.Column("Parcelas", "TEXT", true, 0));
        // No foreign keys or indices are expected, so an index that a migration adds to the
        // on-disk table would also make the comparison fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysTblVenda = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTblVenda = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTblVenda = new TableInfo("tbl_venda", _columnsTblVenda, _foreignKeysTblVenda, _indicesTblVenda);
        final TableInfo _existingTblVenda = TableInfo.read(_db, "tbl_venda");
        if (! _infoTblVenda.equals(_existingTblVenda)) {
          throw new IllegalStateException("Migration didn't properly handle tbl_venda(com.velnevia.infrastructure.entities.Venda).\n"
                  + " Expected:\n" + _infoTblVenda + "\n"
                  + " Found:\n" + _existingTblVenda);
        }
        // tbl_usuario has 7 columns and is keyed on CUsuario.
        final HashMap<String, TableInfo.Column> _columnsTblUsuario = new HashMap<String, TableInfo.Column>(7);
        _columnsTblUsuario.put("CUsuario", new TableInfo.Column("CUsuario", "INTEGER", true, 1));
        _columnsTblUsuario.put("NUsuario", new TableInfo.Column("NUsuario", "TEXT", true, 0));
        _columnsTblUsuario.put("Senha", new TableInfo.Column("Senha", "TEXT", true, 0));
        _columnsTblUsuario.put("CCliFor", new TableInfo.Column("CCliFor", "INTEGER", true, 0));
        _columnsTblUsuario.put("CFil", new TableInfo.Column("CFil", "INTEGER", true, 0));
        _columnsTblUsuario.put("PodeVerEstoque", new TableInfo.Column("PodeVerEstoque", "TEXT", true, 0));
        _columnsTblUsuario.put("PodeVerMov", new TableInfo.Column("PodeVerMov", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTblUsuario = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTblUsuario = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTblUsuario = new TableInfo("tbl_usuario", _columnsTblUsuario, _foreignKeysTblUsuario, _indicesTblUsuario);
        final TableInfo _existingTblUsuario = TableInfo.read(_db, "tbl_usuario");
        if (! _infoTblUsuario.equals(_existingTblUsuario)) {
          throw new IllegalStateException("Migration didn't properly handle tbl_usuario(com.velnevia.infrastructure.entities.Usuario).\n"
                  + " Expected:\n" + _infoTblUsuario + "\n"
                  + " Found:\n" + _existingTblUsuario);
        }
        // tbl_cliente has 22 columns and is keyed on CCliFor. It is checked last, so a mismatch in
        // an earlier table throws first and this table is never read.
        final HashMap<String, TableInfo.Column> _columnsTblCliente = new HashMap<String, TableInfo.Column>(22);
        _columnsTblCliente.put("CCliFor", new TableInfo.Column("CCliFor", "INTEGER", true, 1));
        _columnsTblCliente.put("NCliFor", new TableInfo.Column("NCliFor", "TEXT", true, 0));
        _columnsTblCliente.put("Fant", new TableInfo.Column("Fant", "TEXT", true, 0));
        _columnsTblCliente.put("Logradouro", new TableInfo.Column("Logradouro", "TEXT", true, 0));
        _columnsTblCliente.put("Numero", new TableInfo.Column("Numero", "TEXT", true, 0));
        _columnsTblCliente.put("Complemento", new TableInfo.Column("Complemento", "TEXT", true, 0));
        _columnsTblCliente.put("Bair", new TableInfo.Column("Bair", "TEXT", true, 0));
        _columnsTblCliente.put("Cid", new TableInfo.Column("Cid", "TEXT", true, 0));
        _columnsTblCliente.put("UF", new TableInfo.Column("UF", "TEXT", true, 0));
        _columnsTblCliente.put("CEP", new TableInfo.Column("CEP", "TEXT", true, 0));
        _columnsTblCliente.put("Fone1", new TableInfo.Column("Fone1", "TEXT", true, 0));
        _columnsTblCliente.put("CpfCnpj", new TableInfo.Column("CpfCnpj", "TEXT", true, 0));
        _columnsTblCliente.put("IE", new TableInfo.Column("IE", "TEXT", true, 0));
        _columnsTblCliente.put("RG", new TableInfo.Column("RG", "TEXT", true, 0));
        _columnsTblCliente.put("Pessoa", new TableInfo.Column("Pessoa", "TEXT", true, 0));
        _columnsTblCliente.put("Email", new TableInfo.Column("Email", "TEXT", true, 0));
        _columnsTblCliente.put("Celu", new TableInfo.Column("Celu", "TEXT", true, 0));
        _columnsTblCliente.put("CUsuario", new TableInfo.Column("CUsuario", "INTEGER", true, 0));
        _columnsTblCliente.put("CPais", new TableInfo.Column("CPais", "INTEGER", true, 0));
        _columnsTblCliente.put("NPais", new TableInfo.Column("NPais", "TEXT", true, 0));
        _columnsTblCliente.put("Excluir", new TableInfo.Column("Excluir", "INTEGER", true, 0));
        _columnsTblCliente.put("Parc", new TableInfo.Column("Parc", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTblCliente = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTblCliente = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTblCliente = new TableInfo("tbl_cliente", _columnsTblCliente, _foreignKeysTblCliente, _indicesTblCliente);
        final TableInfo _existingTblCliente = TableInfo.read(_db, "tbl_cliente");
        if (! _infoTblCliente.equals(_existingTblCliente)) {
          throw new IllegalStateException("Migration didn't properly handle tbl_cliente(com.velnevia.infrastructure.entities.Cliente).\n"
                  + " Expected:\n" + _infoTblCliente + "\n"
                  + " Found:\n" + _existingTblCliente);
        }
      }
    }, "335275fc8480f7ad9b74538d3d5dd49f", "4de3e6b58af037535ef9de43a9c18f65");
    // The helper configuration takes the database file name from the Room configuration and
    // installs the callback above, so create, open and migration events all reach the delegate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory carried by the Room configuration supplies the concrete SQLite helper that this
    // method returns.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Observers can only watch tables named here. A table added to createAllTables also needs its
    // name here, or change notifications for it are never raised.
    return new InvalidationTracker(this, "tbl_lixeira","tbl_venda","tbl_usuario","tbl_cliente");
  }

  @Override
  public void clearAllTables() {
    // Rejects calls from the main thread, since the deletes, checkpoint and VACUUM below block on
    // disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes share one transaction, so a failure part way through leaves every table
      // unchanged. The finally block always ends the transaction, which rolls back when
      // setTransactionSuccessful was not reached.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `tbl_lixeira`");
      _db.execSQL("DELETE FROM `tbl_venda`");
      _db.execSQL("DELETE FROM `tbl_usuario`");
      _db.execSQL("DELETE FROM `tbl_cliente`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A FULL checkpoint copies write-ahead log pages back into the main database file. The
      // cursor is closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot run VACUUM inside a transaction, so it is skipped while a caller's outer
      // transaction is still active. Otherwise it rebuilds the file after the deletes.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public LixeiraDAO lixeiraDAO() {
    // Uses double-checked locking. The fast path skips the lock once the DAO exists, and the
    // second check inside synchronized stops two threads that both saw null from building two
    // instances.
    if (_lixeiraDAO != null) {
      return _lixeiraDAO;
    } else {
      synchronized(this) {
        if(_lixeiraDAO == null) {
          _lixeiraDAO = new LixeiraDAO_Impl(this);
        }
        return _lixeiraDAO;
      }
    }
  }

  @Override
  public VendaDAO vendaDAO() {
    // Uses the same lazy, build-once pattern as lixeiraDAO and locks on this database instance.
    if (_vendaDAO != null) {
      return _vendaDAO;
    } else {
      synchronized(this) {
        if(_vendaDAO == null) {
          _vendaDAO = new VendaDAO_Impl(this);
        }
        return _vendaDAO;
      }
    }
  }

  @Override
  public UsuarioDAO usuarioDAO() {
    // Uses the same pattern again. All three accessors share the one lock on this instance, so
    // first calls to different DAOs briefly wait on each other.
    if (_usuarioDAO != null) {
      return _usuarioDAO;
    } else {
      synchronized(this) {
        if(_usuarioDAO == null) {
          _usuarioDAO = new UsuarioDAO_Impl(this);
        }
        return _usuarioDAO;
      }
    }
  }
}
