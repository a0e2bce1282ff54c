/*
 * Keeps the favorites list in the local app database and hands it to the view. Loading and saving
 * run directly on the calling thread, and this class does no threading of its own. Saving and
 * importing both replace every stored row: they delete all rows, then insert the new set. Import
 * reads the fav array from a bundled JSON asset and converts each entry with Gson.
 */
package com.valvorix.engage.quickmobil.presenters;

import android.util.Log;

import com.google.gson.Gson;
import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.roomdatabase.database.EAppDatabase;
import com.valvorix.engage.quickmobil.roomdatabase.entity.FavoriteData;
import com.valvorix.engage.quickmobil.utils.CommonUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoritePresenterImpl implements FavoriteContract.FavoritePresenter{
    FavoriteContract.FavoriteView view;
    BaseActivity activity;
    EAppDatabase database;
    public FavoritePresenterImpl(FavoriteContract.FavoriteView view, BaseActivity activity) {
        this.view = view;
        this.activity = activity;
        // One database handle from EAppDatabase.getInstance is fetched per presenter and used by
        // every method.
        database = EAppDatabase.getInstance(activity);
    }


    @Override
    public void loadFavorites() {
        List<FavoriteData> list =  database.favoriteDao().getFavorites();
        Log.d("TAG", "getFavoriteList: " + list.toString());

        view.showFavorites(list);
    }

    @Override
    public void importFavoritesFromAsset() {
        try {
            // Step 1: Read asset file
            String json = CommonUtils.readAssetAndCheckSession("favorite.json", activity);
            JSONObject root = new JSONObject(json);
            JSONArray flist = root.getJSONArray("fav");
            Log.d("TAG", "flist: " + flist);

            Log.d("TAG", "flist.length: " + flist.length());
            // Step 2: Convert JSONArray to FavoriteData array
            FavoriteData[] favorites = new FavoriteData[flist.length()];
            for (int i = 0; i < flist.length(); i++) {
                JSONObject obj = flist.getJSONObject(i);
                // Each element is turned back into text and mapped by Gson onto FavoriteData
                // fields; a new Gson is built for each element.
                favorites[i] = new Gson().fromJson(obj.toString(), FavoriteData.class);
            }

            // Step 3: Delete old records and insert new
            database.favoriteDao().deleteAll();
            database.favoriteDao().insertAll(favorites);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void saveFavorites(List<FavoriteData> favList) {
        Log.d("TAG", "updateFavoriteList: " + favList.toString());

        FavoriteData[] favData = favList.toArray(new FavoriteData[favList.size()]);
        // The view hears onFavoritesSaved only after delete and insert return; an empty list
        // leaves the table empty.
        database.favoriteDao().deleteAll();
        database.favoriteDao().insertAll(favData);
        view.onFavoritesSaved();
    }

    @Override
    public void loadAllFavorites() {
        List<FavoriteData> list =  database.favoriteDao().getAll();
        Log.d("TAG", "getList: " + list.toString());
        view.showAllFavorites(list);
    }
}
