/*
 * Provides one lazily created ActivityRouter through getInstance; callers pass a FragmentActivity
 * to launch or launchWithCallback, the latter also taking an HttpApiBase.ResultCallback, and
 * setSource accepts a source string.
 */
package app.activity;

import androidx.fragment.app.FragmentActivity;

import app.net.retry.HttpApiBase;

public class ActivityRouter {

    private static ActivityRouter instance;
    private String prefix = "";

    private String activityUrl = "http://api.ximalaya.com/ximalayaos-activity";

    private ActivityRouter() {}

    public static ActivityRouter getInstance() {
        if (instance == null) {
            instance = new ActivityRouter();
        }
        return instance;
    }

    public void setSource(String source) {}

    public void launch(FragmentActivity activity) {}

    public void launchWithCallback(FragmentActivity activity,
                                   HttpApiBase.ResultCallback callback) {}
}
