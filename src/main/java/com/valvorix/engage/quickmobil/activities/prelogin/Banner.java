package com.valvorix.engage.quickmobil.activities.prelogin;

/**
 * One page of the login banner carousel: the image URL (or "default" for the bundled drawable)
 * and the link a tap opens.
 */
public class Banner {

    private String image;
    private String link;

    public Banner(String image, String link) {
        this.image = image;
        this.link = link;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    @Override
    public String toString() {
        return "Banner{" +
                "image='" + image + '\'' +
                ", link='" + link + '\'' +
                '}';
    }
}
