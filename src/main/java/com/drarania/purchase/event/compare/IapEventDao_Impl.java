/*
 * Implements the event DAO on a RoomDatabase with fixed SQL. The constructor builds an insertion
 * adapter and a shared delete statement once, and every call reuses them. Inserts and deletes each
 * run in their own transaction. The latest-row query reads through a cursor and maps at most one
 * row into an IapEventEntity.
 */
package com.drarania.purchase.event.compare;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class IapEventDao_Impl implements IapEventDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<IapEventEntity> __insertionAdapterOfIapEventEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public IapEventDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfIapEventEntity = new EntityInsertionAdapter<IapEventEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so SQLite assigns the next AUTOINCREMENT id; a
        // nonzero id is inserted as given, and ABORT makes the insert fail if that id already
        // exists.
        return "INSERT OR ABORT INTO `iap_event` (`id`,`eventJson`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IapEventEntity value) {
        stmt.bindLong(1, value.getId());
        // eventJson is nullable in the schema, so a null value is bound as SQL NULL instead of
        // being passed to bindString.
        if (value.getEventJson() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getEventJson());
        }
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM iap_event WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final IapEventEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert aborts, the exception propagates before setTransactionSuccessful, so
      // endTransaction rolls the transaction back.
      __insertionAdapterOfIapEventEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(final long id) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is borrowed here and must be released in the finally block so later
    // deletes can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public IapEventEntity queryLatest() {
    final String _sql = "SELECT * FROM iap_event ORDER BY id DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfEventJson = CursorUtil.getColumnIndexOrThrow(_cursor, "eventJson");
      final IapEventEntity _result;
      // An empty table yields null, which dispatchNext treats as having no pending event.
      if (_cursor.moveToFirst()) {
        _result = new IapEventEntity();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpEventJson;
        if (_cursor.isNull(_cursorIndexOfEventJson)) {
          _tmpEventJson = null;
        } else {
          _tmpEventJson = _cursor.getString(_cursorIndexOfEventJson);
        }
        _result.setEventJson(_tmpEventJson);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
