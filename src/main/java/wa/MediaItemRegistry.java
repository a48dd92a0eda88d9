package wa;

import android.app.Activity;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The activities created while the tablet layout is on (TabletUtils registers each one). On a
 * configuration change TabletHelper has their content laid out again.
 */
public class MediaItemRegistry {
    private static final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static synchronized void register(Activity activity) {
        activities.add(new WeakReference<>(activity));
    }

    /** The content views of the registered activities still alive; finished ones are dropped. */
    static synchronized List<View> contentViews() {
        List<View> views = new ArrayList<>();
        Iterator<WeakReference<Activity>> it = activities.iterator();
        while (it.hasNext()) {
            Activity activity = it.next().get();
            if (activity == null || activity.isFinishing()) {
                it.remove();
            } else {
                views.add(activity.findViewById(android.R.id.content));
            }
        }
        return views;
    }
}
