/*
 * Reads and writes common_code rows, each holding an id, type, code, description and modTime,
 * through a RoomDatabase. The insertion adapter from the constructor maps each CommonCode to five
 * bound values for insertAll, while deleteByTypes builds its IN list at call time. getByType,
 * getByTypeAll, getByTypeList and getByTypeItems send the same SQL with the same single argument
 * and map rows identically, so they return equal lists for a given type. getLastModTime returns
 * the largest stored modTime.
 */
package com.valvorix.engage.quickmobil.roomdatabase.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.valvorix.engage.quickmobil.roomdatabase.entity.CommonCode;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes follow beginTransaction(), work, setTransactionSuccessful(), then endTransaction() in finally. Reads close the cursor and then call
 * _statement.release() in finally, even if mapping a row throws.
 */
public class CommonCodeDaoImpl implements CommonCodeDao {
  /**
   * Shared by every query and transaction in this class.
   */
  private final RoomDatabase database;

  /**
   * Built once in the constructor and reused by every insertAll call; it holds the SQL and the
   * per-field binding.
   */
  private final EntityInsertionAdapter<CommonCode> insertionAdapter;

  /**
   * Only stores the database and builds the adapter; no query is executed here.
   */
  public CommonCodeDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<CommonCode>(database) {
      @Override
      public String createQuery() {
        // With OR ABORT, a constraint conflict, such as a repeated _id, throws out of insertAll
        // before setTransactionSuccessful() runs. endTransaction() still runs.
        return "INSERT OR ABORT INTO `common_code`(`_id`,`type`,`code`,`desc`,`modTime`) VALUES (?,?,?,?,?)";
      }

      // Binding positions 1 to 5 match the column list in createQuery: _id, type, code, desc,
      // modTime. Nullable fields go in as NULL, while modTime is bound as a long with no null
      // check.
      @Override
      public void bind(SupportSQLiteStatement stmt, CommonCode value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getType());
        }
        if (value.getCode() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCode());
        }
        if (value.getDesc() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDesc());
        }
        stmt.bindLong(5, value.getModTime());
      }
    };
  }

  /**
   * All rows go in under one transaction, so the batch is all or nothing. For example, given three
   * codes where the third repeats the first one's _id, the abort also rolls back the first two.
   */
  @Override
  public void insertAll(List<CommonCode> commonCodes) {
    database.beginTransaction();
    try {
      insertionAdapter.insert(commonCodes);
      // This is reached only if every row was inserted; without this call, endTransaction would
      // roll the batch back.
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public long getLastModTime() {
    // For example, rows with modTime 10, 40 and 25 give 40. MAX returns a single row even on an
    // empty table, where its value is NULL.
    final String _sql = "SELECT MAX(modTime) FROM common_code";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = database.query(_statement);
    try {
      final long _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CommonCode> getByType(String type) {
    // A null type is bound as NULL, and type=NULL is never true in SQL. The result is then an
    // empty list, not the rows whose type is NULL.
    final String _sql = "SELECT * FROM common_code WHERE type=?";
    // acquire takes a query object from Room's pool sized for one argument. The release() call
    // below returns it, so the object must not be used after this method returns.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
      final int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
      final int _cursorIndexOfModTime = _cursor.getColumnIndexOrThrow("modTime");
      // The capacity comes from getCount, so the list does not regrow while rows are added.
      final List<CommonCode> _result = new ArrayList<CommonCode>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CommonCode _item;
        _item = new CommonCode();
        final Integer _tmpId;
        // isNull keeps a NULL _id as a null Integer; getInt alone would give an int and lose the
        // NULL.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item.setType(_tmpType);
        final String _tmpCode;
        _tmpCode = _cursor.getString(_cursorIndexOfCode);
        _item.setCode(_tmpCode);
        final String _tmpDesc;
        _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
        _item.setDesc(_tmpDesc);
        final long _tmpModTime;
        // modTime is read with getLong and no null check, so a NULL modTime becomes whatever this
        // cursor's getLong yields for NULL.
        _tmpModTime = _cursor.getLong(_cursorIndexOfModTime);
        _item.setModTime(_tmpModTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Uses the same SQL, binding and row mapping as getByType, and no rows are filtered or added
   * afterwards.
   */
  @Override
  public List<CommonCode> getByTypeAll(String type) {
    final String _sql = "SELECT * FROM common_code WHERE type=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
      final int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
      final int _cursorIndexOfModTime = _cursor.getColumnIndexOrThrow("modTime");
      final List<CommonCode> _result = new ArrayList<CommonCode>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CommonCode _item;
        _item = new CommonCode();
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item.setType(_tmpType);
        final String _tmpCode;
        _tmpCode = _cursor.getString(_cursorIndexOfCode);
        _item.setCode(_tmpCode);
        final String _tmpDesc;
        _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
        _item.setDesc(_tmpDesc);
        final long _tmpModTime;
        _tmpModTime = _cursor.getLong(_cursorIndexOfModTime);
        _item.setModTime(_tmpModTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs the same query as the other lookups. Without ORDER BY the row order is left to SQLite, so
   * callers that need a fixed order must sort.
   */
  @Override
  public List<CommonCode> getByTypeList(String type) {
    final String _sql = "SELECT * FROM common_code WHERE type=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
      final int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
      final int _cursorIndexOfModTime = _cursor.getColumnIndexOrThrow("modTime");
      final List<CommonCode> _result = new ArrayList<CommonCode>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CommonCode _item;
        _item = new CommonCode();
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item.setType(_tmpType);
        final String _tmpCode;
        _tmpCode = _cursor.getString(_cursorIndexOfCode);
        _item.setCode(_tmpCode);
        final String _tmpDesc;
        _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
        _item.setDesc(_tmpDesc);
        final long _tmpModTime;
        _tmpModTime = _cursor.getLong(_cursorIndexOfModTime);
        _item.setModTime(_tmpModTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs the same query again. Each call returns a new list of new CommonCode objects, so a caller
   * may change them without affecting other results.
   */
  @Override
  public List<CommonCode> getByTypeItems(String type) {
    final String _sql = "SELECT * FROM common_code WHERE type=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
      final int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
      final int _cursorIndexOfModTime = _cursor.getColumnIndexOrThrow("modTime");
      final List<CommonCode> _result = new ArrayList<CommonCode>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CommonCode _item;
        _item = new CommonCode();
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item.setType(_tmpType);
        final String _tmpCode;
        _tmpCode = _cursor.getString(_cursorIndexOfCode);
        _item.setCode(_tmpCode);
        final String _tmpDesc;
        _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
        _item.setDesc(_tmpDesc);
        final long _tmpModTime;
        _tmpModTime = _cursor.getLong(_cursorIndexOfModTime);
        _item.setModTime(_tmpModTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteByTypes(List<String> types) {
    // Builds the SQL for the list's size, so types ["X","Y"] give "DELETE FROM common_code WHERE
    // type IN (?,?)". Each call compiles a fresh statement because the placeholder count changes
    // with the input.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM common_code WHERE type IN (");
    final int _inputSize = types.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
    // Positions start at 1 and follow list order; a null entry is bound as NULL and so matches no
    // row.
    int _argIndex = 1;
    for (String _item : types) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Compiling and binding happen above, outside beginTransaction() and endTransaction(); only execution sits between them.
    database.beginTransaction();
    try {
      // The count of deleted rows returned here is not used, and a delete that matches nothing
      // still commits.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      // Runs even when execution throws; if setTransactionSuccessful was not reached, it rolls the
      // delete back.
      database.endTransaction();
    }
  }
}
