/*
 * Stores and reads biller records in the billerData table of a Room database. Each BillerData row
 * can carry an embedded BillerFields group, flattened into sixteen columns. Writes go through one
 * insertion adapter inside a transaction, and deleteByIds builds and runs a DELETE with one
 * placeholder per id inside its own transaction. Each read acquires a RoomSQLiteQuery, binds its
 * arguments, runs it on the shared database, maps the cursor by column name, and then closes the
 * cursor and releases the query in a finally block. Writes and reads share one rule: a null
 * BillerFields is stored as sixteen NULL columns, and a row whose sixteen columns are all NULL
 * reads back as a null BillerFields.
 */
package com.valvorix.engage.quickmobil.roomdatabase.dao;

import android.arch.persistence.room.EntityInsertionAdapter;

import com.valvorix.engage.quickmobil.roomdatabase.entity.BillerData;
import com.valvorix.engage.quickmobil.roomdatabase.entity.BillerFields;

import java.util.ArrayList;
import java.util.List;

/**
 * Built once around a RoomDatabase. The constructor prepares the insert adapter and the shared
 * delete statement, and every method then runs against that same database, so no method has to be
 * called before another.
 */
public class BillerDataDaoImpl implements BillerDataDao {
    /**
     * Every query, compiled statement and transaction in this class goes to this database. Reads
     * pass RoomSQLiteQuery objects to query(), and writes bracket their work with beginTransaction
     * and endTransaction on it.
     */
    private final android.arch.persistence.room.RoomDatabase database;

    /**
     * Holds the INSERT OR ABORT text and the 26-argument binder, and insert(array) runs the
     * bind-and-execute cycle once per element.
     */
    private final EntityInsertionAdapter<BillerData> insertionAdapter;

    /**
     * A shared statement holding DELETE FROM billerData with no WHERE clause, so running it clears
     * every row whatever its isActive value.
     */
    private final android.arch.persistence.room.SharedSQLiteStatement deleteStatement;

    /**
     * The adapter and the delete statement are anonymous subclasses that only capture their SQL
     * text and binding logic here. Room compiles their statements when they are first used, not in
     * this constructor.
     */
    public BillerDataDaoImpl(android.arch.persistence.room.RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<BillerData>(database) {
            // Room calls createQuery when the shared statement is first compiled and keeps reusing
            // the compiled statement, so this text must stay the same on every call.
            @Override
            public String createQuery() {
                // Bind indexes follow this column list. biller_id is 1, BILR_ID to modifiedTime
                // are 2 to 10, field_id is 11, LBL_1..5 are 12 to 16, VAL_1..5 are 17 to 21 and
                // ERR_MSG_1..5 are 22 to 26, so 10 + 1 + 5 + 5 + 5 = 26 placeholders. Inserting or
                // moving a column means renumbering every later stmt.bind call. INSERT OR ABORT makes
                // a constraint conflict fail this statement rather than replace the existing row.
                return "INSERT OR ABORT INTO `billerData`(`biller_id`,`BILR_ID`,`BILR_SUB_CAT`,`BILR_SHRT_NM`,`FLD_NM`,`BILR_CAT`,`isActive`,`billerType`,`partialPayment`,`modifiedTime`,`field_id`,`LBL_1`,`LBL_2`,`LBL_3`,`LBL_4`,`LBL_5`,`VAL_1`,`VAL_2`,`VAL_3`,`VAL_4`,`VAL_5`,`ERR_MSG_1`,`ERR_MSG_2`,`ERR_MSG_3`,`ERR_MSG_4`,`ERR_MSG_5`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Called by the adapter for each entity before the insert executes. Both branches
            // below set all 26 parameters, so every position holds a value taken from this entity
            // alone.
            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, BillerData value) {
                // Paired with nullif(?, 0) in the SQL, a billerId of 0 is bound as NULL for
                // biller_id, while any other value, say 42, is bound as 42. The readers pass
                // getInt's result for this column to setBillerId.
                stmt.bindLong(1, value.getBillerId());
                // Each nullable String column from here to position 26 follows one pattern: a null
                // getter result takes bindNull, and anything else takes bindString at the column's
                // fixed position. An empty string is stored as text, not as NULL.
                if (value.getBILR_ID() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getBILR_ID());
                }
                if (value.getBILR_SUB_CAT() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getBILR_SUB_CAT());
                }
                if (value.getBILR_SHRT_NM() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getBILR_SHRT_NM());
                }
                if (value.getFLD_NM() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getFLD_NM());
                }
                if (value.getBILR_CAT() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getBILR_CAT());
                }
                // isActive is stored exactly as given. The filtering reads compare it with the
                // literal 'Y', so a value such as 'N', or null, keeps the row out of
                // getCategories, getSubCategories, getBillerNamesByTypeAndCode, getByShortName and
                // getByCode.
                if (value.getIsActive() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getIsActive());
                }
                if (value.getBillerType() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getBillerType());
                }
                if (value.getPartialPayment() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getPartialPayment());
                }
                // modifiedTime is bound as a long with no null branch, and getLastModTime returns
                // the largest value bound here across all stored rows.
                stmt.bindLong(10, value.getModifiedTime());

                // The embedded object is read once into a local, so all sixteen binds below come
                // from the same instance.
                BillerFields billerFields = value.getBillerField();
                if (billerFields != null) {
                    // In this branch field_id is bound with bindLong, never bindNull, so a present
                    // BillerFields always leaves field_id non-NULL. For example, a BillerFields
                    // with fieldId 0 and every string null is stored with field_id 0, and it reads
                    // back as a non-null BillerFields rather than null.
                    stmt.bindLong(11, billerFields.getFieldId());

                    // LBL_1 to LBL_5 go to positions 12 to 16 in order, so adding a label column
                    // would shift every VAL and ERR_MSG index that follows it.
                    if (billerFields.getLBL_1() == null) {
                        stmt.bindNull(12);
                    } else {
                        stmt.bindString(12, billerFields.getLBL_1());
                    }

                    if (billerFields.getLBL_2() == null) {
                        stmt.bindNull(13);
                    } else {
                        stmt.bindString(13, billerFields.getLBL_2());
                    }

                    if (billerFields.getLBL_3() == null) {
                        stmt.bindNull(14);
                    } else {
                        stmt.bindString(14, billerFields.getLBL_3());
                    }

                    if (billerFields.getLBL_4() == null) {
                        stmt.bindNull(15);
                    } else {
                        stmt.bindString(15, billerFields.getLBL_4());
                    }

                    if (billerFields.getLBL_5() == null) {
                        stmt.bindNull(16);
                    } else {
                        stmt.bindString(16, billerFields.getLBL_5());
                    }

                    // VAL_1 to VAL_5 occupy positions 17 to 21, directly after the five labels.
                    if (billerFields.getVAL_1() == null) {
                        stmt.bindNull(17);
                    } else {
                        stmt.bindString(17, billerFields.getVAL_1());
                    }

                    if (billerFields.getVAL_2() == null) {
                        stmt.bindNull(18);
                    } else {
                        stmt.bindString(18, billerFields.getVAL_2());
                    }

                    if (billerFields.getVAL_3() == null) {
                        stmt.bindNull(19);
                    } else {
                        stmt.bindString(19, billerFields.getVAL_3());
                    }

                    if (billerFields.getVAL_4() == null) {
                        stmt.bindNull(20);
                    } else {
                        stmt.bindString(20, billerFields.getVAL_4());
                    }

                    if (billerFields.getVAL_5() == null) {
                        stmt.bindNull(21);
                    } else {
                        stmt.bindString(21, billerFields.getVAL_5());
                    }

                    // ERR_MSG_1 to ERR_MSG_5 take the last five positions, 22 to 26, which match
                    // the end of the column list.
                    if (billerFields.getERR_MSG_1() == null) {
                        stmt.bindNull(22);
                    } else {
                        stmt.bindString(22, billerFields.getERR_MSG_1());
                    }

                    if (billerFields.getERR_MSG_2() == null) {
                        stmt.bindNull(23);
                    } else {
                        stmt.bindString(23, billerFields.getERR_MSG_2());
                    }

                    if (billerFields.getERR_MSG_3() == null) {
                        stmt.bindNull(24);
                    } else {
                        stmt.bindString(24, billerFields.getERR_MSG_3());
                    }

                    if (billerFields.getERR_MSG_4() == null) {
                        stmt.bindNull(25);
                    } else {
                        stmt.bindString(25, billerFields.getERR_MSG_4());
                    }

                    if (billerFields.getERR_MSG_5() == null) {
                        stmt.bindNull(26);
                    } else {
                        stmt.bindString(26, billerFields.getERR_MSG_5());
                    }
                } else {
                    // A missing BillerFields takes the same bindNull form as a null string for
                    // all sixteen embedded columns, 11 through 26. The readers below depend on
                    // every one of them matching this form to hand back a null BillerFields.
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
        // Shared statement for removing every biller row. Unlike deleteByIds it takes no
        // arguments, so the compiled statement can be reused as it is.
        this.deleteStatement = new android.arch.persistence.room.SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM billerData";
            }
        };
    }

    /**
     * The whole array is written in one transaction. Given three records where the second hits a
     * constraint conflict, ABORT throws during the second insert, the first insert is rolled back
     * with the transaction, and the third is never attempted. An empty array begins and commits a
     * transaction that changes nothing.
     */
    @Override
    public void insertAll(BillerData... billerDatas) {
        // setTransactionSuccessful() is reached only when insertionAdapter.insert returns normally. An ABORT from a
        // conflicting row skips setTransactionSuccessful(), and endTransaction() still runs from the finally block.
        this.database.beginTransaction();
        try {
            // Exceptions from insert are not caught here. Once endTransaction() has run in the
            // finally block, they propagate to the caller.
            this.insertionAdapter.insert(billerDatas);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Lists each distinct BILR_CAT among rows whose isActive is 'Y', sorted ascending. An inactive
     * row adds nothing, even when its category appears on no active row.
     */
    @Override
    public List<String> getCategories() {
        // DISTINCT collapses repeated categories. If any active row has a NULL BILR_CAT, that NULL
        // appears at most once, sorts first under ASC, and reaches the list as a null element
        // through getString.
        String _sql = "SELECT DISTINCT BILR_CAT from billerData where isActive='Y' ORDER BY BILR_CAT ASC";
        // acquire takes the SQL and the number of arguments, which is 0 here because the statement
        // has no placeholders. The query object comes from a shared pool and must be returned
        // through release(), which the finally block below does.
        android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire(_sql, 0);
        android.database.Cursor _cursor = database.query(_statement);
        try {
            // getCount sizes the list to the number of rows, so the loop adds without resizing. A
            // table with no active rows yields an empty list, never null.
            List<String> _result = new ArrayList<String>(_cursor.getCount());
            // The cursor starts before the first row, so the first moveToNext lands on row 0, and
            // the loop ends once the rows run out.
            while (_cursor.moveToNext()) {
                final String _item;
                // Column 0 is the only column the query selects.
                _item = _cursor.getString(0);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and _statement.release() is called even when reading a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the distinct sub-categories of active rows within one category. A null
     * billerCategory binds NULL, and since BILR_CAT=NULL is never true in SQL, the result is then
     * an empty list rather than the rows that have a NULL category.
     */
    @Override
    public List<String> getSubCategories(String billerCategory) {
        // A row qualifies only when both the category matches and isActive is 'Y'. DISTINCT and
        // ascending order work as in getCategories, here on BILR_SUB_CAT.
        String _sql = "SELECT DISTINCT BILR_SUB_CAT FROM billerData WHERE BILR_CAT=? AND isActive='Y' ORDER BY BILR_SUB_CAT ASC";
        android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The argument is bound rather than concatenated into the SQL, so a category containing a
        // quote character is matched literally.
        if (billerCategory == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, billerCategory);
        }
        android.database.Cursor _cursor = database.query(_statement);
        try {
            // Collected the same way as in getCategories: the list is sized from the count, holds
            // one String per row, and gets null for a NULL BILR_SUB_CAT.
            List<String> _result = new ArrayList<String>(_cursor.getCount());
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

    /**
     * The two arguments are bound at 1 and 2, in the order their placeholders appear in the SQL.
     * If either argument is null, its equality is never true and the list comes back empty.
     */
    @Override
    public List<String> getBillerNamesByTypeAndCode(String billerCategory, String billerSubCategory) {
        // There is no DISTINCT here, so two active rows with the same short name in the same
        // category and sub-category both appear, next to each other because of the ORDER BY.
        String _sql = "SELECT BILR_SHRT_NM FROM billerData WHERE (BILR_CAT=? AND BILR_SUB_CAT=?) AND isActive='Y' ORDER BY BILR_SHRT_NM ASC";
        android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (billerCategory == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, billerCategory);
        }
        // _argIndex is set explicitly rather than incremented, so adding a placeholder before
        // BILR_SUB_CAT in the SQL would require changing both indexes.
        _argIndex = 2;
        if (billerSubCategory == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, billerSubCategory);
        }
        android.database.Cursor _cursor = database.query(_statement);
        try {
            List<String> _result = new ArrayList<String>(_cursor.getCount());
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

    /**
     * Returns the first active row whose BILR_SHRT_NM equals the argument, fully mapped. It
     * returns null when no row matches or the argument is null. The SQL has no ORDER BY, so when
     * several active rows share a short name, which one comes back is left to SQLite.
     */
    @Override
    public BillerData getByShortName(String billerShortName) {
        // Only rows whose isActive is exactly 'Y' qualify.
        String _sql = "SELECT * FROM billerData WHERE BILR_SHRT_NM=? AND isActive='Y'";
        android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (billerShortName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, billerShortName);
        }
        // SELECT * returns every column, so each field below is located by name rather than by
        // position. A change in the table's column order therefore leaves this mapping intact.
        android.database.Cursor _cursor = database.query(_statement);
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException if the named column is absent.
            // Because this runs inside try, the cursor is still closed and the query still
            // released.
            final int _cursorIndexOfBillerId = _cursor.getColumnIndexOrThrow("biller_id");
            final int _cursorIndexOfBILRID = _cursor.getColumnIndexOrThrow("BILR_ID");
            final int _cursorIndexOfBILRSUBCAT = _cursor.getColumnIndexOrThrow("BILR_SUB_CAT");
            final int _cursorIndexOfBILRSHRTNM = _cursor.getColumnIndexOrThrow("BILR_SHRT_NM");
            final int _cursorIndexOfFLDNM = _cursor.getColumnIndexOrThrow("FLD_NM");
            final int _cursorIndexOfBILRCAT = _cursor.getColumnIndexOrThrow("BILR_CAT");
            final int _cursorIndexOfIsActive = _cursor.getColumnIndexOrThrow("isActive");
            final int _cursorIndexOfBillerType = _cursor.getColumnIndexOrThrow("billerType");
            final int _cursorIndexOfPartialPayment = _cursor.getColumnIndexOrThrow("partialPayment");
            final int _cursorIndexOfModifiedTime = _cursor.getColumnIndexOrThrow("modifiedTime");

            // All sixteen embedded-field indexes are looked up even when the row will carry no
            // BillerFields, because the null test below needs every one of them.
            final int _cursorIndexOfFieldId = _cursor.getColumnIndexOrThrow("field_id");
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

            final BillerData _result;
            // moveToFirst returns false on an empty cursor, which sends control to the null
            // result. Only the first row is read, even if the cursor holds more.
            if (_cursor.moveToFirst()) {
                final BillerFields _tmpBillerFields;

                // The embedded object counts as absent only when all sixteen of its columns are
                // NULL. A single non-NULL column, say LBL_3 holding 'Amount' with the rest NULL,
                // is enough to build a BillerFields whose other strings are null.
                final boolean _cursorFieldIsNull = _cursor.isNull(_cursorIndexOfFieldId)
                        && _cursor.isNull(_cursorIndexOfLBL1) && _cursor.isNull(_cursorIndexOfLBL2) && _cursor.isNull(
                        _cursorIndexOfLBL3) && _cursor.isNull(_cursorIndexOfLBL4) && _cursor.isNull(
                        _cursorIndexOfLBL5)
                        && _cursor.isNull(_cursorIndexOfVAL1) && _cursor.isNull(_cursorIndexOfVAL2) && _cursor.isNull(
                        _cursorIndexOfVAL3) && _cursor.isNull(_cursorIndexOfVAL4) && _cursor.isNull(
                        _cursorIndexOfVAL5)
                        && _cursor.isNull(_cursorIndexOfERRMSG1) && _cursor.isNull(_cursorIndexOfERRMSG2) && _cursor.isNull(
                        _cursorIndexOfERRMSG3) && _cursor.isNull(_cursorIndexOfERRMSG4) && _cursor.isNull(
                        _cursorIndexOfERRMSG5);
                if (_cursorFieldIsNull) {
                    _tmpBillerFields = null;
                } else {
                    _tmpBillerFields = new BillerFields();
                    // getLong returns 0 for a NULL field_id on Android cursors. A BillerFields
                    // rebuilt from a row with a NULL field_id but some other column present
                    // therefore carries fieldId 0.
                    long _tmpFieldId = _cursor.getLong(_cursorIndexOfFieldId);
                    _tmpBillerFields.setFieldId(_tmpFieldId);
                    final String _tmpLBL1;
                    _tmpLBL1 = _cursor.getString(_cursorIndexOfLBL1);
                    _tmpBillerFields.setLBL_1(_tmpLBL1);
                    final String _tmpLBL2;
                    _tmpLBL2 = _cursor.getString(_cursorIndexOfLBL2);
                    _tmpBillerFields.setLBL_2(_tmpLBL2);
                    final String _tmpLBL3;
                    _tmpLBL3 = _cursor.getString(_cursorIndexOfLBL3);
                    _tmpBillerFields.setLBL_3(_tmpLBL3);
                    final String _tmpLBL4;
                    _tmpLBL4 = _cursor.getString(_cursorIndexOfLBL4);
                    _tmpBillerFields.setLBL_4(_tmpLBL4);
                    final String _tmpLBL5;
                    _tmpLBL5 = _cursor.getString(_cursorIndexOfLBL5);
                    _tmpBillerFields.setLBL_5(_tmpLBL5);

                    final String _tmpVAL1;
                    _tmpVAL1 = _cursor.getString(_cursorIndexOfVAL1);
                    _tmpBillerFields.setVAL_1(_tmpVAL1);
                    final String _tmpVAL2;
                    _tmpVAL2 = _cursor.getString(_cursorIndexOfVAL2);
                    _tmpBillerFields.setVAL_2(_tmpVAL2);
                    final String _tmpVAL3;
                    _tmpVAL3 = _cursor.getString(_cursorIndexOfVAL3);
                    _tmpBillerFields.setVAL_3(_tmpVAL3);
                    final String _tmpVAL4;
                    _tmpVAL4 = _cursor.getString(_cursorIndexOfVAL4);
                    _tmpBillerFields.setVAL_4(_tmpVAL4);
                    final String _tmpVAL5;
                    _tmpVAL5 = _cursor.getString(_cursorIndexOfVAL5);
                    _tmpBillerFields.setVAL_5(_tmpVAL5);

                    final String _tmpERRMSG1;
                    _tmpERRMSG1 = _cursor.getString(_cursorIndexOfERRMSG1);
                    _tmpBillerFields.setERR_MSG_1(_tmpERRMSG1);
                    final String _tmpERRMSG2;
                    _tmpERRMSG2 = _cursor.getString(_cursorIndexOfERRMSG2);
                    _tmpBillerFields.setERR_MSG_2(_tmpERRMSG2);
                    final String _tmpERRMSG3;
                    _tmpERRMSG3 = _cursor.getString(_cursorIndexOfERRMSG3);
                    _tmpBillerFields.setERR_MSG_3(_tmpERRMSG3);
                    final String _tmpERRMSG4;
                    _tmpERRMSG4 = _cursor.getString(_cursorIndexOfERRMSG4);
                    _tmpBillerFields.setERR_MSG_4(_tmpERRMSG4);
                    final String _tmpERRMSG5;
                    _tmpERRMSG5 = _cursor.getString(_cursorIndexOfERRMSG5);
                    _tmpBillerFields.setERR_MSG_5(_tmpERRMSG5);
                }
                // The outer object is built after the embedded one, so setBillerField can take the
                // finished BillerFields, or null, in one call at the end.
                _result = new BillerData();
                final int _tmpBillerId;
                // getInt returns 0 here if biller_id holds NULL.
                _tmpBillerId = _cursor.getInt(_cursorIndexOfBillerId);
                _result.setBillerId(_tmpBillerId);
                final String _tmpBILR_ID;
                _tmpBILR_ID = _cursor.getString(_cursorIndexOfBILRID);
                _result.setBILR_ID(_tmpBILR_ID);
                final String _tmpBILR_SUB_CAT;
                _tmpBILR_SUB_CAT = _cursor.getString(_cursorIndexOfBILRSUBCAT);
                _result.setBILR_SUB_CAT(_tmpBILR_SUB_CAT);
                final String _tmpBILR_SHRT_NM;
                _tmpBILR_SHRT_NM = _cursor.getString(_cursorIndexOfBILRSHRTNM);
                _result.setBILR_SHRT_NM(_tmpBILR_SHRT_NM);
                final String _tmpFLD_NM;
                _tmpFLD_NM = _cursor.getString(_cursorIndexOfFLDNM);
                _result.setFLD_NM(_tmpFLD_NM);
                final String _tmpBILR_CAT;
                _tmpBILR_CAT = _cursor.getString(_cursorIndexOfBILRCAT);
                _result.setBILR_CAT(_tmpBILR_CAT);
                final String _tmpIsActive;
                _tmpIsActive = _cursor.getString(_cursorIndexOfIsActive);
                _result.setIsActive(_tmpIsActive);
                final String _tmpBillerType;
                _tmpBillerType = _cursor.getString(_cursorIndexOfBillerType);
                _result.setBillerType(_tmpBillerType);
                final String _tmpPartialPayment;
                _tmpPartialPayment = _cursor.getString(_cursorIndexOfPartialPayment);
                _result.setPartialPayment(_tmpPartialPayment);
                final long _tmpModifiedTime;
                // modifiedTime is read as a long, the same width it was bound with, so the value
                // keeps its full range on the round trip.
                _tmpModifiedTime = _cursor.getLong(_cursorIndexOfModifiedTime);
                _result.setModifiedTime(_tmpModifiedTime);

                _result.setBillerField(_tmpBillerFields);
            } else {
                // Reached only when no active row matches the short name, so callers get null
                // rather than an empty BillerData.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Uses the same mapping as getByShortName, keyed on BILR_ID instead of the short name: it
     * returns the first active row with that BILR_ID, or null. Inactive rows are skipped even when
     * their BILR_ID matches, whereas getCategoryById does not check isActive.
     */
    @Override
    public BillerData getByCode(String billerId) {
        // As in the short-name query there is no ORDER BY, so if several active rows share one
        // BILR_ID, the row returned is whichever SQLite yields first.
        String _sql = "SELECT * FROM billerData WHERE BILR_ID=? AND isActive='Y'";
        android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (billerId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, billerId);
        }
        android.database.Cursor _cursor = database.query(_statement);
        try {
            // These column lookups mirror getByShortName's. A column added to the entity has to
            // appear in both single-row readers, in getAll, and in the insert's column list and
            // binder.
            final int _cursorIndexOfBillerId = _cursor.getColumnIndexOrThrow("biller_id");
            final int _cursorIndexOfBILRID = _cursor.getColumnIndexOrThrow("BILR_ID");
            final int _cursorIndexOfBILRSUBCAT = _cursor.getColumnIndexOrThrow("BILR_SUB_CAT");
            final int _cursorIndexOfBILRSHRTNM = _cursor.getColumnIndexOrThrow("BILR_SHRT_NM");
            final int _cursorIndexOfFLDNM = _cursor.getColumnIndexOrThrow("FLD_NM");
            final int _cursorIndexOfBILRCAT = _cursor.getColumnIndexOrThrow("BILR_CAT");
            final int _cursorIndexOfIsActive = _cursor.getColumnIndexOrThrow("isActive");
            final int _cursorIndexOfBillerType = _cursor.getColumnIndexOrThrow("billerType");
            final int _cursorIndexOfPartialPayment = _cursor.getColumnIndexOrThrow("partialPayment");
            final int _cursorIndexOfModifiedTime = _cursor.getColumnIndexOrThrow("modifiedTime");

            final int _cursorIndexOfFieldId = _cursor.getColumnIndexOrThrow("field_id");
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

            final BillerData _result;
            if (_cursor.moveToFirst()) {
                final BillerFields _tmpBillerFields;

                // Applies the same all-sixteen-NULL test as getByShortName, so rows fetched by
                // code follow the insert binder's null-BillerFields rule too.
                final boolean _cursorFieldIsNull = _cursor.isNull(_cursorIndexOfFieldId)
                        && _cursor.isNull(_cursorIndexOfLBL1) && _cursor.isNull(_cursorIndexOfLBL2) && _cursor.isNull(
                        _cursorIndexOfLBL3) && _cursor.isNull(_cursorIndexOfLBL4) && _cursor.isNull(
                        _cursorIndexOfLBL5)
                        && _cursor.isNull(_cursorIndexOfVAL1) && _cursor.isNull(_cursorIndexOfVAL2) && _cursor.isNull(
                        _cursorIndexOfVAL3) && _cursor.isNull(_cursorIndexOfVAL4) && _cursor.isNull(
                        _cursorIndexOfVAL5)
                        && _cursor.isNull(_cursorIndexOfERRMSG1) && _cursor.isNull(_cursorIndexOfERRMSG2) && _cursor.isNull(
                        _cursorIndexOfERRMSG3) && _cursor.isNull(_cursorIndexOfERRMSG4) && _cursor.isNull(
                        _cursorIndexOfERRMSG5);
                if (_cursorFieldIsNull) {
                    _tmpBillerFields = null;
                } else {
                    _tmpBillerFields = new BillerFields();
                    // fieldId is read with getLong, matching the bindLong used on insert.
                    long _tmpFieldId = _cursor.getLong(_cursorIndexOfFieldId);
                    _tmpBillerFields.setFieldId(_tmpFieldId);
                    final String _tmpLBL1;
                    _tmpLBL1 = _cursor.getString(_cursorIndexOfLBL1);
                    _tmpBillerFields.setLBL_1(_tmpLBL1);
                    final String _tmpLBL2;
                    _tmpLBL2 = _cursor.getString(_cursorIndexOfLBL2);
                    _tmpBillerFields.setLBL_2(_tmpLBL2);
                    final String _tmpLBL3;
                    _tmpLBL3 = _cursor.getString(_cursorIndexOfLBL3);
                    _tmpBillerFields.setLBL_3(_tmpLBL3);
                    final String _tmpLBL4;
                    _tmpLBL4 = _cursor.getString(_cursorIndexOfLBL4);
                    _tmpBillerFields.setLBL_4(_tmpLBL4);
                    final String _tmpLBL5;
                    _tmpLBL5 = _cursor.getString(_cursorIndexOfLBL5);
                    _tmpBillerFields.setLBL_5(_tmpLBL5);

                    final String _tmpVAL1;
                    _tmpVAL1 = _cursor.getString(_cursorIndexOfVAL1);
                    _tmpBillerFields.setVAL_1(_tmpVAL1);
                    final String _tmpVAL2;
                    _tmpVAL2 = _cursor.getString(_cursorIndexOfVAL2);
                    _tmpBillerFields.setVAL_2(_tmpVAL2);
                    final String _tmpVAL3;
                    _tmpVAL3 = _cursor.getString(_cursorIndexOfVAL3);
                    _tmpBillerFields.setVAL_3(_tmpVAL3);
                    final String _tmpVAL4;
                    _tmpVAL4 = _cursor.getString(_cursorIndexOfVAL4);
                    _tmpBillerFields.setVAL_4(_tmpVAL4);
                    final String _tmpVAL5;
                    _tmpVAL5 = _cursor.getString(_cursorIndexOfVAL5);
                    _tmpBillerFields.setVAL_5(_tmpVAL5);

                    final String _tmpERRMSG1;
                    _tmpERRMSG1 = _cursor.getString(_cursorIndexOfERRMSG1);
                    _tmpBillerFields.setERR_MSG_1(_tmpERRMSG1);
                    final String _tmpERRMSG2;
                    _tmpERRMSG2 = _cursor.getString(_cursorIndexOfERRMSG2);
                    _tmpBillerFields.setERR_MSG_2(_tmpERRMSG2);
                    final String _tmpERRMSG3;
                    _tmpERRMSG3 = _cursor.getString(_cursorIndexOfERRMSG3);
                    _tmpBillerFields.setERR_MSG_3(_tmpERRMSG3);
                    final String _tmpERRMSG4;
                    _tmpERRMSG4 = _cursor.getString(_cursorIndexOfERRMSG4);
                    _tmpBillerFields.setERR_MSG_4(_tmpERRMSG4);
                    final String _tmpERRMSG5;
                    _tmpERRMSG5 = _cursor.getString(_cursorIndexOfERRMSG5);
                    _tmpBillerFields.setERR_MSG_5(_tmpERRMSG5);
                }
                _result = new BillerData();
                final int _tmpBillerId;
                _tmpBillerId = _cursor.getInt(_cursorIndexOfBillerId);
                _result.setBillerId(_tmpBillerId);
                final String _tmpBILR_ID;
                _tmpBILR_ID = _cursor.getString(_cursorIndexOfBILRID);
                _result.setBILR_ID(_tmpBILR_ID);
                final String _tmpBILR_SUB_CAT;
                _tmpBILR_SUB_CAT = _cursor.getString(_cursorIndexOfBILRSUBCAT);
                _result.setBILR_SUB_CAT(_tmpBILR_SUB_CAT);
                final String _tmpBILR_SHRT_NM;
                _tmpBILR_SHRT_NM = _cursor.getString(_cursorIndexOfBILRSHRTNM);
                _result.setBILR_SHRT_NM(_tmpBILR_SHRT_NM);
                final String _tmpFLD_NM;
                _tmpFLD_NM = _cursor.getString(_cursorIndexOfFLDNM);
                _result.setFLD_NM(_tmpFLD_NM);
                final String _tmpBILR_CAT;
                _tmpBILR_CAT = _cursor.getString(_cursorIndexOfBILRCAT);
                _result.setBILR_CAT(_tmpBILR_CAT);
                final String _tmpIsActive;
                _tmpIsActive = _cursor.getString(_cursorIndexOfIsActive);
                _result.setIsActive(_tmpIsActive);
                final String _tmpBillerType;
                _tmpBillerType = _cursor.getString(_cursorIndexOfBillerType);
                _result.setBillerType(_tmpBillerType);
                final String _tmpPartialPayment;
                _tmpPartialPayment = _cursor.getString(_cursorIndexOfPartialPayment);
                _result.setPartialPayment(_tmpPartialPayment);
                final long _tmpModifiedTime;
                _tmpModifiedTime = _cursor.getLong(_cursorIndexOfModifiedTime);
                _result.setModifiedTime(_tmpModifiedTime);

                _result.setBillerField(_tmpBillerFields);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns one category for a BILR_ID, counting active and inactive rows alike. With ORDER BY
     * BILR_CAT ASC and moveToFirst, the smallest category wins. For example, rows with categories
     * 'Utilities' and 'Mobile' for the same BILR_ID give 'Mobile', and a row with a NULL category
     * sorts first and gives null.
     */
    @Override
    public String getCategoryById(String billerId) {
        String _sql = "SELECT BILR_CAT FROM billerData WHERE BILR_ID=? ORDER BY BILR_CAT ASC";
        android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (billerId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, billerId);
        }
        android.database.Cursor _cursor = database.query(_statement);
        try {
            final String _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getString(0);
            } else {
                // The result is null both when no row matches the id and when the first sorted
                // category is NULL, so the return value alone does not tell these two cases apart.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns every row, active or not, in whatever order SQLite produces without an ORDER BY.
     * Each row's embedded fields are rebuilt under the same all-NULL rule the single-row readers
     * use.
     */
    @Override
    public List<BillerData> getAll() {
        // There is no WHERE clause and no argument, so the acquire count is 0.
        String _sql = "SELECT * FROM billerData";
        android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire(_sql, 0);
        android.database.Cursor _cursor = database.query(_statement);
        try {
            // The indexes are looked up once, before the loop, and reused for every row.
            final int _cursorIndexOfBillerId = _cursor.getColumnIndexOrThrow("biller_id");
            final int _cursorIndexOfBILRID = _cursor.getColumnIndexOrThrow("BILR_ID");
            final int _cursorIndexOfBILRSUBCAT = _cursor.getColumnIndexOrThrow("BILR_SUB_CAT");
            final int _cursorIndexOfBILRSHRTNM = _cursor.getColumnIndexOrThrow("BILR_SHRT_NM");
            final int _cursorIndexOfFLDNM = _cursor.getColumnIndexOrThrow("FLD_NM");
            final int _cursorIndexOfBILRCAT = _cursor.getColumnIndexOrThrow("BILR_CAT");
            final int _cursorIndexOfIsActive = _cursor.getColumnIndexOrThrow("isActive");
            final int _cursorIndexOfBillerType = _cursor.getColumnIndexOrThrow("billerType");
            final int _cursorIndexOfPartialPayment = _cursor.getColumnIndexOrThrow("partialPayment");
            final int _cursorIndexOfModifiedTime = _cursor.getColumnIndexOrThrow("modifiedTime");

            final int _cursorIndexOfFieldId = _cursor.getColumnIndexOrThrow("field_id");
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

            // Sized by getCount, so an empty table gives an empty list.
            final List<BillerData> _result = new ArrayList<BillerData>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final BillerData _item;
                // A fresh BillerData is created for each row, so each list element is a separate
                // object and rows share nothing.
                _item = new BillerData();

                final BillerFields _tmpBillerFields;

                // Evaluated for each row, so within one list some elements can carry a null
                // BillerFields while others carry a populated one.
                final boolean _cursorFieldIsNull = _cursor.isNull(_cursorIndexOfFieldId)
                        && _cursor.isNull(_cursorIndexOfLBL1) && _cursor.isNull(_cursorIndexOfLBL2) && _cursor.isNull(
                        _cursorIndexOfLBL3) && _cursor.isNull(_cursorIndexOfLBL4) && _cursor.isNull(
                        _cursorIndexOfLBL5)
                        && _cursor.isNull(_cursorIndexOfVAL1) && _cursor.isNull(_cursorIndexOfVAL2) && _cursor.isNull(
                        _cursorIndexOfVAL3) && _cursor.isNull(_cursorIndexOfVAL4) && _cursor.isNull(
                        _cursorIndexOfVAL5)
                        && _cursor.isNull(_cursorIndexOfERRMSG1) && _cursor.isNull(_cursorIndexOfERRMSG2) && _cursor.isNull(
                        _cursorIndexOfERRMSG3) && _cursor.isNull(_cursorIndexOfERRMSG4) && _cursor.isNull(
                        _cursorIndexOfERRMSG5);
                if (_cursorFieldIsNull) {
                    _tmpBillerFields = null;
                } else {
                    _tmpBillerFields = new BillerFields();
                    long _tmpFieldId = _cursor.getLong(_cursorIndexOfFieldId);
                    _tmpBillerFields.setFieldId(_tmpFieldId);
                    final String _tmpLBL1;
                    _tmpLBL1 = _cursor.getString(_cursorIndexOfLBL1);
                    _tmpBillerFields.setLBL_1(_tmpLBL1);
                    final String _tmpLBL2;
                    _tmpLBL2 = _cursor.getString(_cursorIndexOfLBL2);
                    _tmpBillerFields.setLBL_2(_tmpLBL2);
                    final String _tmpLBL3;
                    _tmpLBL3 = _cursor.getString(_cursorIndexOfLBL3);
                    _tmpBillerFields.setLBL_3(_tmpLBL3);
                    final String _tmpLBL4;
                    _tmpLBL4 = _cursor.getString(_cursorIndexOfLBL4);
                    _tmpBillerFields.setLBL_4(_tmpLBL4);
                    final String _tmpLBL5;
                    _tmpLBL5 = _cursor.getString(_cursorIndexOfLBL5);
                    _tmpBillerFields.setLBL_5(_tmpLBL5);

                    final String _tmpVAL1;
                    _tmpVAL1 = _cursor.getString(_cursorIndexOfVAL1);
                    _tmpBillerFields.setVAL_1(_tmpVAL1);
                    final String _tmpVAL2;
                    _tmpVAL2 = _cursor.getString(_cursorIndexOfVAL2);
                    _tmpBillerFields.setVAL_2(_tmpVAL2);
                    final String _tmpVAL3;
                    _tmpVAL3 = _cursor.getString(_cursorIndexOfVAL3);
                    _tmpBillerFields.setVAL_3(_tmpVAL3);
                    final String _tmpVAL4;
                    _tmpVAL4 = _cursor.getString(_cursorIndexOfVAL4);
                    _tmpBillerFields.setVAL_4(_tmpVAL4);
                    final String _tmpVAL5;
                    _tmpVAL5 = _cursor.getString(_cursorIndexOfVAL5);
                    _tmpBillerFields.setVAL_5(_tmpVAL5);

                    final String _tmpERRMSG1;
                    _tmpERRMSG1 = _cursor.getString(_cursorIndexOfERRMSG1);
                    _tmpBillerFields.setERR_MSG_1(_tmpERRMSG1);
                    final String _tmpERRMSG2;
                    _tmpERRMSG2 = _cursor.getString(_cursorIndexOfERRMSG2);
                    _tmpBillerFields.setERR_MSG_2(_tmpERRMSG2);
                    final String _tmpERRMSG3;
                    _tmpERRMSG3 = _cursor.getString(_cursorIndexOfERRMSG3);
                    _tmpBillerFields.setERR_MSG_3(_tmpERRMSG3);
                    final String _tmpERRMSG4;
                    _tmpERRMSG4 = _cursor.getString(_cursorIndexOfERRMSG4);
                    _tmpBillerFields.setERR_MSG_4(_tmpERRMSG4);
                    final String _tmpERRMSG5;
                    _tmpERRMSG5 = _cursor.getString(_cursorIndexOfERRMSG5);
                    _tmpBillerFields.setERR_MSG_5(_tmpERRMSG5);
                }
                int _tmpBillerId;
                _tmpBillerId = _cursor.getInt(_cursorIndexOfBillerId);
                _item.setBillerId(_tmpBillerId);
                final String _tmpBILR_ID;
                _tmpBILR_ID = _cursor.getString(_cursorIndexOfBILRID);
                _item.setBILR_ID(_tmpBILR_ID);
                final String _tmpBILR_SUB_CAT;
                _tmpBILR_SUB_CAT = _cursor.getString(_cursorIndexOfBILRSUBCAT);
                _item.setBILR_SUB_CAT(_tmpBILR_SUB_CAT);
                final String _tmpBILR_SHRT_NM;
                _tmpBILR_SHRT_NM = _cursor.getString(_cursorIndexOfBILRSHRTNM);
                _item.setBILR_SHRT_NM(_tmpBILR_SHRT_NM);
                final String _tmpFLD_NM;
                _tmpFLD_NM = _cursor.getString(_cursorIndexOfFLDNM);
                _item.setFLD_NM(_tmpFLD_NM);
                final String _tmpBILR_CAT;
                _tmpBILR_CAT = _cursor.getString(_cursorIndexOfBILRCAT);
                _item.setBILR_CAT(_tmpBILR_CAT);
                final String _tmpIsActive;
                _tmpIsActive = _cursor.getString(_cursorIndexOfIsActive);
                _item.setIsActive(_tmpIsActive);
                final String _tmpBillerType;
                _tmpBillerType = _cursor.getString(_cursorIndexOfBillerType);
                _item.setBillerType(_tmpBillerType);
                final String _tmpPartialPayment;
                _tmpPartialPayment = _cursor.getString(_cursorIndexOfPartialPayment);
                _item.setPartialPayment(_tmpPartialPayment);
                final long _tmpModifiedTime;
                _tmpModifiedTime = _cursor.getLong(_cursorIndexOfModifiedTime);
                _item.setModifiedTime(_tmpModifiedTime);

                // Rows that passed the all-NULL test get null here, so getBillerField returns null
                // for those elements.
                _item.setBillerField(_tmpBillerFields);

                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the largest modifiedTime across all rows, active or not. An aggregate query always
     * yields exactly one row, and on an empty table that row holds NULL, which getLong turns into
     * 0. An empty table and a stored maximum of 0 therefore both return 0.
     */
    @Override
    public long getLastModTime() {
        String _sql = "SELECT MAX(modifiedTime) FROM billerData";
        android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire(_sql, 0);
        android.database.Cursor _cursor = database.query(_statement);
        try {
            final long _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            } else {
                // Fallback for a cursor with no rows. It gives the same 0 that an empty table
                // already produces through the NULL value above.
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Deletes every row whose BILR_ID appears in billerIds, active or not, in one transaction. A
     * null list throws at size() before any SQL is built. An empty list builds IN (), which SQLite
     * accepts and which matches nothing, so no row is removed.
     */
    @Override
    public void deleteByIds(List<String> billerIds) {
        // The SQL is built on each call because the placeholder count depends on the list length.
        // For three ids the text becomes DELETE FROM billerData WHERE BILR_ID IN (?,?,?).
        StringBuilder _stringBuilder = android.arch.persistence.room.util.StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM billerData WHERE BILR_ID IN (");
        // one "?" placeholder per id
        android.arch.persistence.room.util.StringUtil.appendPlaceholders(_stringBuilder, billerIds.size());
        _stringBuilder.append(")");
        String _sql = _stringBuilder.toString();
        // compileStatement yields a statement for this exact SQL, outside the class's shared
        // statements, so it is compiled fresh on every call. An id repeated in the list takes its
        // own placeholder and matches the same rows again, and those rows are deleted once.
        android.arch.persistence.db.SupportSQLiteStatement _stmt = database.compileStatement(_sql);
        // SQLite parameters are one-based, so the first id binds at 1 and each later id at the
        // next index. A null id takes the bindNull form, and since IN never matches NULL, no
        // row is deleted for it.
        int _argIndex = 1;
        for (String _item : billerIds) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        // The statement is compiled and every id is bound before beginTransaction() is called. A failure while
        // building or binding therefore leaves beginTransaction(), setTransactionSuccessful() and endTransaction() uncalled.
        database.beginTransaction();
        try {
            // setTransactionSuccessful() is reached only when _stmt.executeUpdateDelete() returns normally. endTransaction() runs in every case,
            // including when the delete throws.
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
