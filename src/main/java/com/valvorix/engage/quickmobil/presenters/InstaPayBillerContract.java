/*
 * Declares the biller screen contract. The presenter loads billers, lists categories and the
 * biller names for a category flag, finds a biller by name and saves entered field values. The
 * view shows biller details with a title and key-value pairs and is told when the work is done.
 */
package com.valvorix.engage.quickmobil.presenters;

import com.valvorix.engage.quickmobil.models.KV;
import com.valvorix.engage.quickmobil.roomdatabase.entity.InstaPayBillerData;

import java.util.List;

import org.json.JSONObject;

public class InstaPayBillerContract {
    public interface InstaPayBillerView{
        void showBillerDetails(JSONObject billerDetails,String kvTitle,KV[] kvs);

        void onBillerDone();
    }
    public interface InstaPayBillerPresenter{
        void loadBillers();

        List<String> getBillerNames(String categoryFlag);

        void saveBiller(int noOfLabels, String billerId, String... fieldValues);
        List<String> getCategories();

        InstaPayBillerData findBiller(String billerName);


    }
}
