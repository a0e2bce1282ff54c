/*
 * Stores and reads bank_branch rows through a RoomDatabase. The insertion adapter, built once in
 * the constructor, turns each BankBranch into the four bound values of an INSERT. insertAll and
 * deleteByBranchIds wrap their statement in a transaction. The three reads bind nothing, map the
 * cursor into new lists and hand their pooled query back in finally. getLastModTime gives the
 * largest modTime stored.
 */
package com.valvorix.engage.quickmobil.roomdatabase.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.valvorix.engage.quickmobil.roomdatabase.entity.BankBranch;

import java.util.ArrayList;
import java.util.List;

/**
 * Each write runs between database.beginTransaction() and database.endTransaction(). database.setTransactionSuccessful() is called only after the
 * write returns without throwing.
 */
public class BankBranchDaoImpl implements BankBranchDao {
  /**
   * Every query and transaction of this class goes through this one database.
   */
  private final RoomDatabase database;

  /**
   * Holds the insert SQL and the field-to-position mapping; it is created once and reused by every
   * insertAll call.
   */
  private final EntityInsertionAdapter<BankBranch> insertionAdapter;

  public BankBranchDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<BankBranch>(database) {
      @Override
      public String createQuery() {
        // With OR ABORT, a row that breaks a constraint, such as a repeated _id, throws out of
        // insertAll before setTransactionSuccessful() is reached. endTransaction() still runs.
        return "INSERT OR ABORT INTO `bank_branch`(`_id`,`branchId`,`branchLocation`,`modTime`) VALUES (?,?,?,?)";
      }

      // Positions 1 to 4 follow the column order in createQuery, and changing one without the
      // other writes values into the wrong columns. A null id, branchId or location is stored as
      // NULL.
      @Override
      public void bind(SupportSQLiteStatement stmt, BankBranch value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getBranchId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getBranchId());
        }
        if (value.getBranchLocation() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBranchLocation());
        }
        stmt.bindLong(4, value.getModTime());
      }
    };
  }

  @Override
  public void insertAll(List<BankBranch> bankBranches) {
    // The whole list shares one transaction, so a failure on any row rolls back the rows inserted
    // before it. For example, three branches where the third repeats the first _id leave the table
    // as it was. An empty list commits an empty transaction.
    database.beginTransaction();
    try {
      insertionAdapter.insert(bankBranches);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public long getLastModTime() {
    // MAX over the table yields exactly one row, so moveToFirst succeeds. For example, modTime
    // values 100 and 250 give 250. On an empty table that row holds NULL, and what getLong returns
    // for it depends on the cursor.
    final String _sql = "SELECT MAX(modTime) FROM bank_branch";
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
  public List<String> getBranchLocations() {
    // There is no ORDER BY, so the order is left to SQLite; duplicates and NULL locations are
    // kept, one entry per row.
    final String _sql = "SELECT branchLocation FROM bank_branch";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = database.query(_statement);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<BankBranch> getAll() {
    final String _sql = "SELECT * FROM bank_branch";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = database.query(_statement);
    try {
      // Columns are found by name once per query, so the column order of SELECT * does not matter;
      // a missing column makes getColumnIndexOrThrow throw.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfBranchId = _cursor.getColumnIndexOrThrow("branchId");
      final int _cursorIndexOfBranchLocation = _cursor.getColumnIndexOrThrow("branchLocation");
      final int _cursorIndexOfModTime = _cursor.getColumnIndexOrThrow("modTime");
      final List<BankBranch> _result = new ArrayList<BankBranch>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BankBranch _item;
        _item = new BankBranch();
        final Integer _tmpId;
        // The null check keeps a NULL _id as a null Integer rather than turning it into a number.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpBranchId;
        _tmpBranchId = _cursor.getString(_cursorIndexOfBranchId);
        _item.setBranchId(_tmpBranchId);
        final String _tmpBranchLocation;
        _tmpBranchLocation = _cursor.getString(_cursorIndexOfBranchLocation);
        _item.setBranchLocation(_tmpBranchLocation);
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
  public void deleteByBranchIds(List<String> branchIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // One placeholder is added per id, so ["X","Y","Z"] gives "IN (?,?,?)", bound 1 to 3 in list
    // order, and an empty list gives "IN ()". A null entry is bound as NULL, and branchId IN
    // (NULL) matches no row.
    _stringBuilder.append("DELETE FROM bank_branch WHERE branchId IN (");
    final int _inputSize = branchIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : branchIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The statement is compiled before beginTransaction(), so a bad SQL string throws before beginTransaction() is called.
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
