/*
 * Stores and reads biller rows in one SQLite table through Room, mapping each row to an
 * InstaPayBillerData whose embedded InstaPayBillerFields occupies sixteen extra columns. The
 * constructor builds an insert adapter and a delete-all statement tied to the given database.
 * Batch inserts and id-list deletes run inside a transaction. The queries go through pooled
 * RoomSQLiteQuery objects whose cursor and statement are closed and released in finally blocks.
 * The category, name and short-name lookups see only rows whose isActive is 'Y', while
 * getLastModTime and deleteByIds act on every row.
 */
package com.valvorix.engage.quickmobil.roomdatabase.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import com.valvorix.engage.quickmobil.roomdatabase.entity.InstaPayBillerData;
import com.valvorix.engage.quickmobil.roomdatabase.entity.InstaPayBillerFields;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance keeps one RoomDatabase for all its calls, and the adapter and shared statement
 * made in the constructor are bound to that same database.
 */
public class InstaPayBillerDaoImpl implements InstaPayBillerDataDao {
  private final RoomDatabase database;

  /**
   * Room compiles the INSERT returned by createQuery and calls bind once per entity to fill its 26
   * placeholders.
   */
  private final EntityInsertionAdapter __insertionAdapterOfInstaPayBillerData;

  /**
   * Deletes every row of the table. A SharedSQLiteStatement lets Room reuse one compiled statement
   * across calls instead of compiling it each time.
   */
  private final SharedSQLiteStatement clearStatement;

  public InstaPayBillerDaoImpl(RoomDatabase database) {
    this.database = database;
    this.__insertionAdapterOfInstaPayBillerData = new EntityInsertionAdapter<InstaPayBillerData>(database) {
      @Override
      public String createQuery() {
        // INSERT OR ABORT makes a constraint conflict stop the statement and throw. nullif(?, 0)
        // writes an id of 0 as NULL and any other id as given, so an object still holding the
        // default id of 0 is not stored with a literal 0. The column list order must match the
        // bind indexes 1 to 26 below, so adding a column means shifting both.
        return "INSERT OR ABORT INTO `InstaPayBillerData`(`insta_pay_biller_id`,`BILR_ID`,`BILR_SHRT_NM`,`BILR_CAT`,`isActive`,`billerType`,`partialPayment`,`modifiedTime`,`bbpsFlag`,`fetchPay`,`insta_pay_field_id`,`LBL_1`,`LBL_2`,`LBL_3`,`LBL_4`,`LBL_5`,`VAL_1`,`VAL_2`,`VAL_3`,`VAL_4`,`VAL_5`,`ERR_MSG_1`,`ERR_MSG_2`,`ERR_MSG_3`,`ERR_MSG_4`,`ERR_MSG_5`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InstaPayBillerData value) {
        // The id and modifiedTime are bound as primitives with no null branch, while every String
        // column binds NULL when its getter returns null.
        stmt.bindLong(1, value.getInsta_pay_biller_id());
        if (value.getBILR_ID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getBILR_ID());
        }
        if (value.getBILR_SHRT_NM() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBILR_SHRT_NM());
        }
        if (value.getBILR_CAT() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getBILR_CAT());
        }
        if (value.getIsActive() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getIsActive());
        }
        if (value.getBillerType() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getBillerType());
        }
        if (value.getPartialPayment() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPartialPayment());
        }
        // This stored value is what getLastModTime later reads back through MAX(modifiedTime).
        stmt.bindLong(8, value.getModifiedTime());
        if (value.getBbpsFlag() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getBbpsFlag());
        }
        if (value.getFetchPay() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getFetchPay());
        }
        // Columns 11 to 26 hold the embedded fields object. A null object writes NULL into all
        // sixteen, and getByShortName turns an all-NULL set back into null.
        final InstaPayBillerFields _tmpBillerField = value.getBillerField();
        if (_tmpBillerField != null) {
          // The field id is bound even when it is 0. A fields object whose strings are all null
          // therefore still leaves column 11 non-NULL and is rebuilt as an object, not as null, by
          // getByShortName.
          stmt.bindLong(11, _tmpBillerField.getFieldId());
          if (_tmpBillerField.getLBL_1() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmpBillerField.getLBL_1());
          }
          if (_tmpBillerField.getLBL_2() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmpBillerField.getLBL_2());
          }
          if (_tmpBillerField.getLBL_3() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmpBillerField.getLBL_3());
          }
          if (_tmpBillerField.getLBL_4() == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _tmpBillerField.getLBL_4());
          }
          if (_tmpBillerField.getLBL_5() == null) {
            stmt.bindNull(16);
          } else {
            stmt.bindString(16, _tmpBillerField.getLBL_5());
          }
          if (_tmpBillerField.getVAL_1() == null) {
            stmt.bindNull(17);
          } else {
            stmt.bindString(17, _tmpBillerField.getVAL_1());
          }
          if (_tmpBillerField.getVAL_2() == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindString(18, _tmpBillerField.getVAL_2());
          }
          if (_tmpBillerField.getVAL_3() == null) {
            stmt.bindNull(19);
          } else {
            stmt.bindString(19, _tmpBillerField.getVAL_3());
          }
          if (_tmpBillerField.getVAL_4() == null) {
            stmt.bindNull(20);
          } else {
            stmt.bindString(20, _tmpBillerField.getVAL_4());
          }
          if (_tmpBillerField.getVAL_5() == null) {
            stmt.bindNull(21);
          } else {
            stmt.bindString(21, _tmpBillerField.getVAL_5());
          }
          if (_tmpBillerField.getERR_MSG_1() == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindString(22, _tmpBillerField.getERR_MSG_1());
          }
          if (_tmpBillerField.getERR_MSG_2() == null) {
            stmt.bindNull(23);
          } else {
            stmt.bindString(23, _tmpBillerField.getERR_MSG_2());
          }
          if (_tmpBillerField.getERR_MSG_3() == null) {
            stmt.bindNull(24);
          } else {
            stmt.bindString(24, _tmpBillerField.getERR_MSG_3());
          }
          if (_tmpBillerField.getERR_MSG_4() == null) {
            stmt.bindNull(25);
          } else {
            stmt.bindString(25, _tmpBillerField.getERR_MSG_4());
          }
          if (_tmpBillerField.getERR_MSG_5() == null) {
            stmt.bindNull(26);
          } else {
            stmt.bindString(26, _tmpBillerField.getERR_MSG_5());
          }
        } else {
          stmt.bindNull(11);
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
          stmt.bindNull(16);
          stmt.bindNull(17);
          stmt.bindNull(18);
          stmt.bindNull(19);
          stmt.bindNull(20);
          stmt.bindNull(21);
          stmt.bindNull(22);
          stmt.bindNull(23);
          stmt.bindNull(24);
          stmt.bindNull(25);
          stmt.bindNull(26);
        }
      }
    };
    this.clearStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // The unquoted, lower-camel table name differs in case from the quoted name in the insert.
        // SQLite matches identifiers case-insensitively, so both statements hit the same table.
        final String _query = "DELETE FROM instaPayBillerData";
        return _query;
      }
    };
  }

  @Override
  public Long[] insertAll(InstaPayBillerData... billerData) {
    // The whole batch shares one transaction. If any row fails, setTransactionSuccessful is
    // skipped and endTransaction rolls back the rows already inserted in this call.
    this.database.beginTransaction();
    try {
      // Returns one row id per argument, in argument order. Calling with no arguments gives an
      // empty array.
      Long[] _result = __insertionAdapterOfInstaPayBillerData.insertAndReturnIdsArrayBox(billerData);
      this.database.setTransactionSuccessful();
      return _result;
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public List<String> getCategories() {
    // DISTINCT folds repeated categories into one entry. A NULL category among active rows appears
    // once as a null item, and ascending order in SQLite puts it first.
    final String _sql = "SELECT DISTINCT BILR_CAT from instaPayBillerData where isActive='Y' ORDER BY BILR_CAT ASC";
    // The query object comes from Room's pool with zero bind arguments. The finally block must
    // release it after closing the cursor so it can be reused.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = database.query(_statement);
    try {
      // getCount sizes the list before iteration, which makes the cursor count all matching rows
      // up front.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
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
  public List<String> getBillerNamesByType(String billerCategory) {
    // Only names of active rows in the given category are returned, sorted ascending. For example,
    // two active rows named B and A and one inactive row named C give [A, B].
    final String _sql = "SELECT BILR_SHRT_NM FROM instaPayBillerData WHERE BILR_CAT=? AND isActive='Y' ORDER BY BILR_SHRT_NM ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null category binds NULL, and "BILR_CAT = NULL" is never true, so the result is an empty list.
    if (billerCategory == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, billerCategory);
    }
    final Cursor _cursor = database.query(_statement);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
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
  public InstaPayBillerData getByShortName(String billerShortName) {
    // SELECT * is read by column name below, so the physical column order does not matter, but a
    // missing column makes getColumnIndexOrThrow throw IllegalArgumentException.
    final String _sql = "SELECT * FROM instaPayBillerData WHERE BILR_SHRT_NM=? AND isActive='Y'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (billerShortName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, billerShortName);
    }
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfInstaPayBillerId = _cursor.getColumnIndexOrThrow("insta_pay_biller_id");
      final int _cursorIndexOfBILRID = _cursor.getColumnIndexOrThrow("BILR_ID");
      final int _cursorIndexOfBILRSHRTNM = _cursor.getColumnIndexOrThrow("BILR_SHRT_NM");
      final int _cursorIndexOfBILRCAT = _cursor.getColumnIndexOrThrow("BILR_CAT");
      final int _cursorIndexOfIsActive = _cursor.getColumnIndexOrThrow("isActive");
      final int _cursorIndexOfBillerType = _cursor.getColumnIndexOrThrow("billerType");
      final int _cursorIndexOfPartialPayment = _cursor.getColumnIndexOrThrow("partialPayment");
      final int _cursorIndexOfModifiedTime = _cursor.getColumnIndexOrThrow("modifiedTime");
      final int _cursorIndexOfBbpsFlag = _cursor.getColumnIndexOrThrow("bbpsFlag");
      final int _cursorIndexOfFetchPay = _cursor.getColumnIndexOrThrow("fetchPay");
      final int _cursorIndexOfFieldId = _cursor.getColumnIndexOrThrow("insta_pay_field_id");
      final int _cursorIndexOfLBL1 = _cursor.getColumnIndexOrThrow("LBL_1");
      final int _cursorIndexOfLBL2 = _cursor.getColumnIndexOrThrow("LBL_2");
      final int _cursorIndexOfLBL3 = _cursor.getColumnIndexOrThrow("LBL_3");
      final int _cursorIndexOfLBL4 = _cursor.getColumnIndexOrThrow("LBL_4");
      final int _cursorIndexOfLBL5 = _cursor.getColumnIndexOrThrow("LBL_5");
      final int _cursorIndexOfVAL1 = _cursor.getColumnIndexOrThrow("VAL_1");
      final int _cursorIndexOfVAL2 = _cursor.getColumnIndexOrThrow("VAL_2");
      final int _cursorIndexOfVAL3 = _cursor.getColumnIndexOrThrow("VAL_3");
      final int _cursorIndexOfVAL4 = _cursor.getColumnIndexOrThrow("VAL_4");
      final int _cursorIndexOfVAL5 = _cursor.getColumnIndexOrThrow("VAL_5");
      final int _cursorIndexOfERRMSG1 = _cursor.getColumnIndexOrThrow("ERR_MSG_1");
      final int _cursorIndexOfERRMSG2 = _cursor.getColumnIndexOrThrow("ERR_MSG_2");
      final int _cursorIndexOfERRMSG3 = _cursor.getColumnIndexOrThrow("ERR_MSG_3");
      final int _cursorIndexOfERRMSG4 = _cursor.getColumnIndexOrThrow("ERR_MSG_4");
      final int _cursorIndexOfERRMSG5 = _cursor.getColumnIndexOrThrow("ERR_MSG_5");
      final InstaPayBillerData _result;
      // Only the first row is mapped. The query has no ORDER BY, so when several active rows share
      // the short name, SQLite's scan order decides which one comes back.
      if(_cursor.moveToFirst()) {
        final InstaPayBillerFields _tmpBillerField;
        // The embedded fields object is only built when at least one of its columns holds a value
        if (! (_cursor.isNull(_cursorIndexOfFieldId) && _cursor.isNull(_cursorIndexOfLBL1) && _cursor.isNull(_cursorIndexOfLBL2) && _cursor.isNull(_cursorIndexOfLBL3) && _cursor.isNull(_cursorIndexOfLBL4) && _cursor.isNull(_cursorIndexOfLBL5) && _cursor.isNull(_cursorIndexOfVAL1) && _cursor.isNull(_cursorIndexOfVAL2) && _cursor.isNull(_cursorIndexOfVAL3) && _cursor.isNull(_cursorIndexOfVAL4) && _cursor.isNull(_cursorIndexOfVAL5) && _cursor.isNull(_cursorIndexOfERRMSG1) && _cursor.isNull(_cursorIndexOfERRMSG2) && _cursor.isNull(_cursorIndexOfERRMSG3) && _cursor.isNull(_cursorIndexOfERRMSG4) && _cursor.isNull(_cursorIndexOfERRMSG5))) {
          // The field id is read with getLong even when only some string column caused the object
          // to be built.
          _tmpBillerField = new InstaPayBillerFields();
          _tmpBillerField.setFieldId(_cursor.getLong(_cursorIndexOfFieldId));
          _tmpBillerField.setLBL_1(_cursor.getString(_cursorIndexOfLBL1));
          _tmpBillerField.setLBL_2(_cursor.getString(_cursorIndexOfLBL2));
          _tmpBillerField.setLBL_3(_cursor.getString(_cursorIndexOfLBL3));
          _tmpBillerField.setLBL_4(_cursor.getString(_cursorIndexOfLBL4));
          _tmpBillerField.setLBL_5(_cursor.getString(_cursorIndexOfLBL5));
          _tmpBillerField.setVAL_1(_cursor.getString(_cursorIndexOfVAL1));
          _tmpBillerField.setVAL_2(_cursor.getString(_cursorIndexOfVAL2));
          _tmpBillerField.setVAL_3(_cursor.getString(_cursorIndexOfVAL3));
          _tmpBillerField.setVAL_4(_cursor.getString(_cursorIndexOfVAL4));
          _tmpBillerField.setVAL_5(_cursor.getString(_cursorIndexOfVAL5));
          _tmpBillerField.setERR_MSG_1(_cursor.getString(_cursorIndexOfERRMSG1));
          _tmpBillerField.setERR_MSG_2(_cursor.getString(_cursorIndexOfERRMSG2));
          _tmpBillerField.setERR_MSG_3(_cursor.getString(_cursorIndexOfERRMSG3));
          _tmpBillerField.setERR_MSG_4(_cursor.getString(_cursorIndexOfERRMSG4));
          _tmpBillerField.setERR_MSG_5(_cursor.getString(_cursorIndexOfERRMSG5));
        }  else  {
          _tmpBillerField = null;
        }
        _result = new InstaPayBillerData();
        // Every top-level column is copied straight from the cursor, with NULL strings coming back
        // as null.
        _result.setInsta_pay_biller_id(_cursor.getInt(_cursorIndexOfInstaPayBillerId));
        _result.setBILR_ID(_cursor.getString(_cursorIndexOfBILRID));
        _result.setBILR_SHRT_NM(_cursor.getString(_cursorIndexOfBILRSHRTNM));
        _result.setBILR_CAT(_cursor.getString(_cursorIndexOfBILRCAT));
        _result.setIsActive(_cursor.getString(_cursorIndexOfIsActive));
        _result.setBillerType(_cursor.getString(_cursorIndexOfBillerType));
        _result.setPartialPayment(_cursor.getString(_cursorIndexOfPartialPayment));
        _result.setModifiedTime(_cursor.getLong(_cursorIndexOfModifiedTime));
        _result.setBbpsFlag(_cursor.getString(_cursorIndexOfBbpsFlag));
        _result.setFetchPay(_cursor.getString(_cursorIndexOfFetchPay));
        // The nested object is attached last, and it is null when all sixteen embedded columns
        // were NULL.
        _result.setBillerField(_tmpBillerField);
      } else {
        // No active row with that short name, including a null name, gives null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long getLastModTime() {
    // Scans all rows regardless of isActive.
    final String _sql = "SELECT MAX(modifiedTime) FROM instaPayBillerData";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = database.query(_statement);
    try {
      final long _result;
      // An aggregate without GROUP BY always yields exactly one row, so on an empty table this
      // branch still runs and reads the NULL that MAX returns, rather than taking the 0 branch.
      if(_cursor.moveToFirst()) {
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
  public void deleteByIds(List<String> billerIds) {
    // The SQL is rebuilt and recompiled on every call because the number of placeholders follows
    // the list size.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM instaPayBillerData WHERE BILR_ID IN (");
    final int _inputSize = billerIds.size();
    // Appends one comma-separated placeholder per id, so three ids give "IN (?,?,?)". A null list
    // throws NullPointerException at size() before any SQL runs.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
    int _argIndex = 1;
    // Placeholders are numbered from 1 in list order. A null entry binds NULL, which never equals
    // any BILR_ID under IN, so it deletes nothing. A duplicate id simply matches the same rows
    // twice.
    for (String _item : billerIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The statement is compiled and bound before the transaction starts, and only its execution
    // runs inside it. An exception there skips setTransactionSuccessful and rolls the delete back.
    this.database.beginTransaction();
    try {
      // Every row with a listed BILR_ID is removed whether or not it is active. The count of
      // deleted rows is not returned to the caller.
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }
}
