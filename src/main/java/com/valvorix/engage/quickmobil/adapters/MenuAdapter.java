/*
 * Shows a list of MenuList entries, choosing the row layout and icon styling by the menuType
 * string given at construction. onCreateViewHolder picks the layout. The holder's constructor
 * applies the "more" icon font and captures the icon's starting background. bind then fills the
 * title, subtitle and icon for each row, resetting recycled state each time. Taps report the row's
 * adapter position to the IndexCallback.
 */
package com.valvorix.engage.quickmobil.adapters;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.models.MenuList;
import com.valvorix.engage.quickmobil.utils.listeners.IndexCallback;

import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<MenuList> menus;
    private IndexCallback listener;
    /**
     * This is compared against fixed strings such as "billpay", "settings", "bharatQRSetting" and
     * "more". It must not be null, since equals is called on it.
     */
    String menuType;
    BaseActivity activity;

    public MenuAdapter(List<MenuList> menus, String menuType, BaseActivity baseActivity, IndexCallback listener) {
        this.menus = menus;
        this.menuType=menuType;
        this.activity = baseActivity;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //Inflate the layout, initialize the View Holder
        View v = null;
        // "billpay" gets its own row layout, "bharatQRSetting" and "settings" share row_menu1, and
        // every other type uses row_menu.
        if(menuType.equals("billpay")){
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.biil_pay_row_menu, parent, false);
        }else{
            if(menuType.equals("bharatQRSetting") ||menuType.equals("settings") ){
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_menu1, parent, false);
            }else{
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_menu, parent, false);
            }
        }
        return new MenuAdapter.MenuViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof MenuAdapter.MenuViewHolder){
            MenuAdapter.MenuViewHolder menuHolder=(MenuAdapter.MenuViewHolder)holder;
            menuHolder.bind(menus.get(holder.getAdapterPosition()));
            // These drawables are set after bind, so for the two named bill-pay entries they
            // replace whatever icon bind chose.
            if(menuType.equals("billpay")){
                if(menus.get(holder.getAdapterPosition()).getName().equals("Bharat QR")){
                    menuHolder.iconText.setBackgroundResource(R.drawable.bharat_qr);
                }else if(menus.get(holder.getAdapterPosition()).getName().equals("Manage Billers")){
                    menuHolder.iconText.setBackgroundResource(R.drawable.ic_manage_billers);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return menus.size();
    }


    public class MenuViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private TextView subtitleText;
        private TextView iconText;
        private Drawable defaultIconBackground;

        public MenuViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) when the row is not
                    // bound to a current position, and that value is passed on as is.
                    listener.onIndex(getAdapterPosition());
                }
            });
            titleText = (TextView) itemView.findViewById(R.id.txt_maintext);
            subtitleText = (TextView) itemView.findViewById(R.id.txt_subtext);
            iconText = (TextView) itemView.findViewById(R.id.icon);
            // The "more" rows show icons as font glyphs, so the background is cleared and the icon
            // font is set here; bind sets the font again on every glyph row, as two entries use
            // another one.
            if(menuType.equals("more")) {
                iconText.setBackgroundResource(0);
                Typeface typeface = ResourcesCompat.getFont(activity,R.font.simple_line_icons);
                iconText.setTypeface(typeface);
                iconText.setTextSize(TypedValue.COMPLEX_UNIT_SP,24f);
            }
            // This is captured after the "more" branch, so for those rows it holds the cleared
            // background. bind restores it on glyph rows so that a drawable set on a recycled row
            // does not carry over.
            defaultIconBackground = iconText.getBackground();
        }

        public void bind(MenuList menu) {
            titleText.setText(menu.getName());
            try {
                // An empty or null subtitle hides the subtitle view entirely, removing its space
                // from the row.
                if(menu.getTitle()!=null && !menu.getTitle().equals("")) {
                    subtitleText.setText(menu.getTitle());
                    subtitleText.setVisibility(View.VISIBLE);
                }else{
                    subtitleText.setVisibility(View.GONE);
                }
                // Visibility is reset first because a recycled holder may have hidden the icon for
                // an earlier entry.
                iconText.setVisibility(View.VISIBLE);
                // With no glyph text, a non-zero image resource becomes the background and any old
                // glyph is cleared. With neither, the icon is hidden.
                if(menu.getIcon()==null){
                    if(menu.getIconImage()!=0){
                        Log.d("TAG", "bind getIconImage: "+menu.getIconImage());
                        iconText.setBackgroundResource(menu.getIconImage());
                        iconText.setText("");
                    }else{
                        iconText.setVisibility(View.GONE);
                    }
                }else{
                    ViewCompat.setBackground(iconText, defaultIconBackground);
                    // This red background is applied after the default is restored, so it replaces
                    // the default on every glyph row of this type.
                    if(menuType.equals("bharatQRSetting")){
                        iconText.setBackgroundResource(R.drawable.ic_red_background);
                        iconText.setTextColor(Color.WHITE);
                    }else if(menuType.equals("more")){
                        if(menu.getName().equals("Privacy policy")){
                            Typeface typeface = ResourcesCompat.getFont(activity,R.font.ionicons);
                            iconText.setTypeface(typeface);
                        }else if(menu.getName().equals("Service Request")){
                            Typeface typeface = ResourcesCompat.getFont(activity,R.font.anticon);
                            iconText.setTypeface(typeface);
                        }else{
                            iconText.setTypeface(ResourcesCompat.getFont(activity,R.font.simple_line_icons));
                        }
                    }
                    iconText.setText(menu.getIcon());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
