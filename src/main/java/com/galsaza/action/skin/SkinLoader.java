/*
 * Loads an external apk's resources off the main thread: loadSkin starts an AsyncTask that reports
 * onLoadStart, builds a Resources object for the archive in the background, then reports
 * onLoadSuccess with the path, resources and package name, or onLoadFailed when none could be
 * built.
 */
package com.galsaza.action.skin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.AsyncTask;

import java.lang.reflect.Method;

public abstract class SkinLoader {

    /**
     * AsyncTask.execute has to be called on the main thread; the callbacks then run there.
     */
    public static void loadSkin(final Context context, final String path, final SkinLoadCallback callback) {
        new AsyncTask<String, Void, Resources>() {
            // Written in the background step and read in onPostExecute; AsyncTask makes such
            // writes visible to the later callback.
            private String packageName = null;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onLoadStart();
                }
            }

            @Override
            protected Resources doInBackground(String... params) {
                return loadResources(params);
            }

            @Override
            protected void onPostExecute(Resources resources) {
                notifyLoaded(resources);
            }

            protected void notifyLoaded(Resources resources) {
                super.onPostExecute(resources);
                if (callback != null) {
                    if (resources != null) {
                        callback.onLoadSuccess(path, resources, packageName);
                    } else {
                        callback.onLoadFailed();
                    }
                }
            }

            protected Resources loadResources(String... params) {
                try {
                    if (params.length == 1) {
                        PackageInfo info = context.getPackageManager()
                                .getPackageArchiveInfo(params[0], PackageManager.GET_ACTIVITIES);
                        // getPackageArchiveInfo gives null for a file it cannot parse, and the
                        // resulting NullPointerException ends in the catch and a failure report.
                        packageName = info.packageName;
                        AssetManager assetManager = AssetManager.class.newInstance();
                        Method addAssetPath = assetManager.getClass().getMethod("addAssetPath", String.class);
                        addAssetPath.invoke(assetManager, params[0]);
                        Resources superRes = context.getResources();
                        // Display metrics and configuration come from the host app so the skin's
                        // values resolve for the current screen.
                        return new Resources(assetManager, superRes.getDisplayMetrics(),
                                superRes.getConfiguration());
                    }
                } catch (Exception e) {
                }
                return null;
            }
        }.execute(path);
    }

    public interface SkinLoadCallback {

        void onLoadFailed();

        void onLoadStart();

        void onLoadSuccess(String skinPath, Resources resources, String packageName);

    }
}
