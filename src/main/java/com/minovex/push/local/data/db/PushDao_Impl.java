/*
 * Stores push schedule records in the `push` table and notification display content in the
 * `push_content` table, and reads them back, all through one RoomDatabase handed to the
 * constructor. Each write runs a prebuilt insertion or deletion adapter, or a shared delete
 * statement, inside its own transaction that commits only if the statement finishes without
 * throwing. Each read takes a pooled RoomSQLiteQuery, binds its argument, runs it through DBUtil
 * and copies every cursor column into a fresh entity through its setters. The `contents` and
 * `extension` columns hold text that ListConverter and MapConverter turn to and from the entity's
 * list and map values. Every method first checks that no suspending Room transaction is active, so
 * these blocking calls fail fast instead of mixing with coroutine transactions.
 */
package com.minovex.push.local.data.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * PushDao backed by Room: the four entity adapters and the single shared delete statement are
 * built once in the constructor and then reused by every call, so the SQL for writes is fixed here
 * while each read builds its own SQL string per call and returns its query object to Room's pool
 * when done.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PushDao_Impl implements PushDao {
  // Database that every adapter, shared statement, transaction and query in this class is bound
  // to; all methods share it, so their transactions and queries all go to this one database.
  private final RoomDatabase __db;

  // Writes PushEntity rows with INSERT OR REPLACE, so saving an entity whose id already exists
  // overwrites that row instead of failing on the key conflict.
  private final EntityInsertionAdapter<PushEntity> __insertionAdapterOfPushEntity;

  // Writes NotificationContentEntity rows with INSERT OR REPLACE over all 31 columns; on a key
  // conflict the stored row is replaced wholesale, so any field left null in the new object
  // becomes NULL in the table.
  private final EntityInsertionAdapter<NotificationContentEntity> __insertionAdapterOfNotificationContentEntity;

  // Deletes PushEntity rows by matching only the id column; every other field of the passed entity
  // is ignored.
  private final EntityDeletionOrUpdateAdapter<PushEntity> __deletionAdapterOfPushEntity;

  // Deletes NotificationContentEntity rows by matching only contentId; the other 30 fields of the
  // passed entity play no part.
  private final EntityDeletionOrUpdateAdapter<NotificationContentEntity> __deletionAdapterOfNotificationContentEntity;

  // Statement reused by deleteContent; it must be acquired before use and released afterwards so
  // the same compiled statement can be handed out again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteContent;

  // Wires each adapter to the given database by supplying its SQL and a bind routine; Room
  // compiles the SQL when a statement is first needed, so constructing this class runs no database
  // work.
  public PushDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPushEntity = new EntityInsertionAdapter<PushEntity>(__db) {
      @Override
      public String createQuery() {
        // The eleven column names and eleven placeholders line up one to one with the bind indexes
        // below. nullif(?, 0) turns an id of 0 into NULL, so SQLite picks a fresh row id: an
        // entity with id 0 gets a new row, while one with id 5 replaces the existing row 5 or
        // creates row 5 if none exists.
        return "INSERT OR REPLACE INTO `push` (`id`,`createTime`,`pushTime`,`randomDelayInterval`,`eventId`,`repeatCount`,`repeatTime`,`status`,`contents`,`extension`,`disturbType`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PushEntity value) {
        // Bind indexes start at 1 and must follow the column order in the INSERT text; reordering
        // a column there without changing its index here would store values in the wrong columns.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getCreateTime());
        stmt.bindLong(3, value.getPushTime());
        stmt.bindLong(4, value.getRandomDelayInterval());
        // Android's bindString does not accept null, so a missing eventId is stored as SQL NULL
        // instead; query by eventId can never match such a row, because `= NULL` is never true in
        // SQL.
        if (value.getEventId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getEventId());
        }
        stmt.bindLong(6, value.getRepeatCount());
        stmt.bindLong(7, value.getRepeatTime());
        stmt.bindLong(8, value.getStatus());
        final String _tmp;
        // The contents list is flattened to one text value by ListConverter; whatever string it
        // returns is stored as is, and a null result goes in as SQL NULL so the read side hands
        // null back to ListConverter.revertData.
        _tmp = ListConverter.converterList(value.getContents());
        if (_tmp == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp);
        }
        final String _tmp_1;
        // The extension map is handled the same way through MapConverter, with a null result
        // stored as SQL NULL and later passed back as null to MapConverter.revertData.
        _tmp_1 = MapConverter.converterMap(value.getExtension());
        if (_tmp_1 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_1);
        }
        // disturbType is an int widened to long for the eleventh placeholder; int columns here are
        // never NULL because the getter returns a primitive.
        stmt.bindLong(11, value.getDisturbType());
      }
    };
    this.__insertionAdapterOfNotificationContentEntity = new EntityInsertionAdapter<NotificationContentEntity>(__db) {
      @Override
      public String createQuery() {
        // Unlike the push insert there is no nullif on the key, so contentId is stored exactly as
        // given; the 31 placeholders map in order to the 31 listed columns and the bind indexes
        // below.
        return "INSERT OR REPLACE INTO `push_content` (`contentId`,`title`,`content`,`largeIconRes`,`largeIconResName`,`largeIconFilePath`,`contentImageRes`,`contentImageResName`,`contentImageFilePath`,`sound`,`vibration`,`bgColor`,`btnBgColor`,`btnContent`,`bgImageRes`,`bgImageResName`,`bgImageFilePath`,`largeTitle`,`largeContent`,`leftBtnText`,`rightBtnText`,`styleTemplate`,`smallContentColor`,`largeTitleColor`,`largeContentColor`,`largeBtnTextColor`,`titleNight`,`contentNight`,`largeIconNightRes`,`largeIconNightResName`,`largeIconNightFilePath`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NotificationContentEntity value) {
        // Each nullable text field repeats one rule: a null value is bound with bindNull because
        // bindString rejects null, otherwise the string is bound at the column's fixed index.
        if (value.getContentId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getContentId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getContent() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getContent());
        }
        // Resource fields such as largeIconRes are primitive ints, so they are always bound as
        // numbers and never as NULL; a value of 0 is stored as 0.
        stmt.bindLong(4, value.getLargeIconRes());
        if (value.getLargeIconResName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLargeIconResName());
        }
        // File path fields sit next to their resource id and resource name fields; each of the
        // three is stored independently, and none is checked against the others here.
        if (value.getLargeIconFilePath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLargeIconFilePath());
        }
        stmt.bindLong(7, value.getContentImageRes());
        if (value.getContentImageResName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getContentImageResName());
        }
        if (value.getContentImageFilePath() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getContentImageFilePath());
        }
        // sound is free text and stored as is, including an empty string, which stays distinct
        // from NULL.
        if (value.getSound() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getSound());
        }
        // vibration is a primitive int and always stored, so reading it back never sees NULL.
        stmt.bindLong(11, value.getVibration());
        // Colour fields are stored as text, not as packed ints, so their format is whatever the
        // caller supplied and is not checked at this point.
        if (value.getBgColor() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getBgColor());
        }
        if (value.getBtnBgColor() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getBtnBgColor());
        }
        if (value.getBtnContent() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getBtnContent());
        }
        // bgImageRes is the only numeric value among the background image fields; the name and
        // path that follow are nullable text.
        stmt.bindLong(15, value.getBgImageRes());
        if (value.getBgImageResName() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getBgImageResName());
        }
        if (value.getBgImageFilePath() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getBgImageFilePath());
        }
        // The large title and content fields are separate columns from title and content, and each
        // is bound independently with its own null check.
        if (value.getLargeTitle() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getLargeTitle());
        }
        if (value.getLargeContent() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getLargeContent());
        }
        if (value.getLeftBtnText() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getLeftBtnText());
        }
        if (value.getRightBtnText() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getRightBtnText());
        }
        // styleTemplate is a primitive int stored at index 22; it is bound unconditionally like
        // every other int field.
        stmt.bindLong(22, value.getStyleTemplate());
        if (value.getSmallContentColor() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getSmallContentColor());
        }
        if (value.getLargeTitleColor() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getLargeTitleColor());
        }
        if (value.getLargeContentColor() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getLargeContentColor());
        }
        if (value.getLargeBtnTextColor() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getLargeBtnTextColor());
        }
        // The night-mode text fields follow the same null rule as their daytime counterparts but
        // live in their own columns, so a null night title does not fall back to the day title
        // here.
        if (value.getTitleNight() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getTitleNight());
        }
        if (value.getContentNight() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getContentNight());
        }
        // largeIconNightRes is an int bound directly, alongside its nullable name and path at
        // indexes 30 and 31, which close out the placeholder list.
        stmt.bindLong(29, value.getLargeIconNightRes());
        if (value.getLargeIconNightResName() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getLargeIconNightResName());
        }
        if (value.getLargeIconNightFilePath() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getLargeIconNightFilePath());
        }
      }
    };
    // Deletion adapter for `push`: it binds only the id, so deleting an entity whose id has no row
    // affects nothing and raises no error.
    this.__deletionAdapterOfPushEntity = new EntityDeletionOrUpdateAdapter<PushEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `push` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PushEntity value) {
        // The id getter is the sole key; an entity still holding id 0 from before it was saved
        // matches no row written through nullif, which never stores 0 as the id.
        stmt.bindLong(1, value.getId());
      }
    };
    // Deletion adapter for `push_content` keyed on contentId.
    this.__deletionAdapterOfNotificationContentEntity = new EntityDeletionOrUpdateAdapter<NotificationContentEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `push_content` WHERE `contentId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NotificationContentEntity value) {
        // A null contentId is bound as NULL, and `contentId = NULL` matches no row in SQL, so
        // deleting an entity without a contentId removes nothing.
        if (value.getContentId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getContentId());
        }
      }
    };
    // Same DELETE as the content deletion adapter, but driven by a bare id string instead of an
    // entity, so callers need not build an object just to delete it.
    this.__preparedStmtOfDeleteContent = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM push_content WHERE contentId = ?";
        return _query;
      }
    };
  }

  // Inserts or replaces one push row and returns the row id SQLite assigned: with id 0 this is the
  // newly generated id, with a non-zero id it is that same id. The id is not written back into the
  // entity by this method.
  @Override
  public long save(final PushEntity entity) {
    // Throws if a suspending Room transaction is active, before any transaction is opened here.
    __db.assertNotSuspendingTransaction();
    // Even a single insert runs in an explicit transaction so that begin, success marking and end
    // follow the same pattern as the batch writes.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfPushEntity.insertAndReturnId(entity);
      // Marking success must happen before endTransaction; if insertAndReturnId throws, this line
      // is skipped and the finally block's endTransaction rolls the insert back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on both success and failure so the transaction opened above is always closed.
      __db.endTransaction();
    }
  }

  // Inserts or replaces every entity in the list within one transaction, so either all rows are
  // written or, if any insert throws, none are. An empty list commits an empty transaction; ids
  // assigned to id-0 entities are not reported back.
  @Override
  public void save(final List<PushEntity> entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPushEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Batch insert-or-replace of content rows in one transaction: a failure on any element rolls
  // back the whole list, and two elements with the same contentId leave the later one stored
  // because REPLACE overwrites the earlier row.
  @Override
  public void saveContents(final List<NotificationContentEntity> notificationContentEntities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfNotificationContentEntity.insert(notificationContentEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes the push row of each entity in the list by its id, all inside one transaction;
  // entities whose id has no row are skipped silently, and the number of deleted rows is not
  // returned.
  @Override
  public void deleteAllAlarm(final List<PushEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple binds and executes the delete once per element, reusing the same compiled
      // statement for the whole list.
      __deletionAdapterOfPushEntity.handleMultiple(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes content rows for each entity in the list by contentId within one transaction; elements
  // with a null or unknown contentId delete nothing, and a throw on any element undoes the earlier
  // deletes.
  @Override
  public void deleteAllContents(final List<NotificationContentEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfNotificationContentEntity.handleMultiple(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes one push row by the entity's id inside its own transaction; if no row has that id the
  // call still commits and nothing changes.
  @Override
  public void delete(final PushEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfPushEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes the content row with the given id using the shared statement rather than an adapter; a
  // null id binds NULL and therefore deletes nothing.
  @Override
  public void deleteContent(final String contentId) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement if it is free; every acquire must be matched
    // by the release in the finally block below.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteContent.acquire();
    int _argIndex = 1;
    if (contentId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, contentId);
    }
    // Binding happens before the transaction begins; only the execution itself is inside it, so a
    // failure to bind never opens a transaction.
    __db.beginTransaction();
    try {
      // The count of deleted rows is discarded, so deleting an id that is absent is
      // indistinguishable from a successful delete to the caller.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction so the statement is handed back only once it is no longer in
      // use, even if execution threw.
      __preparedStmtOfDeleteContent.release(_stmt);
    }
  }

  // Returns the first push row whose eventId equals the argument, or null if none matches. There
  // is no ORDER BY, so when several rows share an eventId the one returned is whichever SQLite
  // yields first; a null eventId always returns null since `= NULL` matches nothing.
  @Override
  public PushEntity query(final String eventId) {
    final String _sql = "SELECT * FROM push WHERE eventId = ?";
    // Takes a query object from Room's pool with room for one argument; it must be returned with
    // release, done in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (eventId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, eventId);
    }
    __db.assertNotSuspendingTransaction();
    // Runs the read outside any transaction opened by this class; the false and null arguments ask
    // for no copy of the cursor and no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once, before any row is read; a missing column throws
      // IllegalArgumentException here instead of returning a half-filled entity.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfPushTime = CursorUtil.getColumnIndexOrThrow(_cursor, "pushTime");
      final int _cursorIndexOfRandomDelayInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "randomDelayInterval");
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
      final int _cursorIndexOfRepeatCount = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatCount");
      final int _cursorIndexOfRepeatTime = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatTime");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfContents = CursorUtil.getColumnIndexOrThrow(_cursor, "contents");
      final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
      final int _cursorIndexOfDisturbType = CursorUtil.getColumnIndexOrThrow(_cursor, "disturbType");
      final PushEntity _result;
      // moveToFirst returns false on an empty result, which leads to the null return; otherwise
      // only the first row is mapped and any further rows are ignored.
      if (_cursor.moveToFirst()) {
        _result = new PushEntity();
        final int _tmpId;
        // id is read as int, matching the entity's int id, while createTime, pushTime,
        // randomDelayInterval and repeatTime below are read as long.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.setCreateTime(_tmpCreateTime);
        final long _tmpPushTime;
        _tmpPushTime = _cursor.getLong(_cursorIndexOfPushTime);
        _result.setPushTime(_tmpPushTime);
        final long _tmpRandomDelayInterval;
        _tmpRandomDelayInterval = _cursor.getLong(_cursorIndexOfRandomDelayInterval);
        _result.setRandomDelayInterval(_tmpRandomDelayInterval);
        final String _tmpEventId;
        // A NULL eventId column becomes a null field; the explicit isNull check keeps the mapping
        // symmetric with the bindNull used on insert.
        if (_cursor.isNull(_cursorIndexOfEventId)) {
          _tmpEventId = null;
        } else {
          _tmpEventId = _cursor.getString(_cursorIndexOfEventId);
        }
        _result.setEventId(_tmpEventId);
        final int _tmpRepeatCount;
        _tmpRepeatCount = _cursor.getInt(_cursorIndexOfRepeatCount);
        _result.setRepeatCount(_tmpRepeatCount);
        final long _tmpRepeatTime;
        _tmpRepeatTime = _cursor.getLong(_cursorIndexOfRepeatTime);
        _result.setRepeatTime(_tmpRepeatTime);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _result.setStatus(_tmpStatus);
        final String _tmp;
        // The contents text, or null when the column is NULL, is handed to
        // ListConverter.revertData, which decides what list, if any, the entity receives.
        if (_cursor.isNull(_cursorIndexOfContents)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfContents);
        }
        _result.setContents(ListConverter.revertData(_tmp));
        final String _tmp_1;
        // Same for extension, whose stored text is rebuilt into the entity's map by
        // MapConverter.revertData.
        if (_cursor.isNull(_cursorIndexOfExtension)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfExtension);
        }
        _result.setExtension(MapConverter.revertData(_tmp_1));
        final int _tmpDisturbType;
        _tmpDisturbType = _cursor.getInt(_cursorIndexOfDisturbType);
        _result.setDisturbType(_tmpDisturbType);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query object returned to the pool even when a column lookup
      // or a converter throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the push row with the given id, or null when none exists; id is the key used by the
  // deletion adapter, so at most one row can match.
  @Override
  public PushEntity query(final int entityId) {
    final String _sql = "SELECT * FROM push WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int id is widened to long for binding; no null case exists because the parameter is
    // primitive.
    _statement.bindLong(_argIndex, entityId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfPushTime = CursorUtil.getColumnIndexOrThrow(_cursor, "pushTime");
      final int _cursorIndexOfRandomDelayInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "randomDelayInterval");
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
      final int _cursorIndexOfRepeatCount = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatCount");
      final int _cursorIndexOfRepeatTime = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatTime");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfContents = CursorUtil.getColumnIndexOrThrow(_cursor, "contents");
      final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
      final int _cursorIndexOfDisturbType = CursorUtil.getColumnIndexOrThrow(_cursor, "disturbType");
      final PushEntity _result;
      // As in the eventId lookup, an empty cursor yields null and a hit is mapped field by field
      // from the single row.
      if (_cursor.moveToFirst()) {
        _result = new PushEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.setCreateTime(_tmpCreateTime);
        final long _tmpPushTime;
        _tmpPushTime = _cursor.getLong(_cursorIndexOfPushTime);
        _result.setPushTime(_tmpPushTime);
        final long _tmpRandomDelayInterval;
        _tmpRandomDelayInterval = _cursor.getLong(_cursorIndexOfRandomDelayInterval);
        _result.setRandomDelayInterval(_tmpRandomDelayInterval);
        final String _tmpEventId;
        if (_cursor.isNull(_cursorIndexOfEventId)) {
          _tmpEventId = null;
        } else {
          _tmpEventId = _cursor.getString(_cursorIndexOfEventId);
        }
        _result.setEventId(_tmpEventId);
        final int _tmpRepeatCount;
        _tmpRepeatCount = _cursor.getInt(_cursorIndexOfRepeatCount);
        _result.setRepeatCount(_tmpRepeatCount);
        final long _tmpRepeatTime;
        _tmpRepeatTime = _cursor.getLong(_cursorIndexOfRepeatTime);
        _result.setRepeatTime(_tmpRepeatTime);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _result.setStatus(_tmpStatus);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfContents)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfContents);
        }
        // contents and extension go through the same converters as in every other push read, so a
        // change to the stored text format must stay readable by revertData everywhere.
        _result.setContents(ListConverter.revertData(_tmp));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfExtension)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfExtension);
        }
        _result.setExtension(MapConverter.revertData(_tmp_1));
        final int _tmpDisturbType;
        _tmpDisturbType = _cursor.getInt(_cursorIndexOfDisturbType);
        _result.setDisturbType(_tmpDisturbType);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement in this order mirrors every other read in
      // this class.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every push row whose repeatCount is not 0 and whose status is not 1, in no set order.
  // For example repeatCount 3 with status 0 is returned, repeatCount 0 is left out whatever the
  // status, and repeatCount -1 with status 1 is left out.
  @Override
  public List<PushEntity> queryAllPush() {
    final String _sql = "SELECT * FROM push WHERE (repeatCount != 0) and status != 1";
    // No placeholders in this SQL, so the pooled query is acquired with zero arguments and nothing
    // is bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfPushTime = CursorUtil.getColumnIndexOrThrow(_cursor, "pushTime");
      final int _cursorIndexOfRandomDelayInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "randomDelayInterval");
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
      final int _cursorIndexOfRepeatCount = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatCount");
      final int _cursorIndexOfRepeatTime = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatTime");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfContents = CursorUtil.getColumnIndexOrThrow(_cursor, "contents");
      final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
      final int _cursorIndexOfDisturbType = CursorUtil.getColumnIndexOrThrow(_cursor, "disturbType");
      // The list is presized to the cursor's row count; an empty result gives an empty list, never
      // null.
      final List<PushEntity> _result = new ArrayList<PushEntity>(_cursor.getCount());
      // moveToNext starts before the first row, so the loop visits each row exactly once and stops
      // after the last.
      while (_cursor.moveToNext()) {
        final PushEntity _item;
        _item = new PushEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final long _tmpPushTime;
        _tmpPushTime = _cursor.getLong(_cursorIndexOfPushTime);
        _item.setPushTime(_tmpPushTime);
        final long _tmpRandomDelayInterval;
        _tmpRandomDelayInterval = _cursor.getLong(_cursorIndexOfRandomDelayInterval);
        _item.setRandomDelayInterval(_tmpRandomDelayInterval);
        final String _tmpEventId;
        if (_cursor.isNull(_cursorIndexOfEventId)) {
          _tmpEventId = null;
        } else {
          _tmpEventId = _cursor.getString(_cursorIndexOfEventId);
        }
        _item.setEventId(_tmpEventId);
        final int _tmpRepeatCount;
        _tmpRepeatCount = _cursor.getInt(_cursorIndexOfRepeatCount);
        _item.setRepeatCount(_tmpRepeatCount);
        final long _tmpRepeatTime;
        _tmpRepeatTime = _cursor.getLong(_cursorIndexOfRepeatTime);
        _item.setRepeatTime(_tmpRepeatTime);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfContents)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfContents);
        }
        _item.setContents(ListConverter.revertData(_tmp));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfExtension)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfExtension);
        }
        _item.setExtension(MapConverter.revertData(_tmp_1));
        final int _tmpDisturbType;
        _tmpDisturbType = _cursor.getInt(_cursorIndexOfDisturbType);
        _item.setDisturbType(_tmpDisturbType);
        // Each row becomes its own new PushEntity; no entity object is shared between list
        // elements.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every push row whose repeatCount is exactly -1, whatever its status; a row with
  // repeatCount -1 and status 1 appears here but not in queryAllPush. SQLite treats == the same as
  // =.
  @Override
  public List<PushEntity> queryRepeatAlarm() {
    final String _sql = "SELECT * FROM push WHERE repeatCount == -1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfPushTime = CursorUtil.getColumnIndexOrThrow(_cursor, "pushTime");
      final int _cursorIndexOfRandomDelayInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "randomDelayInterval");
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
      final int _cursorIndexOfRepeatCount = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatCount");
      final int _cursorIndexOfRepeatTime = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatTime");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfContents = CursorUtil.getColumnIndexOrThrow(_cursor, "contents");
      final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
      final int _cursorIndexOfDisturbType = CursorUtil.getColumnIndexOrThrow(_cursor, "disturbType");
      // Empty when no row has repeatCount -1; the list is never null.
      final List<PushEntity> _result = new ArrayList<PushEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PushEntity _item;
        _item = new PushEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final long _tmpPushTime;
        _tmpPushTime = _cursor.getLong(_cursorIndexOfPushTime);
        _item.setPushTime(_tmpPushTime);
        final long _tmpRandomDelayInterval;
        _tmpRandomDelayInterval = _cursor.getLong(_cursorIndexOfRandomDelayInterval);
        _item.setRandomDelayInterval(_tmpRandomDelayInterval);
        final String _tmpEventId;
        if (_cursor.isNull(_cursorIndexOfEventId)) {
          _tmpEventId = null;
        } else {
          _tmpEventId = _cursor.getString(_cursorIndexOfEventId);
        }
        _item.setEventId(_tmpEventId);
        final int _tmpRepeatCount;
        _tmpRepeatCount = _cursor.getInt(_cursorIndexOfRepeatCount);
        _item.setRepeatCount(_tmpRepeatCount);
        final long _tmpRepeatTime;
        _tmpRepeatTime = _cursor.getLong(_cursorIndexOfRepeatTime);
        _item.setRepeatTime(_tmpRepeatTime);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfContents)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfContents);
        }
        // The conversions here match the other push reads, so a row comes back the same whichever
        // query found it.
        _item.setContents(ListConverter.revertData(_tmp));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfExtension)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfExtension);
        }
        _item.setExtension(MapConverter.revertData(_tmp_1));
        final int _tmpDisturbType;
        _tmpDisturbType = _cursor.getInt(_cursorIndexOfDisturbType);
        _item.setDisturbType(_tmpDisturbType);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cleanup runs even if the loop throws partway through, discarding the partially built list.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every content row with all 31 fields in no set order; an empty table yields an empty
  // list.
  @Override
  public List<NotificationContentEntity> queryAllContents() {
    final String _sql = "SELECT * FROM push_content";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // All 31 column indexes are resolved up front; adding a column to the INSERT without reading
      // it here would store it but never load it.
      final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "contentId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfLargeIconRes = CursorUtil.getColumnIndexOrThrow(_cursor, "largeIconRes");
      final int _cursorIndexOfLargeIconResName = CursorUtil.getColumnIndexOrThrow(_cursor, "largeIconResName");
      final int _cursorIndexOfLargeIconFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "largeIconFilePath");
      final int _cursorIndexOfContentImageRes = CursorUtil.getColumnIndexOrThrow(_cursor, "contentImageRes");
      final int _cursorIndexOfContentImageResName = CursorUtil.getColumnIndexOrThrow(_cursor, "contentImageResName");
      final int _cursorIndexOfContentImageFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "contentImageFilePath");
      final int _cursorIndexOfSound = CursorUtil.getColumnIndexOrThrow(_cursor, "sound");
      final int _cursorIndexOfVibration = CursorUtil.getColumnIndexOrThrow(_cursor, "vibration");
      final int _cursorIndexOfBgColor = CursorUtil.getColumnIndexOrThrow(_cursor, "bgColor");
      final int _cursorIndexOfBtnBgColor = CursorUtil.getColumnIndexOrThrow(_cursor, "btnBgColor");
      final int _cursorIndexOfBtnContent = CursorUtil.getColumnIndexOrThrow(_cursor, "btnContent");
      final int _cursorIndexOfBgImageRes = CursorUtil.getColumnIndexOrThrow(_cursor, "bgImageRes");
      final int _cursorIndexOfBgImageResName = CursorUtil.getColumnIndexOrThrow(_cursor, "bgImageResName");
      final int _cursorIndexOfBgImageFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "bgImageFilePath");
      final int _cursorIndexOfLargeTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "largeTitle");
      final int _cursorIndexOfLargeContent = CursorUtil.getColumnIndexOrThrow(_cursor, "largeContent");
      final int _cursorIndexOfLeftBtnText = CursorUtil.getColumnIndexOrThrow(_cursor, "leftBtnText");
      final int _cursorIndexOfRightBtnText = CursorUtil.getColumnIndexOrThrow(_cursor, "rightBtnText");
      final int _cursorIndexOfStyleTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "styleTemplate");
      final int _cursorIndexOfSmallContentColor = CursorUtil.getColumnIndexOrThrow(_cursor, "smallContentColor");
      final int _cursorIndexOfLargeTitleColor = CursorUtil.getColumnIndexOrThrow(_cursor, "largeTitleColor");
      final int _cursorIndexOfLargeContentColor = CursorUtil.getColumnIndexOrThrow(_cursor, "largeContentColor");
      final int _cursorIndexOfLargeBtnTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "largeBtnTextColor");
      final int _cursorIndexOfTitleNight = CursorUtil.getColumnIndexOrThrow(_cursor, "titleNight");
      final int _cursorIndexOfContentNight = CursorUtil.getColumnIndexOrThrow(_cursor, "contentNight");
      final int _cursorIndexOfLargeIconNightRes = CursorUtil.getColumnIndexOrThrow(_cursor, "largeIconNightRes");
      final int _cursorIndexOfLargeIconNightResName = CursorUtil.getColumnIndexOrThrow(_cursor, "largeIconNightResName");
      final int _cursorIndexOfLargeIconNightFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "largeIconNightFilePath");
      // Presized to the row count, so one allocation covers all rows.
      final List<NotificationContentEntity> _result = new ArrayList<NotificationContentEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final NotificationContentEntity _item;
        _item = new NotificationContentEntity();
        final String _tmpContentId;
        // contentId may be NULL in the table, since insert binds NULL for a null id, and such a
        // row comes back with a null contentId.
        if (_cursor.isNull(_cursorIndexOfContentId)) {
          _tmpContentId = null;
        } else {
          _tmpContentId = _cursor.getString(_cursorIndexOfContentId);
        }
        _item.setContentId(_tmpContentId);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.setTitle(_tmpTitle);
        final String _tmpContent;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _tmpContent = null;
        } else {
          _tmpContent = _cursor.getString(_cursorIndexOfContent);
        }
        _item.setContent(_tmpContent);
        final int _tmpLargeIconRes;
        // Int columns are read with getInt and no null check, matching how they were always bound
        // as numbers on insert.
        _tmpLargeIconRes = _cursor.getInt(_cursorIndexOfLargeIconRes);
        _item.setLargeIconRes(_tmpLargeIconRes);
        final String _tmpLargeIconResName;
        if (_cursor.isNull(_cursorIndexOfLargeIconResName)) {
          _tmpLargeIconResName = null;
        } else {
          _tmpLargeIconResName = _cursor.getString(_cursorIndexOfLargeIconResName);
        }
        _item.setLargeIconResName(_tmpLargeIconResName);
        final String _tmpLargeIconFilePath;
        if (_cursor.isNull(_cursorIndexOfLargeIconFilePath)) {
          _tmpLargeIconFilePath = null;
        } else {
          _tmpLargeIconFilePath = _cursor.getString(_cursorIndexOfLargeIconFilePath);
        }
        _item.setLargeIconFilePath(_tmpLargeIconFilePath);
        final int _tmpContentImageRes;
        _tmpContentImageRes = _cursor.getInt(_cursorIndexOfContentImageRes);
        _item.setContentImageRes(_tmpContentImageRes);
        final String _tmpContentImageResName;
        if (_cursor.isNull(_cursorIndexOfContentImageResName)) {
          _tmpContentImageResName = null;
        } else {
          _tmpContentImageResName = _cursor.getString(_cursorIndexOfContentImageResName);
        }
        _item.setContentImageResName(_tmpContentImageResName);
        final String _tmpContentImageFilePath;
        if (_cursor.isNull(_cursorIndexOfContentImageFilePath)) {
          _tmpContentImageFilePath = null;
        } else {
          _tmpContentImageFilePath = _cursor.getString(_cursorIndexOfContentImageFilePath);
        }
        _item.setContentImageFilePath(_tmpContentImageFilePath);
        final String _tmpSound;
        if (_cursor.isNull(_cursorIndexOfSound)) {
          _tmpSound = null;
        } else {
          _tmpSound = _cursor.getString(_cursorIndexOfSound);
        }
        _item.setSound(_tmpSound);
        final int _tmpVibration;
        // vibration round-trips as the same int that was bound, with no conversion either way.
        _tmpVibration = _cursor.getInt(_cursorIndexOfVibration);
        _item.setVibration(_tmpVibration);
        final String _tmpBgColor;
        if (_cursor.isNull(_cursorIndexOfBgColor)) {
          _tmpBgColor = null;
        } else {
          _tmpBgColor = _cursor.getString(_cursorIndexOfBgColor);
        }
        _item.setBgColor(_tmpBgColor);
        final String _tmpBtnBgColor;
        if (_cursor.isNull(_cursorIndexOfBtnBgColor)) {
          _tmpBtnBgColor = null;
        } else {
          _tmpBtnBgColor = _cursor.getString(_cursorIndexOfBtnBgColor);
        }
        _item.setBtnBgColor(_tmpBtnBgColor);
        final String _tmpBtnContent;
        if (_cursor.isNull(_cursorIndexOfBtnContent)) {
          _tmpBtnContent = null;
        } else {
          _tmpBtnContent = _cursor.getString(_cursorIndexOfBtnContent);
        }
        _item.setBtnContent(_tmpBtnContent);
        final int _tmpBgImageRes;
        _tmpBgImageRes = _cursor.getInt(_cursorIndexOfBgImageRes);
        _item.setBgImageRes(_tmpBgImageRes);
        final String _tmpBgImageResName;
        if (_cursor.isNull(_cursorIndexOfBgImageResName)) {
          _tmpBgImageResName = null;
        } else {
          _tmpBgImageResName = _cursor.getString(_cursorIndexOfBgImageResName);
        }
        _item.setBgImageResName(_tmpBgImageResName);
        final String _tmpBgImageFilePath;
        if (_cursor.isNull(_cursorIndexOfBgImageFilePath)) {
          _tmpBgImageFilePath = null;
        } else {
          _tmpBgImageFilePath = _cursor.getString(_cursorIndexOfBgImageFilePath);
        }
        _item.setBgImageFilePath(_tmpBgImageFilePath);
        final String _tmpLargeTitle;
        if (_cursor.isNull(_cursorIndexOfLargeTitle)) {
          _tmpLargeTitle = null;
        } else {
          _tmpLargeTitle = _cursor.getString(_cursorIndexOfLargeTitle);
        }
        _item.setLargeTitle(_tmpLargeTitle);
        final String _tmpLargeContent;
        if (_cursor.isNull(_cursorIndexOfLargeContent)) {
          _tmpLargeContent = null;
        } else {
          _tmpLargeContent = _cursor.getString(_cursorIndexOfLargeContent);
        }
        _item.setLargeContent(_tmpLargeContent);
        final String _tmpLeftBtnText;
        if (_cursor.isNull(_cursorIndexOfLeftBtnText)) {
          _tmpLeftBtnText = null;
        } else {
          _tmpLeftBtnText = _cursor.getString(_cursorIndexOfLeftBtnText);
        }
        _item.setLeftBtnText(_tmpLeftBtnText);
        final String _tmpRightBtnText;
        if (_cursor.isNull(_cursorIndexOfRightBtnText)) {
          _tmpRightBtnText = null;
        } else {
          _tmpRightBtnText = _cursor.getString(_cursorIndexOfRightBtnText);
        }
        _item.setRightBtnText(_tmpRightBtnText);
        final int _tmpStyleTemplate;
        // styleTemplate is read back as an int exactly as stored; no range is checked here.
        _tmpStyleTemplate = _cursor.getInt(_cursorIndexOfStyleTemplate);
        _item.setStyleTemplate(_tmpStyleTemplate);
        final String _tmpSmallContentColor;
        if (_cursor.isNull(_cursorIndexOfSmallContentColor)) {
          _tmpSmallContentColor = null;
        } else {
          _tmpSmallContentColor = _cursor.getString(_cursorIndexOfSmallContentColor);
        }
        _item.setSmallContentColor(_tmpSmallContentColor);
        final String _tmpLargeTitleColor;
        if (_cursor.isNull(_cursorIndexOfLargeTitleColor)) {
          _tmpLargeTitleColor = null;
        } else {
          _tmpLargeTitleColor = _cursor.getString(_cursorIndexOfLargeTitleColor);
        }
        _item.setLargeTitleColor(_tmpLargeTitleColor);
        final String _tmpLargeContentColor;
        if (_cursor.isNull(_cursorIndexOfLargeContentColor)) {
          _tmpLargeContentColor = null;
        } else {
          _tmpLargeContentColor = _cursor.getString(_cursorIndexOfLargeContentColor);
        }
        _item.setLargeContentColor(_tmpLargeContentColor);
        final String _tmpLargeBtnTextColor;
        if (_cursor.isNull(_cursorIndexOfLargeBtnTextColor)) {
          _tmpLargeBtnTextColor = null;
        } else {
          _tmpLargeBtnTextColor = _cursor.getString(_cursorIndexOfLargeBtnTextColor);
        }
        _item.setLargeBtnTextColor(_tmpLargeBtnTextColor);
        final String _tmpTitleNight;
        if (_cursor.isNull(_cursorIndexOfTitleNight)) {
          _tmpTitleNight = null;
        } else {
          _tmpTitleNight = _cursor.getString(_cursorIndexOfTitleNight);
        }
        _item.setTitleNight(_tmpTitleNight);
        final String _tmpContentNight;
        if (_cursor.isNull(_cursorIndexOfContentNight)) {
          _tmpContentNight = null;
        } else {
          _tmpContentNight = _cursor.getString(_cursorIndexOfContentNight);
        }
        _item.setContentNight(_tmpContentNight);
        // The night icon resource id round-trips as an int, while its name and path below are
        // nullable strings.
        final int _tmpLargeIconNightRes;
        _tmpLargeIconNightRes = _cursor.getInt(_cursorIndexOfLargeIconNightRes);
        _item.setLargeIconNightRes(_tmpLargeIconNightRes);
        final String _tmpLargeIconNightResName;
        if (_cursor.isNull(_cursorIndexOfLargeIconNightResName)) {
          _tmpLargeIconNightResName = null;
        } else {
          _tmpLargeIconNightResName = _cursor.getString(_cursorIndexOfLargeIconNightResName);
        }
        _item.setLargeIconNightResName(_tmpLargeIconNightResName);
        final String _tmpLargeIconNightFilePath;
        if (_cursor.isNull(_cursorIndexOfLargeIconNightFilePath)) {
          _tmpLargeIconNightFilePath = null;
        } else {
          _tmpLargeIconNightFilePath = _cursor.getString(_cursorIndexOfLargeIconNightFilePath);
        }
        _item.setLargeIconNightFilePath(_tmpLargeIconNightFilePath);
        // Each row gets its own NotificationContentEntity before being appended, in cursor order.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor and pooled query are always released, also when a column lookup throws before any
      // row is read.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the first content row whose contentId equals the argument, or null when none matches
  // or when the argument is null; it maps the same 31 columns as queryAllContents.
  @Override
  public NotificationContentEntity queryContent(final String contentId) {
    final String _sql = "SELECT * FROM push_content WHERE contentId = ?";
    // One argument slot is reserved for the contentId placeholder in the SQL above.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (contentId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, contentId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "contentId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfLargeIconRes = CursorUtil.getColumnIndexOrThrow(_cursor, "largeIconRes");
      final int _cursorIndexOfLargeIconResName = CursorUtil.getColumnIndexOrThrow(_cursor, "largeIconResName");
      final int _cursorIndexOfLargeIconFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "largeIconFilePath");
      final int _cursorIndexOfContentImageRes = CursorUtil.getColumnIndexOrThrow(_cursor, "contentImageRes");
      final int _cursorIndexOfContentImageResName = CursorUtil.getColumnIndexOrThrow(_cursor, "contentImageResName");
      final int _cursorIndexOfContentImageFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "contentImageFilePath");
      final int _cursorIndexOfSound = CursorUtil.getColumnIndexOrThrow(_cursor, "sound");
      final int _cursorIndexOfVibration = CursorUtil.getColumnIndexOrThrow(_cursor, "vibration");
      final int _cursorIndexOfBgColor = CursorUtil.getColumnIndexOrThrow(_cursor, "bgColor");
      final int _cursorIndexOfBtnBgColor = CursorUtil.getColumnIndexOrThrow(_cursor, "btnBgColor");
      final int _cursorIndexOfBtnContent = CursorUtil.getColumnIndexOrThrow(_cursor, "btnContent");
      final int _cursorIndexOfBgImageRes = CursorUtil.getColumnIndexOrThrow(_cursor, "bgImageRes");
      final int _cursorIndexOfBgImageResName = CursorUtil.getColumnIndexOrThrow(_cursor, "bgImageResName");
      final int _cursorIndexOfBgImageFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "bgImageFilePath");
      final int _cursorIndexOfLargeTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "largeTitle");
      final int _cursorIndexOfLargeContent = CursorUtil.getColumnIndexOrThrow(_cursor, "largeContent");
      final int _cursorIndexOfLeftBtnText = CursorUtil.getColumnIndexOrThrow(_cursor, "leftBtnText");
      final int _cursorIndexOfRightBtnText = CursorUtil.getColumnIndexOrThrow(_cursor, "rightBtnText");
      final int _cursorIndexOfStyleTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "styleTemplate");
      final int _cursorIndexOfSmallContentColor = CursorUtil.getColumnIndexOrThrow(_cursor, "smallContentColor");
      final int _cursorIndexOfLargeTitleColor = CursorUtil.getColumnIndexOrThrow(_cursor, "largeTitleColor");
      final int _cursorIndexOfLargeContentColor = CursorUtil.getColumnIndexOrThrow(_cursor, "largeContentColor");
      final int _cursorIndexOfLargeBtnTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "largeBtnTextColor");
      final int _cursorIndexOfTitleNight = CursorUtil.getColumnIndexOrThrow(_cursor, "titleNight");
      final int _cursorIndexOfContentNight = CursorUtil.getColumnIndexOrThrow(_cursor, "contentNight");
      final int _cursorIndexOfLargeIconNightRes = CursorUtil.getColumnIndexOrThrow(_cursor, "largeIconNightRes");
      final int _cursorIndexOfLargeIconNightResName = CursorUtil.getColumnIndexOrThrow(_cursor, "largeIconNightResName");
      final int _cursorIndexOfLargeIconNightFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "largeIconNightFilePath");
      final NotificationContentEntity _result;
      // Only the first matching row is mapped; an empty cursor falls through to the null result.
      if (_cursor.moveToFirst()) {
        _result = new NotificationContentEntity();
        final String _tmpContentId;
        if (_cursor.isNull(_cursorIndexOfContentId)) {
          _tmpContentId = null;
        } else {
          _tmpContentId = _cursor.getString(_cursorIndexOfContentId);
        }
        _result.setContentId(_tmpContentId);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _result.setTitle(_tmpTitle);
        final String _tmpContent;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _tmpContent = null;
        } else {
          _tmpContent = _cursor.getString(_cursorIndexOfContent);
        }
        _result.setContent(_tmpContent);
        final int _tmpLargeIconRes;
        _tmpLargeIconRes = _cursor.getInt(_cursorIndexOfLargeIconRes);
        _result.setLargeIconRes(_tmpLargeIconRes);
        final String _tmpLargeIconResName;
        if (_cursor.isNull(_cursorIndexOfLargeIconResName)) {
          _tmpLargeIconResName = null;
        } else {
          _tmpLargeIconResName = _cursor.getString(_cursorIndexOfLargeIconResName);
        }
        _result.setLargeIconResName(_tmpLargeIconResName);
        final String _tmpLargeIconFilePath;
        if (_cursor.isNull(_cursorIndexOfLargeIconFilePath)) {
          _tmpLargeIconFilePath = null;
        } else {
          _tmpLargeIconFilePath = _cursor.getString(_cursorIndexOfLargeIconFilePath);
        }
        _result.setLargeIconFilePath(_tmpLargeIconFilePath);
        final int _tmpContentImageRes;
        _tmpContentImageRes = _cursor.getInt(_cursorIndexOfContentImageRes);
        _result.setContentImageRes(_tmpContentImageRes);
        final String _tmpContentImageResName;
        if (_cursor.isNull(_cursorIndexOfContentImageResName)) {
          _tmpContentImageResName = null;
        } else {
          _tmpContentImageResName = _cursor.getString(_cursorIndexOfContentImageResName);
        }
        _result.setContentImageResName(_tmpContentImageResName);
        final String _tmpContentImageFilePath;
        if (_cursor.isNull(_cursorIndexOfContentImageFilePath)) {
          _tmpContentImageFilePath = null;
        } else {
          _tmpContentImageFilePath = _cursor.getString(_cursorIndexOfContentImageFilePath);
        }
        _result.setContentImageFilePath(_tmpContentImageFilePath);
        final String _tmpSound;
        if (_cursor.isNull(_cursorIndexOfSound)) {
          _tmpSound = null;
        } else {
          _tmpSound = _cursor.getString(_cursorIndexOfSound);
        }
        // sound text is restored as stored, so an empty string and a missing value stay distinct.
        _result.setSound(_tmpSound);
        final int _tmpVibration;
        _tmpVibration = _cursor.getInt(_cursorIndexOfVibration);
        _result.setVibration(_tmpVibration);
        final String _tmpBgColor;
        if (_cursor.isNull(_cursorIndexOfBgColor)) {
          _tmpBgColor = null;
        } else {
          _tmpBgColor = _cursor.getString(_cursorIndexOfBgColor);
        }
        _result.setBgColor(_tmpBgColor);
        final String _tmpBtnBgColor;
        if (_cursor.isNull(_cursorIndexOfBtnBgColor)) {
          _tmpBtnBgColor = null;
        } else {
          _tmpBtnBgColor = _cursor.getString(_cursorIndexOfBtnBgColor);
        }
        _result.setBtnBgColor(_tmpBtnBgColor);
        final String _tmpBtnContent;
        if (_cursor.isNull(_cursorIndexOfBtnContent)) {
          _tmpBtnContent = null;
        } else {
          _tmpBtnContent = _cursor.getString(_cursorIndexOfBtnContent);
        }
        _result.setBtnContent(_tmpBtnContent);
        final int _tmpBgImageRes;
        _tmpBgImageRes = _cursor.getInt(_cursorIndexOfBgImageRes);
        _result.setBgImageRes(_tmpBgImageRes);
        final String _tmpBgImageResName;
        if (_cursor.isNull(_cursorIndexOfBgImageResName)) {
          _tmpBgImageResName = null;
        } else {
          _tmpBgImageResName = _cursor.getString(_cursorIndexOfBgImageResName);
        }
        _result.setBgImageResName(_tmpBgImageResName);
        final String _tmpBgImageFilePath;
        if (_cursor.isNull(_cursorIndexOfBgImageFilePath)) {
          _tmpBgImageFilePath = null;
        } else {
          _tmpBgImageFilePath = _cursor.getString(_cursorIndexOfBgImageFilePath);
        }
        _result.setBgImageFilePath(_tmpBgImageFilePath);
        final String _tmpLargeTitle;
        if (_cursor.isNull(_cursorIndexOfLargeTitle)) {
          _tmpLargeTitle = null;
        } else {
          _tmpLargeTitle = _cursor.getString(_cursorIndexOfLargeTitle);
        }
        _result.setLargeTitle(_tmpLargeTitle);
        final String _tmpLargeContent;
        if (_cursor.isNull(_cursorIndexOfLargeContent)) {
          _tmpLargeContent = null;
        } else {
          _tmpLargeContent = _cursor.getString(_cursorIndexOfLargeContent);
        }
        _result.setLargeContent(_tmpLargeContent);
        final String _tmpLeftBtnText;
        if (_cursor.isNull(_cursorIndexOfLeftBtnText)) {
          _tmpLeftBtnText = null;
        } else {
          _tmpLeftBtnText = _cursor.getString(_cursorIndexOfLeftBtnText);
        }
        _result.setLeftBtnText(_tmpLeftBtnText);
        final String _tmpRightBtnText;
        if (_cursor.isNull(_cursorIndexOfRightBtnText)) {
          _tmpRightBtnText = null;
        } else {
          _tmpRightBtnText = _cursor.getString(_cursorIndexOfRightBtnText);
        }
        _result.setRightBtnText(_tmpRightBtnText);
        final int _tmpStyleTemplate;
        _tmpStyleTemplate = _cursor.getInt(_cursorIndexOfStyleTemplate);
        _result.setStyleTemplate(_tmpStyleTemplate);
        final String _tmpSmallContentColor;
        if (_cursor.isNull(_cursorIndexOfSmallContentColor)) {
          _tmpSmallContentColor = null;
        } else {
          _tmpSmallContentColor = _cursor.getString(_cursorIndexOfSmallContentColor);
        }
        _result.setSmallContentColor(_tmpSmallContentColor);
        final String _tmpLargeTitleColor;
        if (_cursor.isNull(_cursorIndexOfLargeTitleColor)) {
          _tmpLargeTitleColor = null;
        } else {
          _tmpLargeTitleColor = _cursor.getString(_cursorIndexOfLargeTitleColor);
        }
        _result.setLargeTitleColor(_tmpLargeTitleColor);
        final String _tmpLargeContentColor;
        if (_cursor.isNull(_cursorIndexOfLargeContentColor)) {
          _tmpLargeContentColor = null;
        } else {
          _tmpLargeContentColor = _cursor.getString(_cursorIndexOfLargeContentColor);
        }
        _result.setLargeContentColor(_tmpLargeContentColor);
        final String _tmpLargeBtnTextColor;
        if (_cursor.isNull(_cursorIndexOfLargeBtnTextColor)) {
          _tmpLargeBtnTextColor = null;
        } else {
          _tmpLargeBtnTextColor = _cursor.getString(_cursorIndexOfLargeBtnTextColor);
        }
        _result.setLargeBtnTextColor(_tmpLargeBtnTextColor);
        final String _tmpTitleNight;
        if (_cursor.isNull(_cursorIndexOfTitleNight)) {
          _tmpTitleNight = null;
        } else {
          _tmpTitleNight = _cursor.getString(_cursorIndexOfTitleNight);
        }
        _result.setTitleNight(_tmpTitleNight);
        final String _tmpContentNight;
        if (_cursor.isNull(_cursorIndexOfContentNight)) {
          _tmpContentNight = null;
        } else {
          _tmpContentNight = _cursor.getString(_cursorIndexOfContentNight);
        }
        _result.setContentNight(_tmpContentNight);
        final int _tmpLargeIconNightRes;
        _tmpLargeIconNightRes = _cursor.getInt(_cursorIndexOfLargeIconNightRes);
        _result.setLargeIconNightRes(_tmpLargeIconNightRes);
        final String _tmpLargeIconNightResName;
        if (_cursor.isNull(_cursorIndexOfLargeIconNightResName)) {
          _tmpLargeIconNightResName = null;
        } else {
          _tmpLargeIconNightResName = _cursor.getString(_cursorIndexOfLargeIconNightResName);
        }
        _result.setLargeIconNightResName(_tmpLargeIconNightResName);
        final String _tmpLargeIconNightFilePath;
        if (_cursor.isNull(_cursorIndexOfLargeIconNightFilePath)) {
          _tmpLargeIconNightFilePath = null;
        } else {
          _tmpLargeIconNightFilePath = _cursor.getString(_cursorIndexOfLargeIconNightFilePath);
        }
        // Last of the 31 fields; every column written by the insert adapter is restored here, so a
        // saved and reloaded entity carries the same field values.
        _result.setLargeIconNightFilePath(_tmpLargeIconNightFilePath);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Release happens in the finally block so the pooled query object is returned even when
      // mapping fails.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list, meaning no converter instances must be supplied to this class;
  // ListConverter and MapConverter are called through static methods, so no instance is needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
