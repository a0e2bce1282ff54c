/*
 * Declares the favorites contract. The presenter loads favorites or all entries, saves a list or
 * imports one from an asset; the view shows either list or hears that saving finished.
 */
package com.valvorix.engage.quickmobil.presenters;

import com.valvorix.engage.quickmobil.roomdatabase.entity.FavoriteData;

import java.util.List;

public class FavoriteContract {
    public interface FavoriteView{
        void showFavorites(List<FavoriteData> favList);

        void onFavoritesSaved();

        void showAllFavorites(List<FavoriteData> list);
    }
    public interface FavoritePresenter{
        void loadFavorites();
        void saveFavorites(List<FavoriteData> list);
        void importFavoritesFromAsset();

        void loadAllFavorites();
    }
}
