package com.zentalia.lpmdpkit.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import strings.AuthCallback;

/**
 * Opens a music service's web sign-in in the browser and keeps the handlers that read the redirect
 * URI the sign-in comes back with: one per registering service, plus the login and URI handlers.
 */
public abstract class AuthLauncher {
    private static final java.util.List<AuthCallback> handlers = new java.util.concurrent.CopyOnWriteArrayList<>();
    private static AuthCallback loginHandler;
    private static AuthCallback uriHandler;

    public static void register(AuthCallback handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public static synchronized void setLoginHandler(AuthCallback handler) {
        if (loginHandler != null && loginHandler != uriHandler) {
            handlers.remove(loginHandler);
        }
        loginHandler = handler;
        register(handler);
    }

    public static synchronized void setUriHandler(AuthCallback handler) {
        if (uriHandler != null && uriHandler != loginHandler) {
            handlers.remove(uriHandler);
        }
        uriHandler = handler;
        register(handler);
    }

    /** Hands the redirect URI of a web sign-in to every registered handler. */
    public static void handleUri(Uri uri) {
        for (AuthCallback handler : handlers) {
            handler.handleUri(uri);
        }
    }

    /** Whether a browser can open a web sign-in page. */
    public static boolean isAvailable(Context context) {
        return context != null && new Intent(Intent.ACTION_VIEW, Uri.parse("https://"))
                .resolveActivity(context.getPackageManager()) != null;
    }

    public static boolean canLaunch(Context context) {
        return isAvailable(context);
    }

    public static boolean isLoginRequired(Context context) {
        return isAvailable(context);
    }

    public static void launch(Activity activity, String url) {
        openUrl(activity, url);
    }

    public static void openUrl(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            LogUtils.error("AuthLauncher", "no browser for " + url);
        }
    }
}
