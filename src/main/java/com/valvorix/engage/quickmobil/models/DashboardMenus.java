/*
 * Holds a menu name, an int image id and the String mcd. These are set one by one after the empty
 * constructor, or all at once through the three-argument constructor.
 */
package com.valvorix.engage.quickmobil.models;

public class DashboardMenus {

    private String menuName;
    /**
     * This is a primitive int, so an instance built with the empty constructor holds 0 here until
     * it is set.
     */
    private int menuImageId;
    private String mcd;

    public DashboardMenus() {
    }

    public DashboardMenus(String menuName, int menuImageId, String mcd) {
        this.menuName = menuName;
        this.menuImageId = menuImageId;
        this.mcd = mcd;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public int getMenuImageId() {
        return menuImageId;
    }

    public void setMenuImageId(int menuImageId) {
        this.menuImageId = menuImageId;
    }

    public String getMcd() {
        return mcd;
    }

    public void setMcd(String mcd) {
        this.mcd = mcd;
    }

    @Override
    public String toString() {
        return "DashboardMenus{" +
                "menuName='" + menuName + '\'' +
                ", menuImageId=" + menuImageId +
                ", mcd='" + mcd + '\'' +
                '}';
    }
}
