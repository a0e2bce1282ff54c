/*
 * Feeds a ViewPager one page per Banner. Each page inflates the slider layout, shows the banner
 * image, and opens the banner's link through a browser dialog when tapped. instantiateItem adds
 * the page view to the pager and returns it as the page key, and destroyItem removes it again by
 * that key.
 */
package com.valvorix.engage.quickmobil.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.activities.prelogin.Banner;
import com.valvorix.engage.quickmobil.utils.CommonUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {
    private List<Banner> banners;
    private Context context;

    public BannerPagerAdapter(Context context, List<Banner> banners) {
        this.context = context;
        this.banners = banners;
        // This calls toString on the list, so the list passed in must not be null.
        Log.d("TAG", "ViewPagerAdapterForBanners banners: " + banners.toString());
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((ImageView) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {

        // The page is inflated with no parent; it is attached to the pager further below.
        View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_slider, null);
        ImageView banner = (ImageView) v.findViewById(R.id.bannerImg);

        Log.d("TAG", "instantiateItem banners.get(position)...: " + banners.get(position));
        Log.d("TAG", "instantiateItem banners.get(position).getImage()...: " + banners.get(position).getImage());
        Log.d("TAG", "instantiateItem banners.get(position).getLink()...: " + banners.get(position).getLink());

        // The image value "default" selects the bundled banner drawable as the view background.
        // Any other value is loaded by Picasso, with the same drawable shown as a placeholder
        // until the image arrives.
        if (banners.get(position).getImage().equals("default")) {
            Log.d("TAG", "Show Default image from local...");
            banner.setBackgroundResource(R.drawable.banner);
        } else {
            Log.d("TAG", "Show images from server...");
            Picasso.with(context).load(banners.get(position).getImage())
                    .placeholder(R.drawable.banner).into(banner);
        }

        // The listener captures position, so each page opens the link of the banner at its own
        // index.
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.openInBrowserDialog(context, banners.get(position).getLink());
            }
        });

        ViewPager vp = (ViewPager) container;
        vp.addView(v, 0);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewPager vp = (ViewPager) container;
        vp.removeView((ImageView) object);
    }
}
