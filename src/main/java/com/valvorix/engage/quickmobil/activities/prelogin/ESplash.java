package com.valvorix.engage.quickmobil.activities.prelogin;

import android.os.Bundle;
import android.os.Handler;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.navigation.Navigate;

/**
 * Launcher screen, also opened by a notification tap. It shows the splash for a moment and then
 * hands over to ELogin, which does the root check, the session start and the handshake.
 */
public class ESplash extends BaseActivity {

    private static final long SPLASH_MILLIS = 1000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_esplash);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Finishing the splash keeps Back on the login screen from returning to it.
                Navigate.startScreenAndFinish(ESplash.this, ELogin.class, "");
            }
        }, SPLASH_MILLIS);
    }

    @Override
    public BaseActivity getActivity() {
        return this;
    }
}
