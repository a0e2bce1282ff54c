package com.valvorix.engage.quickmobil.models;

/**
 * One row of a menu screen. mac is the menu code matched against the login MENUS, name the row's
 * text, title its subtitle and type what a tap opens. The icon is either a font glyph (icon) or,
 * when icon is null, a drawable resource (iconImage).
 */
public class MenuList {
    private String mac;
    private String name;
    private String title;
    private String type;
    private String icon;
    private int iconImage;

    public MenuList(String mac, String name, String title, String type, String icon) {
        this.mac = mac;
        this.name = name;
        this.title = title;
        this.type = type;
        this.icon = icon;
    }

    public MenuList(String mac, String name, String title, String type, int iconImage) {
        this.mac = mac;
        this.name = name;
        this.title = title;
        this.type = type;
        this.iconImage = iconImage;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getIcon() {
        return icon;
    }

    public int getIconImage() {
        return iconImage;
    }
}
