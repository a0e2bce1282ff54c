package com.valvorix.engage.quickmobil.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.adapters.FavoriteAdapter;
import com.valvorix.engage.quickmobil.application.EApp;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.presenters.FavoriteContract;
import com.valvorix.engage.quickmobil.presenters.FavoritePresenterImpl;
import com.valvorix.engage.quickmobil.roomdatabase.entity.FavoriteData;
import com.valvorix.engage.quickmobil.utils.listeners.FavoritesCallback;

import java.util.List;

/**
 * Shows the menus the user marked as favorites, limited to the login's MENUS; a tap opens the
 * screen of its menu code. With none marked, or after "Edit", every menu is listed with check marks
 * ("Create Your Favorite") and Save stores the choice. The menu list comes from favorite.json the
 * first time the table is empty.
 */
public class FavoritesFragment extends ToolbarFragment implements FavoriteContract.FavoriteView {

    View rootView;
    RecyclerView favoritesList;
    TextView editText;
    Button saveButton;
    FavoriteContract.FavoritePresenter presenter;
    /**
     * Every stored menu, with the flags the check marks change; Save stores all of them.
     */
    List<FavoriteData> allFavorites;
    private boolean assetImported = false;

    public FavoritesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_efavorites, container, false);

        favoritesList = rootView.findViewById(R.id.reclv_favorites);
        favoritesList.setLayoutManager(new LinearLayoutManager(getActivity()));
        editText = rootView.findViewById(R.id.txt_edit_favorites);
        saveButton = rootView.findViewById(R.id.btn_save_favorites);
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loadAllFavorites();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.saveFavorites(allFavorites);
            }
        });
        presenter = new FavoritePresenterImpl(this, getBaseActivity());
        presenter.loadFavorites();
        super.setupHeader(rootView, "Favorites");

        return rootView;
    }

    @Override
    public void showFavorites(List<FavoriteData> favList) {
        List<FavoriteData> favorites = ((EApp) getBaseActivity().getApplication()).filterFavorites(favList);
        // Nothing marked yet: the user picks first.
        if (favorites.isEmpty()) {
            presenter.loadAllFavorites();
            return;
        }
        editText.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.GONE);
        favoritesList.setAdapter(new FavoriteAdapter("Favorites", favorites, getBaseActivity(), new FavoritesCallback() {
            @Override
            public void onFavoritesLoaded(int index, List<FavoriteData> items) {
                openFavorite(items.get(index).getMac());
            }
        }));
    }

    @Override
    public void showAllFavorites(List<FavoriteData> list) {
        // An empty table is filled once from the asset, then read again.
        if (list.isEmpty() && !assetImported) {
            assetImported = true;
            presenter.importFavoritesFromAsset();
            presenter.loadAllFavorites();
            return;
        }
        allFavorites = list;
        editText.setVisibility(View.GONE);
        saveButton.setVisibility(View.VISIBLE);
        favoritesList.setAdapter(new FavoriteAdapter("Create Your Favorite",
                ((EApp) getBaseActivity().getApplication()).filterFavorites(list), getBaseActivity(), null));
    }

    @Override
    public void onFavoritesSaved() {
        presenter.loadFavorites();
    }

    /**
     * Opens the screen of a favorite's menu code; codes with no screen here do nothing.
     */
    private void openFavorite(String mac) {
        if (mac.equals("WIA_BNF_LST") || mac.equals("WIB_BNF_LST") || mac.equals("OB_BNF_LST")) {
            BeneficiaryListFragment fragment = new BeneficiaryListFragment();
            Navigate.setFragmentData(fragment, mac);
            Navigate.replaceFragment(getBaseActivity(), fragment, R.id.fragContent, "beneficiary");
        } else if (mac.equals("BNF_LST")) {
            ManagePayeeFragment fragment = new ManagePayeeFragment();
            Navigate.replaceFragment(getBaseActivity(), fragment, R.id.fragContent, "managePayee");
        } else if (mac.equals("TXN_LST")) {
            TransferHistoryFragment fragment = new TransferHistoryFragment("Transfer History", "TXN_LST");
            Navigate.replaceFragment(getBaseActivity(), fragment, R.id.fragContent, "Transfer History");
        } else if (mac.equals("LOAN_TNSFR_DASH")) {
            LoanAccountsTransferFragment fragment = new LoanAccountsTransferFragment("EMI Payment");
            Navigate.replaceFragment(getBaseActivity(), fragment, R.id.fragContent, "emiPayment");
        }
    }
}
