/*
 * Builds one shared Room database for the app, exposes its data-access objects, and holds the
 * schema migrations that bring an older on-device database up to version 6, the highest migration
 * target here. getInstance creates the database on first use and registers every migration, and
 * Room picks a chain of them when it opens a database whose stored version is older. The
 * migrations share columnExistsInTable, which reads the table's schema so a billerData column is
 * only added when it is missing. Several migrations delete every row of billerData or
 * favoriteData, so that content is lost on upgrade.
 */
package com.valvorix.engage.quickmobil.roomdatabase.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.migration.Migration;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.valvorix.engage.quickmobil.roomdatabase.dao.BankBranchDao;
import com.valvorix.engage.quickmobil.roomdatabase.dao.BillerDataDao;
import com.valvorix.engage.quickmobil.roomdatabase.dao.CommonCodeDao;
import com.valvorix.engage.quickmobil.roomdatabase.dao.FavoriteDataDao;
import com.valvorix.engage.quickmobil.roomdatabase.dao.InstaPayBillerDataDao;

/**
 * Room supplies the bodies of the abstract DAO accessors when the database is created through
 * Room.databaseBuilder, so this class only declares them along with the singleton and the
 * migrations.
 */
public abstract class EAppDatabase extends RoomDatabase {

    /**
     * Cached handle, null until the first getInstance call builds it; after that every call
     * returns the same object, and nothing here clears it.
     */
    private static EAppDatabase instance;

    /**
     * Each accessor returns a DAO bound to this database instance, so all DAOs share its
     * connection and schema version.
     */
    public abstract BillerDataDao billerDao();

    public abstract FavoriteDataDao favoriteDao();

    public abstract InstaPayBillerDataDao instaPayDao();

    public abstract CommonCodeDao commonCodeDao();

    public abstract BankBranchDao bankBranchDao();

    /**
     * Returns the cached database, building it on the first call, so the Context argument only
     * matters the first time and is ignored afterwards.
     */
    public static EAppDatabase getInstance(Context context) {

        if (instance == null) {
            // The application context is passed so the static instance holds no Activity.
            // allowMainThreadQueries turns off Room's check that would otherwise throw when a DAO
            // runs on the UI thread. Repeated addMigrations calls add to one set, and because
            // paths overlap (1→3 or 1→2→3, 3→5 or 3→4→5), Room may take either route, so each
            // route must end in the same schema.
            instance = Room.databaseBuilder(context.getApplicationContext(), EAppDatabase.class, "user-database")
                    .allowMainThreadQueries()
                    .addMigrations(MIGRATION_1_2, MIGRATION_2_3)
                    .addMigrations(MIGRATION_1_3)
                    .addMigrations(MIGRATION_3_4)
                    .addMigrations(MIGRATION_3_5)
                    .addMigrations(MIGRATION_4_5)
                    .addMigrations(MIGRATION_5_6)
                    .build();

        }
        return instance;
    }

    /**
     * Moves version 1 to 2 without changing anything; the billerData columns are added by the 2→3
     * step.
     */
    static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
        }
    };

    /**
     * Empties billerData and then adds four columns to it. Clearing first means no old row keeps a
     * null isActive, billerType or partialPayment or a default modifiedTime of 0.
     */
    static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Log.d("TAG", "MIGRATION_2_3... START");

            database.execSQL("DELETE FROM billerData");
            Log.d("TAG", "DELETE FROM billerData");

            // SQLite rejects ADD COLUMN for a column that already exists, which would abort the
            // whole migration, so each ALTER runs only when the column check returns false. This
            // also lets the same block run unchanged inside the 3→5 and 4→5 steps, where the
            // columns already exist.
            if (!columnExistsInTable(database, "billerData", "isActive")) {
                database.execSQL("ALTER TABLE billerData ADD COLUMN isActive TEXT");
                Log.d("TAG", "ALTER TABLE billerData ADD COLUMN isActive TEXT");
            }

            if (!columnExistsInTable(database, "billerData", "billerType")) {
                database.execSQL("ALTER TABLE billerData ADD COLUMN billerType TEXT");
                Log.d("TAG", "ALTER TABLE billerData ADD COLUMN billerType TEXT");
            }

            if (!columnExistsInTable(database, "billerData", "partialPayment")) {
                database.execSQL("ALTER TABLE billerData ADD COLUMN partialPayment TEXT");
                Log.d("TAG", "ALTER TABLE billerData ADD COLUMN partialPayment TEXT");
            }

            if (!columnExistsInTable(database, "billerData", "modifiedTime")) {
                // SQLite only allows ADD COLUMN with NOT NULL when a non-null default is given, so
                // DEFAULT 0 is required here, and any rows that were kept would read 0.
                database.execSQL("ALTER TABLE billerData ADD COLUMN modifiedTime INTEGER DEFAULT 0 NOT NULL");
                Log.d("TAG", "ALTER TABLE billerData ADD COLUMN modifiedTime INTEGER DEFAULT 0 NOT NULL");
            }

            Log.d("TAG", "MIGRATION_2_3... END");

        }
    };

    /**
     * Same body as the 2→3 step; since 1→2 changes nothing, a direct jump from 1 gives the same
     * schema and the same emptied billerData as going through 2.
     */
    static final Migration MIGRATION_1_3 = new Migration(1, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Log.d("TAG", "MIGRATION_1_3... START");

            database.execSQL("DELETE FROM billerData");
            Log.d("TAG", "DELETE FROM billerData");

            if (!columnExistsInTable(database, "billerData", "isActive")) {
                database.execSQL("ALTER TABLE billerData ADD COLUMN isActive TEXT");
                Log.d("TAG", "ALTER TABLE billerData ADD COLUMN isActive TEXT");
            }

            if (!columnExistsInTable(database, "billerData", "billerType")) {
                database.execSQL("ALTER TABLE billerData ADD COLUMN billerType TEXT");
                Log.d("TAG", "ALTER TABLE billerData ADD COLUMN billerType TEXT");
            }

            if (!columnExistsInTable(database, "billerData", "partialPayment")) {
                database.execSQL("ALTER TABLE billerData ADD COLUMN partialPayment TEXT");
                Log.d("TAG", "ALTER TABLE billerData ADD COLUMN partialPayment TEXT");
            }

            if (!columnExistsInTable(database, "billerData", "modifiedTime")) {
                database.execSQL("ALTER TABLE billerData ADD COLUMN modifiedTime INTEGER DEFAULT 0 NOT NULL");
                Log.d("TAG", "ALTER TABLE billerData ADD COLUMN modifiedTime INTEGER DEFAULT 0 NOT NULL");
            }

            Log.d("TAG", "MIGRATION_1_3... END");

        }
    };

    /**
     * Adds the two InstaPay tables and leaves billerData and its rows alone, unlike the 3→5 step
     * that covers the same version.
     */
    static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Log.d("TAG", "MIGRATION_3_4... start: ");
            // The column names, types and NOT NULL flags must match what Room checks after
            // migrating, or opening the database fails. IF NOT EXISTS means an existing table of
            // this name is left as it is.
            database.execSQL("CREATE TABLE IF NOT EXISTS `InstaPayBillerData` (`insta_pay_biller_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `BILR_ID` TEXT, `BILR_SHRT_NM` TEXT, `BILR_CAT` TEXT, `isActive` TEXT, `billerType` TEXT, `partialPayment` TEXT, `modifiedTime` INTEGER NOT NULL, `bbpsFlag` TEXT, `fetchPay` TEXT, `insta_pay_field_id` INTEGER, `LBL_1` TEXT, `LBL_2` TEXT, `LBL_3` TEXT, `LBL_4` TEXT, `LBL_5` TEXT, `VAL_1` TEXT, `VAL_2` TEXT, `VAL_3` TEXT, `VAL_4` TEXT, `VAL_5` TEXT, `ERR_MSG_1` TEXT, `ERR_MSG_2` TEXT, `ERR_MSG_3` TEXT, `ERR_MSG_4` TEXT, `ERR_MSG_5` TEXT)");
            Log.d("TAG", "CREATE TABLE IF NOT EXISTS `InstaPayBillerData`");
            database.execSQL("CREATE TABLE IF NOT EXISTS `InstaPayBillerFields` (`insta_pay_field_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `LBL_1` TEXT, `LBL_2` TEXT, `LBL_3` TEXT, `LBL_4` TEXT, `LBL_5` TEXT, `VAL_1` TEXT, `VAL_2` TEXT, `VAL_3` TEXT, `VAL_4` TEXT, `VAL_5` TEXT, `ERR_MSG_1` TEXT, `ERR_MSG_2` TEXT, `ERR_MSG_3` TEXT, `ERR_MSG_4` TEXT, `ERR_MSG_5` TEXT)");
            Log.d("TAG", "CREATE TABLE IF NOT EXISTS `InstaPayBillerFields`");
        }
    };

    /**
     * Covers 3→5 in one step. On a version-3 database the four column checks all find the column
     * and skip, but the DELETE still empties billerData. It then creates the two InstaPay tables
     * plus common_code and bank_branch.
     */
    static final Migration MIGRATION_3_5 = new Migration(3, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Log.d("TAG", "MIGRATION_3_5... START");

            // Runs even though version 3 already has the columns, so a 3→5 upgrade clears
            // billerData while the 3→4→5 route also clears it, in its 4→5 step.
            database.execSQL("DELETE FROM billerData");
            Log.d("TAG", "DELETE FROM billerData");

            if (!columnExistsInTable(database, "billerData", "isActive")) {
                database.execSQL("ALTER TABLE billerData ADD COLUMN isActive TEXT");
                Log.d("TAG", "ALTER TABLE billerData ADD COLUMN isActive TEXT");
            }

            if (!columnExistsInTable(database, "billerData", "billerType")) {
                database.execSQL("ALTER TABLE billerData ADD COLUMN billerType TEXT");
                Log.d("TAG", "ALTER TABLE billerData ADD COLUMN billerType TEXT");
            }

            if (!columnExistsInTable(database, "billerData", "partialPayment")) {
                database.execSQL("ALTER TABLE billerData ADD COLUMN partialPayment TEXT");
                Log.d("TAG", "ALTER TABLE billerData ADD COLUMN partialPayment TEXT");
            }

            if (!columnExistsInTable(database, "billerData", "modifiedTime")) {
                database.execSQL("ALTER TABLE billerData ADD COLUMN modifiedTime INTEGER DEFAULT 0 NOT NULL");
                Log.d("TAG", "ALTER TABLE billerData ADD COLUMN modifiedTime INTEGER DEFAULT 0 NOT NULL");
            }

            database.execSQL("CREATE TABLE IF NOT EXISTS `InstaPayBillerData` (`insta_pay_biller_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `BILR_ID` TEXT, `BILR_SHRT_NM` TEXT, `BILR_CAT` TEXT, `isActive` TEXT, `billerType` TEXT, `partialPayment` TEXT, `modifiedTime` INTEGER NOT NULL, `bbpsFlag` TEXT, `fetchPay` TEXT, `insta_pay_field_id` INTEGER, `LBL_1` TEXT, `LBL_2` TEXT, `LBL_3` TEXT, `LBL_4` TEXT, `LBL_5` TEXT, `VAL_1` TEXT, `VAL_2` TEXT, `VAL_3` TEXT, `VAL_4` TEXT, `VAL_5` TEXT, `ERR_MSG_1` TEXT, `ERR_MSG_2` TEXT, `ERR_MSG_3` TEXT, `ERR_MSG_4` TEXT, `ERR_MSG_5` TEXT)");
            Log.d("TAG", "CREATE TABLE IF NOT EXISTS `InstaPayBillerData`");
            database.execSQL("CREATE TABLE IF NOT EXISTS `InstaPayBillerFields` (`insta_pay_field_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `LBL_1` TEXT, `LBL_2` TEXT, `LBL_3` TEXT, `LBL_4` TEXT, `LBL_5` TEXT, `VAL_1` TEXT, `VAL_2` TEXT, `VAL_3` TEXT, `VAL_4` TEXT, `VAL_5` TEXT, `ERR_MSG_1` TEXT, `ERR_MSG_2` TEXT, `ERR_MSG_3` TEXT, `ERR_MSG_4` TEXT, `ERR_MSG_5` TEXT)");
            Log.d("TAG", "CREATE TABLE IF NOT EXISTS `InstaPayBillerFields`");
            // modTime is INTEGER NOT NULL with no default, which is fine here because the table
            // starts empty.
            database.execSQL("CREATE TABLE IF NOT EXISTS `common_code` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` TEXT, `code` TEXT, `desc` TEXT, `modTime` INTEGER NOT NULL)");
            Log.d("TAG", "CREATE TABLE IF NOT EXISTS `common_code`");
            database.execSQL("CREATE TABLE IF NOT EXISTS `bank_branch` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `branchId` TEXT, `branchLocation` TEXT, `modTime` INTEGER NOT NULL)");
            Log.d("TAG", "CREATE TABLE IF NOT EXISTS `bank_branch`");

            Log.d("TAG", "MIGRATION_3_5... END");

        }
    };

    /**
     * Same body as 3→5. From version 4 the InstaPay tables made by 3→4 already exist, so their
     * CREATE statements do nothing and only common_code and bank_branch are new; billerData is
     * still emptied.
     */
    static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Log.d("TAG", "MIGRATION_4_5... START");

            database.execSQL("DELETE FROM billerData");
            Log.d("TAG", "DELETE FROM billerData");

            if (!columnExistsInTable(database, "billerData", "isActive")) {
                database.execSQL("ALTER TABLE billerData ADD COLUMN isActive TEXT");
                Log.d("TAG", "ALTER TABLE billerData ADD COLUMN isActive TEXT");
            }

            if (!columnExistsInTable(database, "billerData", "billerType")) {
                database.execSQL("ALTER TABLE billerData ADD COLUMN billerType TEXT");
                Log.d("TAG", "ALTER TABLE billerData ADD COLUMN billerType TEXT");
            }

            if (!columnExistsInTable(database, "billerData", "partialPayment")) {
                database.execSQL("ALTER TABLE billerData ADD COLUMN partialPayment TEXT");
                Log.d("TAG", "ALTER TABLE billerData ADD COLUMN partialPayment TEXT");
            }

            if (!columnExistsInTable(database, "billerData", "modifiedTime")) {
                database.execSQL("ALTER TABLE billerData ADD COLUMN modifiedTime INTEGER DEFAULT 0 NOT NULL");
                Log.d("TAG", "ALTER TABLE billerData ADD COLUMN modifiedTime INTEGER DEFAULT 0 NOT NULL");
            }

            database.execSQL("CREATE TABLE IF NOT EXISTS `InstaPayBillerData` (`insta_pay_biller_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `BILR_ID` TEXT, `BILR_SHRT_NM` TEXT, `BILR_CAT` TEXT, `isActive` TEXT, `billerType` TEXT, `partialPayment` TEXT, `modifiedTime` INTEGER NOT NULL, `bbpsFlag` TEXT, `fetchPay` TEXT, `insta_pay_field_id` INTEGER, `LBL_1` TEXT, `LBL_2` TEXT, `LBL_3` TEXT, `LBL_4` TEXT, `LBL_5` TEXT, `VAL_1` TEXT, `VAL_2` TEXT, `VAL_3` TEXT, `VAL_4` TEXT, `VAL_5` TEXT, `ERR_MSG_1` TEXT, `ERR_MSG_2` TEXT, `ERR_MSG_3` TEXT, `ERR_MSG_4` TEXT, `ERR_MSG_5` TEXT)");
            Log.d("TAG", "CREATE TABLE IF NOT EXISTS `InstaPayBillerData`");
            database.execSQL("CREATE TABLE IF NOT EXISTS `InstaPayBillerFields` (`insta_pay_field_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `LBL_1` TEXT, `LBL_2` TEXT, `LBL_3` TEXT, `LBL_4` TEXT, `LBL_5` TEXT, `VAL_1` TEXT, `VAL_2` TEXT, `VAL_3` TEXT, `VAL_4` TEXT, `VAL_5` TEXT, `ERR_MSG_1` TEXT, `ERR_MSG_2` TEXT, `ERR_MSG_3` TEXT, `ERR_MSG_4` TEXT, `ERR_MSG_5` TEXT)");
            Log.d("TAG", "CREATE TABLE IF NOT EXISTS `InstaPayBillerFields`");
            database.execSQL("CREATE TABLE IF NOT EXISTS `common_code` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` TEXT, `code` TEXT, `desc` TEXT, `modTime` INTEGER NOT NULL)");
            Log.d("TAG", "CREATE TABLE IF NOT EXISTS `common_code`");
            database.execSQL("CREATE TABLE IF NOT EXISTS `bank_branch` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `branchId` TEXT, `branchLocation` TEXT, `modTime` INTEGER NOT NULL)");
            Log.d("TAG", "CREATE TABLE IF NOT EXISTS `bank_branch`");

            Log.d("TAG", "MIGRATION_4_5... END");

        }
    };


    /**
     * Changes no schema; it only deletes every row of favoriteData when going from 5 to 6.
     */
    static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Log.d("TAG", "MIGRATION_5_6... START");

            database.execSQL("DELETE FROM favoriteData");
            Log.d("TAG", "DELETE FROM favoriteData");
        }
    };


    public static boolean columnExistsInTable(SupportSQLiteDatabase database, String tableName, String columnName) {

        boolean isExist = false;

        android.database.Cursor res = database.query("PRAGMA table_info(" + tableName + ")", null);
        Log.d("TAG", "Inside columnExistsInTable... res.getColumnCount(): " + res.getColumnCount());
        // The do-while reads the first row before moveToNext, so a table with at least one column
        // has all its rows checked.
        res.moveToFirst();
        do {
            // column 1 of PRAGMA table_info holds the column name
            String currentColumn = res.getString(1);
            if (currentColumn.equals(columnName)) {
                Log.d("TAG", "Inside columnExistsInTable... isExist: " + true);
                isExist = true;
            }
        } while (res.moveToNext());
        // Closed once the scan ends so each call does not leave a cursor open during a migration,
        // which can call this up to four times.
        res.close();

        Log.d("TAG", "Inside columnExistsInTable... is not Exist final: " + isExist);

        return isExist;
    }
}
