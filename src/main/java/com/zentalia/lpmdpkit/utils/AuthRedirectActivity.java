package com.zentalia.lpmdpkit.utils;

import android.app.Activity;
import android.os.Bundle;

/**
 * Where a music service's web sign-in comes back to the app: the browser opens the redirect URI
 * (the app's scheme), whose code or error goes to the handlers AuthLauncher keeps; then it closes.
 */
public class AuthRedirectActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AuthLauncher.handleUri(getIntent().getData());
        finish();
    }
}
