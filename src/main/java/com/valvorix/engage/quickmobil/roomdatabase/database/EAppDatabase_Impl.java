/*
 * Defines how Room opens, creates, drops, checks and empties the app's SQLite database of seven
 * tables, and hands out the DAOs that query it. createOpenHelper wraps a RoomOpenHelper delegate
 * (create, drop, validate, create and open callbacks) in the helper built by the configuration's
 * factory. The same seven table names recur in createAllTables, dropAllTables, validateMigration,
 * createInvalidationTracker and clearAllTables, so a table added, removed or renamed must be
 * changed in all five places at once. Each DAO getter builds its DAO at most once per database
 * object, passing it this database, and locks on the database itself while doing so.
 */
package com.valvorix.engage.quickmobil.roomdatabase.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;
import android.arch.persistence.room.util.TableInfo.Column;
import android.arch.persistence.room.util.TableInfo.ForeignKey;
import android.arch.persistence.room.util.TableInfo.Index;

import com.valvorix.engage.quickmobil.roomdatabase.dao.BankBranchDao;
import com.valvorix.engage.quickmobil.roomdatabase.dao.BankBranchDaoImpl;
import com.valvorix.engage.quickmobil.roomdatabase.dao.BillerDataDao;
import com.valvorix.engage.quickmobil.roomdatabase.dao.BillerDataDaoImpl;
import com.valvorix.engage.quickmobil.roomdatabase.dao.CommonCodeDao;
import com.valvorix.engage.quickmobil.roomdatabase.dao.CommonCodeDaoImpl;
import com.valvorix.engage.quickmobil.roomdatabase.dao.FavoriteDataDao;
import com.valvorix.engage.quickmobil.roomdatabase.dao.FavoriteDataDaoImpl;
import com.valvorix.engage.quickmobil.roomdatabase.dao.InstaPayBillerDaoImpl;
import com.valvorix.engage.quickmobil.roomdatabase.dao.InstaPayBillerDataDao;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Fills in the schema, invalidation and DAO hooks left abstract by EAppDatabase and its Room base
 * class; the class holds no state beyond the five cached DAO references below.
 */
public class EAppDatabase_Impl extends EAppDatabase {
    /**
     * Each DAO field starts null and is set once by its getter; volatile makes a DAO published
     * inside the synchronized block visible to threads that read the field without taking the
     * lock.
     */
    private volatile BankBranchDao bankBranchDao;

    private volatile CommonCodeDao commonCodeDao;

    private volatile BillerDataDao billerDao;

    private volatile FavoriteDataDao favoriteDao;

    private volatile InstaPayBillerDataDao instaPayDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate's version argument, 6, is the schema version Room reports to the helper;
        // the two strings passed after the delegate are the identity hash and the legacy hash that
        // RoomOpenHelper checks against the stored row when an existing file is opened.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // billerData carries, besides its own columns, the same fifteen LBL_n, VAL_n and
                // ERR_MSG_n columns as BillerFields plus a nullable field_id; only biller_id and
                // modifiedTime are NOT NULL, so the entity's matching fields must be primitives or
                // always set.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `billerData` (`biller_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `BILR_ID` TEXT, `BILR_SUB_CAT` TEXT, `BILR_SHRT_NM` TEXT, `FLD_NM` TEXT, `BILR_CAT` TEXT, `isActive` TEXT, `billerType` TEXT, `partialPayment` TEXT, `modifiedTime` INTEGER NOT NULL, `field_id` INTEGER, `LBL_1` TEXT, `LBL_2` TEXT, `LBL_3` TEXT, `LBL_4` TEXT, `LBL_5` TEXT, `VAL_1` TEXT, `VAL_2` TEXT, `VAL_3` TEXT, `VAL_4` TEXT, `VAL_5` TEXT, `ERR_MSG_1` TEXT, `ERR_MSG_2` TEXT, `ERR_MSG_3` TEXT, `ERR_MSG_4` TEXT, `ERR_MSG_5` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `BillerFields` (`field_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `LBL_1` TEXT, `LBL_2` TEXT, `LBL_3` TEXT, `LBL_4` TEXT, `LBL_5` TEXT, `VAL_1` TEXT, `VAL_2` TEXT, `VAL_3` TEXT, `VAL_4` TEXT, `VAL_5` TEXT, `ERR_MSG_1` TEXT, `ERR_MSG_2` TEXT, `ERR_MSG_3` TEXT, `ERR_MSG_4` TEXT, `ERR_MSG_5` TEXT)");
                // favorite is INTEGER NOT NULL, so it holds a number rather than a nullable flag;
                // every other column except the key may be NULL.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `favoriteData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `mac` TEXT, `title` TEXT, `desc` TEXT, `favorite` INTEGER NOT NULL)");
                // Same layout as billerData except for the extra bbpsFlag and fetchPay columns, no
                // BILR_SUB_CAT or FLD_NM, and the link column named insta_pay_field_id instead of
                // field_id; the count still comes to 26 columns.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `InstaPayBillerData` (`insta_pay_biller_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `BILR_ID` TEXT, `BILR_SHRT_NM` TEXT, `BILR_CAT` TEXT, `isActive` TEXT, `billerType` TEXT, `partialPayment` TEXT, `modifiedTime` INTEGER NOT NULL, `bbpsFlag` TEXT, `fetchPay` TEXT, `insta_pay_field_id` INTEGER, `LBL_1` TEXT, `LBL_2` TEXT, `LBL_3` TEXT, `LBL_4` TEXT, `LBL_5` TEXT, `VAL_1` TEXT, `VAL_2` TEXT, `VAL_3` TEXT, `VAL_4` TEXT, `VAL_5` TEXT, `ERR_MSG_1` TEXT, `ERR_MSG_2` TEXT, `ERR_MSG_3` TEXT, `ERR_MSG_4` TEXT, `ERR_MSG_5` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `InstaPayBillerFields` (`insta_pay_field_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `LBL_1` TEXT, `LBL_2` TEXT, `LBL_3` TEXT, `LBL_4` TEXT, `LBL_5` TEXT, `VAL_1` TEXT, `VAL_2` TEXT, `VAL_3` TEXT, `VAL_4` TEXT, `VAL_5` TEXT, `ERR_MSG_1` TEXT, `ERR_MSG_2` TEXT, `ERR_MSG_3` TEXT, `ERR_MSG_4` TEXT, `ERR_MSG_5` TEXT)");
                // common_code and bank_branch both key on _id and both require a modTime value on
                // every row.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `common_code` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` TEXT, `code` TEXT, `desc` TEXT, `modTime` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `bank_branch` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `branchId` TEXT, `branchLocation` TEXT, `modTime` INTEGER NOT NULL)");
                // room_master_table is created alongside the app tables so a fresh file
                // immediately holds the schema identity that later opens compare against.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps the single row at key 42 current even when
                // createAllTables runs again after dropAllTables, since that row is then
                // overwritten instead of failing as a duplicate key.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"25b05bbbd32dca5b011707e7343bc23f\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `billerData`");
                _db.execSQL("DROP TABLE IF EXISTS `BillerFields`");
                _db.execSQL("DROP TABLE IF EXISTS `favoriteData`");
                _db.execSQL("DROP TABLE IF EXISTS `InstaPayBillerData`");
                _db.execSQL("DROP TABLE IF EXISTS `InstaPayBillerFields`");
                _db.execSQL("DROP TABLE IF EXISTS `common_code`");
                _db.execSQL("DROP TABLE IF EXISTS `bank_branch`");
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
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            // Compares each expected table schema with the one found in the database.
            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Each Column is (name, declared type, not-null, primary-key position): biller_id
                // gives ("INTEGER", true, 1), meaning NOT NULL and the first key column, while a
                // plain column such as BILR_ID gives ("TEXT", false, 0), nullable and not part of
                // the key. The map is sized to 26, the table's column count.
                final HashMap<String, Column> _columnsbillerData = new HashMap<String, Column>(26);
                _columnsbillerData.put("biller_id", new Column("biller_id", "INTEGER", true, 1));
                _columnsbillerData.put("BILR_ID", new Column("BILR_ID", "TEXT", false, 0));
                _columnsbillerData.put("BILR_SUB_CAT", new Column("BILR_SUB_CAT", "TEXT", false, 0));
                _columnsbillerData.put("BILR_SHRT_NM", new Column("BILR_SHRT_NM", "TEXT", false, 0));
                _columnsbillerData.put("FLD_NM", new Column("FLD_NM", "TEXT", false, 0));
                _columnsbillerData.put("BILR_CAT", new Column("BILR_CAT", "TEXT", false, 0));
                _columnsbillerData.put("isActive", new Column("isActive", "TEXT", false, 0));
                _columnsbillerData.put("billerType", new Column("billerType", "TEXT", false, 0));
                _columnsbillerData.put("partialPayment", new Column("partialPayment", "TEXT", false, 0));
                _columnsbillerData.put("modifiedTime", new Column("modifiedTime", "INTEGER", true, 0));
                _columnsbillerData.put("field_id", new Column("field_id", "INTEGER", false, 0));
                _columnsbillerData.put("LBL_1", new Column("LBL_1", "TEXT", false, 0));
                _columnsbillerData.put("LBL_2", new Column("LBL_2", "TEXT", false, 0));
                _columnsbillerData.put("LBL_3", new Column("LBL_3", "TEXT", false, 0));
                _columnsbillerData.put("LBL_4", new Column("LBL_4", "TEXT", false, 0));
                _columnsbillerData.put("LBL_5", new Column("LBL_5", "TEXT", false, 0));
                _columnsbillerData.put("VAL_1", new Column("VAL_1", "TEXT", false, 0));
                _columnsbillerData.put("VAL_2", new Column("VAL_2", "TEXT", false, 0));
                _columnsbillerData.put("VAL_3", new Column("VAL_3", "TEXT", false, 0));
                _columnsbillerData.put("VAL_4", new Column("VAL_4", "TEXT", false, 0));
                _columnsbillerData.put("VAL_5", new Column("VAL_5", "TEXT", false, 0));
                _columnsbillerData.put("ERR_MSG_1", new Column("ERR_MSG_1", "TEXT", false, 0));
                _columnsbillerData.put("ERR_MSG_2", new Column("ERR_MSG_2", "TEXT", false, 0));
                _columnsbillerData.put("ERR_MSG_3", new Column("ERR_MSG_3", "TEXT", false, 0));
                _columnsbillerData.put("ERR_MSG_4", new Column("ERR_MSG_4", "TEXT", false, 0));
                _columnsbillerData.put("ERR_MSG_5", new Column("ERR_MSG_5", "TEXT", false, 0));
                // Both sets are empty because the CREATE statement above declares no foreign keys
                // and no indices; adding either to the table requires adding it here too or
                // validation will fail.
                final HashSet<ForeignKey> _foreignKeysbillerData = new HashSet<ForeignKey>(0);
                final HashSet<Index> _indicesbillerData = new HashSet<Index>(0);
                final TableInfo _infobillerData = new TableInfo("billerData", _columnsbillerData, _foreignKeysbillerData, _indicesbillerData);
                // TableInfo.read inspects the live table; equals then compares name, columns,
                // foreign keys and indices, so any difference in type, nullability or key position
                // (for example a migration that declares modifiedTime without NOT NULL) makes the
                // check fail.
                final TableInfo _existingbillerData = TableInfo.read(_db, "billerData");
                if (!_infobillerData.equals(_existingbillerData)) {
                    // Failing fast with both descriptions in the message stops the app from
                    // running against a table shape that the DAOs were not written for.
                    throw new IllegalStateException("Migration didn't properly handle billerData(com.valvorix.engage.quickmobil.roomdatabase.entity.BillerData).\n"
                            + " Expected:\n" + _infobillerData + "\n"
                            + " Found:\n" + _existingbillerData);
                }
                // Sixteen entries: field_id as the sole key column plus the fifteen nullable
                // label, value and error-message columns.
                final HashMap<String, Column> _columnsBillerFields = new HashMap<String, Column>(16);
                _columnsBillerFields.put("field_id", new Column("field_id", "INTEGER", true, 1));
                _columnsBillerFields.put("LBL_1", new Column("LBL_1", "TEXT", false, 0));
                _columnsBillerFields.put("LBL_2", new Column("LBL_2", "TEXT", false, 0));
                _columnsBillerFields.put("LBL_3", new Column("LBL_3", "TEXT", false, 0));
                _columnsBillerFields.put("LBL_4", new Column("LBL_4", "TEXT", false, 0));
                _columnsBillerFields.put("LBL_5", new Column("LBL_5", "TEXT", false, 0));
                _columnsBillerFields.put("VAL_1", new Column("VAL_1", "TEXT", false, 0));
                _columnsBillerFields.put("VAL_2", new Column("VAL_2", "TEXT", false, 0));
                _columnsBillerFields.put("VAL_3", new Column("VAL_3", "TEXT", false, 0));
                _columnsBillerFields.put("VAL_4", new Column("VAL_4", "TEXT", false, 0));
                _columnsBillerFields.put("VAL_5", new Column("VAL_5", "TEXT", false, 0));
                _columnsBillerFields.put("ERR_MSG_1", new Column("ERR_MSG_1", "TEXT", false, 0));
                _columnsBillerFields.put("ERR_MSG_2", new Column("ERR_MSG_2", "TEXT", false, 0));
                _columnsBillerFields.put("ERR_MSG_3", new Column("ERR_MSG_3", "TEXT", false, 0));
                _columnsBillerFields.put("ERR_MSG_4", new Column("ERR_MSG_4", "TEXT", false, 0));
                _columnsBillerFields.put("ERR_MSG_5", new Column("ERR_MSG_5", "TEXT", false, 0));
                final HashSet<ForeignKey> _foreignKeysBillerFields = new HashSet<ForeignKey>(0);
                final HashSet<Index> _indicesBillerFields = new HashSet<Index>(0);
                final TableInfo _infoBillerFields = new TableInfo("BillerFields", _columnsBillerFields, _foreignKeysBillerFields, _indicesBillerFields);
                final TableInfo _existingBillerFields = TableInfo.read(_db, "BillerFields");
                if (!_infoBillerFields.equals(_existingBillerFields)) {
                    throw new IllegalStateException("Migration didn't properly handle BillerFields(com.valvorix.engage.quickmobil.roomdatabase.entity.BillerFields).\n"
                            + " Expected:\n" + _infoBillerFields + "\n"
                            + " Found:\n" + _existingBillerFields);
                }
                // Five entries; id and favorite are the only NOT NULL columns, matching the
                // favoriteData CREATE statement.
                final HashMap<String, Column> _columnsFavoriteData = new HashMap<String, Column>(5);
                _columnsFavoriteData.put("id", new Column("id", "INTEGER", true, 1));
                _columnsFavoriteData.put("mac", new Column("mac", "TEXT", false, 0));
                _columnsFavoriteData.put("title", new Column("title", "TEXT", false, 0));
                _columnsFavoriteData.put("desc", new Column("desc", "TEXT", false, 0));
                _columnsFavoriteData.put("favorite", new Column("favorite", "INTEGER", true, 0));
                final HashSet<ForeignKey> _foreignKeysFavoriteData = new HashSet<ForeignKey>(0);
                final HashSet<Index> _indicesFavoriteData = new HashSet<Index>(0);
                final TableInfo _infoFavoriteData = new TableInfo("favoriteData", _columnsFavoriteData, _foreignKeysFavoriteData, _indicesFavoriteData);
                final TableInfo _existingFavoriteData = TableInfo.read(_db, "favoriteData");
                if (!_infoFavoriteData.equals(_existingFavoriteData)) {
                    throw new IllegalStateException("Migration didn't properly handle favoriteData(com.valvorix.engage.quickmobil.roomdatabase.entity.FavoriteData).\n"
                            + " Expected:\n" + _infoFavoriteData + "\n"
                            + " Found:\n" + _existingFavoriteData);
                }
                // Sized 26 like billerData; insta_pay_field_id here is nullable and not a key,
                // whereas in InstaPayBillerFields it is the primary key.
                final HashMap<String, Column> _columnsInstaPayBillerData = new HashMap<String, Column>(26);
                _columnsInstaPayBillerData.put("insta_pay_biller_id", new Column("insta_pay_biller_id", "INTEGER", true, 1));
                _columnsInstaPayBillerData.put("BILR_ID", new Column("BILR_ID", "TEXT", false, 0));
                _columnsInstaPayBillerData.put("BILR_SHRT_NM", new Column("BILR_SHRT_NM", "TEXT", false, 0));
                _columnsInstaPayBillerData.put("BILR_CAT", new Column("BILR_CAT", "TEXT", false, 0));
                _columnsInstaPayBillerData.put("isActive", new Column("isActive", "TEXT", false, 0));
                _columnsInstaPayBillerData.put("billerType", new Column("billerType", "TEXT", false, 0));
                _columnsInstaPayBillerData.put("partialPayment", new Column("partialPayment", "TEXT", false, 0));
                _columnsInstaPayBillerData.put("modifiedTime", new Column("modifiedTime", "INTEGER", true, 0));
                _columnsInstaPayBillerData.put("bbpsFlag", new Column("bbpsFlag", "TEXT", false, 0));
                _columnsInstaPayBillerData.put("fetchPay", new Column("fetchPay", "TEXT", false, 0));
                _columnsInstaPayBillerData.put("insta_pay_field_id", new Column("insta_pay_field_id", "INTEGER", false, 0));
                _columnsInstaPayBillerData.put("LBL_1", new Column("LBL_1", "TEXT", false, 0));
                _columnsInstaPayBillerData.put("LBL_2", new Column("LBL_2", "TEXT", false, 0));
                _columnsInstaPayBillerData.put("LBL_3", new Column("LBL_3", "TEXT", false, 0));
                _columnsInstaPayBillerData.put("LBL_4", new Column("LBL_4", "TEXT", false, 0));
                _columnsInstaPayBillerData.put("LBL_5", new Column("LBL_5", "TEXT", false, 0));
                _columnsInstaPayBillerData.put("VAL_1", new Column("VAL_1", "TEXT", false, 0));
                _columnsInstaPayBillerData.put("VAL_2", new Column("VAL_2", "TEXT", false, 0));
                _columnsInstaPayBillerData.put("VAL_3", new Column("VAL_3", "TEXT", false, 0));
                _columnsInstaPayBillerData.put("VAL_4", new Column("VAL_4", "TEXT", false, 0));
                _columnsInstaPayBillerData.put("VAL_5", new Column("VAL_5", "TEXT", false, 0));
                _columnsInstaPayBillerData.put("ERR_MSG_1", new Column("ERR_MSG_1", "TEXT", false, 0));
                _columnsInstaPayBillerData.put("ERR_MSG_2", new Column("ERR_MSG_2", "TEXT", false, 0));
                _columnsInstaPayBillerData.put("ERR_MSG_3", new Column("ERR_MSG_3", "TEXT", false, 0));
                _columnsInstaPayBillerData.put("ERR_MSG_4", new Column("ERR_MSG_4", "TEXT", false, 0));
                _columnsInstaPayBillerData.put("ERR_MSG_5", new Column("ERR_MSG_5", "TEXT", false, 0));
                final HashSet<ForeignKey> _foreignKeysInstaPayBillerData = new HashSet<ForeignKey>(0);
                final HashSet<Index> _indicesInstaPayBillerData = new HashSet<Index>(0);
                final TableInfo _infoInstaPayBillerData = new TableInfo("InstaPayBillerData", _columnsInstaPayBillerData, _foreignKeysInstaPayBillerData, _indicesInstaPayBillerData);
                final TableInfo _existingInstaPayBillerData = TableInfo.read(_db, "InstaPayBillerData");
                if (!_infoInstaPayBillerData.equals(_existingInstaPayBillerData)) {
                    throw new IllegalStateException("Migration didn't properly handle InstaPayBillerData(com.valvorix.engage.quickmobil.roomdatabase.entity.InstaPayBillerData).\n"
                            + " Expected:\n" + _infoInstaPayBillerData + "\n"
                            + " Found:\n" + _existingInstaPayBillerData);
                }
                // Mirrors BillerFields column for column, except that the key is named
                // insta_pay_field_id.
                final HashMap<String, Column> _columnsInstaPayBillerFields = new HashMap<String, Column>(16);
                _columnsInstaPayBillerFields.put("insta_pay_field_id", new Column("insta_pay_field_id", "INTEGER", true, 1));
                _columnsInstaPayBillerFields.put("LBL_1", new Column("LBL_1", "TEXT", false, 0));
                _columnsInstaPayBillerFields.put("LBL_2", new Column("LBL_2", "TEXT", false, 0));
                _columnsInstaPayBillerFields.put("LBL_3", new Column("LBL_3", "TEXT", false, 0));
                _columnsInstaPayBillerFields.put("LBL_4", new Column("LBL_4", "TEXT", false, 0));
                _columnsInstaPayBillerFields.put("LBL_5", new Column("LBL_5", "TEXT", false, 0));
                _columnsInstaPayBillerFields.put("VAL_1", new Column("VAL_1", "TEXT", false, 0));
                _columnsInstaPayBillerFields.put("VAL_2", new Column("VAL_2", "TEXT", false, 0));
                _columnsInstaPayBillerFields.put("VAL_3", new Column("VAL_3", "TEXT", false, 0));
                _columnsInstaPayBillerFields.put("VAL_4", new Column("VAL_4", "TEXT", false, 0));
                _columnsInstaPayBillerFields.put("VAL_5", new Column("VAL_5", "TEXT", false, 0));
                _columnsInstaPayBillerFields.put("ERR_MSG_1", new Column("ERR_MSG_1", "TEXT", false, 0));
                _columnsInstaPayBillerFields.put("ERR_MSG_2", new Column("ERR_MSG_2", "TEXT", false, 0));
                _columnsInstaPayBillerFields.put("ERR_MSG_3", new Column("ERR_MSG_3", "TEXT", false, 0));
                _columnsInstaPayBillerFields.put("ERR_MSG_4", new Column("ERR_MSG_4", "TEXT", false, 0));
                _columnsInstaPayBillerFields.put("ERR_MSG_5", new Column("ERR_MSG_5", "TEXT", false, 0));
                final HashSet<ForeignKey> _foreignKeysInstaPayBillerFields = new HashSet<ForeignKey>(0);
                final HashSet<Index> _indicesInstaPayBillerFields = new HashSet<Index>(0);
                final TableInfo _infoInstaPayBillerFields = new TableInfo("InstaPayBillerFields", _columnsInstaPayBillerFields, _foreignKeysInstaPayBillerFields, _indicesInstaPayBillerFields);
                final TableInfo _existingInstaPayBillerFields = TableInfo.read(_db, "InstaPayBillerFields");
                if (!_infoInstaPayBillerFields.equals(_existingInstaPayBillerFields)) {
                    throw new IllegalStateException("Migration didn't properly handle InstaPayBillerFields(com.valvorix.engage.quickmobil.roomdatabase.entity.InstaPayBillerFields).\n"
                            + " Expected:\n" + _infoInstaPayBillerFields + "\n"
                            + " Found:\n" + _existingInstaPayBillerFields);
                }
                // common_code expects _id as key and modTime as NOT NULL INTEGER; type, code and
                // desc may be NULL.
                final HashMap<String, Column> _columnsCommonCode = new HashMap<String, Column>(5);
                _columnsCommonCode.put("_id", new Column("_id", "INTEGER", true, 1));
                _columnsCommonCode.put("type", new Column("type", "TEXT", false, 0));
                _columnsCommonCode.put("code", new Column("code", "TEXT", false, 0));
                _columnsCommonCode.put("desc", new Column("desc", "TEXT", false, 0));
                _columnsCommonCode.put("modTime", new Column("modTime", "INTEGER", true, 0));
                final HashSet<ForeignKey> _foreignKeysCommonCode = new HashSet<ForeignKey>(0);
                final HashSet<Index> _indicesCommonCode = new HashSet<Index>(0);
                final TableInfo _infoCommonCode = new TableInfo("common_code", _columnsCommonCode, _foreignKeysCommonCode, _indicesCommonCode);
                final TableInfo _existingCommonCode = TableInfo.read(_db, "common_code");
                if (!_infoCommonCode.equals(_existingCommonCode)) {
                    throw new IllegalStateException("Migration didn't properly handle common_code(com.valvorix.engage.quickmobil.roomdatabase.entity.CommonCode).\n"
                            + " Expected:\n" + _infoCommonCode + "\n"
                            + " Found:\n" + _existingCommonCode);
                }
                // Four entries, the smallest of the seven tables; _id and modTime are the two NOT
                // NULL columns.
                final HashMap<String, Column> _columnsBankBranch = new HashMap<String, Column>(4);
                _columnsBankBranch.put("_id", new Column("_id", "INTEGER", true, 1));
                _columnsBankBranch.put("branchId", new Column("branchId", "TEXT", false, 0));
                _columnsBankBranch.put("branchLocation", new Column("branchLocation", "TEXT", false, 0));
                _columnsBankBranch.put("modTime", new Column("modTime", "INTEGER", true, 0));
                final HashSet<ForeignKey> _foreignKeysBankBranch = new HashSet<ForeignKey>(0);
                final HashSet<Index> _indicesBankBranch = new HashSet<Index>(0);
                final TableInfo _infoBankBranch = new TableInfo("bank_branch", _columnsBankBranch, _foreignKeysBankBranch, _indicesBankBranch);
                final TableInfo _existingBankBranch = TableInfo.read(_db, "bank_branch");
                if (!_infoBankBranch.equals(_existingBankBranch)) {
                    throw new IllegalStateException("Migration didn't properly handle bank_branch(com.valvorix.engage.quickmobil.roomdatabase.entity.BankBranch).\n"
                            + " Expected:\n" + _infoBankBranch + "\n"
                            + " Found:\n" + _existingBankBranch);
                }
            }
        }, "25b05bbbd32dca5b011707e7343bc23f", "a6d0c0d9077c67169565df35a31dcf81");
        // The helper is built under the database name from the configuration, with the
        // RoomOpenHelper above as its callback, so schema creation, migration checks and open
        // handling all go through the delegate.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The configuration's factory decides which SQLite helper implementation is used; the
        // returned helper is handed back to the Room base class.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Lists the tables whose writes the tracker watches so observers registered on any of them
        // are notified; a table missing from this list would not report its changes.
        return new InvalidationTracker(this, "billerData","BillerFields","favoriteData","InstaPayBillerData","InstaPayBillerFields","common_code","bank_branch");
    }

    /**
     * Empties every table in one transaction. room_master_table keeps its row, as in
     * dropAllTables. The file is compacted afterwards unless an outer transaction is still open.
     */
    @Override
    public void clearAllTables() {
        // Called first so that clearing, which may run VACUUM over the whole file, is rejected on
        // the main thread before any database work starts.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All seven DELETEs share one transaction, so either every table is emptied or, if a
            // statement throws, none of them are, because setTransactionSuccessful is then never
            // reached.
            super.beginTransaction();
            // DELETE removes rows but keeps the tables and their schema, so the stored identity
            // hash still matches and no re-creation happens on the next open.
            _db.execSQL("DELETE FROM `billerData`");
            _db.execSQL("DELETE FROM `BillerFields`");
            _db.execSQL("DELETE FROM `favoriteData`");
            _db.execSQL("DELETE FROM `InstaPayBillerData`");
            _db.execSQL("DELETE FROM `InstaPayBillerFields`");
            _db.execSQL("DELETE FROM `common_code`");
            _db.execSQL("DELETE FROM `bank_branch`");
            super.setTransactionSuccessful();
        } finally {
            // endTransaction runs in finally so the transaction is always closed, committing on
            // success and rolling back otherwise; the cleanup after it runs in both cases.
            super.endTransaction();
            // A full write-ahead-log checkpoint moves committed pages into the main file before
            // compaction; the cursor returned by the query is closed at once because only its side
            // effect is wanted.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so the step is skipped when this call
            // was nested in a transaction the caller still holds open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public BillerDataDao billerDao() {
        if (billerDao != null) {
            return billerDao;
        } else {
            synchronized(this) {
                if(billerDao == null) {
                    // The DAO is handed this database, so all of its queries go through the helper
                    // and invalidation tracker set up above.
                    billerDao = new BillerDataDaoImpl(this);
                }
                return billerDao;
            }
        }
    }

    @Override
    public FavoriteDataDao favoriteDao() {
        if (favoriteDao != null) {
            return favoriteDao;
        } else {
            synchronized(this) {
                if(favoriteDao == null) {
                    favoriteDao = new FavoriteDataDaoImpl(this);
                }
                return favoriteDao;
            }
        }
    }

    @Override
    public InstaPayBillerDataDao instaPayDao() {
        if (instaPayDao != null) {
            return instaPayDao;
        } else {
            synchronized(this) {
                if(instaPayDao == null) {
                    instaPayDao = new InstaPayBillerDaoImpl(this);
                }
                return instaPayDao;
            }
        }
    }

    @Override
    public CommonCodeDao commonCodeDao() {
        if (commonCodeDao != null) {
            return commonCodeDao;
        } else {
            synchronized(this) {
                if(commonCodeDao == null) {
                    commonCodeDao = new CommonCodeDaoImpl(this);
                }
                return commonCodeDao;
            }
        }
    }

    @Override
    public BankBranchDao bankBranchDao() {
        if (bankBranchDao != null) {
            return bankBranchDao;
        } else {
            synchronized(this) {
                if(bankBranchDao == null) {
                    bankBranchDao = new BankBranchDaoImpl(this);
                }
                return bankBranchDao;
            }
        }
    }
}
