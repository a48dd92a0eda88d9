/*
 * Static helpers for starting, stopping and querying animators and LoaderView instances. The
 * ValueAnimator and Animator checks treat null as not running or not started, while the LoaderView
 * loops call each view without a null check.
 */
package animation;

import android.animation.Animator;
import android.animation.ValueAnimator;

import loader.LoaderView;

public abstract class AnimatorUtils {

    public static boolean isAnimatorRunning(ValueAnimator animator) {

        return animator != null && animator.isRunning();
    }

    public static boolean anyRunning(LoaderView... animators) {

        for (LoaderView animator : animators) {

            // Returns at the first running view; an empty array gives false.
            if (animator.isRunning())
                return true;
        }

        return false;
    }

    public static boolean isAnimatorStarted(ValueAnimator animator) {

        return animator != null && animator.isStarted();
    }


    public static void startIfNotStarted(Animator animator) {

        if (animator != null && !animator.isStarted())
            animator.start();
    }


    public static void startAll(LoaderView... animators) {

        for (LoaderView animator : animators)
            animator.start();
    }

    public static void stopAll(LoaderView... animators) {

        for (LoaderView animator : animators)
            animator.stop();
    }
}
