/*
 * Keeps favoriteData rows, each with an id, mac, title, description and favorite flag, through a
 * RoomDatabase. The constructor builds two statement holders once: the insertion adapter for
 * insertAll and a shared DELETE for deleteAll, each used inside a transaction. getAll returns
 * every row, and getFavorites returns only rows whose flag is stored as 1. Both reads map columns
 * by name into new FavoriteData objects.
 */
package com.valvorix.engage.quickmobil.roomdatabase.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.valvorix.engage.quickmobil.roomdatabase.entity.FavoriteData;

import java.util.ArrayList;
import java.util.List;

public class FavoriteDataDaoImpl implements FavoriteDataDao {
  /**
   * Used by every read and transaction in this class.
   */
  private final RoomDatabase database;

  /**
   * Built once in the constructor and reused by every insertAll call.
   */
  private final EntityInsertionAdapter<FavoriteData> insertionAdapter;

  /**
   * Holds one reusable DELETE statement, which deleteAll takes with acquire and must hand back
   * with release.
   */
  private final SharedSQLiteStatement deleteAdapter;

  public FavoriteDataDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<FavoriteData>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) writes an id of 0 as NULL rather than 0. Any other id is written as given,
        // and a repeated id aborts the insert.
        return "INSERT OR ABORT INTO `favoriteData`(`id`,`mac`,`title`,`desc`,`favorite`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavoriteData value) {
        // The id is bound with no null check, unlike the text fields; a 0 becomes NULL through
        // nullif in the SQL.
        stmt.bindLong(1, value.getId());
        if (value.getMac() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMac());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getDesc() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDesc());
        }
        final int _tmp;
        // true is stored as 1 and false as 0, which is the value getFavorites filters on.
        _tmp = value.isFavorite() ? 1 : 0;
        stmt.bindLong(5, _tmp);
      }
    };
    this.deleteAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM favoriteData";
        return _query;
      }
    };
  }

  /**
   * All given objects share one transaction, so one aborting row undoes the whole call. Calling
   * with no arguments commits an empty transaction.
   */
  @Override
  public void insertAll(FavoriteData... favoriteData) {
    database.beginTransaction();
    try {
      insertionAdapter.insert(favoriteData);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * With no WHERE clause every row is removed, favorites included.
   */
  @Override
  public void deleteAll() {
    // The statement comes from deleteAdapter before the try. It is passed to deleteAdapter.release in
    // finally, after endTransaction(), on both the success and the failure path.
    final SupportSQLiteStatement _stmt = deleteAdapter.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAdapter.release(_stmt);
    }
  }

  @Override
  public List<FavoriteData> getFavorites() {
    // Only rows storing exactly 1 qualify. A row holding 2 would be read as true by getAll but
    // left out here.
    final String _sql = "SELECT * FROM favoriteData WHERE favorite=1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfMac = _cursor.getColumnIndexOrThrow("mac");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
      final int _cursorIndexOfFavorite = _cursor.getColumnIndexOrThrow("favorite");
      // Sized from getCount so the list does not regrow.
      final List<FavoriteData> _result = new ArrayList<FavoriteData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FavoriteData _item;
        _item = new FavoriteData();
        final int _tmpId;
        // The id is read with getInt and no isNull check, unlike the Integer ids in the other
        // classes here.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpMac;
        _tmpMac = _cursor.getString(_cursorIndexOfMac);
        _item.setMac(_tmpMac);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpDesc;
        _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
        _item.setDesc(_tmpDesc);
        final boolean _tmpFavorite;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFavorite);
        // Any non-zero value maps to true.
        _tmpFavorite = _tmp != 0;
        _item.setFavorite(_tmpFavorite);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns rows in both flag states, in an order left to SQLite.
   */
  @Override
  public List<FavoriteData> getAll() {
    final String _sql = "SELECT * FROM favoriteData";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfMac = _cursor.getColumnIndexOrThrow("mac");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
      final int _cursorIndexOfFavorite = _cursor.getColumnIndexOrThrow("favorite");
      final List<FavoriteData> _result = new ArrayList<FavoriteData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FavoriteData _item;
        _item = new FavoriteData();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpMac;
        _tmpMac = _cursor.getString(_cursorIndexOfMac);
        _item.setMac(_tmpMac);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpDesc;
        _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
        _item.setDesc(_tmpDesc);
        final boolean _tmpFavorite;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFavorite);
        _tmpFavorite = _tmp != 0;
        _item.setFavorite(_tmpFavorite);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
