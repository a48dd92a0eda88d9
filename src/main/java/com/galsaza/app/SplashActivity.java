/*
 * Starts Splash2Activity from onCreate and finishes itself in onResume, so this activity only
 * forwards to the second splash screen and leaves no entry on the back stack.
 */
package com.galsaza.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import logging.Logger2;

public class SplashActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(getApplicationContext(), Splash2Activity.class));
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger2.info("MUZO-UI", "SplashActivity onDestroy");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger2.info("MUZO-UI", "SplashActivity onResume");
        finish();
    }
}
