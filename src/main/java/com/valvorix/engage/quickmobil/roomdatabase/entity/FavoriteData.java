package com.valvorix.engage.quickmobil.roomdatabase.entity;

/**
 * Class representing a menu entry the user can mark as a favourite, stored in the favoriteData
 * table and filled by Gson from the "fav" array of the favorite.json asset
 */
public class FavoriteData {

    /**
     * 0 until the row is stored; the insert turns 0 into NULL so SQLite picks the id.
     */
    private int id;

    /**
     * Menu access code, matched against the MENUS codes of the login reply.
     */
    private String mac;

    private String title;

    private String desc;

    private boolean favorite;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
