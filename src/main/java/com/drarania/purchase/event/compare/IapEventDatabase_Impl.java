/*
 * Supplies the schema handling for the event database. On first creation the open helper creates
 * iap_event and Room's master table; on open it compares the stored table layout with the expected
 * one. It forwards create, open and destructive-migration notifications to any registered
 * callbacks. It also registers iap_event for invalidation tracking, empties and compacts the store
 * in clearAllTables, and lazily hands out one shared DAO.
 */
package com.drarania.purchase.event.compare;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class IapEventDatabase_Impl extends IapEventDatabase {
  private volatile IapEventDao _iapEventDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate version 1 must match the version declared on IapEventDatabase.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // AUTOINCREMENT keeps ids increasing and never reuses them, which queryLatest relies on to
        // pick the newest row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `iap_event` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `eventJson` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The master table keeps a single fixed-id row; INSERT OR REPLACE overwrites that row
        // instead of adding another.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '703e104267cef58b6cb0254b58c49d3b')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `iap_event`");
        // mCallbacks may be null when no callbacks were registered, hence the guard.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set and the invalidation tracker initialised before user callbacks run, so
        // the callbacks see an initialised database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsIapEvent = new HashMap<String, TableInfo.Column>(2);
        // Expected layout: id is a non-null INTEGER at primary-key position 1, and eventJson is
        // nullable TEXT outside the key, with no foreign keys or indices.
        _columnsIapEvent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIapEvent.put("eventJson", new TableInfo.Column("eventJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIapEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIapEvent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIapEvent = new TableInfo("iap_event", _columnsIapEvent, _foreignKeysIapEvent, _indicesIapEvent);
        final TableInfo _existingIapEvent = TableInfo.read(_db, "iap_event");
        // Any difference, such as a missing column or a changed type, fails validation, and the
        // message shows both the expected and the found layout.
        if (! _infoIapEvent.equals(_existingIapEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "iap_event(com.drarania.purchase.event.compare.IapEventEntity).\n"
                  + " Expected:\n" + _infoIapEvent + "\n"
                  + " Found:\n" + _existingIapEvent);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "703e104267cef58b6cb0254b58c49d3b", "5230c82cc2e6ff0fcc591698999351ff");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables or views, so both maps are empty and only iap_event is
    // observed.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "iap_event");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `iap_event`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint flushes the write-ahead log and VACUUM then shrinks the file; VACUUM cannot
      // run inside a transaction, so it is skipped while an enclosing one is open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(IapEventDao.class, IapEventDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public IapEventDao getDao() {
    // Double-checked locking on the volatile field creates the DAO at most once, even when several
    // threads ask at the same time.
    if (_iapEventDao != null) {
      return _iapEventDao;
    } else {
      synchronized(this) {
        if(_iapEventDao == null) {
          _iapEventDao = new IapEventDao_Impl(this);
        }
        return _iapEventDao;
      }
    }
  }
}
