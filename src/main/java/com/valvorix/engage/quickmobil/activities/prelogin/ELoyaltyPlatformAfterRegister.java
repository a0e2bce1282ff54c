/*
 * Shows the URL passed in the launching intent inside a JavaScript-enabled WebView, and keeps
 * every link the page opens inside that same WebView.
 */
package com.valvorix.engage.quickmobil.activities.prelogin;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.navigation.Navigate;

public class ELoyaltyPlatformAfterRegister extends BaseActivity {
    private static final String TAG = ELoyaltyPlatformAfterRegister.class.getSimpleName();
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eregister_success_loyalty_platform);
        // The URL comes from the launching intent through Navigate and is loaded as is.
        String url = Navigate.getIntentData(this);
        Log.d(TAG, "ELoyaltyPlatformAfterRegister onCreate url : " + url);
        webView = findViewById(R.id.webView);
        webView.setWebViewClient(new RewardWebViewClient());
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl(url);
        setHeading("Reward");
    }

    @Override
    public void onBackPressed() {
        // Back closes the whole screen and does not step back through the WebView's page history.
        finish();
    }

    @Override
    public BaseActivity getActivity() {
        return this;
    }

    private class RewardWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
