/*
 * Callback delivering a loaded list of FavoriteData rows with an int index.
 */
package com.valvorix.engage.quickmobil.utils.listeners;

import com.valvorix.engage.quickmobil.roomdatabase.entity.FavoriteData;

import java.util.List;

public interface FavoritesCallback {
    void onFavoritesLoaded(int index , List<FavoriteData> favorites);
}
