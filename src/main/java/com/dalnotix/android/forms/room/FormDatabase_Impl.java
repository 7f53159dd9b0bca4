/*
 * Runs a Room database with two tables, UserForm and TeamsData, at schema version 5.
 * createOpenHelper wraps a delegate that creates, drops and validates those tables in a
 * RoomOpenHelper, then hands that helper to the configured SQLite helper factory. onOpen records
 * the open database and starts invalidation tracking before any user callbacks see it.
 * clearAllTables empties both tables in one transaction, then checkpoints and vacuums the file.
 * formDao builds a single FormDao_Impl per database instance on first use, using double-checked
 * locking on a volatile field.
 */
package com.dalnotix.android.forms.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class FormDatabase_Impl extends FormDatabase {
  /**
   * Volatile so that a DAO published inside formDao's synchronized block is fully visible to
   * threads that read it on the unsynchronized fast path.
   */
  private volatile FormDao _formDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // The 5 is the schema version the helper compares with the version stored in the file to
    // decide whether to create the tables, migrate them or just open them.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `UserForm` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT NOT NULL, `formId` TEXT NOT NULL, `formTitle` TEXT NOT NULL, `savedTime` TEXT NOT NULL, `submissionId` TEXT, `formDetails` TEXT NOT NULL, `formType` TEXT NOT NULL, `calculations` TEXT NOT NULL, `submissionCount` INTEGER NOT NULL, `submissionPermission` TEXT, `createdAt` TEXT, `teamId` TEXT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `TeamsData` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Room reads the row with id 42 on open and compares its hash with the identity hash
        // passed to RoomOpenHelper below, so the two literals must stay equal.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a2b05cbf9c67d16d07cfa9da26f009e2')");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        // Only the two entity tables are dropped; room_master_table survives and is rewritten when
        // the tables are created again.
        db.execSQL("DROP TABLE IF EXISTS `UserForm`");
        db.execSQL("DROP TABLE IF EXISTS `TeamsData`");
        // mCallbacks is read into a local once, so the null check and the iteration use the same
        // list reference.
        final List _callbacks = mCallbacks;
        if (_callbacks != null) {
          final Iterator _iterator = _callbacks.iterator();
          while (_iterator.hasNext()) {
            ((RoomDatabase.Callback) _iterator.next()).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
        final List _callbacks = mCallbacks;
        if (_callbacks != null) {
          final Iterator _iterator = _callbacks.iterator();
          while (_iterator.hasNext()) {
            ((RoomDatabase.Callback) _iterator.next()).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        // mDatabase must be set before internalInitInvalidationTracker and the user callbacks run,
        // since both work against this open database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List _callbacks = mCallbacks;
        if (_callbacks != null) {
          final Iterator _iterator = _callbacks.iterator();
          while (_iterator.hasNext()) {
            ((RoomDatabase.Callback) _iterator.next()).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase db) {
        // Room's FTS sync triggers are removed before migrations run; no FTS tables are declared
        // here, which is why onPostMigrate has nothing to restore.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        // Each Column gives the name, type affinity, NOT NULL flag, primary-key position (1 for
        // id, 0 for every other column), default value and definition source, matching the CREATE
        // statement above.
        final HashMap<String, TableInfo.Column> _columnsUserForm = new HashMap<String, TableInfo.Column>(13);
        _columnsUserForm.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsUserForm.put("userId", new TableInfo.Column("userId", "TEXT", true, 0, null, 1));
        _columnsUserForm.put("formId", new TableInfo.Column("formId", "TEXT", true, 0, null, 1));
        _columnsUserForm.put("formTitle", new TableInfo.Column("formTitle", "TEXT", true, 0, null, 1));
        _columnsUserForm.put("savedTime", new TableInfo.Column("savedTime", "TEXT", true, 0, null, 1));
        // submissionId, submissionPermission and createdAt pass false as the NOT NULL flag because
        // they are the only UserForm columns created without NOT NULL.
        _columnsUserForm.put("submissionId", new TableInfo.Column("submissionId", "TEXT", false, 0, null, 1));
        _columnsUserForm.put("formDetails", new TableInfo.Column("formDetails", "TEXT", true, 0, null, 1));
        _columnsUserForm.put("formType", new TableInfo.Column("formType", "TEXT", true, 0, null, 1));
        _columnsUserForm.put("calculations", new TableInfo.Column("calculations", "TEXT", true, 0, null, 1));
        _columnsUserForm.put("submissionCount", new TableInfo.Column("submissionCount", "INTEGER", true, 0, null, 1));
        _columnsUserForm.put("submissionPermission", new TableInfo.Column("submissionPermission", "TEXT", false, 0, null, 1));
        _columnsUserForm.put("createdAt", new TableInfo.Column("createdAt", "TEXT", false, 0, null, 1));
        _columnsUserForm.put("teamId", new TableInfo.Column("teamId", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserForm = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserForm = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserForm = new TableInfo("UserForm", _columnsUserForm, _foreignKeysUserForm, _indicesUserForm);
        final TableInfo _existingUserForm = TableInfo.read(db, "UserForm");
        // TableInfo.equals compares columns, foreign keys and indices. For example, a file whose
        // UserForm lacks teamId fails here, and the Expected and Found dumps go into the failure
        // message.
        if (!_infoUserForm.equals(_existingUserForm)) {
          return new RoomOpenHelper.ValidationResult(false, "UserForm(com.dalnotix.android.forms.room.UserForm).\n"
                  + " Expected:\n" + _infoUserForm + "\n"
                  + " Found:\n" + _existingUserForm);
        }
        final HashMap<String, TableInfo.Column> _columnsTeamsData = new HashMap<String, TableInfo.Column>(2);
        _columnsTeamsData.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsTeamsData.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTeamsData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTeamsData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTeamsData = new TableInfo("TeamsData", _columnsTeamsData, _foreignKeysTeamsData, _indicesTeamsData);
        final TableInfo _existingTeamsData = TableInfo.read(db, "TeamsData");
        if (!_infoTeamsData.equals(_existingTeamsData)) {
          return new RoomOpenHelper.ValidationResult(false, "TeamsData(com.dalnotix.android.forms.room.TeamsData).\n"
                  + " Expected:\n" + _infoTeamsData + "\n"
                  + " Found:\n" + _existingTeamsData);
        }
        // Reached only when both tables match the expected definitions.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "a2b05cbf9c67d16d07cfa9da26f009e2", "12f7ea20c87953e20e4f2bb99ac667bd");
    // A null config.name gives an in-memory database with SupportSQLiteOpenHelper; otherwise it is
    // the database file name.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps are empty and the tracker watches
    // only the two listed tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "UserForm","TeamsData");
  }

  @Override
  public void clearAllTables() {
    // The deletes and VACUUM block, so Room rejects this call on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `UserForm`");
      _db.execSQL("DELETE FROM `TeamsData`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally, after the transaction ends, so it still runs when a delete throws; it
      // writes WAL contents back to the main file before VACUUM.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction. If this call was nested in an outer transaction,
      // endTransaction only closes the inner level and the vacuum is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps the DAO to the converter classes it declares, so Room can check that each one was
    // supplied when the database was built.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(FormDao.class, FormDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs are declared, so this set stays empty.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto migrations exist, so only manually added migrations can move the schema between
    // versions.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public FormDao formDao() {
    // Fast path that avoids locking once the DAO exists.
    if (_formDao != null) {
      return _formDao;
    } else {
      synchronized(this) {
        // Checked again under the lock so that two threads racing past the first check still
        // create only one FormDao_Impl.
        if(_formDao == null) {
          _formDao = new FormDao_Impl(this);
        }
        return _formDao;
      }
    }
  }
}
