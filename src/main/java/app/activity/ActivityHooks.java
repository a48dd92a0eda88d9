/*
 * Exposes one shared ActivityHooks object through getInstance, with entry points for app start-up,
 * fragments, activity results, listeners and device display; the boolean methods report false and
 * the void ones change no state.
 */
package app.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.galsaza.model.DeviceItem;

public class ActivityHooks {

    private ActivityHooks() {
    }

    /**
     * volatile makes the instance written inside the lock visible to threads that later read it
     * without taking the lock.
     */
    private static volatile ActivityHooks instance;

    public static ActivityHooks getInstance() {
        if (instance == null) {
            synchronized (ActivityHooks.class) {
                if (instance == null) {
                    instance = new ActivityHooks();
                }
            }
        }
        return instance;
    }

    public void init(Application application) {
    }

    public boolean handleFragment(Fragment fragment) {
        return false;
    }

    public void attachListener(Activity activity,
                               HookListener listener) {
    }

    public void showDevice(Activity activity,
                           DeviceItem item) {
    }

    public boolean onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        return false;
    }

    public interface HookListener {

    }
}
