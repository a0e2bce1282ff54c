/*
 * Declares the favoriteData operations that FavoriteDataDaoImpl runs: a varargs insert, a delete
 * of every row, and two list reads.
 */
package com.valvorix.engage.quickmobil.roomdatabase.dao;

import com.valvorix.engage.quickmobil.roomdatabase.entity.FavoriteData;

import java.util.List;

public interface FavoriteDataDao {

    public void insertAll(FavoriteData... favoriteData);

    public void deleteAll();

    public List<FavoriteData> getAll();

    public List<FavoriteData> getFavorites();
}
