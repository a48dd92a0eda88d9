/*
 * Reports whether the app's own process runs with foreground importance by scanning
 * ActivityManager's running processes for one named after the package. A missing ActivityManager,
 * or a null or empty process list, gives false.
 */
package appstate;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public abstract class ForegroundChecker {
    public static boolean isAppInForeground(Context context) {
        Context applicationContext = context.getApplicationContext();
        // "activity" is the name behind Context.ACTIVITY_SERVICE.
        ActivityManager activityManager = (ActivityManager) applicationContext.getSystemService("activity");
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        if (runningAppProcesses == null || runningAppProcesses.size() == 0) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
            // The name check skips the app's other processes.
            if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && runningAppProcessInfo.processName.equals(applicationContext.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
